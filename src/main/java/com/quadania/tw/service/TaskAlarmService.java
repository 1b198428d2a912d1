/*
 * Handles alarm commands chosen by the intent action. It can store or remove one alarm record and
 * schedule the row getTaskByOrderTime returns, show the schedule popup for the tasks due at a
 * pushed alarm time, or show the sign-in or sign-out reminder popup. Each database step opens the
 * TaskAlarmDBHelper singleton, runs one operation and closes it again. onStartCommand returns 1
 * (START_STICKY), so the system may restart the service with a null intent, which goes to the base
 * class untouched.
 */
package com.quadania.tw.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.quadania.tw.activity.task.AlarmPopActivity;
import com.quadania.tw.db.TaskAlarmDBHelper;
import com.quadania.tw.helper.TaskAlarmHelper;
import com.quadania.tw.model.AlarmInfoModel;

import java.util.ArrayList;

public class TaskAlarmService extends Service {

    /**
     * Extra key for the AlarmInfoModel parcel that ACTION_UPDATE_ALARM reads.
     */
    public static final String EXTRAS_ALARM_ITEM = "extras_alarm_item";

    /**
     * onStartCommand compares these actions ignoring case.
     */
    public static final String ACTION_UPDATE_ALARM = "action.task.alarm.update";
    public static final String ACTION_PUSHED_TASK_ALARM = "action.pushed.task.alarm";
    public static final String ACTION_PUSHED_SIGN_IN_ALARM = "action.pushed.sign.in.alarm";
    public static final String ACTION_PUSHED_SIGN_OUT_ALARM = "action.pushed.sign.out.alarm";

    public static final String ACTION_RESTART_SERVICE = "action_restart_service";

    public TaskAlarmService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    BroadcastReceiver RestartReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_RESTART_SERVICE)) {
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or null action does nothing and returns the base class default.
        if (intent == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        String action = intent.getAction();
        if (action == null) {
            return super.onStartCommand(intent, flags, startId);
        }

        if (action.equalsIgnoreCase(ACTION_UPDATE_ALARM)) {
            // A missing parcel gives null, and updateAlarm ignores it.
            AlarmInfoModel taskAlertModel = intent.getParcelableExtra(EXTRAS_ALARM_ITEM);
            updateAlarm(taskAlertModel, this);
        } else if (action.equalsIgnoreCase(ACTION_PUSHED_TASK_ALARM)) { // 日程提醒弹窗
            ArrayList<AlarmInfoModel> list = new ArrayList<AlarmInfoModel>();
            // The pushed alarm time selects which stored tasks are due; a database error leaves
            // the list empty, so no popup is shown.
            long l = intent.getLongExtra("alarm_time", 0);
            try {
                TaskAlarmDBHelper dbHelper = TaskAlarmDBHelper.getInstance();
                dbHelper.openDatabase();
                list = dbHelper.getTasksByAlarmTime(l);
                dbHelper.closeDatabase();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Needs both matching rows and a real time; a missing "alarm_time" extra defaults to 0
            // and never shows anything.
            if (list.size() > 0 && l > 0) {
                Intent i = new Intent(this, AlarmPopActivity.class);
                i.putParcelableArrayListExtra("extra_alarm_item", list);
                // FLAG_ACTIVITY_NEW_TASK is required to start an activity from a service context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(i);
            }

            // Runs after every pushed task alarm, whether or not a popup was shown, so the next
            // alarm is always requested.
            TaskAlarmHelper.setNextAlarm(this);
        } else if (action.equalsIgnoreCase(ACTION_PUSHED_SIGN_IN_ALARM)) { // 签到提醒弹窗
            // Sign-in and sign-out reminders need no database lookup; the popup receives only
            // "WORK_ON" or "WORK_OFF" as its alarm type.
            Intent i = new Intent(this, AlarmPopActivity.class);
            i.putExtra("alarm_type", "WORK_ON");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        } else if (action.equalsIgnoreCase(ACTION_PUSHED_SIGN_OUT_ALARM)) { // 签退提醒弹窗
            Intent i = new Intent(this, AlarmPopActivity.class);
            i.putExtra("alarm_type", "WORK_OFF");
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(i);
        }
        // 1 is START_STICKY.
        return 1;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void updateAlarm(AlarmInfoModel alarmModel, Context context) {
        if (context == null || alarmModel == null) {
            return;
        }
        // Expired rows are purged first. A remind time of now plus 60000 ms is then stored and
        // scheduled, while one at or before now deletes that model's row by uuid.
        deleteTaskExpireTime(context);
        // 提醒时间大于当前时间
        if (alarmModel.getRemindTime() > System.currentTimeMillis()) {
            insertAndSetAlarm(alarmModel, context);
        } else {
            deleteTaskAlarm(alarmModel, context);
        }
    }

    /**
     * 查询最近闹钟，并设置闹钟
     *
     * @param alarmModel
     */
    public void insertAndSetAlarm(AlarmInfoModel alarmModel, Context context) {
        if (context == null || alarmModel == null) {
            return;
        }

        try {
            TaskAlarmDBHelper dbHelper = TaskAlarmDBHelper.getInstance();
            dbHelper.openDatabase();
            dbHelper.insertOrUpdate(alarmModel);
            // After the insert, the row getTaskByOrderTime returns is scheduled, and it may be a
            // different alarm than alarmModel. A database exception is logged and no alarm is set.
            AlarmInfoModel model = dbHelper.getTaskByOrderTime();
            dbHelper.closeDatabase();

            if (model != null) {
                TaskAlarmHelper.setAlarm(context, model);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes the stored row whose uuid matches the model.
     */
    public void deleteTaskAlarm(AlarmInfoModel alarmModel, Context context) {
        if (context == null || alarmModel == null) {
            return;
        }
        // 删除数据库数据
        TaskAlarmDBHelper dbHelper = TaskAlarmDBHelper.getInstance();
        dbHelper.openDatabase();
        dbHelper.delete(alarmModel.getUuid());
        dbHelper.closeDatabase();
    }

    /**
     * Removes the rows the helper treats as expired; updateAlarm calls it before every insert or
     * delete.
     */
    public void deleteTaskExpireTime(Context context) {
        if (context == null) {
            return;
        }
        // 删除数据库数据
        TaskAlarmDBHelper dbHelper = TaskAlarmDBHelper.getInstance();
        dbHelper.openDatabase();
        dbHelper.deleteTaskExpireTime();
        dbHelper.closeDatabase();
    }
}
