/*
 * Posts app notifications for incoming messages, or plays sound and vibration directly when
 * posting is switched off. Both send overloads load the accept flags from SharedHelper only while
 * they are still -1. If either flag is 0, they skip the notification and call voiceAndVibrate.
 * Otherwise they build the text, the ticker and the click PendingIntent, let setBuilderMode choose
 * sound and vibration, record lastNotifId and post under an id derived from the message id. The
 * flags and the last-notify timestamp are shared static state, and clear sets every flag back to
 * -1 so the next send rereads the settings.
 */
package com.quadania.tw.helper;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushClient;
import com.quadania.component.at.AtStringBuilder;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.component.emoji.EmojiManager;
import com.quadania.tw.R;
import com.quadania.tw.activity.MainActivity;
import com.quadania.tw.utils.ActivityUtils;
import com.quadania.tw.utils.LogUtils;

import java.util.Random;

public class NotificationHelper {
    private static final int NOTIFICATION_ID = 520114;
    /**
     * Time in milliseconds of the latest isFastDoubleNotify call; it starts at 0, so the first
     * call sees a huge gap and is never treated as a repeat.
     */
    private static long lastNotifyTime;
    public static final int TYPE_PRIVATE = 0;//好友消息
    public static final int TYPE_GROUP = 1;//群组消息
    public static final int TYPE_FLOW = 6;//审批消息
    public static final int TYPE_TASK = 2;//任务消息
    public static final int TYPE_TASK_MSG = 5;//任务消息.动态
    public static final int TYPE_INVITE = 3;//邀请消息
    public static final int TYPE_MASS = 4;//群发消息
    public static final int TYPE_VERIFY = 7;//验证消息
    public static final int TYPE_OPEN_APP = 8;

    /**
     * Each of these flags uses -1 for not yet read from settings; send and setBuilderMode then
     * compare them against 0 and 1.
     */
    public static int msgWebAcceptFlag = -1;//apk内应用消息通知(闪动Icon)
    public static int msgAcceptFlag = -1;//webplatform应用消息通知
    public static int msgDetailFlag = -1;//显示消息明细
    public static int msgVoiceFlag = -1;//声音
    public static int msgVibrateFlag = -1;//振动
    /**
     * Type-qualified id of the most recently posted notification, built by getTypeId; clear sets
     * it to an empty string.
     */
    public static String lastNotifId;

    // PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT
    private static final int PENDING_INTENT_FLAGS = PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT;

    /**
     * Unpacks a NotiDataModel into the String-id overload; a null model posts nothing.
     */
    public static void send(Context context, NotiDataModel data) {
        if (data != null) {
            send(context, data.notifyId, data.type, data.id, data.title, data.content);
        }
    }

    /**
     * Plain holder for the values of one notification; type takes the TYPE_ constants.
     */
    public static class NotiDataModel {
        public String notifyId;
        public String id;
        public String title;
        public String content;
        public int type;
    }

    /**
     * Posts one notification whose click opens MainActivity with id as the "id" extra; t is never
     * read, because the title is always the app name.
     */
    public static void send(Context context, String msgId, int type, String id, String t, String content) {
        // Fallback id, used when msgId is not a number: 0 to 9999 plus the current time mod
        // 100000, so roughly 0 to 109998.
        int currentNotiNum = (int) (new Random().nextInt(10000) + System.currentTimeMillis() % 100000);
        try {
            // A numeric message id gives a stable notification id, so the same message posted
            // again replaces the earlier one; for example 2147483650 % 2147483647 = 3.
            currentNotiNum = (int) (Long.parseLong(msgId) % Integer.MAX_VALUE);
        } catch (Exception e) {
        }

        // Settings are read only while a flag is still -1, so changed settings take effect after
        // clear resets the flags.
        if (msgAcceptFlag == -1) {
            initGlobalFlag(context);
        }
        if (msgWebAcceptFlag == -1) {
            initMsgWebSilentFlag(context);
        }
        // With either flag at 0 no notification is posted; voiceAndVibrate may still alert, but
        // only in the foreground with msgWebAcceptFlag at 1.
        if (msgAcceptFlag == 0 || msgWebAcceptFlag == 0) {
            voiceAndVibrate(context);
            return;
        }

        // The detail flag is reread on every send; only 1 shows the real content, and any other
        // value or empty content shows the generic line.
        msgDetailFlag = initMsgDetailFlag(context);
        // 标题始终显示应用名称
        String title = context.getString(R.string.app_name);

        String contentSt = null;
        if (msgDetailFlag == 1 && !TextUtils.isEmpty(content)) {
            contentSt = content;
        } else {
            contentSt = "你收到了一条" + context.getString(R.string.app_name) + "消息";
        }
        // The text passes through emoji and @-mention formatting before it becomes the content
        // text.
        SpannableStringBuilder builder = getStringBuilder(context, contentSt);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_must_small).setContentTitle(title).setContentText(builder).setAutoCancel(true);
        mBuilder.setTicker(getTickerString(title, builder, type));
        // Sound and vibration are added only here, and not at all for a send that follows the
        // previous one within a second.
        setBuilderMode(context, mBuilder);
        // The notification id is also the PendingIntent request code, so each posted notification
        // keeps its own click intent.
        PendingIntent pendingIntent = getNormalIntent(context, type, id, currentNotiNum);
        lastNotifId = getTypeId(id, type);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        mNotificationManager.notify(currentNotiNum, notification);
    }


    // 获取全局配置项
    public static void initGlobalFlag(Context context) {
        msgAcceptFlag = SharedHelper.getMessageSilentFlag(context);
    }

    // 获取应用消息（闪动Icon）的获取全局配置项
    public static void initMsgWebSilentFlag(Context context) {
        msgWebAcceptFlag = SharedHelper.getWebMessageSilentFlag(context);
    }

    public static int initMsgDetailFlag(Context context) {
        return msgDetailFlag = SharedHelper.getMessageDetailFlag(context);
    }

    public static int initMsgVoiceFlag(Context context) {
        return msgVoiceFlag = SharedHelper.getMessageVoiceFlag(context);
    }

    public static int initMsgVibrateFlag(Context context) {
        return msgVibrateFlag = SharedHelper.getMessageVibrationFlag(context);
    }

    /**
     * Follows the same flow as the String-id overload, but the whole bundle becomes the click
     * intent's extras; bundle must not be null, since its "id" entry feeds lastNotifId.
     */
    public static void send(Context context, String msgId, int type, Bundle bundle, String t, String content) {
        Random random = new Random();
        int currentNotiNum = (int) (random.nextInt(10000) + System.currentTimeMillis() % 100000);
        try {
            currentNotiNum = (int) (Long.parseLong(msgId) % Integer.MAX_VALUE);
        } catch (Exception e) {
        }

        if (msgAcceptFlag == -1) {//获取全局本消息&应用消息配置项
            initGlobalFlag(context);
        }
        if (msgWebAcceptFlag == -1) {//获取应用消息（闪动Icon）配置项
            initMsgWebSilentFlag(context);
        }

        if (msgAcceptFlag == 0 || msgWebAcceptFlag == 0) {
            voiceAndVibrate(context);
            return;
        }

        msgDetailFlag = initMsgDetailFlag(context);
        // 标题始终显示应用名称
        String title = context.getString(R.string.app_name);

        String contentSt = null;
        if (msgDetailFlag == 1 && !TextUtils.isEmpty(content)) {
            contentSt = content;
        } else {
            contentSt = "你收到了一条" + context.getString(R.string.app_name) + "消息";
        }
        SpannableStringBuilder builder = getStringBuilder(context, contentSt);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context).setSmallIcon(R.drawable.ic_must_small).setContentTitle(title).setContentText(builder).setAutoCancel(true);
        mBuilder.setTicker(getTickerString(title, builder, type));
        setBuilderMode(context, mBuilder);
        PendingIntent pendingIntent = getNormalIntent(context, type, bundle, currentNotiNum);
        String id = bundle.getString("id");
        lastNotifId = getTypeId(id, type);
        mBuilder.setContentIntent(pendingIntent);
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = mBuilder.build();
        mNotificationManager.notify(currentNotiNum, notification);
    }

    /**
     * 头部弹出的文字
     */
    private static CharSequence getTickerString(CharSequence title, CharSequence content, int type) {
        // Prefixes the sender for chats: with title "App" and content "hi", a private message
        // gives "App : hi", a group gives "(App)hi", and any other type shows "hi" alone.
        switch (type) {
            case TYPE_PRIVATE:
                content = title + " : " + content;
                break;
            case TYPE_GROUP:
                content = "(" + title + ")" + content;
                break;
            default:
                break;
        }
        return content;
    }


    /**
     * Converts emoji names through EmojiManager, then wraps the text in an AtStringBuilder with a
     * default @-mention handler, which is returned as the SpannableStringBuilder.
     */
    private static SpannableStringBuilder getStringBuilder(Context context, String c) {
        String content = EmojiManager.getInstance().addEmojiName(c, 0);
        AtStringBuilder builder = new AtStringBuilder(content);
        builder.addAtString(new DefaultAtStringMatchingHandler(context, 0));
        return builder;
    }

    /**
     * Joins type and id, for example type 1 and id "42" give "1-42"; a null id yields "1-null".
     */
    public static String getTypeId(String id, int type) {
        return type + "-" + id;
    }

    private static PendingIntent getStackIntent(Context context, int type, String id) {
        // Creates an Intent for the Activity
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        Intent resultIntent = new Intent(context, MainActivity.class);
        resultIntent.putExtra("id", id);
        stackBuilder.addNextIntent(resultIntent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) (new Random().nextInt(10000) + System.currentTimeMillis() % 100000), PENDING_INTENT_FLAGS);
        return resultPendingIntent;
    }


    /**
     * With FLAG_UPDATE_CURRENT, a reused notifId overwrites the extras of the earlier
     * PendingIntent instead of creating a second one.
     */
    private static PendingIntent getNormalIntent(Context context, int type, String id, int notifId) {
        // Creates an Intent for the Activity
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.putExtra("id", id);
        return PendingIntent.getActivity(context, notifId, notifyIntent, PENDING_INTENT_FLAGS);
    }


    private static PendingIntent getStackIntent(Context context, int type, Bundle b) {
        // Creates an Intent for the Activity
        Intent resultIntent = new Intent(context, MainActivity.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
        resultIntent.putExtras(b);
        // Adds the Intent that starts the Activity to the top of the stack
        stackBuilder.addNextIntent(resultIntent);
        // Gets a PendingIntent containing the entire back stack
        PendingIntent resultPendingIntent = stackBuilder.getPendingIntent((int) (new Random().nextInt(10000) + System.currentTimeMillis() % 100000), PENDING_INTENT_FLAGS);
        return resultPendingIntent;
    }

    private static PendingIntent getNormalIntent(Context context, int type, Bundle b, int notifyId) {
        Intent notifyIntent = new Intent(context, MainActivity.class);
        notifyIntent.putExtras(b);
        return PendingIntent.getActivity(context, notifyId, notifyIntent, PENDING_INTENT_FLAGS);
    }


    /**
     * 清空
     *
     * @param context
     */
    public static void clear(Context context) {
        // Removes every notification of this app, including those shown through MiPush, and resets
        // all flags to -1 so the next send reloads them from settings.
        lastNotifId = "";
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancelAll();
        MiPushClient.clearNotification(context);

        msgWebAcceptFlag = -1;
        msgAcceptFlag = -1;
        msgDetailFlag = -1;
        msgVoiceFlag = -1;
        msgVibrateFlag = -1;
    }

    /**
     * 设置uilder构造者
     *
     * @param context
     * @param mBuilder
     */
    private static void setBuilderMode(Context context, NotificationCompat.Builder mBuilder) {
        // In the background, sound and the vibration pattern 0/200/150/200 ms (wait, buzz, pause,
        // buzz) need both accept flags at 1. In the foreground, the voice and vibrate settings are
        // reread and applied separately, and sound plays only when AudioHelper.isNormal.
        boolean isBackgroud = ActivityUtils.isApplicationBroughtToBackground(context);
        // This check also stamps lastNotifyTime, so a burst of sends within a second leaves every
        // send after the first one silent.
        if (!isFastDoubleNotify()) {
            if (isBackgroud) {
                if (msgAcceptFlag == 1 && msgWebAcceptFlag == 1) {
                    mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    mBuilder.setVibrate(new long[]{0, 200, 150, 200});
                }
            } else {
                msgVoiceFlag = initMsgVoiceFlag(context);
                msgVibrateFlag = initMsgVibrateFlag(context);
                if (msgVoiceFlag == 1 && msgVibrateFlag == 1) {
                    if (AudioHelper.isNormal(context)) {
                        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                    mBuilder.setVibrate(new long[]{0, 200, 150, 200});
                } else if (msgVoiceFlag == 1 && msgVibrateFlag != 1) {
                    if (AudioHelper.isNormal(context)) {
                        mBuilder.setDefaults(Notification.DEFAULT_SOUND);
                    }
                } else if (msgVoiceFlag != 1 && msgVibrateFlag == 1) {
                    mBuilder.setVibrate(new long[]{0, 200, 150, 200});
                }
            }
        }
    }

    /**
     * Alerts without a notification. It runs only in the foreground with msgWebAcceptFlag at 1, so
     * it can fire only when msgAcceptFlag is the flag at 0; the voice and vibrate settings are
     * reread each time.
     */
    private static void voiceAndVibrate(Context context) {
        boolean isBackgroud = ActivityUtils.isApplicationBroughtToBackground(context);
        if (!isBackgroud && msgWebAcceptFlag == 1) {
            msgVoiceFlag = initMsgVoiceFlag(context);
            msgVibrateFlag = initMsgVibrateFlag(context);
            if (!isFastDoubleNotify()) {
                if (msgVoiceFlag == 1 && msgVibrateFlag == 1) {
                    setVibrate(context);
                    setSound(context);
                } else if (msgVoiceFlag == 1 && msgVibrateFlag != 1) {
                    setSound(context);
                } else if (msgVoiceFlag != 1 && msgVibrateFlag == 1) {
                    setVibrate(context);
                }
            }
        }
    }

    /**
     * 振动
     *
     * @param context
     */
    public static void setVibrate(Context context) {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern waits 200 ms, vibrates 300, pauses 500 and vibrates 500; repeat index -1
        // plays it once.
        vibrator.vibrate(new long[]{200, 300, 500, 500}, -1);
    }

    /**
     * 声音
     */
    public static void setSound(Context context) {
        // Plays the device's default notification sound; nothing happens when there is no default
        // URI or no Ringtone for it.
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        if (notification != null) {
            Ringtone r = RingtoneManager.getRingtone(context, notification);
            if (r != null) {
                r.play();
            }
        }
    }

    /**
     * Returns true only when the previous call was strictly between 0 and 1000 ms ago; calls at
     * 5000 and 5600 give 600 and return true, while a gap of exactly 1000 returns false. Every
     * call updates the timestamp, and synchronized keeps the read and the update together.
     */
    public static synchronized boolean isFastDoubleNotify() {
        boolean result = false;
        long time = System.currentTimeMillis();
        long timeD = time - lastNotifyTime;
        LogUtils.d("time === " + timeD);
        if (MIN_SOUND_TIME < timeD && timeD < MAX_SOUND_TIME) result = true;
        lastNotifyTime = time;
        return result;
    }

    private static final long MIN_SOUND_TIME = 0L;
    private static final long MAX_SOUND_TIME = 1000L;
}
