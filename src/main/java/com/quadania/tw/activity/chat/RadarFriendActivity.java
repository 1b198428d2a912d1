/*
 * Shows a friend card for a user found by radar scan and lets the viewer send a friend request,
 * accept one, or see that a request is pending. onCreate fills the view fields first, then
 * attaches the listeners and the refresh receiver, then reads the model and type from the
 * launching intent and draws the card. After the first draw, the card's state lives in model.type.
 * The receiver and both HTTP success handlers set model.type and redraw, and the sure button picks
 * its request from it. A successful add broadcasts and closes the card, while a successful accept
 * keeps it open in the friend state.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.helper.NewFriendSharedHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.RadarModel;
import com.quadania.tw.view.CircleImageView;

import org.apache.http.Header;
import org.json.JSONObject;

public class RadarFriendActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	/**
	 * Friend states of the card, as int codes carried by the FRIEND_TYPE extra and held in
	 * model.type.
	 */
	public static final int FRIEND_TYPE_NO = 0;
	public static final int FRIEND_TYPE_ADD_YOU = 1;
	public static final int FRIEND_TYPE_YOU_ADD = 2;
	public static final int FRIEND_TYPE_IS_FRIEND = 3;
	/**
	 * Extra keys that init requires; if either is missing, the activity finishes without drawing
	 * anything.
	 */
	public static final String FRIEND_MODEL = "friendModel";
	public static final String FRIEND_TYPE = "friendType";
	private CircleImageView mImageHeader;
	private TextView mTextName;
	private TextView mTextTitle;
	private EditText mEditName;
	private Button mBtnClose;
	private Button mBtnSure;
	private LinearLayout mLinEdit;
	private RadarModel model;
	private DisplayImageOptions mOptions;
	/**
	 * Read once from the intent in init and used only for the first draw; every later state change
	 * goes to model.type instead.
	 */
	private int friend_type;

	/**
	 * Keeps the card in step with verification broadcasts about the shown user. A request from
	 * that user switches the card to ADD_YOU, and a request result for that user switches it to
	 * IS_FRIEND. Broadcasts without the verify_friend type, with another action, or for another
	 * target are ignored.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(
					MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY)) {
				if (intent.hasExtra("type")
						&& intent.getStringExtra("type").equals("verify_friend")) {
					if (intent.hasExtra("action")
							&& intent.getStringExtra("action").equals(
									"action_request")) {
						String targetId = intent.getStringExtra("targetId");
						if (model.getId().equals(targetId)) {
							model.type = FRIEND_TYPE_ADD_YOU;
							initViewByFriendType(model.type);
						}
					} else if (intent.hasExtra("action")
							&& intent.getStringExtra("action").equals(
									"action_request_result")) {
						String targetId = intent.getStringExtra("targetId");
						if (model.getId().equals(targetId)) {
							model.type = FRIEND_TYPE_IS_FRIEND;
							initViewByFriendType(model.type);
						}
					}
				}
			}
		}
	};

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: initHandler needs the buttons found by initView, and init draws into
		// those views.
		getSupportActionBar().hide();
		setContentView(R.layout.activity_radar_friend);
		initView();
		initHandler();
		init();
	}

	protected void initView() {
		mImageHeader = (CircleImageView) findViewById(R.id.image_header);
		mTextName = (TextView) findViewById(R.id.text_name);
		mTextTitle = (TextView) findViewById(R.id.text_title);
		mEditName = (EditText) findViewById(R.id.edit_name);
		mBtnClose = (Button) findViewById(R.id.btn_close);
		mBtnSure = (Button) findViewById(R.id.btn_sure);
		mLinEdit = (LinearLayout) findViewById(R.id.lin_edit);
	}

	protected void init() {
		// Both extras must be present; finishing and returning here means model is never read when
		// the intent lacks them.
		if (!getIntent().hasExtra(FRIEND_TYPE)
				|| !getIntent().hasExtra(FRIEND_MODEL)) {
			finish();
			return;
		}
		model = (RadarModel) getIntent().getParcelableExtra(FRIEND_MODEL);
		// Falls back to FRIEND_TYPE_NO when the extra cannot be read as an int.
		friend_type = getIntent().getIntExtra(FRIEND_TYPE, FRIEND_TYPE_NO);
		// The placeholder is shown while loading and when the avatar URI is empty; images are
		// cached in memory and on disk.
		mOptions = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.facetoface_null)
				.showImageForEmptyUri(R.drawable.facetoface_null)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.build();

		initViewByFriendType(friend_type);
		ImageLoader.getInstance().displayImage(model.getAvatar(), mImageHeader,
				mOptions);
		mTextName.setText(model.getName());
	}

	/**
	 * Each branch sets the visibility of the title, the edit row and the sure button, so the card
	 * can move from one state to another. Only the ADD_YOU and YOU_ADD branches change the
	 * button's enabled state.
	 */
	private void initViewByFriendType(int friend_type) {
		// A value outside the four codes matches no branch and leaves every view as it was.
		if (friend_type == FRIEND_TYPE_NO) {
			mTextTitle.setVisibility(View.INVISIBLE);
			mLinEdit.setVisibility(View.VISIBLE);
			mBtnSure.setVisibility(View.VISIBLE);
			mBtnSure.setText(getString(R.string.friend_add_friend));
		} else if (friend_type == FRIEND_TYPE_ADD_YOU) {
			mTextTitle.setVisibility(View.VISIBLE);
			mTextTitle.setText(getString(R.string.friend_need_agree));
			mLinEdit.setVisibility(View.VISIBLE);
			mBtnSure.setVisibility(View.VISIBLE);
			mBtnSure.setEnabled(true);
			mBtnSure.setText(getString(R.string.friend_agree_add_friend));

		} else if (friend_type == FRIEND_TYPE_YOU_ADD) {
			mTextTitle.setVisibility(View.VISIBLE);
			mTextTitle.setText(getString(R.string.friend_wait_friend_agree));
			mLinEdit.setVisibility(View.VISIBLE);
			mBtnSure.setVisibility(View.VISIBLE);
			mBtnSure.setEnabled(false);
			mBtnSure.setText(getString(R.string.friend_wait_friend_code));
		} else if (friend_type == FRIEND_TYPE_IS_FRIEND) {
			mTextTitle.setVisibility(View.VISIBLE);
			mTextTitle.setText(getString(R.string.friend_is_friend));
			// Hiding the edit row and the button means the sure branch of onClick cannot be
			// reached while the users are friends.
			mLinEdit.setVisibility(View.INVISIBLE);
			mBtnSure.setVisibility(View.INVISIBLE);
		}
	}

	private void initHandler() {
		mBtnSure.setOnClickListener(this);
		mBtnClose.setOnClickListener(this);
		// Registered on mContext for the whole life of the card and removed in onDestroy.
		mContext.registerReceiver(
				mReceiver,
				new IntentFilter(
						MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_close:
			finish();
			break;
		case R.id.btn_sure:
			// Branches on model.type, so a state set by the receiver or by an accept is what
			// counts. YOU_ADD and IS_FRIEND send nothing.
			if (model.type == FRIEND_TYPE_NO) {
				// Sends an empty message and uses the typed text as the remark for the new
				// contact.
				doHttpAddFriend(model.getId(), "",
						mEditName.getText().toString());
			} else if (model.type == FRIEND_TYPE_ADD_YOU) {
				doHttpAcceptFriendRequest();
			}
			break;
		default:
			break;
		}
	}

	private void doHttpAddFriend(String id, String msg, String remark) {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/add-contact.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("targetId", id);
			params.put("message", msg);
			params.put("remark", remark);
			// Both requests from this card send isRadarScan as 1.
			params.put("isRadarScan", 1);
			XHttpClient.post(url, params, new XHttpHandler(
					mContext,
					true,
					mContext.getString(R.string.operating),true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					// checkError yields the parsed JSON or null; on null nothing changes and the
					// card stays as it is.
					JSONObject json = XHttpHelper.checkError(mContext,
							responseBody, mContext
									.getString(R.string.friend_request_sended));
					if (null != json) {
						Toast.makeText(mContext,
								R.string.friend_request_sended,
								Toast.LENGTH_SHORT).show();
						// Set before the model is put into the radar-handle broadcast, so its
						// receivers get the YOU_ADD state.
						model.type = FRIEND_TYPE_YOU_ADD;
						Intent it = new Intent(
								MyBroadcastIntent.BROADCAST_INTENT_REFRESH_VERIFY);
						it.putExtra("type", "verify_friend");
						mContext.sendBroadcast(it);
						Intent intent = new Intent(
								MyBroadcastIntent.BROADCAST_INTENT_RADAR_HANDLE);
						intent.putExtra("model", model);
						mContext.sendBroadcast(intent);
						// The card closes right after the broadcasts, so YOU_ADD is never drawn by
						// this path.
						finish();
					}
				}
			});
		}
	}

	protected void doHttpAcceptFriendRequest() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/user/accept-friend-request.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("userId", mLoginModel.getId());
			params.put("targetUserId", model.getId());
			params.put("isRadarScan", 1);
			// The typed text becomes the comment name for the new friend.
			params.put("commentName", mEditName.getText().toString());
			XHttpClient.post(url, params, new XHttpHandler(
					mContext,
					true,
					mContext.getString(R.string.operating),
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject json = XHttpHelper.checkError(mContext,
							responseBody, mContext
									.getString(R.string.friend_add_error));
					if (null != json) {
						// Stores a flag of 1 for this user in the new-friend store; the
						// filter-friend broadcast then lets listening screens, such as the service
						// list, reload.
						NewFriendSharedHelper.updateOrInsertNewFriendFlag(
								mContext, model.getId(), 1);
						mContext.sendBroadcast(new Intent(
								MyBroadcastIntent.BROADCAST_INTENT_FILTER_FRIEND));
						model.type = FRIEND_TYPE_IS_FRIEND;
						// Unlike an add, the card stays open and redraws in the friend state,
						// which hides the button.
						initViewByFriendType(model.type);
					}
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
}
