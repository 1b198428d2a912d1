/*
 * Builds the current user's detail page as a vertical list of rows inside mMenuRoot. Local rows
 * come from mLoginModel: department, job, the optional entry time, email, extension and employee
 * number, and the signature. Server rows follow from the menu config. initData clears mMenuRoot,
 * adds the local rows and dividers, starts getMenuConfig and fills the header (name, avatar,
 * alias, gender icon); the mine broadcast runs it again. For the newest response only, doConfig
 * inflates one row per entry with a non-empty url and fills it as labels, album, medal or
 * accomplishment grid by that url key. The key is also stored as the row's tag, and
 * onBtnClickListener routes on it.
 */
package com.quadania.tw.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.bravo.BravoActivity;
import com.quadania.tw.activity.common.AchieveActivity;
import com.quadania.tw.activity.common.MemberHomePageActivity;
import com.quadania.tw.adapter.MemberAlbumListAdapter;
import com.quadania.tw.adapter.NoteCountsAdapter;
import com.quadania.tw.adapter.TwoWayAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberConfigModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.ExpandableHeightGridView;
import com.quadania.tw.view.FlowLayout;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MineDetailActivity extends BaseActionBarActivity implements
		OnClickListener {
	private ImageView ivHead;
	private TextView tvName, tvAlias;
	private FlowLayout mLabelLayout;
	private LinearLayout mMenuRoot;
	/**
	 * Label names built by getLabels; null means no labels, and it is reset on every parse.
	 */
	private List<String> mlabelsData;
	
	/**
	 * Set by getAlbum from the ALBUM entry's "coverUrl" and passed to MemberHomePageActivity when
	 * that row is clicked; keeps its last value if later album content fails to parse.
	 */
	private String coverUrl;//相册封面
	/**
	 * Bumped once per menu request. Each response compares the number it captured with this field,
	 * so only the newest request may add rows.
	 */
	private int mMenuRequestSeq;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_mine_detail);

		setTitle(R.string.member_detail);

		initView();
		// Paired with unregisterReceiver in onDestroy.
		registerReceiver(mMineReceiver, new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_MINE));

	}

	private void initView() {
		ivHead=(ImageView) findViewById(R.id.ivHead);
		tvName = (TextView) findViewById(R.id.tvName);
		tvAlias = (TextView) findViewById(R.id.tvAlias);
		mMenuRoot = (LinearLayout) findViewById(R.id.menu_root);
		ivHead.setOnClickListener(this);
		
		initActionBar();
		// initView binds mMenuRoot and the header views first, because initData clears and fills
		// them.
		initData(true);
	}

	private void getMenuConfig() {
		// When checkHttp returns false, the method returns before the counter is bumped, and only
		// the local rows are shown.
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		String url = URLList.getFullUrl("/rest/user/detail/menu.json");
		// Example: two broadcasts start requests 1 and 2. If response 1 arrives last, it holds 1
		// while the field holds 2, so it adds nothing.
		final int requestSeq = ++mMenuRequestSeq;
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("ownerId", mLoginModel.getId());
		XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				// A null result from checkError leaves the list as the local rows only.
				JSONObject response = XHttpHelper.checkError(MineDetailActivity.this.mContext, responseBody, MineDetailActivity.this.mContext.getString(R.string.net_error));
				if (response != null) {
					List<MemberConfigModel> configList = new ArrayList<MemberConfigModel>();
					JSONArray datas = response.optJSONArray("menuList");
					// optJSONArray returns null when "menuList" is absent, and no entry is read
					// then. A malformed entry is skipped and the rest are kept.
					for (int i = 0; datas != null && i < datas.length(); i++) {
						JSONObject data;
						try {
							data = datas.getJSONObject(i);
							MemberConfigModel memberConfigModel = new MemberConfigModel();
							memberConfigModel.setUrl(data.optString("url"));
							memberConfigModel.setName(data.optString("name"));
							// optString returns an empty string when "content" is missing.
							memberConfigModel.setContent(data.optString("content"));
							configList.add(memberConfigModel);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
					// Only the latest request adds rows. Because initData clears mMenuRoot before
					// requesting again, rows do not pile up across refreshes.
					if (requestSeq == mMenuRequestSeq) {
						doConfig(configList);
					}
				}
			}
		});
	}

	/**
	 * 
	 * @param usedGap
	 *            是否使用两侧边距
	 */
	private void addMenuDivider(boolean usedGap) {
		View dividerLine = new View(mContext);
		dividerLine.setBackgroundResource(R.color.tw_view_line_color);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
		if (usedGap) {
			params.leftMargin = PxUtils.dip2px(mContext, 17);
			params.rightMargin = PxUtils.dip2px(mContext, 17);
		}
		mMenuRoot.addView(dividerLine, params);
	}
	
	/**
	 * 添加加大的分割线,占位
	 */
	private void addMaxMenuDivider() {
		View dividerLine = new View(mContext);
		dividerLine.setBackgroundResource(R.color.tw_bg);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 10));
		mMenuRoot.addView(dividerLine, params);
	}

	/**
	 * 服务器的菜单配置
	 * 
	 * @param configList
	 */
	protected void doConfig(List<MemberConfigModel> configList) {
		// Entries with an empty url are skipped. Each kept entry is preceded by an indented
		// divider, so server rows stay separated from the signature row and from each other.
		for (MemberConfigModel model : configList) {
			if (!TextUtils.isEmpty(model.getUrl())) {
				View vMenu = View.inflate(mContext, R.layout.view_config_member_detail_menu, null);
				setDataConfig(vMenu, model);
				addMenuDivider(true);
				mMenuRoot.addView(vMenu, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			}
		}
	}
	
	
	/**
	 * 设置数据
	 * 
	 * @param view
	 * @param model
	 */
	private void setDataConfig(View view, MemberConfigModel model) {
		// The tag holds the url key, which onBtnClickListener reads back to choose the target
		// screen.
		View btn = view.findViewById(R.id.btn_item);
		btn.setTag(model.getUrl());
		// A url that matches none of the four keys still adds an inflated row, but no title or
		// content is filled and its click does nothing.
		if ("LABEL".equals(model.getUrl())) {
			// 标签
			getLabels(model);
			// getLabels resets mlabelsData first, so content that does not parse to a non-empty
			// array shows no labels.
			setMenuItemFlowLayout(view, model.getName(), mlabelsData);
		} else if ("ALBUM".equals(model.getUrl())) {
			// 相册
			BaseAdapter adapter = getAlbum(model);
			// Albums use four columns and medals and accomplishments three. getAlbum may return
			// null when there are no media urls, and then the grid gets a null adapter.
			setMenuItemGrid(view, model.getName(), adapter, 4);
		} else if ("MEDAL".equals(model.getUrl())) {
			// 勋章
			BaseAdapter adapter = getBravo(model);
			setMenuItemGrid(view, model.getName(), adapter, 3);
		} else if ("ACCOMPLISHMENT".equals(model
				.getUrl())) {
			// 成就影集
			BaseAdapter adapter = getAchieve(model);
			setMenuItemGrid(view, model.getName(), adapter, 3);
		}

		btn.setOnClickListener(onBtnClickListener);
	}
	
	View.OnClickListener onBtnClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// The tag is never empty here, because doConfig adds rows only for non-empty urls.
			String clickItem = (String) v.getTag();
			if (clickItem.equals("ALBUM")) {
				//相册
				Intent intent=new Intent(mContext, MemberHomePageActivity.class);
				intent.putExtra("model", mLoginModel);
				intent.putExtra("coverUrl", coverUrl);//封面
				startActivity(intent);
				
			} else if (clickItem.equals("ACCOMPLISHMENT")) {
				//成就影集
				Intent intent=new Intent(mContext, AchieveActivity.class);
				intent.putExtra("model", mLoginModel);
				startActivity(intent);
			} else if (clickItem.equals("MEDAL")) {
				//勋章
				Intent intent=new Intent(mContext, BravoActivity.class);
				intent.putExtra("isFromUserDetail", true);
				String companyIds = mLoginModel.getSameCompanyIds();
				// Example: "12,34" sends companyId "12". ",," splits into zero parts and shows the
				// bind-company toast. A one-character value such as "5" fails the length check and
				// falls back to getCompanyId.
				if (companyIds != null && companyIds.length() > 1) {
					String[] ids = companyIds.split(",");
					if (ids.length > 0) {
						intent.putExtra("companyId", ids[0]);
						startActivity(intent);
					} else {
						Toast.makeText(mContext, getResources().getString(R.string.bravo_bind_company_first), Toast.LENGTH_SHORT).show();
					}
				} else {
					if(mLoginModel.getCompanyId() != null){
						intent.putExtra("companyId", mLoginModel.getCompanyId());
						startActivity(intent);
					}else{
						Toast.makeText(mContext, getResources().getString(R.string.bravo_bind_company_first), Toast.LENGTH_SHORT).show();
					}
					
				}
			}
		}
	};

	/**
	 * 设置菜单子View 文本
	 * 
	 * @param view
	 * @param text
	 */
	private void setMenuItemText(View view, String titleText, String text) {
		TextView title = (TextView) view.findViewById(R.id.title);
		TextView textView = (TextView) view.findViewById(R.id.textView);
		// Each setter shows only the child it fills, which lets one inflated layout act as a text,
		// grid or label row.
		textView.setVisibility(View.VISIBLE);

		textView.setText(text);
		title.setText(titleText);
	}

	/**
	 * 设置
	 * 
	 * @param view
	 * @param titleText
	 * @param adpater
	 */
	private void setMenuItemGrid(View view, String titleText,
			BaseAdapter adpater, int colnum) {
		TextView title = (TextView) view.findViewById(R.id.title);
		ExpandableHeightGridView gridView = (ExpandableHeightGridView) view
				.findViewById(R.id.gridView);
		gridView.setVisibility(View.VISIBLE);
		title.setText(titleText);
		gridView.setTWFocusable(false);
		gridView.setNumColumns(colnum);
		gridView.setAdapter(adpater);
	}

	/**
	 * 设置菜单子View 标签展开布局
	 * 
	 * @param view
	 * @param titleText
	 * @param labelsData
	 */
	private void setMenuItemFlowLayout(View view, String titleText,
			List<String> labelsData) {
		TextView titleTextView = (TextView) view.findViewById(R.id.title);
		// Points at the flow layout of the most recently built LABEL row.
		mLabelLayout = (FlowLayout) view.findViewById(R.id.flowLayout);
		mLabelLayout.setVisibility(View.VISIBLE);
		titleTextView.setText(titleText);
		// When labelsData is null, the row shows only its title.
		if (labelsData != null) {
			for (String labelName : labelsData) {
				View labelView = View.inflate(mContext, R.layout.list_item_text,
						null);
				TextView tv = (TextView) labelView.findViewById(R.id.text);
				tv.setText(labelName);
				mLabelLayout.addView(labelView,
						FlowLayout.LayoutParams.WRAP_CONTENT,
						FlowLayout.LayoutParams.WRAP_CONTENT);
			}
		}
	}

	/**
	 * @param title
	 * @param content
	 */
	private void addLocalMenu(String title, String content,
			boolean isEdit, boolean isSelectable) {
		View areaNameView = View.inflate(mContext,
				R.layout.view_config_member_detail_menu, null);
		setMenuItemText(areaNameView, title, content);
		View right = areaNameView.findViewById(R.id.right);
		// INVISIBLE rather than GONE keeps the right indicator's space in the row even when it is
		// not shown.
		right.setVisibility(isEdit ? View.VISIBLE : View.INVISIBLE);
		mMenuRoot.addView(areaNameView, LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		if(isSelectable){
			//设置内容可复制
			TextView tvText=((TextView) areaNameView.findViewById(R.id.textView));
			// Only the email, extension and employee-number rows pass true, so their values can be
			// selected and copied.
			tvText.setTextIsSelectable(isSelectable);
		}
	}

	private BaseAdapter getAlbum(MemberConfigModel model) {
		MemberAlbumListAdapter adapter = null;
		JSONObject json = null;
		try {
			// The content must be a JSON object. Example: {"coverUrl":"c","mediaUrls":["a","b"]}
			// sets coverUrl to "c" and returns an adapter over ["a","b"]. Content that fails to
			// parse returns null and leaves coverUrl unchanged.
			json = new JSONObject(model.getContent());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (json != null) {
			coverUrl=json.optString("coverUrl");
			JSONArray jsonArray=json.optJSONArray("mediaUrls");
			if (jsonArray != null && jsonArray.length() > 0) {
				List<String> picUrls = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {// 取mediaUrls
					String url = jsonArray.optString(i);
					picUrls.add(url);
				}
				adapter = new MemberAlbumListAdapter(mContext, picUrls);
			}
		}
		return adapter;
	}

	/**
	 * 成就影集
	 * 
	 * @param model
	 * @return
	 */
	private BaseAdapter getAchieve(MemberConfigModel model) {
		NoteCountsAdapter adapter = null;
		// The content is read as a JSON array of objects with companyLogo, count and companyUuid.
		// Content that does not parse, or an empty array, returns null.
		if (model.getContent() != null) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(model.getContent().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jsonArray != null && jsonArray.length() > 0) {
				List<Integer> counts = new ArrayList<Integer>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					String url = obj.optString("companyLogo");
					int cnt = obj.optInt("count");
					// An entry with a logo is always counted. Without a logo, only a companyUuid
					// of "-1" with count >= 0 is counted. Example:
					// [{"companyLogo":"x","count":3},{"companyUuid":"-1","count":0},{"companyUuid":"7","count":5}]
					// gives counts [3,0].
					if (!TextUtils.isEmpty(url)) {
						counts.add(cnt);
					} else {
						if("-1".equals(obj.optString("companyUuid")) && cnt >= 0){
							counts.add(cnt);
						}
					}
				}
				adapter = new NoteCountsAdapter(mContext, counts);
			}
		}
		return adapter;
	}

	/**
	 * 勋章
	 * 
	 * @param model
	 * @return
	 */
	private BaseAdapter getBravo(MemberConfigModel model) {
		TwoWayAdapter adapter = null;
		if (model.getContent() != null) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(model.getContent().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jsonArray != null && jsonArray.length() > 0) {
				List<String> icons = new ArrayList<String>();
				List<Integer> counts = new ArrayList<Integer>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					String url = obj.optString("companyLogo");
					int cnt = obj.optInt("count");
					if (!TextUtils.isEmpty(url)) {
						icons.add(url);
						counts.add(cnt);
					} else {
						// Unlike getAchieve, a "-1" entry needs count > 0, and it is shown with
						// the icon name "ic_bravo". Icons and counts are added in pairs, so they
						// stay index-aligned. With the same example input, icons are ["x"] and
						// counts [3].
						if("-1".equals(obj.optString("companyUuid")) && cnt > 0){
							icons.add("ic_bravo");
							counts.add(cnt);
						}
					}
				}
				adapter = new TwoWayAdapter(mContext, icons, counts);
			}
		}
		return adapter;
	}

	/**
	 * 个人标签
	 * 
	 * @param model
	 */
	private void getLabels(MemberConfigModel model) {
		// Entries with an empty name are dropped, so an array holding only nameless entries gives
		// an empty, non-null list.
		mlabelsData = null;
		if (model.getContent() != null) {
			JSONArray jsonArray = null;
			try {
				jsonArray = new JSONArray(model.getContent().toString());
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
			if (jsonArray != null && jsonArray.length() > 0) {
				mlabelsData = new ArrayList<String>();
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject obj = jsonArray.optJSONObject(i);
					String labels = obj.optString("name");
					if (!TextUtils.isEmpty(labels)) {
						mlabelsData.add(labels);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the whole list in a fixed order, because it first removes every row, server rows
	 * included. The order is department and job; then the optional entry time, email, extension
	 * and employee number, each led by its own indented divider; then full-width divider, 10dp
	 * gap, full-width divider; then the signature. With mLoginModel null, the list stays empty and
	 * the header is not touched.
	 */
	private void initData(boolean isFirst) {
		// 当广播调用，重置所有view
		mMenuRoot.removeAllViews();

		if (mLoginModel != null) {
			/**
			 * start 本地配置添加
			 */
			String departmentTitle = mContext
					.getString(R.string.mine_detail_department);
			String department = mLoginModel.getDepartment();
			addLocalMenu(departmentTitle, department, false, false);
			// This is the only divider placed after a row; each optional row below adds its
			// divider before itself, so the last local row has no trailing divider.
			addMenuDivider(true);

			String jobTitle = mContext.getString(R.string.mine_detail_jobTitle);
			String job = mLoginModel.getJobTitle();
			addLocalMenu(jobTitle, job, false, false);

			if (!TextUtils.isEmpty(mLoginModel.getEntryTime())) {
				addMenuDivider(true);
				String entryTime = mContext.getString(R.string.entry_time);
				String eTime = mLoginModel.getEntryTime();
				addLocalMenu(entryTime, eTime, false, false);
			}

			// 邮箱地址
			if (!TextUtils.isEmpty(mLoginModel.getEmail())) {
				addMenuDivider(true);
				String emailTitle = mContext
						.getString(R.string.member_email);
				String email = mLoginModel.getEmail();
				addLocalMenu(emailTitle, email, false, true);
			}

			// 分机号
			if (!TextUtils.isEmpty(mLoginModel.getExtensionNum())) {
				addMenuDivider(true);
				String phoneExtensionTitle = mContext
						.getString(R.string.mine_detail_phone_extension);
				String phoneExtension = mLoginModel.getExtensionNum();
				addLocalMenu(phoneExtensionTitle, phoneExtension, false, true);
			}

			if (!TextUtils.isEmpty(mLoginModel.getEmployeeNum())) {
				addMenuDivider(true);
				String employeeNumTitle = mContext
						.getString(R.string.employee_number);
				String employeeNum = mLoginModel.getEmployeeNum();
				addLocalMenu(employeeNumTitle, employeeNum, false, true);
			}
			/**
			 * end 本地配置添加
			 */
			
			addMenuDivider(false);
			addMaxMenuDivider();
			addMenuDivider(false);

			// 个性签名
			String signTitle= mContext.getString(R.string.person_sign);
			String sign = "";
			// An empty signature is shown as the default no-signature text instead of a blank row.
			if(TextUtils.isEmpty(mLoginModel.getSign())){
				sign=mContext.getString(R.string.member_no_sign_default);
			}else{
				sign=mLoginModel.getSign();
			}
			addLocalMenu(signTitle, sign, false, false);
			
			// Called after the local rows are added, so the asynchronous server rows are appended
			// below the signature row.
			getMenuConfig();

			tvName.setText(mLoginModel.getName());
			String imgUrl = mLoginModel.getThumbAvatar();
			if (!TextUtils.isEmpty(imgUrl))
				ImageLoader.getInstance().displayImage(imgUrl, ivHead,
						imageLoadListener);
			String lastName = mLoginModel.getLastName();
			// The alias text is built even when lastName is empty; in that case tvAlias is made
			// invisible and this text is not used.
			String alias = mContext.getString(R.string.mine_detail_alias)
					+ " : " + mLoginModel.getLastName();
			if(TextUtils.isEmpty(lastName)){
				tvAlias.setVisibility(View.INVISIBLE);
			}else{
				tvAlias.setVisibility(View.VISIBLE);
				tvAlias.setText(alias);
			}
			// 设置性别
			int gender = mLoginModel.getGender();
			// Example: gender 2 matches neither 0 nor 1 and clears any icon left by an earlier
			// refresh.
			if (gender == 0) {
				tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.ic_female), null);
			} else if (gender == 1) {
				tvName.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.ic_male), null);
			} else {
				tvName.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			}
		}
	}

	private void initActionBar() {
		View vAction = View.inflate(mContext,
				R.layout.view_actionbar_textview, null);
		TextView textView = ((TextView) vAction.findViewById(R.id.text));
		textView.setText(R.string.oper_edit);
		// The "edit" text is placed at the right of the action bar, centered vertically; tapping
		// it opens MineDetailEditActivity.
		android.support.v7.app.ActionBar.LayoutParams layoutParams = new android.support.v7.app.ActionBar.LayoutParams(
				android.support.v7.app.ActionBar.LayoutParams.WRAP_CONTENT,
				android.support.v7.app.ActionBar.LayoutParams.MATCH_PARENT,
				Gravity.CENTER_VERTICAL
						| Gravity.RIGHT);
		getSupportActionBar().setDisplayShowCustomEnabled(true);
		getSupportActionBar().setCustomView(vAction, layoutParams);

		vAction.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivity(new Intent(mContext, MineDetailEditActivity.class));
			}
		});
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	@Override
	public void onClick(View v) {
		// A click for which Utils.isFastDoubleClick returns true is dropped before any screen is
		// opened.
		if(Utils.isFastDoubleClick()) {
			return;
		}
		switch (v.getId()) {
		case R.id.ivHead:
			// Passes the original and thumbnail avatar URLs plus the tapped view's size to the
			// big-image screen.
			Intent intent = ConstantParams.getBigImageIntent(mContext,
					mLoginModel.getOriAvatar(), mLoginModel.getThumbAvatar(),
					v.getWidth(), v.getHeight());
			startActivity(intent);
			// 本人无方向显示
			overridePendingTransition(R.anim.zoom_in, 0);
			
			break;
		}
	}

	BroadcastReceiver mMineReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtils.d("this is mineReceiver");
			// Passes false because this is a refresh, not the first build; the whole list is
			// rebuilt from the current mLoginModel.
			initData(false);
		};
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the registerReceiver call in onCreate.
		unregisterReceiver(mMineReceiver);
	};
}
