package com.quadania.tw.helper;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.utils.StringUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * 验证信息 Helper
 *
 */

public class VerifyMessageSharedHelper {

    private static final String VERIFY_MESSAGE_SP = "verify_message";
    private static SharedPreferences mVerifyMessageHelper;

    private static final String KEY_GROUP_REQUEST = "group";
    private static final String KEY_NEW_FRIEND = "friend";

    public static synchronized SharedPreferences getPreferenceVerifyMessage(Context context) {
        if (mVerifyMessageHelper == null) {
            mVerifyMessageHelper = context.getSharedPreferences(VERIFY_MESSAGE_SP, Context.MODE_PRIVATE);
        }
        return mVerifyMessageHelper;
    }

    public static void addGroupRequestMessageCnt(Context context, String userId, String groupId) {
        SharedPreferences sp = getPreferenceVerifyMessage(context);
        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(groupId))
            return;
        String key = userId + "-" + groupId;
        String mNewGroupRequestIds = sp.getString(KEY_GROUP_REQUEST, null);
        Set<String> mNewGroupRequestSet = StringUtils.getSetFromIds(mNewGroupRequestIds);
        if (mNewGroupRequestSet == null)
            mNewGroupRequestSet = new HashSet<>();
        if (!mNewGroupRequestSet.contains(key)) {
            mNewGroupRequestSet.add(key);
            sp.edit().putString(KEY_GROUP_REQUEST, StringUtils.getIdsFromSet(mNewGroupRequestSet)).commit();
        }
    }

    public static boolean addNewFriendMessageCnt(Context context, String id) {
        boolean add = false;
        SharedPreferences sp = getPreferenceVerifyMessage(context);
        String mNewFriendIds = sp.getString(KEY_NEW_FRIEND, null);
        Set<String> mNewFriendSet = StringUtils.getSetFromIds(mNewFriendIds);
        if (mNewFriendSet == null)
            mNewFriendSet = new HashSet<>();
        if (!mNewFriendSet.contains(id)) {
            mNewFriendSet.add(id);
            sp.edit().putString(KEY_NEW_FRIEND, StringUtils.getIdsFromSet(mNewFriendSet)).commit();
            add = true;
        }
        return add;
    }

    public static int getGroupRequestMessageCnt(Context context) {
        SharedPreferences sp = getPreferenceVerifyMessage(context);
        String mNewGroupRequestIds = sp.getString(KEY_GROUP_REQUEST, null);
        return StringUtils.getChildCount(mNewGroupRequestIds);
    }

    public static int getNewFriendMessageCnt(Context context) {
        SharedPreferences sp = getPreferenceVerifyMessage(context);
        String mNewFriendIds = sp.getString(KEY_NEW_FRIEND, null);
        return StringUtils.getChildCount(mNewFriendIds);
    }

    public static void resetGroupRequestMessageCnt(Context context) {
        SharedPreferences sp = getPreferenceVerifyMessage(context);
        sp.edit().remove(KEY_GROUP_REQUEST).commit();
        context.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));
    }

    public static void resetNewFriendMessageCnt(Context context) {
        SharedPreferences sp = getPreferenceVerifyMessage(context);
        sp.edit().remove(KEY_NEW_FRIEND).commit();
        context.sendBroadcast(new Intent(MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));
    }

    public static void clear(Context mContext) {
        getPreferenceVerifyMessage(mContext).edit().clear().commit();
    }

}
