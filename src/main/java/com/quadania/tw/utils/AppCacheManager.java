/*
 * Process-wide singleton holding a set of message ids. addDeleteForcedReadList fills the set and
 * isDeleteForcedRead queries it. Both are synchronized on the instance, so threads can share them.
 */
package com.quadania.tw.utils;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

/**
 * 应用内存缓存: 强制阅读同步中已删除的消息 id, 之后再收到同 id 的消息不再插入
 */
public class AppCacheManager {

    private static AppCacheManager instance;

    /**
     * The HashSet drops duplicate ids, and no method removes entries.
     */
    private final Set<String> deleteForcedReadIds = new HashSet<String>();

    public static synchronized AppCacheManager getInstance() {
        if (instance == null) {
            instance = new AppCacheManager();
        }
        return instance;
    }

    public synchronized void addDeleteForcedReadList(Collection<String> ids) {
        if (ids != null) {
            deleteForcedReadIds.addAll(ids);
        }
    }

    public synchronized boolean isDeleteForcedRead(String messageId) {
        // A null id returns false without a lookup.
        return messageId != null && deleteForcedReadIds.contains(messageId);
    }
}
