/*
 * Stores per-company organisation group data in the "org_group" SharedPreferences: the group list
 * JSON, the last update time and the set of owned node ids. Each key is the company uuid, an
 * underscore and a fixed suffix, so company "c1" stores its list under "c1_list_json". Writes use
 * commit, so each one completes before its method returns.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class OrgGroupSharedHelper {
    /**
     * Created once from whichever Context arrives first; the getter is synchronized, so two
     * threads do not both create it.
     */
    private static SharedPreferences mOrgGroupHelper;
    private final static String ORG_GROUP_SP = "org_group";
    // 保存key
    private final static String ORG_GROUP_VERSION = "version";
    private final static String ORG_GROUP_LAST_UPDATE_TIME = "last_update_time";

    private final static String ORG_GROUP_LIST = "list_json";
    private final static String ORG_GROUP_OWNER_NODES = "owner_nodes";

    public static synchronized SharedPreferences getPreferenceOrgGroup(Context context) {
        if (mOrgGroupHelper == null) {
            mOrgGroupHelper = context.getSharedPreferences(ORG_GROUP_SP, Context.MODE_PRIVATE);
        }
        return mOrgGroupHelper;
    }

    public static void updateOrInsertOrgGroupList(Context mContext, String companyUuid, String json) {
        getPreferenceOrgGroup(mContext).edit().putString(companyUuid + "_" + ORG_GROUP_LIST, json).commit();
    }

    public static void updateOrgGroupLastUpdateTime(Context mContext, String companyUuid, long time) {
        getPreferenceOrgGroup(mContext).edit().putLong(companyUuid + "_" + ORG_GROUP_LAST_UPDATE_TIME, time).commit();
    }

    public static void updateOrgGroupMyOwnerNodes(Context context, String companyUuid, Set<String> nodeIds) {
        getPreferenceOrgGroup(context).edit().putStringSet(companyUuid + "_" + ORG_GROUP_OWNER_NODES, nodeIds).commit();
    }

    /**
     * Adds or removes one node id. When the set ends up empty the key is removed, so
     * getOrgGroupMyOwnerNodes then returns null rather than an empty set.
     */
    public static void updateOrgGroupNodeRight(Context context, String companyUuid, String nodeId, boolean hasRight) {
        Set<String> storedIds = getOrgGroupMyOwnerNodes(context, companyUuid);
        // 复制一份，不能直接修改SharedPreferences返回的集合
        Set<String> nodeIds = storedIds == null ? new HashSet<String>() : new HashSet<>(storedIds);
        if (hasRight) {
            nodeIds.add(nodeId);
        } else {
            nodeIds.remove(nodeId);
        }
        if (nodeIds.isEmpty()) {
            getPreferenceOrgGroup(context).edit().remove(companyUuid + "_" + ORG_GROUP_OWNER_NODES).commit();
        } else {
            getPreferenceOrgGroup(context).edit().putStringSet(companyUuid + "_" + ORG_GROUP_OWNER_NODES, nodeIds).commit();
        }
    }

    public static Set<String> getOrgGroupMyOwnerNodes(Context context, String companyUuid) {
        // Null when nothing is stored; callers must not modify the returned set.
        return getPreferenceOrgGroup(context).getStringSet(companyUuid + "_" + ORG_GROUP_OWNER_NODES, null);
    }

    public static long getOrgGroupLastUpdateTime(Context context, String companyUuid) {
        // 0 when no update time has been saved for that company.
        return getPreferenceOrgGroup(context).getLong(companyUuid + "_" + ORG_GROUP_LAST_UPDATE_TIME, 0);
    }

    public static String getOrgGroupJson(Context context, String companyUuid) {
        return getPreferenceOrgGroup(context).getString(companyUuid + "_" + ORG_GROUP_LIST, null);
    }

    public static void clear(Context mContext) {
        // Removes the entries of every company, not just one.
        getPreferenceOrgGroup(mContext).edit().clear().commit();
    }

}
