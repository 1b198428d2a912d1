/*
 * Caches group-request records as Gson JSON strings in a private preferences file. Each record is
 * keyed by its user id, "-" and its group id, so a later record for the same pair replaces the
 * earlier one. Records are written singly or as a list. getAllGroupRequest parses every stored
 * entry back, drops any that fail to parse, and sorts the result. The preferences instance is
 * cached statically on first use.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quadania.tw.model.RequestGroupModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 群请求的本地缓存。
 */
public class GroupRequestSharedHelper {
    private static final String GROUP_REQUEST_SP = "group_request";

    private static SharedPreferences mGroupRequestHelper;

    public static synchronized SharedPreferences getPreferenceGroupRequest(Context context) {
        if (mGroupRequestHelper == null) {
            mGroupRequestHelper = context.getSharedPreferences(GROUP_REQUEST_SP,
                    Context.MODE_PRIVATE);
        }
        return mGroupRequestHelper;
    }

    public static void updateOrInsertGroupRequest(Context mContext, RequestGroupModel model) {
        if (model != null) {
            // Example: user "u1" and group "g9" give the key "u1-g9". remove builds the same
            // format, so the two must stay in step.
            String key = model.getUserId() + "-" + model.getGroupId();
            getPreferenceGroupRequest(mContext).edit()
                    .putString(key, new Gson().toJson(model))
                    .commit();
        }
    }

    public static void clear(Context mContext) {
        getPreferenceGroupRequest(mContext).edit().clear().commit();
    }

    public static void remove(Context context, String userId, String groupId) {
        SharedPreferences sp = getPreferenceGroupRequest(context);
        SharedPreferences.Editor editor = sp.edit();
        String key = userId + "-" + groupId;
        editor.remove(key).commit();
    }

    /**
     * All entries go through one editor and one commit. If two list items share a user and group
     * pair, the later one wins.
     */
    public static void updateOrInsertGroupRequest(Context context, List<RequestGroupModel> list) {
        SharedPreferences.Editor editor = getPreferenceGroupRequest(context).edit();
        for (RequestGroupModel rgm : list) {
            String key = rgm.getUserId() + "-" + rgm.getGroupId();
            editor.putString(key, new Gson().toJson(rgm));
        }
        editor.commit();
    }

    public static List<RequestGroupModel> getAllGroupRequest(Context mContext) {
        Map<String, ?> allMap = getPreferenceGroupRequest(mContext).getAll();
        Iterator<String> it = allMap.keySet().iterator();
        String id = null;
        RequestGroupModel model = null;
        List<RequestGroupModel> requestList = new ArrayList<RequestGroupModel>();
        while (it.hasNext()) {
            id = it.next();
            // The cast holds because every writer in this class stores values as strings.
            String json = (String) allMap.get(id);
            try {
                model = new Gson().fromJson(json, RequestGroupModel.class);
            } catch (JsonSyntaxException e) {
                // An unparseable entry is logged and skipped, but it stays in storage.
                e.printStackTrace();
                continue;
            }

            requestList.add(model);
        }
        // Relies on RequestGroupModel's natural ordering, so the order of the list is defined
        // there.
        Collections.sort(requestList);
        return requestList;
    }
}
