/*
 * Stores friend-request records as JSON strings in a private preferences file, keyed by member id.
 * Writers serialize with the model's own toJsonString, while readers parse with Gson, so the two
 * formats must agree. The flag and state-description updaters load an existing entry, change one
 * field and write it back, and they do nothing when no entry exists or it fails to parse.
 * getNewFriendFlag falls back to 1 in the same cases. getAllNewFriend parses all entries, drops
 * unparseable ones and sorts the rest.
 */
package com.quadania.tw.helper;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.quadania.tw.model.RequestMemberModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class NewFriendSharedHelper {
    private static final String NEW_FRIEND_SP = "new_friend";

    private static SharedPreferences mNewFriendHelper;

    public static synchronized SharedPreferences getPreferenceNewFriend(Context context) {
        if (mNewFriendHelper == null) {
            mNewFriendHelper = context.getSharedPreferences(NEW_FRIEND_SP,
                    Context.MODE_PRIVATE);
        }
        return mNewFriendHelper;
    }

    public static void updateOrInsertNewFriend(Context mContext, RequestMemberModel newFriend) {
        if (newFriend != null) {
            // Keyed by getId, so an existing record with the same id is overwritten.
            getPreferenceNewFriend(mContext).edit()
                    .putString(newFriend.getId(), newFriend.toJsonString())
                    .commit();
        }
    }

    /**
     * Checks only that the key exists, not whether its JSON parses.
     */
    public static boolean containsId(Context context, String memberId) {
        return getPreferenceNewFriend(context).contains(memberId);
    }

    public static int getNewFriendFlag(Context mContext, String memberId) {
        // A missing id yields null here, and Gson returns null for null input, which leads to the
        // fallback below.
        String json = getPreferenceNewFriend(mContext)
                .getString(memberId, null);
        RequestMemberModel model = null;
        try {
            model = new Gson().fromJson(json, RequestMemberModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        // Example: for an unknown memberId, or when the JSON is malformed, the result is 1 rather
        // than a stored flag.
        return model != null ? model.getAcceptFlag() : 1;
    }

    /**
     * When memberId has no entry or its JSON fails to parse, model stays null and nothing is
     * written.
     */
    public static void updateOrInsertNewFriendFlag(Context mContext, String memberId, int acceptFlag) {
        SharedPreferences sp = getPreferenceNewFriend(mContext);
        String json = sp.getString(memberId, null);
        RequestMemberModel model = null;
        try {
            model = new Gson().fromJson(json, RequestMemberModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (model != null) {
            model.setAcceptFlag(acceptFlag);
            sp.edit()
                    .putString(memberId, model.toJsonString())
                    .commit();
        }
    }

    /**
     * Follows the same read-modify-write as the flag updater and likewise writes nothing for an
     * absent or unparseable entry.
     */
    public static void updateOrInsertNewFriendStateDesc(Context mContext, String memberId, String stateDesc) {
        SharedPreferences sp = getPreferenceNewFriend(mContext);
        String json = sp.getString(memberId, null);
        RequestMemberModel model = null;
        try {
            model = new Gson().fromJson(json, RequestMemberModel.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (model != null) {
            model.setStateDesc(stateDesc);
            sp.edit()
                    .putString(memberId, model.toJsonString())
                    .commit();
        }
    }

    public static void clear(Context mContext) {
        getPreferenceNewFriend(mContext).edit().clear().commit();
    }

    public static void remove(Context context, String memberId) {
        SharedPreferences sp = getPreferenceNewFriend(context);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(memberId).commit();
    }

    /**
     * Uses a single editor with one commit. Items with the same getId collapse to the last one in
     * the list.
     */
    public static void updateOrInsertNewFriendList(Context mContext, List<RequestMemberModel> newFriendList) {
        SharedPreferences.Editor editor = getPreferenceNewFriend(mContext).edit();
        for (RequestMemberModel model : newFriendList) {
            editor.putString(model.getId(), model.toJsonString());
        }
        editor.commit();
    }

    public static List<RequestMemberModel> getAllNewFriend(Context mContext) {
        Map<String, ?> allMap = getPreferenceNewFriend(mContext).getAll();
        Iterator<String> it = allMap.keySet().iterator();
        String id = null;
        RequestMemberModel model = null;
        List<RequestMemberModel> newFriendList = new ArrayList<RequestMemberModel>();
        while (it.hasNext()) {
            id = it.next();
            // The cast holds because every writer here stores the output of toJsonString.
            String json = (String) allMap.get(id);
            try {
                model = new Gson().fromJson(json, RequestMemberModel.class);
            } catch (JsonSyntaxException e) {
                // A bad entry is logged and skipped but left in storage.
                e.printStackTrace();
                continue;
            }

            newFriendList.add(model);
        }
        // The order comes from RequestMemberModel's natural ordering.
        Collections.sort(newFriendList);
        return newFriendList;
    }
}
