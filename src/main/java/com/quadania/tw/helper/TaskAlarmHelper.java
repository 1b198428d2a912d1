/*
 * Schedules reminders with AlarmManager and keeps the local reminder table in step with the
 * server. initAlarmData fetches the current reminders, stores them through TaskAlarmDBHelper and
 * calls setNextAlarm, which reads the row that getTaskByOrderTime returns and hands it to
 * setAlarm. setAlarm arms a one-shot wake-up, except for WORK_ON and WORK_OFF, which go to
 * setRepeatAlarm and fire weekly. Reminders that arrive as models (setTaskAlarm, setActivityAlarm,
 * setSignAlarm) are not scheduled here; they are sent to TaskAlarmService with the update action.
 * Every database call is wrapped in openDatabase/closeDatabase.
 */
package com.quadania.tw.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.db.TaskAlarmDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AlarmInfoModel;
import com.quadania.tw.model.TaskModel;
import com.quadania.tw.service.TaskAlarmService;
import com.quadania.tw.utils.LogUtils;

import java.lang.reflect.Type;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class TaskAlarmHelper {

	/**
	 * Values compared with AlarmInfoModel.getRemindType(). Only WORK_ON, WORK_OFF and TASK are
	 * read in this class.
	 */
	public final static String WORK_ON = "WORK_ON";
	public final static String WORK_OFF = "WORK_OFF";
	public final static String MEMO = "MEMO";
	public final static String ATTENDANCE = "ATTENDANCE";
	public final static String TASK = "TASK";
	public final static String ACTIVITY = "ACTIVITY";

	/**
	 * 根据提醒设置闹钟
	 * 
	 * @param context
	 * @param taskAlarmModel
	 */
	public static void setAlarm(Context context, AlarmInfoModel taskAlarmModel) {
		// getRemindType() is called without a null check, so a model passed here must carry a
		// type.
		if (null != taskAlarmModel) {

			// 签到和签退是重复闹钟
			if (taskAlarmModel.getRemindType().equals(WORK_ON) || taskAlarmModel.getRemindType().equals(WORK_OFF)) {
				setRepeatAlarm(context, taskAlarmModel);
				return;
			}

			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, TaskAlarmService.class);
			intent.setAction("action.pushed.task.alarm");
			intent.putExtra("alarm_time", taskAlarmModel.getRemindTime());
			// Request code 0 with FLAG_CANCEL_CURRENT gives every one-shot alarm the same
			// PendingIntent, so arming a new one replaces the previous one. Only one non-repeating
			// reminder is armed at a time, which matches setNextAlarm arming a single row.
			PendingIntent pendIntent = PendingIntent.getService(context.getApplicationContext(), 0, intent,
			        PendingIntent.FLAG_CANCEL_CURRENT);
			alarmMgr.set(AlarmManager.RTC_WAKEUP, taskAlarmModel.getRemindTime(), pendIntent);
		}
	}

	/**
	 * 设置签到签退闹钟的重复
	 * 
	 * @param context
	 * @param taskAlarmModel
	 */
	public static void setRepeatAlarm(Context context, AlarmInfoModel taskAlarmModel) {
		if (null != taskAlarmModel) {
			AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			Intent intent = new Intent(context, TaskAlarmService.class);

			if (taskAlarmModel.getRemindType().equals(WORK_ON)) {
				intent.setAction("action.pushed.sign.in.alarm");
			} else {
				intent.setAction("action.pushed.sign.out.alarm");
			}

			intent.putExtra("alarm_time", taskAlarmModel.getRemindTime());
			// The request code is the business time cast to int, which keeps only the low 32 bits
			// of the long. Sign alarms with different business times therefore get separate
			// PendingIntents and do not replace each other.
			PendingIntent pendIntent = PendingIntent.getService(context.getApplicationContext(),
			        (int) taskAlarmModel.getBusinessTime(), intent, PendingIntent.FLAG_CANCEL_CURRENT);

			// A remind time already in the past is pushed forward by whole weeks, so the first firing is
			// always in the future. Example: a Monday 9:00 alarm set on Tuesday first fires the
			// next Monday at 9:00.
			while (taskAlarmModel.getRemindTime() <= System.currentTimeMillis()) {
				// 时间已过，翻一周
				taskAlarmModel.setRemindTime(taskAlarmModel.getRemindTime() + 1000 * 60 * 60 * 24 * 7);
			}

			// The interval is one week in milliseconds (604,800,000, which fits in an int), so
			// each sign alarm repeats on the same weekday and time.
			alarmMgr.setRepeating(AlarmManager.RTC_WAKEUP, taskAlarmModel.getRemindTime(), (1000 * 60 * 60 * 24 * 7),
			        pendIntent);
		}
	}

	/**
	 * 从数据库中删除
	 * 
	 * @param context
	 * @param taskAlarmModel
	 */
	public static void cancelTask(Context context, AlarmInfoModel taskAlarmModel) {

		// Only the stored row is removed. Nothing here calls AlarmManager.
		if (null != taskAlarmModel && null != taskAlarmModel.getUuid()) {
			TaskAlarmDBHelper db = TaskAlarmDBHelper.getInstance();
			db.openDatabase();
			db.delete(taskAlarmModel.getUuid());
			db.closeDatabase();
		}
	}

	/**
	 * 根据ID删除
	 * 
	 * @param context
	 * @param taskID
	 */
	public static void cancelTaskById(Context context, String taskID) {

		// TextUtils.isEmpty covers both a null id and an empty one, so neither reaches delete.
		if (!TextUtils.isEmpty(taskID)) {
			TaskAlarmDBHelper db = TaskAlarmDBHelper.getInstance();
			db.openDatabase();
			db.delete(taskID);
			db.closeDatabase();
		}
	}

	/**
	 * 稍后提醒
	 * 
	 * @param context
	 * @param alarmInfoModel
	 */
	public static void alarmLater(Context context, AlarmInfoModel alarmInfoModel) {

		// 将添加时间修改为10分钟后

		if (null != alarmInfoModel && null != alarmInfoModel.getUuid()) {
			// Ten minutes is 600,000 ms. The row is saved with this time, and setNextAlarm then
			// re-reads the table, so the snoozed reminder is armed only if it is the row
			// getTaskByOrderTime returns.
			alarmInfoModel.setRemindTime(System.currentTimeMillis() + 1000 * 60 * 10);
			TaskAlarmDBHelper db = TaskAlarmDBHelper.getInstance();
			db.openDatabase();
			db.insertOrUpdate(alarmInfoModel);
			db.closeDatabase();
			setNextAlarm(context);
		}
	}

	/**
	 * 设置下一个闹钟
	 * 
	 * @param context
	 */
	public static void setNextAlarm(Context context) {

		// A null context returns without touching the database.
		if (null != context) {
			TaskAlarmDBHelper db = TaskAlarmDBHelper.getInstance();
			db.openDatabase();
			AlarmInfoModel taskAlarmModel = db.getTaskByOrderTime();
			db.closeDatabase();
			// When no row is returned, no alarm is set and whatever is already armed stays as it
			// is.
			if (null != taskAlarmModel) {
				setAlarm(context, taskAlarmModel);
			}
		}
	}

	/**
	 * 向服务器请求有效数据
	 * 
	 * @param context
	 */
	public static void initAlarmData(final Context context) {

		// When checkHttp fails, nothing is requested and the stored reminders are left unchanged.
		if (XHttpHelper.checkHttp(context)) {
			String urlStr = URLList.getFullUrl("/rest/remind/indate-remindinfo.json");

			XHttpParams params = new XHttpParamsWithToken(context);

			LogUtils.i("发送请求：\n" + urlStr + "?" + params.toString());
			XHttpClient.post(urlStr, params, true, true, new XHttpHandler(context, false, context.getResources()
			        .getString(R.string.operating), true, false) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseMsg) {
					LogUtils.d("-----Http Success:" + responseMsg);
					// checkError yields the payload object, or null, in which case the response is
					// ignored.
					JSONObject payload = XHttpHelper.checkError(context, responseMsg, false);
					if (null != payload) {
						JSONArray remindInfoList = payload.optJSONArray("remindInfoList");

						Gson gson = new Gson();
						Type typeList = new TypeToken<List<AlarmInfoModel>>() {
						}.getType();
						List<AlarmInfoModel> allTaskAlarmList = null;

						if (null != remindInfoList) {
							allTaskAlarmList = gson.fromJson(remindInfoList.toString(), typeList);
						}
						// An absent or empty remindInfoList leaves both the table and the armed
						// alarm unchanged.
						if (null != allTaskAlarmList && allTaskAlarmList.size() >= 1) {
							TaskAlarmDBHelper db = TaskAlarmDBHelper.getInstance();
							db.openDatabase();
							db.updateOrInsertAlarmData(allTaskAlarmList);
							db.closeDatabase();
							setNextAlarm(context);
						}
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
				}
			});
		}
	}

	/**
	 * 接收到闹钟，并传到Service中
	 * 
	 * @param context
	 * @param mTaskModel
	 */
	public static void setTaskAlarm(Context context, TaskModel mTaskModel) {
		// The task's remind time is a string parsed with new Long, so a non-numeric value throws
		// NumberFormatException.
		if (null != mTaskModel && !TextUtils.isEmpty(mTaskModel.getRemindTime())) {
			AlarmInfoModel taskAlarmModel = new AlarmInfoModel();
			// The task id serves as both uuid and businessKey, and the business time is the task's
			// end timestamp.
			taskAlarmModel.setUuid(mTaskModel.getId());
			taskAlarmModel.setBusinessKey(mTaskModel.getId());
			taskAlarmModel.setTitle(mTaskModel.getTitle());
			taskAlarmModel.setBusinessTime(mTaskModel.getEndTimeStamp());
			taskAlarmModel.setRemindTime(new Long(mTaskModel.getRemindTime()));
			taskAlarmModel.setRemindType(TASK);

			// The model travels as an extra under extras_alarm_item. TaskAlarmService decides what
			// to do with it from the update action.
			Intent intent = new Intent(context, TaskAlarmService.class);
			intent.putExtra("extras_alarm_item", taskAlarmModel);
			intent.setAction("action.task.alarm.update");
			context.startService(intent);
		}
	}

	/**
	 * 如果接收到的是活动闹钟
	 * 
	 * @param context
	 * @param taskAlarmModel
	 */
	public static void setActivityAlarm(Context context, AlarmInfoModel taskAlarmModel) {
		if (null != taskAlarmModel) {
			// Activity and sign reminders are forwarded unchanged, with the same extra key and
			// action that task reminders use.
			Intent intent = new Intent(context, TaskAlarmService.class);
			intent.putExtra("extras_alarm_item", taskAlarmModel);
			intent.setAction("action.task.alarm.update");
			context.startService(intent);
		}
	}

	/**
	 * 如果接收到的是签到闹钟
	 * 
	 * @param context
	 * @param taskAlarmModel
	 */
	public static void setSignAlarm(Context context, AlarmInfoModel taskAlarmModel) {
		if (null != taskAlarmModel) {
			Intent intent = new Intent(context, TaskAlarmService.class);
			intent.putExtra("extras_alarm_item", taskAlarmModel);
			intent.setAction("action.task.alarm.update");
			context.startService(intent);
		}
	}
}
