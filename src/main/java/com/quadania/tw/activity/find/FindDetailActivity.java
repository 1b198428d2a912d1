/*
 * Shows one menu's topics as swipeable tabs, with a pull-down panel where the user moves topics
 * between a draggable "mine" grid and an "other" grid, and a banner for unread reminders. onCreate
 * calls initView, then initData, then initAction. initData renders the JSON response cached in
 * SharedPreferences under menuId, then requests a fresh copy. toInitView parses that JSON into the
 * grids, and toInitTopicTitle rebuilds the tab fragments from the "mine" grid. Edits set the
 * static isOperate flag; closing the editor posts TO_TELL_SERVICE, and MyHandler then calls
 * toGetTopicIds to post the chosen ids. The reminder count comes from the menu model, the local
 * database or a broadcast.
 */
package com.quadania.tw.activity.find;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.square.NewDocumentActivity;
import com.quadania.tw.activity.square.SquareRemindActivity;
import com.quadania.tw.adapter.FindCommonAdapter;
import com.quadania.tw.adapter.FindGridAdapter;
import com.quadania.tw.adapter.FindOtherAdapter;
import com.quadania.tw.adapter.MyViewPagerAdapter;
import com.quadania.tw.fragment.ViewPageFragment;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.FindMenuModel;
import com.quadania.tw.model.SquareSocketModel;
import com.quadania.tw.model.TopicModel;
import com.quadania.tw.persistent.SquareRemindDBHelper;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.view.DragGridView;
import com.quadania.tw.view.MyGridView;
import com.quadania.tw.view.viewpagerindicator.TabPageIndicator;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FindDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

	/**
	 * Static, so it is shared by every instance. It is set when a topic is added or deleted and
	 * when a save fails, and it is cleared by toGetTopicIds just before a save is sent.
	 */
	public static boolean isOperate = false;
	/**
	 * Holds the raw topic response JSON, keyed by menuId, in the "find_look_all_models" file, so
	 * tabs can be drawn before the network replies.
	 */
	private SharedPreferences allTabInfoPreferences;

	private FindMenuModel findMenuModel;

	private LinearLayout llDownArrowView, llUpArrowView;
	private ViewPager vpMyPage;
	private TabPageIndicator indicator;
	private MyViewPagerAdapter myMainAdapter;
	private ArrayList<Fragment> fragmentList;

	private LinearLayout llEditTitleView;
	private DragGridView gvMyTitle;
	private MyGridView gvOtherTitle;
	
	private View vLineView;
	private ImageView vClose;
	private LinearLayout llMessageNotify;
	private TextView tvMessageCount;

	private Button btnEdit;
	/**
	 * myself, other and overdue are filled from the response arrays with the same names by
	 * toInitView; only other is fed to an adapter.
	 */
	private List<TopicModel> myself;
	private List<TopicModel> other;
	private List<TopicModel> overdue;

	/**
	 * Backs the pager tabs. toInitView first loads it from "topicList", then toInitTopicTitle
	 * replaces it with the "mine" grid's items, so tab order follows the grid.
	 */
	private List<TopicModel> topicList;
	private FindGridAdapter myTopicAdapter;
	private FindOtherAdapter otherTopicAdapter;

	private String companyUuid = "";
	/**
	 * Taken from the menu model's url and compared with "NEWS", "INDIVIDUAL" and "TECHNOLOGY". It
	 * is sent to the server as type or category.
	 */
	private String newUrl = "";
	private String menuId = "";
	private String titleName = "";
	
	private String labelNames ="";
	
	/**
	 * When from equals "OTHER", toInitTopicTitle moves the pager to the tab whose id equals
	 * topicId.
	 */
	private int topicId;
	private String from = "";

	private final int TO_TELL_SERVICE = 0x1;
	private MyHandler handler = null;
	
	private int messageCount = 0 ;
	
	/**
	 * Posting through this handler means toGetTopicIds runs on the main thread after the current
	 * click or key event has returned. It reads the grid's items as they are at that moment.
	 */
	@SuppressLint("HandlerLeak")
	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case TO_TELL_SERVICE:
				toGetTopicIds(myTopicAdapter.getItems());
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_common, true);
		// Registered before initData so that count broadcasts are not missed; onDestroy
		// unregisters it.
		registerReceiver(messageCountBroadCast, new IntentFilter(
				MyBroadcastIntent.BROADCAST_INTENT_FILTER_SQUARE));
		// initView must run first, because initData binds adapters to the views it finds and
		// initAction attaches listeners to them.
		initView();
		initData();
		initAction();
	}

	private void initView() {
		handler = new MyHandler();
		vpMyPage = (ViewPager) findViewById(R.id.vpMyPage);
		llDownArrowView = (LinearLayout) findViewById(R.id.llDownArrowView);
		llUpArrowView = (LinearLayout) findViewById(R.id.llUpArrowView);
		indicator = (TabPageIndicator) findViewById(R.id.indicator);
		llEditTitleView = (LinearLayout) findViewById(R.id.llEditTitleView);
		gvMyTitle = (DragGridView) findViewById(R.id.gvMyTitle);
		gvOtherTitle = (MyGridView) findViewById(R.id.gvOtherTitle);

		btnEdit = (Button) findViewById(R.id.btnEdit);

		llMessageNotify = (LinearLayout) findViewById(R.id.llMessageNotify);
		tvMessageCount = (TextView) findViewById(R.id.tvMessageCount);
		vClose = (ImageView) findViewById(R.id.vClose);
		vLineView = findViewById(R.id.vLineView);
	}

	private void initData() {

		Intent intent = getIntent();
		// When an extra is absent, the field keeps its default, "" or 0.
		if (intent.hasExtra("from")) {
			from = intent.getStringExtra("from");
		}

		if (intent.hasExtra("topicId")) {
			topicId = intent.getIntExtra("topicId", 0);
		}

		fragmentList = new ArrayList<Fragment>();
		topicList = new ArrayList<TopicModel>();
		myself = new ArrayList<TopicModel>();
		other = new ArrayList<TopicModel>();
		overdue = new ArrayList<TopicModel>();

		findMenuModel = intent
				.getParcelableExtra("model");
		// Without a model, the ids and type stay empty and only the default title is set.
		if (findMenuModel != null) {
			companyUuid = findMenuModel.getCompanyId();
			menuId = findMenuModel.getMenuId();
			newUrl = findMenuModel.getUrl();
			titleName = findMenuModel.getName();
		} else {
			titleName = getString(R.string.find_title);
		}
		// This is a static flag on FindCommonAdapter, so whichever instance of this screen was
		// created last decides its value.
		if ("NEWS".equals(newUrl)) {
			FindCommonAdapter.isFromCompany = true;
		} else {
			FindCommonAdapter.isFromCompany = false;
		}
		getSupportActionBar().setTitle(titleName);

		myTopicAdapter = new FindGridAdapter(this, llEditTitleView, vpMyPage);
		otherTopicAdapter = new FindOtherAdapter(this);
		gvMyTitle.setAdapter(myTopicAdapter);
		gvOtherTitle.setAdapter(otherTopicAdapter);

		myMainAdapter = new MyViewPagerAdapter(getSupportFragmentManager(),
				fragmentList, topicList);
		vpMyPage.setAdapter(myMainAdapter);
		indicator.setContext(this);
		indicator.setViewPager(vpMyPage);

		// The cached copy is drawn first; toRequestMyData then replaces it when the reply arrives.
		allTabInfoPreferences = getSharedPreferences(
				"find_look_all_models", Context.MODE_PRIVATE);
		String allInfo = allTabInfoPreferences.getString(menuId, "");
		if (allInfo != null && !"".equals(allInfo)) {
			toInitView(allInfo);
		}

		toRequestMyData();
		
		// Decides the banner's starting state. The receiver and doHttpCloseRemind change it later.
		messageCount = getRemindCount();
		if (messageCount > 0) {
			llMessageNotify.setVisibility(View.VISIBLE);
			vLineView.setVisibility(View.VISIBLE);
			tvMessageCount.setText(messageCount
					+ getString(R.string.number_message));
		} else {
			llMessageNotify.setVisibility(View.GONE);
			vLineView.setVisibility(View.GONE);
			
		}
	}

	/**
	 * A positive count on the menu model wins. Otherwise the count comes from the database record
	 * for menuId, and a missing record gives 0.
	 */
	private int getRemindCount() {
		int msgCnt =0 ;
		if(findMenuModel!=null && findMenuModel.getMsgCnt()>0){
			msgCnt = findMenuModel.getMsgCnt();
		}else{
			SquareRemindDBHelper squareRemindDBHelper = SquareRemindDBHelper.getInstance();
			squareRemindDBHelper.openDatabase();
			SquareSocketModel model = squareRemindDBHelper.getSquareSocketByMenuId(menuId);
			squareRemindDBHelper.closeDatabase();
			msgCnt = model == null ? 0 : model.getTotal() ;
		}
		return msgCnt;
	}

	private void initAction() {

		vClose.setOnClickListener(this);
		llDownArrowView.setOnClickListener(this);
		llUpArrowView.setOnClickListener(this);
		llEditTitleView.setOnClickListener(this);
		btnEdit.setOnClickListener(this);
		gvOtherTitle.setOnItemClickListener(itemClickListener);
		gvMyTitle.setmOnDragClickListener(onDragClickListener);
		llMessageNotify.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Only these two types get action items. Any other type shows an empty menu, but the
		// method still returns true.
		if ("INDIVIDUAL".equals(newUrl)) {
			getMenuInflater().inflate(R.menu.add_menu, menu);
		} else if ("TECHNOLOGY".equals(newUrl)) {
			getMenuInflater().inflate(R.menu.technology_menu, menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// flag becomes true only when home finishes the screen; other items return what the
		// superclass reports.
		boolean flag = false;
		Intent intent = null;
		String currentTitle = "";
		
		TopicModel topicModel = null ;
		// Guards against the current page index being past the list. labelNames is a field, so
		// when no page matches it keeps the value from the previous call.
		if (vpMyPage != null && topicList != null && topicList.size() > vpMyPage.getCurrentItem()) {
			topicModel = topicList.get(vpMyPage.getCurrentItem());
			currentTitle = topicModel.getName();
			labelNames = topicModel.getLabelNames();
		}

		switch (item.getItemId()) {
		case android.R.id.home:
			// Home behaves like back and the up arrow. In edit mode it leaves edit mode and queues
			// a save. With the panel open it hides the panel, which also queues a save. Otherwise
			// it finishes.
			if (llEditTitleView.getVisibility() == View.VISIBLE) {
				if ("完成".equals(btnEdit.getText())) {
					gvMyTitle.setDrag(false);
					btnEdit.setText("编辑");
					myTopicAdapter.setEdit(false);
					myTopicAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(TO_TELL_SERVICE);
				} else {
					if (llEditTitleView.getVisibility() == View.VISIBLE) {
						toHideEditView();
					}
				}
			} else {
				finish();
				flag = true;
			}
			break;
		case R.id.action_add:
			// Both add actions send the same extras and differ only in the value written to the
			// static FindConstant.FROM_WHERE, which doHttpCloseRemind also reads.
			FindConstant.FROM_WHERE = 1;
			intent = new Intent(this, NewDocumentActivity.class);
			intent.putExtra("title", labelNames);
			intent.putExtra("from_flag", newUrl);
			intent.putExtra("titleName", currentTitle);
			intent.putExtra("companyId", companyUuid);
			intent.putExtra("menuId", menuId);
			if(topicModel != null){
				intent.putExtra("topicId", topicModel.getId());
			}
			startActivity(intent);
			break;

		case R.id.square_add:
			FindConstant.FROM_WHERE = 6;
			intent = new Intent(this, NewDocumentActivity.class);
			intent.putExtra("title", labelNames);
			intent.putExtra("from_flag", newUrl);
			intent.putExtra("titleName", currentTitle);
			intent.putExtra("companyId", companyUuid);
			intent.putExtra("menuId", menuId);
			if(topicModel != null){
				intent.putExtra("topicId", topicModel.getId());
			}
			startActivity(intent);
			break;
		default:
			flag = super.onOptionsItemSelected(item);
			break;
		}
		return flag;
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.llDownArrowView:
			// Opens the panel only when it is hidden, so a second tap does not restart the
			// animation.
			if (llEditTitleView.getVisibility() == View.GONE) {
				Animation animation = AnimationUtils.loadAnimation(this,
						R.anim.bottom_down);
				llEditTitleView.startAnimation(animation);
				llEditTitleView.setVisibility(View.VISIBLE);
				myTopicAdapter.notifyDataSetChanged();
			}
			break;
		case R.id.btnEdit:
			// The button's label is the edit state itself: "编辑" means not editing, and "完成" means
			// editing.
			String title = btnEdit.getText().toString();
			if ("编辑".equals(title)) {
				toEditState();
			} else {
				gvMyTitle.setDrag(false);
				btnEdit.setText("编辑");
				myTopicAdapter.setEdit(false);
				myTopicAdapter.notifyDataSetChanged();
				handler.sendEmptyMessage(TO_TELL_SERVICE);
			}
			break;
		case R.id.llUpArrowView:
			String name = btnEdit.getText().toString();
			if ("完成".equals(name)) {
				btnEdit.setText("编辑");
				gvMyTitle.setDrag(false);
				myTopicAdapter.setEdit(false);
				myTopicAdapter.notifyDataSetChanged();
				handler.sendEmptyMessage(TO_TELL_SERVICE);
			} else {
				if (llEditTitleView.getVisibility() == View.VISIBLE) {
					toHideEditView();
				}
			}
			break;
		case R.id.llMessageNotify:
			Intent intent = new Intent(this, SquareRemindActivity.class);
			intent.putExtra("total", messageCount);
			intent.putExtra("companyId", companyUuid);
			intent.putExtra("menuId", menuId);
			// NEWS menus are reported to the reminder screen under the category "COMPANY"; every
			// other type passes newUrl unchanged.
			if("NEWS".equals(newUrl)){
				intent.putExtra("category", "COMPANY");
			}else{
				intent.putExtra("category", newUrl);
			}
			startActivity(intent);
			break;
		case R.id.vClose:
			doHttpCloseRemind();
			break;
		}
	}
	
	/**
	 * 请求数据
	 */
	private void toRequestMyData() {
		// Returns without a request when XHttpHelper.checkHttp fails, which leaves any cached view
		// on screen. A valid reply is cached and then rendered. When checkError returns null, the
		// cached copy is rendered again.
		String url = URLList.getFullUrl("/rest/topic/get-topic.json");
		XHttpParams params = new XHttpParamsWithToken(this);
		params.put("userId", mLoginModel.getId());
		params.put("companyId", companyUuid);
		params.put("type", newUrl);
		params.put("menuId", menuId);
		if (!XHttpHelper.checkHttp(this))
			return;
		XHttpClient.post(url, params, new XHttpHandler(this, true,
				getString(R.string.loading), true) {

			@Override
			public void onSuccess(int statusCode, Header[] header,
					String responseBody) {
				JSONObject myData = XHttpHelper.checkError(
						FindDetailActivity.this, responseBody);
				if (myData != null) {
					allTabInfoPreferences = getSharedPreferences(
							"find_look_all_models",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = allTabInfoPreferences.edit();
					editor.putString(menuId, myData.toString());
					editor.commit();
					toInitView(myData.toString());
				} else {
					allTabInfoPreferences = getSharedPreferences(
							"find_look_all_models",
							Context.MODE_PRIVATE);
					String allInfo = allTabInfoPreferences.getString(menuId, "");
					if (allInfo != null && !"".equals(allInfo)) {
						toInitView(allInfo);
					}
				}
			}
		});
	}
	
	

	@Override
	public void onResume() {
		super.onResume();
		// SUCCESS_SEND is a static flag that this class only clears, here and in onPause and
		// onDestroy. It therefore affects just one resume.
		if(FindConstant.SUCCESS_SEND){
			// Moves to the first tab with id -1 only when there is no current fragment or its
			// labelNames is empty.
			if ((myMainAdapter.mCurrentPrimaryItem == null || TextUtils
					.isEmpty(((ViewPageFragment) myMainAdapter.mCurrentPrimaryItem)
							.labelNames))
					&& topicList != null) {
				for (int i = 0; i < topicList.size(); i++) {
					if (topicList.get(i).getId() == -1) {
						vpMyPage.setCurrentItem(i);
						break;
					}
				}
			}
			FindConstant.SUCCESS_SEND =false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		FindConstant.SUCCESS_SEND =false;
	}
	
	/**
	 * Malformed JSON is only logged, and nothing changes. A missing array leaves its list as it
	 * was, so a partial reply keeps the older data for the keys it lacks.
	 */
	private void toInitView(String myData) {

		JSONObject origin = null;
		try {
			origin = new JSONObject(myData);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if (origin != null) {

			JSONArray topicArray = origin.optJSONArray("topicList");
			if (topicArray != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<TopicModel>>() {
				}.getType();
				List<TopicModel> tempListModels = gson.fromJson(
						topicArray.toString(), type);
				topicList.clear();
				topicList.addAll(tempListModels);
			}

			JSONArray myselfArray = origin.optJSONArray("myself");
			if (myselfArray != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<TopicModel>>() {
				}.getType();
				List<TopicModel> tempListModels = gson.fromJson(
						myselfArray.toString(), type);
				myself.clear();
				myself.addAll(tempListModels);
			}

			JSONArray otherArray = origin.optJSONArray("other");
			if (otherArray != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<TopicModel>>() {
				}.getType();
				List<TopicModel> tempListModels = gson.fromJson(
						otherArray.toString(), type);
				other.clear();
				other.addAll(tempListModels);
			}

			JSONArray overdueArray = origin.optJSONArray("overdue");
			if (overdueArray != null) {
				Gson gson = new Gson();
				Type type = new TypeToken<List<TopicModel>>() {
				}.getType();
				List<TopicModel> tempListModels = gson.fromJson(
						overdueArray.toString(), type);
				overdue.clear();
				overdue.addAll(tempListModels);
			}

			// The "mine" grid is refilled from topicList and the "other" grid from other.
			// toInitTopicTitle then copies the grid back into topicList and rebuilds the tabs.
			myTopicAdapter.removeAllItems();
			otherTopicAdapter.removeAllItems();
			myTopicAdapter.addItems(topicList);
			otherTopicAdapter.addItems(other);
			myTopicAdapter.notifyDataSetChanged();
			otherTopicAdapter.notifyDataSetChanged();
			toInitTopicTitle();
		}
	}

	/**
	 * Every call creates a new fragment for each topic, passing companyUuid, the menu model and
	 * the topic. No UI refresh happens once the activity is finishing.
	 */
	private void toInitTopicTitle() {

		if (myTopicAdapter != null && myTopicAdapter.getItems() != null) {
			topicList.clear();
			topicList.addAll(myTopicAdapter.getItems());
			fragmentList.clear();
			int size = topicList.size();
			for (int i = 0; i < size; i++) {
				TopicModel topicModel = topicList.get(i);
				ViewPageFragment fragment = new ViewPageFragment();
				Bundle bundle = new Bundle();
				bundle.putString("companyUuid", companyUuid);
				bundle.putParcelable("findMenuModel", findMenuModel);
				bundle.putParcelable("topicModel", topicModel);
				fragment.setArguments(bundle);
				fragmentList.add(fragment);
			}
			myMainAdapter.toUpdateMySource(fragmentList, topicList);

			if (!isFinishing()) {
				myMainAdapter.notifyDataSetChanged();
				indicator.setViewPager(vpMyPage);
				indicator.notifyDataSetChanged();
				// Topics are scanned to the end, so the last topic whose id matches wins; with no
				// match the pager goes to tab 0. For example, if topicId is 7 and the third topic
				// has id 7, the pager moves to position 2.
				if (from.equals("OTHER")) {
					int position = 0;
					for (TopicModel topicModel : topicList) {
						if (topicId == topicModel.getId()) {
							position = topicList.indexOf(topicModel);
						}
					}
					vpMyPage.setCurrentItem(position);
				}
			}
		}

	}

	/**
	 * When the list is empty, nothing is sent and isOperate stays set.
	 */
	private void toGetTopicIds(List<TopicModel> myLists) {

		// isOperate is set by adding or removing a topic, and again when a save fails. It is
		// cleared before the save, so repeated TO_TELL_SERVICE messages from closing the editor
		// send one save per change, not one per message.
		if (myLists != null && myLists.size() > 0 && isOperate) {
			isOperate = false;
			int id;
			String topicIds = "";
			TopicModel topicModel;
			int size = myLists.size();
			// For example, ids [-1, 5, 9 (recommended), 12] build "5,12," and are sent as "5,12".
			// If every topic is skipped, "" is sent.
			for (int i = 0; i < size; i++) {
				topicModel = myLists.get(i);
				if (topicModel != null){
					int topidId = topicModel.getId();
					Boolean isRecommend = topicModel.isRecommend();
					id = myLists.get(i).getId();
					// 跳过推荐专题以及 id 为 -1、-2 的专题
					if (-1 == topidId || -2 == topidId || isRecommend) {
						continue;
					}
					String toStrings = String.valueOf(id);
					topicIds = topicIds + toStrings + ",";
				}
			}
			if (topicIds.length() >= 1) {
				topicIds = topicIds.substring(0, topicIds.length() - 1);
				toTellMyNewTopics(topicIds);
			} else {
				toTellMyNewTopics("");
			}
			// Rebuilds the tabs so they match the grid that was just saved.
			toInitTopicTitle();
		}
	}

	/**
	 * With no connection nothing is posted, and isOperate stays cleared by the caller.
	 */
	private void toTellMyNewTopics(String str) {

		if (XHttpHelper.checkHttp(this)) {
			String url = URLList.getFullUrl("/rest/topic/save-user-topic.json");
			XHttpParams params = new XHttpParamsWithToken(this);
			params.put("userId", mLoginModel.getId());
			params.put("topicIds", str);
			params.put("type", newUrl);
			XHttpClient.post(url, params, new XHttpHandler(this, false,
					getString(R.string.loading), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {
					JSONObject savedObject = null;
					try {
						savedObject = new JSONObject(responseBody);
						if (savedObject.has("code")
								&& savedObject.getString("code") != null) {
							// Only a "code" equal to "SUCCESS" counts as saved. Any other code, or
							// a body that cannot be parsed, falls through to the failure toast.
							if("SUCCESS".equals(savedObject.getString("code"))){
								return;
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					// Setting the flag again makes the next close of the editor retry the save.
					isOperate = true;
					Toast.makeText(FindDetailActivity.this, "专题保存失败", Toast.LENGTH_SHORT).show();
				}

				@Override
				public void onFailure(int statusCode, Header[] header,
						String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					isOperate = true;
				}
			});
		}
	}

	/**
	 * Tapping a topic in the "other" grid appends it to the "mine" grid and rebuilds the tabs at
	 * once. The save waits until the editor is closed.
	 */
	private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			isOperate = true;
			TopicModel topicModel = (TopicModel) parent.getAdapter().getItem(
					position);
			myTopicAdapter.getItems().add(topicModel);
			otherTopicAdapter.getItems().remove(topicModel);
			myTopicAdapter.notifyDataSetChanged();
			otherTopicAdapter.notifyDataSetChanged();
			toInitTopicTitle();
		}
	};

	/**
	 * The delete button's tag holds the item's position in the "mine" grid. That topic is moved to
	 * the end of the "other" grid and the tabs are rebuilt.
	 */
	private final DragGridView.OnDragClickListener onDragClickListener = new DragGridView.OnDragClickListener() {

		@Override
		public void onDragClick(View view) {

			int viewId = view.getId();
			int tagId = (Integer) view.getTag();
			switch (viewId) {
			case R.id.btnDelete:
				isOperate = true;
				TopicModel topicModel = (TopicModel) myTopicAdapter
						.getItem(tagId);
				otherTopicAdapter.getItems().add(topicModel);
				myTopicAdapter.getItems().remove(topicModel);
				otherTopicAdapter.notifyDataSetChanged();
				myTopicAdapter.notifyDataSetChanged();
				toInitTopicTitle();
				break;
			}
		}
	};

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key follows the same three-way rule as home: leave edit mode and save, or hide
		// the panel, or finish.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (llEditTitleView.getVisibility() == View.VISIBLE) {
				if ("完成".equals(btnEdit.getText())) {
					gvMyTitle.setDrag(false);
					btnEdit.setText("编辑");
					myTopicAdapter.setEdit(false);
					myTopicAdapter.notifyDataSetChanged();
					handler.sendEmptyMessage(TO_TELL_SERVICE);
				} else {
					if (llEditTitleView.getVisibility() == View.VISIBLE) {
						toHideEditView();
					}
				}
			} else {
				finish();
			}
		}
		return false;
	}

	/**
	 * Offsets the grid position by how many more tabs there are than grid items. For example, with
	 * 5 tabs, 5 grid items and position 3, the pager moves to tab 3. toInitTopicTitle keeps the
	 * two counts equal, so the offset is normally 0.
	 */
	public void toGoToMainPage(int position) {
		int allSize = topicList.size();
		int mySize = myTopicAdapter.getItems().size();
		int subSize = allSize - mySize;
		toHideEditView();
		vpMyPage.setCurrentItem(subSize + position);
	}

	public void toEditState() {
		// Editing needs at least one topic in the "mine" grid; with none, a toast is shown and the
		// state is left as it was.
		if (myTopicAdapter.getCount() == 0) {
			Toast.makeText(this, "请至少添加一个专题才能编辑", Toast.LENGTH_SHORT).show();
		} else {
			gvMyTitle.setDrag(true);
			btnEdit.setText("完成");
			myTopicAdapter.setEdit(true);
			myTopicAdapter.notifyDataSetChanged();
		}
	}

	private void toHideEditView() {
		// Every hide queues a save. toGetTopicIds sends it only if isOperate is set.
		handler.sendEmptyMessage(TO_TELL_SERVICE);
		Animation animation = AnimationUtils.loadAnimation(this,
				R.anim.bottom_up);
		llEditTitleView.startAnimation(animation);
		llEditTitleView.setVisibility(View.GONE);
	}

	private void doHttpCloseRemind() {
		if (!XHttpHelper.checkHttp(this))
			return;
		String url;
		// FROM_WHERE values 2 and 3 pick the group announcement and share endpoints; every other
		// value uses the square endpoint.
		if (FindConstant.FROM_WHERE == 2) { // 公告
			url = URLList
					.getFullUrl("/rest/group/announcement/close-iremind.json");
		} else if (FindConstant.FROM_WHERE == 3) { // 分享
			url = URLList
					.getFullUrl("/rest/group/share/close-iremind.json");
		} else {
			url = URLList.getFullUrl("/rest/square/close-iremind.json");
		}
		XHttpParams params = new XHttpParamsWithToken(this);
		params.put("userId", mLoginModel.getId());
		params.put("category", newUrl);
		params.put("menuId", menuId);
		if("NEWS".equals(newUrl)){
			params.put("companyId", companyUuid);
		}
		
		XHttpClient.post(url, params, new XHttpHandler(this, false,
				getString(R.string.loading), true) {
			@Override
			public void onSuccess(int statusCode, Header[] header,
					String responseBody) {
				JSONObject dataObj = XHttpHelper.checkError(
						FindDetailActivity.this, responseBody);
				// On success, the banner is hidden and the local record is reset. The menu status
				// is synced only if the reset changed any rows. A count of 0 is then broadcast for
				// menuId, which this screen's own receiver also gets.
				if (dataObj != null) {
					// Called while the banner is still visible, so toSendBrocast sees a change and
					// sends the height broadcast.
					toSendBrocast(false);
					llMessageNotify.setVisibility(View.GONE);
					vLineView.setVisibility(View.GONE);
					
					
					SquareRemindDBHelper squareRemindDBHelper = SquareRemindDBHelper.getInstance();
					squareRemindDBHelper.openDatabase();
					int fact = squareRemindDBHelper.resetSquareRemind(menuId);
					squareRemindDBHelper.closeDatabase();
					if(fact>0){
						HttpDataHelper.httpSyncMenuStatus(mContext,true,menuId,1,1);
					}
					Intent intent = new Intent(
							MyBroadcastIntent.BROADCAST_INTENT_FILTER_SQUARE);
					intent.putExtra("count", 0);
					intent.putExtra("menuId", menuId);
					sendBroadcast(intent);
				}
			}

		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag so a later screen does not act on a stale send. The receiver
		// field is set when the object is built, so it is unregistered here.
		FindConstant.SUCCESS_SEND = false;
		if(messageCountBroadCast!=null){
			unregisterReceiver(messageCountBroadCast);
		}
	}
	
	BroadcastReceiver messageCountBroadCast = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts that name a different menu are ignored, and menuId is kept.
			String broadcastMenuId = intent.getStringExtra("menuId");
			if (broadcastMenuId != null && !broadcastMenuId.equals(menuId)) {
				return;
			}
			// A missing count reads as 0 and hides the banner.
			messageCount = intent.getIntExtra("count", 0);
			if (messageCount > 0) {
				// toSendBrocast runs before the visibility changes, so it compares the new state
				// with the old one.
				toSendBrocast(true);
				llMessageNotify.setVisibility(View.VISIBLE);
				vLineView.setVisibility(View.VISIBLE);
				tvMessageCount.setText(messageCount
						+ getString(R.string.number_message));
			} else {
				toSendBrocast(false);
				llMessageNotify.setVisibility(View.GONE);
				vLineView.setVisibility(View.GONE);
			}
		}
	};
	
	/**
	 * Sends BROADCAST_HEIGHT_SQUARE only when the requested state differs from the banner's
	 * current one. For example, a visible banner with isShow false sends the broadcast, while a
	 * visible banner with isShow true sends nothing.
	 */
	private void toSendBrocast(boolean isShow){
		if ((llMessageNotify.getVisibility() == View.VISIBLE && isShow)
				|| (llMessageNotify.getVisibility() == View.GONE && !isShow)) {
		} else {
			Intent intentTop = new Intent(
					MyBroadcastIntent.BROADCAST_HEIGHT_SQUARE);
			intentTop.putExtra("isShow",isShow);
			sendBroadcast(intentTop);
		}
	}
}
