/*
 * Shows today's attendance records in a list with sticky headers grouped by shift, and lets the
 * user retry an upload that failed. The constructor and updateData copy the given records, minus
 * dummy entries, into mListData. getView, getHeaderView and getHeaderId all index that list by
 * position. Tapping a row whose result is UPLOAD_FAIL marks it TONGBU, redraws it and starts
 * SubmitTask, which calls doHttpSubmitTask to read the pending record from AttendanceDbHelper by
 * client id and post it with its pictures. On a SUCCESS reply the returned uuids are deleted
 * locally and an update broadcast is sent, while a different code, a request failure or no network
 * goes through uploadErrorMessage to the handler, which sets matching rows back to UPLOAD_FAIL.
 */
package com.quadania.tw.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.MyApplication;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LoginModel;
import com.quadania.tw.model.attendance.AttendanceModel;
import com.quadania.tw.model.attendance.AttendanceUploadModel;
import com.quadania.tw.utils.AsyncTask;
import com.quadania.tw.utils.BitmapUtils;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Header ids come from each row's shift id, so consecutive rows of the same shift share one sticky
 * header.
 */
public class TodayAttendanceAdapter extends BaseAdapter implements
		StickyListHeadersAdapter {
	private final LayoutInflater mLInflater;
	private Context mContext;
	/**
	 * Owned by the adapter and refilled in place by filterListData, so the caller's list is not
	 * changed. The model objects themselves are shared, so status changes made here also show in
	 * the caller's models.
	 */
	private List<AttendanceModel> mListData = new ArrayList<>();
	private LoginModel mLoginModel;
	/**
	 * Set only by updateData and 0 until then. A value of 1 picks the first distance prefix in
	 * getView, and any other value picks the second.
	 */
	private int mBusType;

	public TodayAttendanceAdapter(Context context,
	                              List<AttendanceModel> listData) {
		mContext = context;
		mLInflater = LayoutInflater.from(mContext);
		// Read once at construction and used only as the fallback company id in doHttpSubmitTask.
		mLoginModel = MyApplication.getAppInstance().getMineModel(mContext);
		filterListData(listData);
	}

	/**
	 * Replaces the rows and the bus type together, then redraws. The bus type only changes the
	 * address text of rows whose result is neither TONGBU nor UPLOAD_FAIL.
	 */
	public void updateData(List<AttendanceModel> listData, int busType) {
		mBusType = busType;
		filterListData(listData);
		notifyDataSetChanged();
	}

	/**
	 * A null list leaves the adapter empty. For example, three models with one dummy give a count
	 * of two.
	 */
	private void filterListData(List<AttendanceModel> listData) {
		mListData.clear();
		if (listData != null) {
			for (AttendanceModel model : listData) {
				if (!model.isDummy()) {
					mListData.add(model);
				}
			}
		}
	}

	@Override
	public int getCount() {
		return null != mListData ? mListData.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (null == convertView) {
			viewHolder = new ViewHolder();
			convertView = mLInflater.inflate(R.layout.today_attendance_item,
					null);
			viewHolder.left_title_tv = (TextView) convertView
					.findViewById(R.id.left_title_tv);
			viewHolder.do_sign_in_time_tv = (TextView) convertView
					.findViewById(R.id.do_sign_in_time_tv);
			viewHolder.do_sign_in_address_tv = (TextView) convertView
					.findViewById(R.id.do_sign_in_address_tv);
			viewHolder.do_sign_in_result_tv = (TextView) convertView
					.findViewById(R.id.do_sign_in_result_tv);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final AttendanceModel model = mListData.get(position);
		if (model != null) {
			// Behavior type 1 shows the sign-in label and 88 shows the sign-out label. Any other
			// value leaves the label unchanged.
			if (model.getBehaviorType() == 1) {
				viewHolder.left_title_tv.setText(R.string.sign_in);
			} else if (model.getBehaviorType() == 88) {
				viewHolder.left_title_tv.setText(R.string.sign_out);
			}
			viewHolder.do_sign_in_time_tv.setText(DateUtils
					.getFromatAllDayDateFromLong(model.getSignTime()));
			if (!TextUtils.isEmpty(model.getBehaviorResult())) {
				// Rows that are syncing or failed to upload show only the stored address, and only
				// when it is non-empty. Other rows get a prefix before the address.
				if (model.getBehaviorResult().equals("TONGBU")
						|| model.getBehaviorResult().equals("UPLOAD_FAIL")) {
					if (!TextUtils.isEmpty(model.getAttendanceAddress())) {
						viewHolder.do_sign_in_address_tv.setText(model
								.getAttendanceAddress());
					}
				} else {
					// A coordinate of 0 on either axis counts as not located. For example, X=0 and
					// Y=31.2 takes the else branch. With both set and an interval of 35, the text
					// is the prefix, then "35米 ", then the address.
					if (model.getActualAddressX() != 0
							&& model.getActualAddressY() != 0) {
						if (mBusType == 1) {
							viewHolder.do_sign_in_address_tv
									.setText("距终端"
											+ model.getLocationInterval() + "米 "
											+ model.getAttendanceAddress());
						} else {
							viewHolder.do_sign_in_address_tv
									.setText("距签到点"
											+ model.getLocationInterval() + "米 "
											+ model.getAttendanceAddress());

						}

					} else {
						viewHolder.do_sign_in_address_tv.setText("未定位 "
								+ model.getAttendanceAddress());
					}
				}
				// Maps the result code to its label and colour.
				setSignResult(viewHolder.do_sign_in_result_tv,
						model.getBehaviorResult());
				// Only a failed upload gets a click handler. Other rows clear the listener a
				// recycled view may hold.
				if (model.getBehaviorResult().equals("UPLOAD_FAIL")) {
					viewHolder.do_sign_in_result_tv.setClickable(true);
					viewHolder.do_sign_in_result_tv
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// A tap that fails the double-click guard or the network check
									// changes nothing, so the row stays UPLOAD_FAIL.
									if (!Utils.isFastDoubleClick()
											&& XHttpHelper
													.checkHttp(mContext)) {
										// Setting TONGBU before the task starts redraws the row as
										// syncing. Through the else branch below, that redraw also
										// removes this listener, so the row can't be tapped again
										// until it is marked failed again.
										model.setBehaviorResult("TONGBU");
										notifyDataSetChanged();
										SubmitTask task = new SubmitTask(model);
										task.executeNew(new Void[0]);
									}
								}
							});
				} else {
					viewHolder.do_sign_in_result_tv.setOnClickListener(null);
					viewHolder.do_sign_in_result_tv.setClickable(false);
				}
			} else {
				viewHolder.do_sign_in_result_tv.setText("");
			}

		}

		return convertView;
	}

	/**
	 * Holds the row's looked-up views and is stored as the view tag, so recycled rows skip
	 * findViewById.
	 */
	public class ViewHolder {
		TextView left_title_tv;
		TextView do_sign_in_time_tv;
		TextView do_sign_in_address_tv;
		TextView do_sign_in_result_tv;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder mHeaderHolder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_view_header,
					null);
			mHeaderHolder = new ViewHeaderHolder();
			mHeaderHolder.section = (TextView) convertView
					.findViewById(R.id.section);
			mHeaderHolder.mHeaderRightBtn = (TextView) convertView
					.findViewById(R.id.header_right_btn);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
		}
		AttendanceModel model = mListData.get(position);
		if (model != null) {
			// Writes the sign time back into the model when the do-sign time is 0, so later calls
			// reuse it.
			if (model.getDoSignTime() == 0) {
				model.setDoSignTime(model.getSignTime());
			}
			String showStr = DateUtils.getFromatDateFromLong(model
					.getDoSignTime());
			// The header shows the date followed by the shift name. When the shift name is empty,
			// showStr becomes that empty name and the header keeps its previous text.
			if (model != null && !TextUtils.isEmpty(model.getShiftMame())) {
				showStr = showStr + " " + model.getShiftMame();
			} else {
				showStr = model.getShiftMame();
			}
			if (!TextUtils.isEmpty(showStr)) {
				mHeaderHolder.section.setText(showStr);
			}
		}
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// The hash of the shift id groups rows. Consecutive rows with equal shift ids fall under
		// one header.
		return mListData.get(position).getShiftId().hashCode();
	}

	public class ViewHeaderHolder {
		TextView section;
		TextView mHeaderRightBtn;

	}

	/**
	 * NORMAL is green, TONGBU is dark grey and every other listed code is red. An empty or
	 * unlisted code leaves the text and colour unchanged.
	 */
	private void setSignResult(TextView textView, String result) {
		if (!TextUtils.isEmpty(result)) {
			if (result.equals("NORMAL")) {
				textView.setText(R.string.attendance_normal);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.color_green));
			} else if (result.equals("ABNORMAL_POSITION")) {
				textView.setText(R.string.sign_result_abnormal_position);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));

			} else if (result.equals("LATE")) {
				textView.setText(R.string.sign_result_late);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));

			} else if (result.equals("LACK_OF_SIGN")) {
				textView.setText(R.string.sign_result_lack_of_sign);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));

			} else if (result.equals("DAY_NO_SIGN")) {
				textView.setText(R.string.sign_result_day_no_sign);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));

			} else if (result.equals("LEAVE_EARLY")) {
				textView.setText(R.string.sign_result_leave_early);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));
			} else if (result.equals("ABNORMAL_TIME_POSITION")) {
				textView.setText(R.string.abnormal_time_position);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));
			} else if (result.equals("LACK_TIME")) {
				textView.setText(R.string.sign_lack_time);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));
			} else if (result.equals("LACK_TIME_ABNORMAL_POSITION")) {
				textView.setText(R.string.lack_time_abnormal_position);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));
			} else if (result.equals("LACK_OF_GOWORK_SIGN")) {
				textView.setText(R.string.lack_time_gowork_sign);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));
			} else if (result.equals("TONGBU")) {
				textView.setText(R.string.synchronization_ing);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_dark_gray));

			} else if (result.equals("UPLOAD_FAIL")) {
				textView.setText(R.string.attendance_fail_click_again);
				textView.setTextColor(mContext.getResources().getColor(
						R.color.tw_red));

			}
		}
	}

	/**
	 * Hands the model to doHttpSubmitTask. The outcome comes back through the HTTP callbacks and
	 * uploadErrorMessage, not through the task result.
	 */
	private class SubmitTask extends AsyncTask<Void, Void, Boolean> {

		private AttendanceModel model;

		public SubmitTask(AttendanceModel model) {
			this.model = model;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			doHttpSubmitTask(model);
			return null;
		}
	}

	/**
	 * Needs a stored upload record for the model's client id. When none matches, the method
	 * returns without posting and without calling uploadErrorMessage.
	 */
	public void doHttpSubmitTask(final AttendanceModel attendanceModel) {
		if (XHttpHelper.onlyCheckHttp(mContext)) {
			AttendanceDbHelper helper = AttendanceDbHelper.getInstance();
			// The database is opened only for this single query and closed straight after.
			helper.openDatabase();
			final AttendanceUploadModel model = helper
					.queryDataByUuid(attendanceModel.getClientId());
			helper.closeDatabase();
			if (model != null) {
				JSONArray json_array = new JSONArray();
				ArrayList<String> relPictureUrl = new ArrayList<String>();

				JSONObject jsonObj = model.getJson();
				// Only this one record goes into the JSON array sent as the json parameter.
				json_array.put(jsonObj);

				List<String> mediaList = model.getMediaNameList();

				// Picture paths are de-duplicated in order. For example, [a.jpg, a.jpg, b.png]
				// becomes [a.jpg, b.png].
				if (mediaList != null && mediaList.size() > 0) {
					for (String url : mediaList) {
						if (!relPictureUrl.contains(url)) {
							relPictureUrl.add(url);
						}
					}
				}

				XHttpParams params = new XHttpParamsWithToken(mContext);
				String url = URLList.getFullUrl("/rest/worksign/sign.json");
				// The company id comes from FindConstant if it is set, otherwise from the login
				// model. When neither is available, comUuid is not sent.
				if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
					params.put("comUuid", FindConstant.FIND_MENU_COMPANY_ID);
				} else if (mLoginModel != null) {
					params.put("comUuid", mLoginModel.getCompanyId());
				}
				params.put("json", json_array.toString());
				if (relPictureUrl != null && relPictureUrl.size() > 0) {
					for (int i = 0; i < relPictureUrl.size(); i++) {
						// endStr is the extension taken from the last dot, including the dot. For
						// example, "/x/p.jpg" gives ".jpg", so that picture goes in under key
						// "/x/p.jpg" with "/x/p.jpg.jpg" as the third argument.
						String endStr = relPictureUrl.get(i)
								.substring(
										relPictureUrl.get(i).lastIndexOf("."),
										relPictureUrl.get(i).length());
						params.put(
								relPictureUrl.get(i),
								BitmapUtils.inputStreamBitmap(relPictureUrl
										.get(i)), relPictureUrl.get(i) + endStr);
						LogUtils.d("picture" + i + ":" + relPictureUrl.get(i));
					}
				}
				LogUtils.i("发送请求：\n" + url);
				XHttpClient.post(url, params, false, true, XHttpClient.DEFAULT_TIMEOUT_60000,
						new XHttpHandler(mContext) {

							@Override
							public void onSuccess(int statusCode,
							                      Header[] header, String responseBody) {
								super.onSuccess(statusCode, header,
										responseBody);
								LogUtils.d("success:" + responseBody);
								try {
									JSONObject jObj = new JSONObject(
											responseBody);
									String code = jObj.optString("code");
									// Only the code SUCCESS counts as accepted. Any other code
									// marks the row failed, and a SUCCESS reply without payload
									// content deletes nothing and sends no broadcast.
									if (!TextUtils.isEmpty(code)
											&& code.equals("SUCCESS")) {
										// 接收正常,删除本地数据
										JSONObject payload = jObj
												.optJSONObject("payload");
										if (payload != null
												&& payload.has("content")) {
											JSONArray array = payload
													.optJSONArray("content");
											try {
												if (array != null) {
													// Each non-empty uuid in payload.content is deleted
													// from the local store, and the database is opened
													// and closed for each uuid. After the loop, the
													// today-attendance update broadcast is sent.
													for (int i = 0; i < array
															.length(); i++) {
														String uuid = array
																.getString(i);
														if (!TextUtils
																.isEmpty(uuid)) {
															AttendanceDbHelper h = AttendanceDbHelper
																	.getInstance();
															h.openDatabase();
															h.deleteDataByUUID(uuid);
															h.closeDatabase();
														}
													}
												}

												Intent intent = new Intent(
														MyBroadcastIntent.BROADCAST_INTENT_MY_TODAY_ATTENDANCE_UPDATE);
												mContext.sendBroadcast(intent);
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									} else {
										uploadErrorMessage(attendanceModel);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(int statusCode,
							                      Header[] header, String responseBody,
							                      Throwable error) {
								super.onFailure(statusCode, header,
										responseBody, error);
								uploadErrorMessage(attendanceModel);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						});
			}
		} else {
			// With no network the row is marked failed straight away, without any request.
			uploadErrorMessage(attendanceModel);
		}
	}

	/**
	 * Created with the adapter, so it runs on that thread's looper, letting HTTP callbacks and the
	 * task update rows from any thread. For message 100, every row with the same non-empty client
	 * id becomes UPLOAD_FAIL and the list is redrawn, which gives those rows their retry click
	 * handler back.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 100:
					AttendanceModel attendanceModel = (AttendanceModel) msg.obj;
					if (attendanceModel != null
							&& !TextUtils.isEmpty(attendanceModel.getClientId())
							&& mListData != null) {
						for (AttendanceModel model : mListData) {
							if (!TextUtils.isEmpty(attendanceModel
									.getClientId())
									&& !TextUtils.isEmpty(model.getClientId())
									&& attendanceModel.getClientId().equals(
									model.getClientId())) {
								model.setBehaviorResult("UPLOAD_FAIL");
							}
						}
						notifyDataSetChanged();
					}
					break;
			}
		}
	};

	private void uploadErrorMessage(AttendanceModel attendanceModel) {
		Message message = Message.obtain();
		message.obj = attendanceModel;
		message.what = 100;
		handler.sendMessage(message);
	}
}
