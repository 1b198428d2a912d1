/*
 * Shows a privacy settings screen with nine on/off switches: four say whether friends or strangers
 * may call or email the user, and five say which profile details colleagues may see. Each switch
 * is an int flag, where 0 means off, cached through SharedHelper and drawn by initSwitchView as a
 * background image on a tappable row. On start the cached flags are drawn at once. A GET for the
 * company setting then replaces the five colleague flags, decides which colleague rows may be
 * tapped, and redraws the switches. A tap posts the opposite of that row's flag, and only a reply
 * that checkError accepts flips the flag, its image and its cached copy.
 */
package com.quadania.tw.activity.account.set;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.SharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 隐私设置页面
 *
 */
public class PrivacySettingActivity extends BaseActionBarActivity implements View.OnClickListener {
	/**
	 * Holds the colleague section. doHttpGetCompanySetting shows it when the company setting
	 * carries all five custom keys and hides it when any key is missing. When there is no company
	 * setting at all, the section stays as the layout defines it.
	 */
	private LinearLayout lin_company;
	private TextView text_colleague_email, text_colleague_call, text_colleague_job, text_colleague_code, text_colleague_date;
	/**
	 * Tappable rows for the five colleague switches; initSwitchView sets whether each accepts taps
	 * from the matching isClick field.
	 */
	private RelativeLayout allow_colleague_email_me, allow_colleague_call_me, allow_colleague_job_me, allow_colleague_code_me, allow_colleague_date_me;
	/**
	 * Tappable rows for the friend and stranger switches; initSwitchView always leaves these
	 * clickable.
	 */
	private RelativeLayout allow_friend_call_me, allow_stranger_call_me, allow_friend_email_me, allow_stranger_email_me;
	/**
	 * Images that show each switch state through their background resource: save_0 for a zero
	 * flag, save_1 for a nonzero flag on a clickable row, and save_2 for a nonzero flag on a row
	 * that does not take taps.
	 */
	private ImageView colleague_switch_email_img, colleague_switch_call_img, colleague_switch_job_img, colleague_switch_code_img,
			colleague_switch_date_img;
	private ImageView friend_switch_call_img, stranger_switch_call_img, friend_switch_email_img, stranger_switch_email_img;

	/**
	 * Switch states, one per row. Zero means off and any other value is drawn as on, while the
	 * toggles themselves only store 0 or 1. They start from SharedHelper, the colleague ones may
	 * be replaced by the server, and every confirmed change is written back to SharedHelper.
	 */
	private int allowFriendCallMeFlag;
	private int allowStrangerCallMeFlag;
	private int allowFriendEmailFlag;
	private int allowStrangerEmailFlag;
	private int allowColleagueEmailFlag;
	private int allowColleagueCallFlag;
	private int allowColleagueJobFlag;
	private int allowColleagueCodeFlag;
	private int allowColleagueDateFlag;

	/**
	 * Whether each colleague row may be tapped. These stay false until a company setting arrives
	 * with all five custom keys, so the colleague rows start out not clickable and stay that way
	 * after a failed or incomplete fetch.
	 */
	private boolean isClickCall, isClickEmail, isClickDate, isClickCode, isClickJob;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.privacy_setting_layout);
		getSupportActionBar().setTitle(R.string.privacy_setting);
		// Views must be found before initData runs, because initData draws the switches into them
		// right away.
		initView();
		initData();
	}

	/**
	 * Binds every row and image and registers this activity as the click listener for the nine
	 * rows. It must run before initSwitchView: setOnClickListener makes a view clickable, so
	 * registering later would undo the setClickable(false) that initSwitchView applies to locked
	 * colleague rows.
	 */
	private void initView() {
		lin_company = (LinearLayout) this.findViewById(R.id.lin_company);
		text_colleague_email = (TextView) this.findViewById(R.id.text_colleague_email);
		text_colleague_call = (TextView) this.findViewById(R.id.text_colleague_call);
		text_colleague_job = (TextView) this.findViewById(R.id.text_colleague_job);
		text_colleague_code = (TextView) this.findViewById(R.id.text_colleague_code);
		text_colleague_date = (TextView) this.findViewById(R.id.text_colleague_date);

		allow_colleague_email_me = (RelativeLayout) findViewById(R.id.allow_colleague_email_me);
		allow_colleague_call_me = (RelativeLayout) findViewById(R.id.allow_colleague_call_me);
		allow_colleague_job_me = (RelativeLayout) findViewById(R.id.allow_colleague_job_me);
		allow_colleague_code_me = (RelativeLayout) findViewById(R.id.allow_colleague_code_me);
		allow_colleague_date_me = (RelativeLayout) findViewById(R.id.allow_colleague_date_me);

		allow_friend_call_me = (RelativeLayout) findViewById(R.id.allow_friend_call_me);
		allow_stranger_call_me = (RelativeLayout) findViewById(R.id.allow_stranger_call_me);

		allow_friend_email_me = (RelativeLayout) findViewById(R.id.allow_friend_email_me);
		allow_stranger_email_me = (RelativeLayout) findViewById(R.id.allow_stranger_email_me);

		colleague_switch_email_img = (ImageView) findViewById(R.id.colleague_switch_email_img);
		colleague_switch_call_img = (ImageView) findViewById(R.id.colleague_switch_call_img);
		colleague_switch_job_img = (ImageView) findViewById(R.id.colleague_switch_job_img);
		colleague_switch_code_img = (ImageView) findViewById(R.id.colleague_switch_code_img);
		colleague_switch_date_img = (ImageView) findViewById(R.id.colleague_switch_date_img);

		friend_switch_call_img = (ImageView) findViewById(R.id.friend_switch_call_img);
		stranger_switch_call_img = (ImageView) findViewById(R.id.stranger_switch_call_img);

		friend_switch_email_img = (ImageView) findViewById(R.id.friend_switch_email_img);
		stranger_switch_email_img = (ImageView) findViewById(R.id.stranger_switch_email_img);

		allow_friend_call_me.setOnClickListener(this);
		allow_stranger_call_me.setOnClickListener(this);

		allow_friend_email_me.setOnClickListener(this);
		allow_stranger_email_me.setOnClickListener(this);

		allow_colleague_call_me.setOnClickListener(this);
		allow_colleague_code_me.setOnClickListener(this);
		allow_colleague_date_me.setOnClickListener(this);
		allow_colleague_email_me.setOnClickListener(this);
		allow_colleague_job_me.setOnClickListener(this);
	}

	/**
	 * Loads the cached flags and draws them at once, so the screen shows the last known state. It
	 * then asks the server for the company setting, whose reply redraws the switches.
	 */
	private void initData() {
		allowFriendCallMeFlag = SharedHelper.getAllowFriendCallMeFlag(this);
		allowStrangerCallMeFlag = SharedHelper.getAllowStrangerCallMeFlag(this);
		allowFriendEmailFlag = SharedHelper.getAllowFriendEmailFlag(this);
		allowStrangerEmailFlag = SharedHelper.getAllowStrangerEmailFlag(this);
		allowColleagueEmailFlag = SharedHelper.getAllowColleagueEmailFlag(this);
		allowColleagueCallFlag = SharedHelper.getAllowColleagueCallFlag(this);
		allowColleagueJobFlag = SharedHelper.getAllowColleagueJobFlag(this);
		allowColleagueCodeFlag = SharedHelper.getAllowColleagueCodeFlag(this);
		allowColleagueDateFlag = SharedHelper.getAllowColleagueDateFlag(this);
		// Every isClick field is still false here, so the five colleague rows are drawn as not
		// clickable and any nonzero colleague flag shows save_2.
		initSwitchView();
		doHttpGetCompanySetting();

	}

	/**
	 * Applies the current flags and clickability to all nine rows. The friend and stranger rows
	 * pass true, so they are always clickable and never show save_2. The colleague rows take their
	 * clickability from the isClick fields.
	 */
	private void initSwitchView() {
		initSwitchView(allow_friend_call_me, friend_switch_call_img, allowFriendCallMeFlag, true);
		initSwitchView(allow_stranger_call_me, stranger_switch_call_img, allowStrangerCallMeFlag, true);
		initSwitchView(allow_friend_email_me, friend_switch_email_img, allowFriendEmailFlag, true);
		initSwitchView(allow_stranger_email_me, stranger_switch_email_img, allowStrangerEmailFlag, true);
		initSwitchView(allow_colleague_email_me, colleague_switch_email_img, allowColleagueEmailFlag, isClickEmail);
		initSwitchView(allow_colleague_call_me, colleague_switch_call_img, allowColleagueCallFlag, isClickCall);
		initSwitchView(allow_colleague_job_me, colleague_switch_job_img, allowColleagueJobFlag, isClickJob);
		initSwitchView(allow_colleague_code_me, colleague_switch_code_img, allowColleagueCodeFlag, isClickCode);
		initSwitchView(allow_colleague_date_me, colleague_switch_date_img, allowColleagueDateFlag, isClickDate);
	}

	/**
	 * Example: flag 1 with isClick false makes the row ignore taps and shows save_2. Flag 0 shows
	 * save_0 whatever isClick is, but the row still follows isClick for taps.
	 */
	private void initSwitchView(RelativeLayout relativeLayout, ImageView imageView, int flag, boolean isClick) {
		if (isClick) {
			relativeLayout.setClickable(true);
		} else {
			relativeLayout.setClickable(false);
		}

		// Only exactly 0 counts as off; a flag of 2 or -1 from the cache or the server is drawn as
		// on.
		if (flag == 0) {
			imageView.setBackgroundResource(R.drawable.save_0);
		} else {
			if (isClick) {
				imageView.setBackgroundResource(R.drawable.save_1);
			} else {
				imageView.setBackgroundResource(R.drawable.save_2);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Each of the nine rows maps to one request that toggles its own flag; any other view id
		// is ignored.
		switch (v.getId()) {
		case R.id.allow_colleague_email_me:
			doHttpSetAllowColleagueEmail();
			break;
		case R.id.allow_colleague_call_me:
			doHttpSetAllowColleaguePhone();
			break;
		case R.id.allow_colleague_job_me:
			doHttpSetAllowColleagueJob();
			break;
		case R.id.allow_colleague_code_me:
			doHttpSetAllowColleagueCode();
			break;
		case R.id.allow_colleague_date_me:
			doHttpSetAllowColleagueDate();
			break;

		case R.id.allow_friend_call_me:
			doHttpSetAllowFriendPhone();
			break;
		case R.id.allow_friend_email_me:
			doHttpSetAllowFriendEmail();
			break;
		case R.id.allow_stranger_call_me:
			doHttpSetAllowStrangerPhone();
			break;
		case R.id.allow_stranger_email_me:
			doHttpSetAllowStrangerEmail();
			break;
		default:
			break;
		}
	}

	/**
	 * 允许好友打电话
	 */
	private void doHttpSetAllowFriendPhone() {
		// When checkHttp returns false, nothing is sent, no message is shown and the flag stays as
		// it is.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-allow-friend-phone.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// The request carries the opposite of the last confirmed flag: 0 sends 1, and any
			// nonzero value sends 0.
			if (allowFriendCallMeFlag == 0) {
				params.put("flag", 1);
			} else {
				params.put("flag", 0);
			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// A null result from checkError leaves the flag, image and cache unchanged.
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						// The flag flips only now, after the server accepted the change. A second
						// tap made before this reply therefore sends the same value again.
						if (allowFriendCallMeFlag == 0) {
							allowFriendCallMeFlag = 1;
							friend_switch_call_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowFriendCallMeFlag = 0;
							friend_switch_call_img.setBackgroundResource(R.drawable.save_0);
						}
						// The cache is written after the flip, so the next onCreate draws the
						// confirmed state before the server answers.
						SharedHelper.setAllowFriendCallMeFlag(mContext, allowFriendCallMeFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					// A failed request only shows a message; the flag and image keep their earlier
					// state.
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 允许陌生人打电话
	 */
	private void doHttpSetAllowStrangerPhone() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-allow-stanger-phone.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Same toggle as the friend phone switch: send the opposite of allowStrangerCallMeFlag
			// and flip it only when checkError accepts the reply.
			if (allowStrangerCallMeFlag == 0) {
				params.put("flag", 1);

			} else {
				params.put("flag", 0);

			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						// Example: a stored 0 was sent as 1, so after success the flag becomes 1
						// and the image save_1.
						if (allowStrangerCallMeFlag == 0) {
							allowStrangerCallMeFlag = 1;
							stranger_switch_call_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowStrangerCallMeFlag = 0;
							stranger_switch_call_img.setBackgroundResource(R.drawable.save_0);
						}
						// Kept in SharedHelper so initData shows it on the next visit without
						// waiting for the network.
						SharedHelper.setAllowStrangerCallMeFlag(mContext, allowStrangerCallMeFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 允许好友发邮件
	 */
	private void doHttpSetAllowFriendEmail() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-allow-friend-email.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Sends 1 when the friend email flag is 0, and 0 for any other value.
			if (allowFriendEmailFlag == 0) {
				params.put("flag", 1);

			} else {
				params.put("flag", 0);

			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						// The image follows the new flag directly and does not go through
						// initSwitchView, which is safe here because this row is always clickable.
						if (allowFriendEmailFlag == 0) {
							allowFriendEmailFlag = 1;
							friend_switch_email_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowFriendEmailFlag = 0;
							friend_switch_email_img.setBackgroundResource(R.drawable.save_0);
						}
						SharedHelper.setAllowFriendEmailFlag(mContext, allowFriendEmailFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 允许陌生人发邮件
	 */
	private void doHttpSetAllowStrangerEmail() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-allow-stranger-email.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Sends 1 when the stranger email flag is 0, and 0 for any other value.
			if (allowStrangerEmailFlag == 0) {
				params.put("flag", 1);

			} else {
				params.put("flag", 0);

			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						if (allowStrangerEmailFlag == 0) {
							allowStrangerEmailFlag = 1;
							stranger_switch_email_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowStrangerEmailFlag = 0;
							stranger_switch_email_img.setBackgroundResource(R.drawable.save_0);
						}
						// Written only on success, so the cache never holds a value the server
						// rejected.
						SharedHelper.setAllowStrangerEmailFlag(mContext, allowStrangerEmailFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 同事允许查看邮件
	 */
	private void doHttpSetAllowColleagueEmail() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-show-email.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Colleague toggles work the same way, but their rows only take taps once the company
			// setting enabled them. This request therefore runs only for rows that
			// doHttpGetCompanySetting made clickable.
			if (allowColleagueEmailFlag == 0) {
				params.put("flag", 1);
			} else {
				params.put("flag", 0);
			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						if (allowColleagueEmailFlag == 0) {
							allowColleagueEmailFlag = 1;
							colleague_switch_email_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowColleagueEmailFlag = 0;
							colleague_switch_email_img.setBackgroundResource(R.drawable.save_0);
						}
						// The next company-setting fetch overwrites this cached value with the
						// server's userSetting value.
						SharedHelper.setAllowColleagueEmailFlag(mContext, allowColleagueEmailFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 同事允许查看手机
	 */
	private void doHttpSetAllowColleaguePhone() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-show-phone.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Sends 1 when the colleague phone flag is 0, and 0 for any other value.
			if (allowColleagueCallFlag == 0) {
				params.put("flag", 1);
			} else {
				params.put("flag", 0);
			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						if (allowColleagueCallFlag == 0) {
							allowColleagueCallFlag = 1;
							colleague_switch_call_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowColleagueCallFlag = 0;
							colleague_switch_call_img.setBackgroundResource(R.drawable.save_0);
						}
						// Cached like the other colleague flags and replaced again by the
						// userSetting in the next fetch.
						SharedHelper.setAllowColleagueCallFlag(mContext, allowColleagueCallFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 同事允许查看职位
	 */
	private void doHttpSetAllowColleagueJob() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-show-job-title.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Sends 1 when the colleague job flag is 0, and 0 for any other value.
			if (allowColleagueJobFlag == 0) {
				params.put("flag", 1);
			} else {
				params.put("flag", 0);
			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						if (allowColleagueJobFlag == 0) {
							allowColleagueJobFlag = 1;
							colleague_switch_job_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowColleagueJobFlag = 0;
							colleague_switch_job_img.setBackgroundResource(R.drawable.save_0);
						}
						SharedHelper.setAllowColleagueJobFlag(mContext, allowColleagueJobFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 同事允许查看内部短号
	 */
	private void doHttpSetAllowColleagueCode() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-show-extension-num.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Sends 1 when the colleague code flag is 0, and 0 for any other value.
			if (allowColleagueCodeFlag == 0) {
				params.put("flag", 1);
			} else {
				params.put("flag", 0);
			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						if (allowColleagueCodeFlag == 0) {
							allowColleagueCodeFlag = 1;
							colleague_switch_code_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowColleagueCodeFlag = 0;
							colleague_switch_code_img.setBackgroundResource(R.drawable.save_0);
						}
						SharedHelper.setAllowColleagueCodeFlag(mContext, allowColleagueCodeFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}

			});
		}
	}

	/**
	 * 同事允许查看入职时间
	 */
	private void doHttpSetAllowColleagueDate() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/set-show-entry-time.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Sends 1 when the colleague date flag is 0, and 0 for any other value.
			if (allowColleagueDateFlag == 0) {
				params.put("flag", 1);
			} else {
				params.put("flag", 0);
			}
			XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						Toast.makeText(mContext, R.string.op_ok, Toast.LENGTH_SHORT).show();
						if (allowColleagueDateFlag == 0) {
							allowColleagueDateFlag = 1;
							colleague_switch_date_img.setBackgroundResource(R.drawable.save_1);
						} else {
							allowColleagueDateFlag = 0;
							colleague_switch_date_img.setBackgroundResource(R.drawable.save_0);
						}
						// After this write the cached date flag matches what the server accepted.
						SharedHelper.setAllowColleagueDateFlag(mContext, allowColleagueDateFlag);
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					super.onFailure(statusCode, header, responseBody, error);
					Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * 获取公司设置
	 */
	private void doHttpGetCompanySetting() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/get-company-setting.json");
			XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
			params.put("userId", mUserId);
			// Unlike the toggles this is a GET, and it sends only the user id with no flag.
			XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						// Missing keys in userSetting read as 0, so a setting absent from the
						// reply turns that colleague switch off and caches 0.
						JSONObject userSetting = payload.optJSONObject("userSetting");
						if (userSetting != null) {
							allowColleagueEmailFlag = userSetting.optInt("showEmail", 0);
							allowColleagueJobFlag = userSetting.optInt("showJobTitle", 0);
							allowColleagueCallFlag = userSetting.optInt("showPhone", 0);
							allowColleagueCodeFlag = userSetting.optInt("showExtensionNum", 0);
							allowColleagueDateFlag = userSetting.optInt("showEntryTime", 0);
							// Cached so the next onCreate starts from the server's values before
							// this request finishes.
							SharedHelper.setAllowColleagueEmailFlag(mContext, allowColleagueEmailFlag);
							SharedHelper.setAllowColleagueJobFlag(mContext, allowColleagueJobFlag);
							SharedHelper.setAllowColleagueCallFlag(mContext, allowColleagueCallFlag);
							SharedHelper.setAllowColleagueCodeFlag(mContext, allowColleagueCodeFlag);
							SharedHelper.setAllowColleagueDateFlag(mContext, allowColleagueDateFlag);
						}
						JSONObject content = payload.optJSONObject("companySetting");
						if (content != null) {
							// All five custom keys must be present for the section to show. If any
							// key is missing, the section is hidden and the isClick fields keep
							// their values, so the colleague rows stay not clickable.
							if (content.has("showPhoneUserCustom") && content.has("showEmailUserCustom") && content.has("showEntryTimeUserCustom")
									&& content.has("showExtensionNumUserCustom") && content.has("showJobTitleUserCustom")) {
								lin_company.setVisibility(View.VISIBLE);
								// Only the value 1 enables taps; any other value, or one that
								// optInt cannot read as a number, leaves the row not clickable.
								// Example: showPhoneUserCustom 1 and showEmailUserCustom 0 make
								// the phone row tappable and the email row fixed.
								isClickCall = content.optInt("showPhoneUserCustom", 0) == 1 ? true : false;
								isClickEmail = content.optInt("showEmailUserCustom", 0) == 1 ? true : false;
								isClickDate = content.optInt("showEntryTimeUserCustom", 0) == 1 ? true : false;
								isClickCode = content.optInt("showExtensionNumUserCustom", 0) == 1 ? true : false;
								isClickJob = content.optInt("showJobTitleUserCustom", 0) == 1 ? true : false;
							} else {
								lin_company.setVisibility(View.GONE);
							}
						}
					}
					// Runs on every successful HTTP reply, even when checkError returns null. It
					// redraws with whatever flags and isClick values are now held, so save_1 and
					// save_2 switch to match the new clickability.
					initSwitchView();
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable error) {
					// On failure the switches keep the cached values drawn by initData, and the
					// colleague rows stay not clickable.
					super.onFailure(statusCode, header, responseBody, error);
				}
			});
		}
	}
}
