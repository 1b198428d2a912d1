/*
 * Pairs a group name with its list of GroupFileModel entries, as a plain holder with getters and
 * setters and no Parcelable support.
 */
package com.quadania.tw.model.file;

import java.util.List;

public class GroupListModel {
    private String groupListName;
    private List<GroupFileModel> groupFileModelList;

    public String getGroupListName() {
        return groupListName;
    }

    public void setGroupListName(String groupListName) {
        this.groupListName = groupListName;
    }

    public List<GroupFileModel> getGroupFileModelList() {
        return groupFileModelList;
    }

    /**
     * The list is stored by reference, so later changes the caller makes to it show through.
     */
    public void setGroupFileModelList(List<GroupFileModel> groupFileModelList) {
        this.groupFileModelList = groupFileModelList;
    }

    @Override
    public String toString() {
        return "GroupListModel{" +
                "groupListName='" + groupListName + '\'' +
                ", groupFileModelList=" + groupFileModelList +
                '}';
    }
}
