/*
 * Lets the user turn a work attendance reminder on or off, pick sign-in and sign-out times and the
 * days it repeats, then saves it to the server and schedules matching local alarms. On creation
 * the views are bound and the saved reminder is fetched; its first entry fills the time fields,
 * the day list and mSignAlarmModel. Taps on the rows change that shared state, and the done action
 * either uploads it or deletes the stored reminder. A server success then clears the local alarms
 * and, when uploading, schedules one alarm per selected day for each of sign-in and sign-out.
 */
package com.quadania.tw.attendance;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.TaskAlarmHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.AlarmInfoModel;
import com.quadania.tw.model.attendance.SignAlarmModel;
import com.quadania.tw.service.TaskAlarmService;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CustomHourAndMinPickerDialog;

import java.lang.reflect.Type;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class AttendanceAlarmSetActivity extends BaseActionBarActivity implements View.OnClickListener{

	/**
	 * Shows the switch state: save_1 while on, save_0 while off.
	 */
	private ImageView alarm_switch_btn;
	/**
	 * Container for the time and repeat rows, visible only while the switch is on.
	 */
	private LinearLayout alarm_ll;
	private TextView sign_in_alarm_time_tv,sign_out_alarm_time_tv,
		repeat_tv;
	/**
	 * Read when done is pressed to choose between uploading and deleting; set by the switch row
	 * and by the fetch result.
	 */
	private boolean isAlarmOpen;
	/**
	 * Monday to Friday in the 1..7 numbering used throughout, where getSelectName maps 7 to
	 * Sunday.
	 */
	private String defaultWeek = "1,2,3,4,5";
	/**
	 * Comma-separated day numbers from the server, from SelectWeekActivity or from the default;
	 * empty or null means no local alarms are scheduled.
	 */
	private String mSelectDays;
	/**
	 * First reminder returned by the server; its uuid is what doDeleteRemind sends, so it stays
	 * null and deletion does nothing when none was fetched.
	 */
	private SignAlarmModel mSignAlarmModel;
	/**
	 * Hour and minute pairs for the two alarms; 0 and 0 count as unset, so the picker opens at the
	 * current time and no alarm is scheduled for that pair.
	 */
	private int mInHourSelect,mInMinuteSelect,mOutHourSelect,mOutMinuteSelect;
	
	/**
	 * Request code that onActivityResult uses to recognise the day picker's reply.
	 */
	private static final int REQUEST_SELECT_WEEK = 0x1001;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_alarm_set_layout);
		setTitle(R.string.sign_alarm_set);
		// Views must be bound before the fetch starts, because its response handler writes into
		// them.
		initView();
		getWorkRemindFromNet();
	}

	/**
	 * Routes the four clickable rows to onClick and caches the widgets that later code reads and
	 * updates.
	 */
	private void initView() {
		RelativeLayout attendance_alarm_switch_layout = (RelativeLayout) findViewById(R.id.attendance_alarm_switch_layout);
		attendance_alarm_switch_layout.setOnClickListener(this);
		RelativeLayout repeat_layout = (RelativeLayout) findViewById(R.id.repeat_layout);
		repeat_layout.setOnClickListener(this);
		RelativeLayout sign_in_alarm_layout = (RelativeLayout) findViewById(R.id.sign_in_alarm_layout);
		sign_in_alarm_layout.setOnClickListener(this);
		RelativeLayout sign_out_alarm_layout = (RelativeLayout) findViewById(R.id.sign_out_alarm_layout);
		sign_out_alarm_layout.setOnClickListener(this);
		alarm_ll = (LinearLayout) findViewById(R.id.alarm_ll);
		alarm_switch_btn = (ImageView) findViewById(R.id.alarm_switch_btn);
		repeat_tv = (TextView) findViewById(R.id.repeat_tv);
		sign_in_alarm_time_tv = (TextView) findViewById(R.id.sign_in_alarm_time_tv);
		sign_out_alarm_time_tv = (TextView) findViewById(R.id.sign_out_alarm_time_tv);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean consume = false;
		switch (item.getItemId()) {
		case R.id.action_done:
			// With the switch on, the current settings are uploaded. With it off, the stored
			// reminder is deleted by its uuid and the device's alarms are cancelled.
			if (isAlarmOpen) {
				setWorkRemindToNet();
			}else{
				doDeleteRemind();
			}
			consume = false;
			break;
		default:
			consume = super.onOptionsItemSelected(item);
			break;
		}
		return consume;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.attendance_alarm_switch_layout:
			if (isAlarmOpen) {// open -----> 无闹钟
				// Turning off only hides the rows; texts and fields keep their values, so turning
				// on again shows them unchanged.
				alarm_switch_btn.setImageResource(R.drawable.save_0);
				alarm_ll.setVisibility(View.GONE);
			}else{
				// Defaults apply only while a time text is still empty, which means nothing was
				// fetched or picked. From that state the switch fills in 09:00 and 18:00 and sets
				// the days to "1,2,3,4,5". The label "工作日" is the one getSelectName gives for that
				// list.
				alarm_switch_btn.setImageResource(R.drawable.save_1);
				// 设置默认值
				if (TextUtils.isEmpty(sign_in_alarm_time_tv.getText().toString())) {
					sign_in_alarm_time_tv.setText("09:00");
					mInHourSelect = 9;
					mInMinuteSelect = 0;
					repeat_tv.setText("工作日");
					mSelectDays = defaultWeek;
				}
				if(TextUtils.isEmpty(sign_out_alarm_time_tv.getText().toString())){
					sign_out_alarm_time_tv.setText("18:00");
					mOutHourSelect = 18;
					mOutMinuteSelect = 0;
				}
				alarm_ll.setVisibility(View.VISIBLE);
			}
			// Flipped after the branch above so that the branch reads the state from before the
			// tap.
			isAlarmOpen = !isAlarmOpen;
			break;
		case R.id.repeat_layout:
			// The current day list goes out as "select" so the picker can start from it.
			Intent intent = new Intent(this, SelectWeekActivity.class);
			intent.putExtra("select", mSelectDays);
			startActivityForResult(intent, REQUEST_SELECT_WEEK);
			break;
		case R.id.sign_in_alarm_layout:
			// The "in" or "out" tag tells onTimeSet which pair of fields and which text to write.
			showTimePickDialog("in",mInHourSelect,mInMinuteSelect);
			break;
		case R.id.sign_out_alarm_layout:
			showTimePickDialog("out",mOutHourSelect,mOutMinuteSelect);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The hour and minute arguments are local copies, so the fields change only when the user
	 * confirms in onTimeSet. An unset 0:00 pair opens the picker at the current time instead, for
	 * example 14:37.
	 */
	private void showTimePickDialog(final String type,int hour,int minute){
		if (hour == 0 && minute == 0) {
			final Calendar c = Calendar.getInstance();
			hour = c.get(Calendar.HOUR_OF_DAY);
			minute = c.get(Calendar.MINUTE);
		}
		CustomHourAndMinPickerDialog myDialog = new CustomHourAndMinPickerDialog(mContext, new CustomHourAndMinPickerDialog.OnTimeSetListener() {
			
			@Override
			public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
				// 设置主页面控件
				StringBuffer sbTime = new StringBuffer();
				// Zero-pads to "HH:mm", so 7 and 5 become "07:05". That text is uploaded as it is,
				// and the fetch expects the same shape when it parses a time.
				if (hourOfDay < 10) {
					sbTime.append("0");
				}
				sbTime.append(hourOfDay).append(":");
				if (minute < 10) {
					sbTime.append("0");
				}
				sbTime.append(minute);
				// A tag other than "in" or "out" formats the time but stores nothing.
				if (type.equals("in")) {
					mInHourSelect = hourOfDay;
					mInMinuteSelect = minute;
					sign_in_alarm_time_tv.setText(sbTime.toString());
				}else if(type.equals("out")){
					mOutHourSelect = hourOfDay;
					mOutMinuteSelect = minute;
					sign_out_alarm_time_tv.setText(sbTime.toString());
				}
			}
		}, hour, minute, true);
		myDialog.show();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK reply to the day picker is used. The day list is always replaced, but
		// an empty selectName leaves the old label showing.
		if (resultCode == RESULT_OK && requestCode == REQUEST_SELECT_WEEK) {//修改页面返回
			mSelectDays = data.getStringExtra("select");
			String selectName = data.getStringExtra("selectName");
			if (!TextUtils.isEmpty(selectName)) {
				repeat_tv.setText(selectName);
			}
		}
	}

	/***
	 * 查询工作闹钟
	 */
	private void getWorkRemindFromNet(){
		// When XHttpHelper.checkHttp returns false, no request is made and the screen keeps its
		// initial off state.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/remind/get-work-remind.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			XHttpClient.post(url, params, new XHttpHandler(mContext,true,mContext.getString(R.string.operating),true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					super.onSuccess(statusCode, headers, response);
					LogUtils.d("getWorkRemindFromNet success:" + response);
					// A null result leaves the screen unchanged and shows no message here.
					JSONObject jsonObject = XHttpHelper.checkError(mContext, response, false);
					if (jsonObject != null) {
						// Only the first element of the "result" array is used.
						JSONArray jArray = jsonObject.optJSONArray("result");
						if (jArray != null) {
							Gson gson = new Gson();
							Type type = new TypeToken<List<SignAlarmModel>>(){}.getType();
							List<SignAlarmModel> signAlarmModels = gson.fromJson(jArray.toString(), type);
							if (signAlarmModels != null && signAlarmModels.size() > 0) {
								mSignAlarmModel = signAlarmModels.get(0);
								// Any stored reminder means the switch starts on.
								isAlarmOpen = true;
								alarm_switch_btn.setImageResource(R.drawable.save_1);
								// 获取到已有闹钟设置
								if (!TextUtils.isEmpty(mSignAlarmModel.getDayOfWeek())) {
									// An empty dayOfWeek shows "从不", and mSelectDays then becomes
									// empty, so saving sets no local alarms.
									repeat_tv.setText(getSelectName(mSignAlarmModel.getDayOfWeek()));
								}else{
									repeat_tv.setText("从不");
								}
								if (!TextUtils.isEmpty(mSignAlarmModel.getGoWorkTime())) {
									sign_in_alarm_time_tv.setText(mSignAlarmModel.getGoWorkTime());
									// The time must be "HH:mm" with a two-digit hour: "08:30"
									// gives 8 and 30.
									mInHourSelect = Integer.parseInt(mSignAlarmModel.getGoWorkTime().substring(0, 2));
									mInMinuteSelect = Integer.parseInt(mSignAlarmModel.getGoWorkTime().substring(3, 5));
								}
								if (!TextUtils.isEmpty(mSignAlarmModel.getOffWorkTime())) {
									sign_out_alarm_time_tv.setText(mSignAlarmModel.getOffWorkTime());
									mOutHourSelect = Integer.parseInt(mSignAlarmModel.getOffWorkTime().substring(0, 2));
									mOutMinuteSelect = Integer.parseInt(mSignAlarmModel.getOffWorkTime().substring(3, 5));
								}
								mSelectDays = mSignAlarmModel.getDayOfWeek();
								// 保存闹钟信息
								ConstantParams.toSaveSignInData(mSignAlarmModel, mContext);
								alarm_ll.setVisibility(View.VISIBLE);
							}else{
								isAlarmOpen = false;
								alarm_switch_btn.setImageResource(R.drawable.save_0);
								alarm_ll.setVisibility(View.GONE);
							}
						}else{
							// A missing result array turns the switch off but leaves the rows'
							// visibility as the layout set it.
							isAlarmOpen = false;
							alarm_switch_btn.setImageResource(R.drawable.save_0);
						}

					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String response, Throwable e) {
					super.onFailure(statusCode, headers, response, e);
					// Only a toast is shown; the switch state is left as it was.
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
				
			});
		}
	}
	
	/***
	 * 设置工作闹钟
	 */
	private void setWorkRemindToNet(){
		// Sends the displayed time texts rather than the int fields, and leaves out any empty
		// value.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/remind/setup-work-remind.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			if (!TextUtils.isEmpty(sign_in_alarm_time_tv.getText().toString())) {
				params.put("goWorkTime", sign_in_alarm_time_tv.getText().toString());
			}
			if (!TextUtils.isEmpty(sign_out_alarm_time_tv.getText().toString())) {
				params.put("offWorkTime", sign_out_alarm_time_tv.getText().toString());
			}
			if (!TextUtils.isEmpty(mSelectDays)) {
				params.put("dayOfWeek", mSelectDays);
			}
			// businessKey comes from FindConstant.FIND_MENU_COMPANY_ID when that is non-empty,
			// otherwise from the base class's login model. It is omitted when neither is
			// available.
			if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
				params.put("businessKey", FindConstant.FIND_MENU_COMPANY_ID);
			}else if (mLoginModel!=null) {
				params.put("businessKey", mLoginModel.getCompanyId());
			}
			XHttpClient.post(url, params, new XHttpHandler(mContext,true,mContext.getString(R.string.operating),true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					super.onSuccess(statusCode, headers, response);
					LogUtils.d("getWorkRemindFromNet success:" + response);
					// Local alarms are set only when the response body reports no error. The ones
					// set before go first, as fewer days leave some of their keys unused.
					JSONObject jsonObject = XHttpHelper.checkError(mContext, response, false);
					if (jsonObject != null) {
						cancelWorkRemind();
						setGoWorkRemind();
						setOffWorkRemind();
						ToastUtils.show(mContext, R.string.alarm_set_success, Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String response, Throwable e) {
					super.onFailure(statusCode, headers, response, e);
					// No local alarm is changed when the request fails.
					Toast.makeText(mContext, R.string.alarm_set_failed, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
				
			});
		}
	}
	
	/***
	 * 取消工作闹钟 根据uuid删除
	 */
	private void doDeleteRemind(){
		// Requires a fetched reminder with a uuid. Turning the switch off when nothing was fetched
		// makes done do nothing, with no request, no message and no change to local alarms.
		if (XHttpHelper.checkHttp(mContext) && mSignAlarmModel != null && !TextUtils.isEmpty(mSignAlarmModel.getUuid())) {
			String url = URLList.getFullUrl("/rest/remind/delete-remind.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("uuid",mSignAlarmModel.getUuid());
			XHttpClient.post(url, params, new XHttpHandler(mContext,true,mContext.getString(R.string.operating),true) {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String response) {
					super.onSuccess(statusCode, headers, response);
					LogUtils.d("doDeleteRemind success:" + response);
					JSONObject jsonObject = XHttpHelper.checkError(mContext, response, false);
					if (jsonObject != null) {
						// Local alarms are cleared only after the server confirms the deletion.
						cancelWorkRemind();
						ToastUtils.show(mContext, R.string.alarm_cancel_success, Toast.LENGTH_SHORT);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						String response, Throwable e) {
					super.onFailure(statusCode, headers, response, e);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}
				
			});
		}
	}
	
	/***
	 * 取消本地签到签退闹钟
	 */
	private void cancelWorkRemind(){
		// Every key setGoWorkRemind and setOffWorkRemind can have used, one for each of the seven
		// days at most.
		AlarmManager alarmMgr = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// Cancels keys 1000 to 1006 with the sign-in action and 10000 to 10006 with the sign-out
		// action. AlarmManager.cancel matches on request code, target and action, so these must
		// agree with what TaskAlarmHelper registered.
		for (int i = 0; i < 7; i++) {
			alarmMgr.cancel(PendingIntent.getService(getApplicationContext(), 1000 + i, new Intent(this, TaskAlarmService.class)
					.setAction(TaskAlarmService.ACTION_PUSHED_SIGN_IN_ALARM), PendingIntent.FLAG_UPDATE_CURRENT));
			alarmMgr.cancel(PendingIntent.getService(getApplicationContext(), 10000 + i, new Intent(this, TaskAlarmService.class)
					.setAction(TaskAlarmService.ACTION_PUSHED_SIGN_OUT_ALARM), PendingIntent.FLAG_UPDATE_CURRENT));
		}
	}

	/**
	 * Schedules one alarm per listed day. Its key, 1000 + i, counts positions in the list, not day
	 * numbers, so "1,3,5" uses keys 1000, 1001 and 1002.
	 */
	private void setGoWorkRemind(){
		if (!TextUtils.isEmpty(mSelectDays) && (mInHourSelect != 0 || mInMinuteSelect != 0)) {
			// 解析闹钟
			String[] repeatDayArr = mSelectDays.split(",");
			for (int i = 0; i < repeatDayArr.length; i++) {

				Calendar calendar = Calendar.getInstance();
				LogUtils.d("calendar.getTimeInMillis() first == " + calendar.getTimeInMillis());
				// Adding 1 turns the Monday-first numbering into Calendar's Sunday-first one, so 1
				// becomes Calendar.MONDAY (2).
				calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(repeatDayArr[i]) + 1);// 设定为固定DAY_OF_WEEK
				calendar.set(Calendar.HOUR_OF_DAY, mInHourSelect);
				calendar.set(Calendar.MINUTE, mInMinuteSelect);
				// The day and time are set on a calendar for now, so the result lies in the
				// current week and may already be past. MILLISECOND keeps its current value
				// because only SECOND is cleared.
				calendar.set(Calendar.SECOND, 0);
				AlarmInfoModel infoModel = new AlarmInfoModel();
				// The key travels in businessTime and must stay within the range cancelWorkRemind
				// clears.
				infoModel.setBusinessTime(1000 + i);
				infoModel.setRemindTime(calendar.getTimeInMillis());
				LogUtils.d("calendar.getTimeInMillis() second == " + calendar.getTimeInMillis());
				infoModel.setRemindType("WORK_ON");
				TaskAlarmHelper.setRepeatAlarm(mContext, infoModel);
			}
		}
	}
	
	/**
	 * Mirrors setGoWorkRemind with keys 10000 + i and type "WORK_OFF", so a day list never
	 * overlaps the sign-in keys.
	 */
	private void setOffWorkRemind(){
		if (!TextUtils.isEmpty(mSelectDays) && (mOutHourSelect != 0 || mOutMinuteSelect != 0)) {
			// 解析闹钟
			String[] repeatDayArr = mSelectDays.split(",");
			for (int i = 0; i < repeatDayArr.length; i++) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.DAY_OF_WEEK, Integer.parseInt(repeatDayArr[i]) + 1);// 设定为固定DAY_OF_WEEK
				calendar.set(Calendar.HOUR_OF_DAY, mOutHourSelect);
				calendar.set(Calendar.MINUTE, mOutMinuteSelect);
				calendar.set(Calendar.SECOND, 0);
				
				AlarmInfoModel infoModel = new AlarmInfoModel();
				infoModel.setBusinessTime(10000 + i);
				infoModel.setRemindTime(calendar.getTimeInMillis());
				infoModel.setRemindType("WORK_OFF");
				TaskAlarmHelper.setRepeatAlarm(mContext, infoModel);
			}
		}
	}
	
	/**
	 * Turns a day list into the label shown on the repeat row; empty or null input gives "".
	 */
	private String getSelectName(String select){
		String result = "";
		if (!TextUtils.isEmpty(select)) {
			List<String> chooseStr = Arrays.asList(select.split("\\,"));
			// The checks go by entry count, so duplicates are counted too: seven entries give
			// "每天", exactly "6" and "7" give "周末", and five entries without either give "工作日".
			if (chooseStr.size() == 7) {
				result = "每天";
			}else if (chooseStr.size() == 2 && chooseStr.contains("6") && chooseStr.contains("7")) {
				result = "周末";
			}else if (chooseStr.size() == 5 && !chooseStr.contains("6") && !chooseStr.contains("7")) {
				result = "工作日";
			}else{
				// Any other list becomes day names in list order, separated by spaces, with
				// unknown tokens skipped. For example, "1,3,6" gives "周一 周三 周六".
				for (String str : chooseStr) {
					if (str.equals("1")) {
						result += (TextUtils.isEmpty(result)) ? "周一" : " 周一";
					}else if(str.equals("2")) {
						result += (TextUtils.isEmpty(result)) ? "周二" : " 周二";
					}else if(str.equals("3")) {
						result += (TextUtils.isEmpty(result)) ? "周三" : " 周三";
					}else if(str.equals("4")) {
						result += (TextUtils.isEmpty(result)) ? "周四" : " 周四";
					}else if(str.equals("5")) {
						result += (TextUtils.isEmpty(result)) ? "周五" : " 周五";
					}else if(str.equals("6")) {
						result += (TextUtils.isEmpty(result)) ? "周六" : " 周六";
					}else if(str.equals("7")) {
						result += (TextUtils.isEmpty(result)) ? "周日" : " 周日";
					}
				}
			}
		}
		LogUtils.d("选择日期:" + result);
		return result;
	}
}
