/*
 * Adds a scope type to MemberModel. scopeType defaults to 0, which equals SCOPE_FRIEND.
 */
package com.quadania.tw.model;

/**
 * 搜索通讯录成员
 */
public class SearchMemberModel extends MemberModel {

    public static final int SCOPE_FRIEND = 0;
    public static final int SCOPE_COLLEAGUE = 1;

    private int scopeType;

    public int getScopeType() {
        return scopeType;
    }

    public void setScopeType(int scopeType) {
        this.scopeType = scopeType;
    }

}
