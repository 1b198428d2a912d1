/*
 * Stand-in for the Xiaomi MiPush SDK's MiPushClient. Nothing is sent anywhere: registration makes
 * a registration id on this machine (kept in the app's preferences), and each command's result
 * reaches the app's PushMessageReceiver as a broadcast, as the real SDK's results do.
 */
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.UUID;

public class MiPushClient {

    public static final String COMMAND_REGISTER = "register";
    public static final String COMMAND_SET_ALIAS = "set-alias";
    public static final String COMMAND_UNSET_ALIAS = "unset-alias";
    public static final String COMMAND_SUBSCRIBE_TOPIC = "subscribe-topic";
    public static final String COMMAND_UNSUBSCRIBE_TOPIC = "unsubscribe-topic";
    public static final String COMMAND_SET_ACCEPT_TIME = "accept-time";

    private static final String PREFS = "mipush_standin";

    public static void registerPush(Context context, String appId, String appKey) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String regId = prefs.getString("regId", null);
        if (regId == null) {
            regId = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("regId", regId).apply();
        }
        Logger.log("register " + appId + " -> " + regId);
        sendResult(context, COMMAND_REGISTER, regId);
    }

    public static void setAlias(Context context, String alias, String category) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("alias", alias).apply();
        sendResult(context, COMMAND_SET_ALIAS, alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().remove("alias").apply();
        sendResult(context, COMMAND_UNSET_ALIAS, alias);
    }

    /** Clears the notifications MiPush posted; the stand-in posts none. */
    public static void clearNotification(Context context) {
    }

    private static void sendResult(Context context, String command, String argument) {
        MiPushCommandMessage message = new MiPushCommandMessage(command, ErrorCode.SUCCESS,
                new ArrayList<>(Arrays.asList(argument)));
        Intent intent = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message);
        context.sendBroadcast(intent);
    }
}
