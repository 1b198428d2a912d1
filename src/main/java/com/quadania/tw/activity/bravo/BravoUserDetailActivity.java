/*
 * Shows one member's profile header, that member's medals for a selected year and a paged feed of
 * medal activity from the same year, all loaded from REST endpoints and filtered by companyId.
 * onCreate reads the member from the intent or loads it by userId, builds the adapters, then
 * starts the medal request and the first feed page in parallel. The medal list lives inside the
 * feed ListView's header view, so each medal load resizes that header. Picking a year in the
 * popup, or an OK result from the award screen, resets paging and reloads both. A broadcast
 * receiver, registered in onCreate and unregistered in onDestroy, replaces the feed when the
 * broadcast carries this screen's flag.
 */
package com.quadania.tw.activity.bravo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.adapter.bravo.BravoAwardAdapter;
import com.quadania.tw.adapter.bravo.BravoDynamicAdapter;
import com.quadania.tw.adapter.bravo.BravoYearAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.BravoAwardModel;
import com.quadania.tw.model.BravoDynamicModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles every click in the action bar and header itself, so onClick dispatches on view id.
 */
public class BravoUserDetailActivity extends BaseActionBarActivity implements View.OnClickListener {
	private ListView lvBravo, lvMineDyanmic;
	private ActionBar mActionBar;
	private TextView tvAward, tvUserName, tvCompany, tvBravoDynamicCount, tvDepartmentPosition;
	private ImageView  ivBack,ivArrow,ivRightArrow,ivHeadImage;
	/**
	 * Static, so the year chosen here is shared by every instance of this class; it is sent as the
	 * "year" parameter of each request and passed to the feed adapter.
	 */
	public static String mYear;
	private TextView tvYear,tvNoDynamicWarn,tvCount;
	private LinearLayout layoutYear, layoutNoData;
	private FrameLayout frameAdd;
	private DisplayImageOptions options;

	// PopupWindow 选择年份
	private PopupWindow popupWindow;
	private ListView lv_group;
	private View view;
	
	private LinearLayout layoutBasicUserInfo;
	private RelativeLayout layoutUserBaseInfo;
	/**
	 * Measured natural height of the basic user info block, taken once in findViewById and added
	 * into the header height after each medal load.
	 */
	private int height;

	// 选择年份-end

	private List<BravoAwardModel> mListAwardModels;
	private ArrayList<BravoDynamicModel> mListDynamicModels;
	private BravoAwardAdapter mAwardMineAdapter;
	private BravoDynamicAdapter mDynamicAdapter;

	/**
	 * Feed paging state: pageNum is the last page requested, starting at 1, and hasMore is true
	 * only while the server reports pages beyond the current one.
	 */
	private final int pageSize = 10;
	private int pageNum = 1;
	private boolean hasMore = false;
	/**
	 * Set when a load failed or had no network, so a tap on the no-data layout retries only the
	 * loads that need it.
	 */
	private boolean isReloadDynamic = false, isReloadAwardList = false;

	private MemberModel memberModel;
	private String mDynamicFlag;
	/**
	 * When true, tapping the user info closes this screen instead of opening the member detail
	 * screen.
	 */
	private boolean isFromUserDetail = false;

	/**
	 * Request code for the award screen; an OK result with this code triggers a full reload.
	 */
	private final int BRAVO_AWARD = 1001;
	private View mFoot, headView;
	private String userId;
	
	private String companyId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bravo_user_detail);
		
		initActionBar();
		
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
		
		Intent intent = getIntent();
		memberModel = intent.getParcelableExtra("memberModel");
		isFromUserDetail = intent.getBooleanExtra("isFromUserDetail", false);
		companyId = intent.getStringExtra("companyId");
		findViewById();
		if(memberModel == null){
			userId = intent.getStringExtra("userId");
			// The member is loaded asynchronously. memberModel stays null until the callback runs,
			// so a click on the award view before then passes a null model.
			doHttpGetMember(userId);
		}else{
			userId = memberModel.getId();
			initUserBaseInfo();
		}
	
		Random random = new Random();
		// The flag is userId followed by a number from 0 to 999, e.g. userId "u1" and a draw of 42
		// give "u142"; the receiver applies a broadcast only when its "broad_dynamic_list" extra
		// equals this flag.
		mDynamicFlag = userId + random.nextInt(1000);

		// Must run after userId and mDynamicFlag are final for the adapter.
		initAdapter();

		initBravoAwardInfo();
		initBravoDynamicInfo();
		// 注册接收器
		registerReceiver(reflushBravoDynamicList,
				new IntentFilter(MyBroadcastIntent.BROADCAST_BRAVO_DYNAMIC_REFLUSH));
	}
	
	
	private void initActionBar() {
		mActionBar = getSupportActionBar();
		// Defaults the year to the current one before any request reads mYear.
		mYear = TimeUtils.getYear(System.currentTimeMillis());
		View view = View.inflate(mContext, R.layout.view_bravo_head_custom, null);
		ivBack = (ImageView) view.findViewById(R.id.ivBack);
		layoutYear = (LinearLayout) view.findViewById(R.id.layoutYear);
		tvYear = (TextView) view.findViewById(R.id.tvYear);
		tvCount = (TextView) view.findViewById(R.id.tvCount);
		ivArrow=(ImageView) view.findViewById(R.id.ivArrow);
		frameAdd = (FrameLayout) view.findViewById(R.id.frameAdd);
		// The add button in the shared action bar layout is hidden on this screen.
		frameAdd.setVisibility(View.GONE);
		//初始化响应
		ivBack.setOnClickListener(this);
		layoutYear.setOnClickListener(this);
		
		ActionBar.LayoutParams lp2 = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT,
				ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER_VERTICAL|Gravity.LEFT);
		
		mActionBar.setCustomView(view, lp2);
		// using custom view, need setDisplayShowCustomEnabled true
		mActionBar.setDisplayHomeAsUpEnabled(false);
		mActionBar.setDisplayShowTitleEnabled(false);
		mActionBar.setDisplayShowCustomEnabled(true);
	}

	private void findViewById() {
		lvMineDyanmic = (ListView) findViewById(R.id.lvBravoDynamic);
		layoutNoData = (LinearLayout) findViewById(R.id.layoutNoData);
		tvNoDynamicWarn = (TextView) findViewById(R.id.tvNoDynamicWarn);
		
		// The user info, medal list and feed count are one inflated view added as the feed's
		// header, so they scroll together with the feed.
		headView = LayoutInflater.from(mContext).inflate(R.layout.view_bravo_user_info, null);
		ivHeadImage = (ImageView) headView.findViewById(R.id.ivUserImage);
		ivRightArrow=(ImageView)headView.findViewById(R.id.ivRightArrow);
		tvUserName = (TextView) headView.findViewById(R.id.tvUserName);
		tvDepartmentPosition = (TextView) headView.findViewById(R.id.tvDepartmentPosition);
		tvCompany = (TextView) headView.findViewById(R.id.tvCompany);
		lvBravo = (ListView) headView.findViewById(R.id.lvBravo);
		tvAward = (TextView) headView.findViewById(R.id.tvAward);
		layoutBasicUserInfo=(LinearLayout)headView.findViewById(R.id.layoutBasicUserInfo);
		layoutUserBaseInfo=(RelativeLayout)headView.findViewById(R.id.layoutUserBaseInfo);
		tvBravoDynamicCount = (TextView) headView.findViewById(R.id.tvBravoDynamicCount);

		ivRightArrow.setOnClickListener(this);
		tvAward.setOnClickListener(this);
		layoutNoData.setOnClickListener(this);
		ivHeadImage.setOnClickListener(this);
		layoutUserBaseInfo.setOnClickListener(this);

		lvMineDyanmic.addHeaderView(headView);
		//计算基本用户信息部分高度
		int w=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		int h=View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		layoutBasicUserInfo.measure(w, h);
		height=layoutBasicUserInfo.getMeasuredHeight();
		// 底部更多-------------------------
		mFoot = LayoutInflater.from(mContext).inflate(R.layout.list_load_more, null);
		// The load-more footer is fixed at 50dp high and is added or removed later depending on
		// hasMore.
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		mFoot.setLayoutParams(lp);
		lvMineDyanmic.addFooterView(mFoot);

		lvMineDyanmic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			}
		});

		lvMineDyanmic.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				switch (scrollState) {
					case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
						// getCount includes the header and footer views, so this is true once the
						// last row, or the footer when it is attached, is visible as scrolling
						// stops.
						if (lvMineDyanmic.getLastVisiblePosition() == (lvMineDyanmic.getCount() - 1)) {
							if (hasMore) {
								// The page is advanced before the request. A failed later page
								// rolls it back, so the next idle scroll asks for the same
								// page again.
								hasMore = false;
								pageNum++;
								initBravoDynamicInfo();
							}
						}
						break;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}

	private void initAdapter() {

		mListAwardModels = new ArrayList<BravoAwardModel>();
		mListDynamicModels = new ArrayList<BravoDynamicModel>();
		// Both adapters wrap these list instances, so later loads must clear and refill them in
		// place rather than assign new lists.
		mAwardMineAdapter = new BravoAwardAdapter(this, mListAwardModels);

		// mLoginModel comes from the base activity and must already be set here. mDynamicFlag is
		// already set at this call; see onCreate.
		mDynamicAdapter = new BravoDynamicAdapter(this, mListDynamicModels, mLoginModel.getId(), userId, mDynamicFlag,
				companyId, false);
		lvBravo.setAdapter(mAwardMineAdapter);
		lvMineDyanmic.setAdapter(mDynamicAdapter);
	}
	
	private void initUserBaseInfo(){
		// With no thumbnail the default logo is set directly and the image loader is not called.
		if (StringUtils.isEmpty(memberModel.getThumbAvatar())){
			ivHeadImage.setBackgroundResource(R.drawable.default_logo);
		}else{
			ImageLoader.getInstance().displayImage(memberModel.getThumbAvatar(),
					ivHeadImage, options);
		}
		tvUserName.setText(memberModel.getShowName());
		tvCompany.setText(memberModel.getCompanyName());
		
		String department = memberModel.getDepartment();
		String jobTitle = memberModel.getJobTitle();
		// Example: department "Sales" and job title "Lead" give "Sales | Lead"; only "Lead" gives
		// " | Lead"; neither gives an empty string.
		if(jobTitle != null && jobTitle.length() > 0){
			jobTitle = " | " + jobTitle;
		}else{
			jobTitle = "";
		}
		
		if(department == null || department.length() < 1){
			department = "";
		}
		tvDepartmentPosition.setText(department + jobTitle);
	}

	@Override
	public void onClick(View v) {
		// Returns early, without handling the click, when Utils.isFastDoubleClick reports true.
		if (Utils.isFastDoubleClick()) {
			return;
		}

		Intent intent;
		switch (v.getId()) {
		
		case R.id.ivUserImage:
			// memberModel can still be null while the asynchronous member load is running, so the
			// big-image screen is not opened yet.
			if (memberModel == null) {
				break;
			}
			intent = ConstantParams.getBigImageIntent(mContext, memberModel.getOriAvatar(), 
					memberModel.getThumbAvatar(), v.getWidth(), v.getHeight());
			startActivity(intent);
			overridePendingTransition(R.anim.zoom_in, 0);
			
			break;

		case R.id.layoutNoData:
			if (isReloadDynamic) {
				// Retrying the feed starts again from page 1, which also clears the list on
				// success.
				pageNum = 1;
				initBravoDynamicInfo();
			}
			if (isReloadAwardList) {
				initBravoAwardInfo();
			}
			break;
			
		case R.id.ivBack:
			finish();
			break;
		case R.id.layoutYear:
			showWindow(layoutYear);
			break;
			
		case R.id.tvAward:
			intent = new Intent(mContext, BravoAwardActivity.class);
			intent.putExtra("MemberModel", memberModel);
			intent.putExtra("companyId", companyId);
			startActivityForResult(intent, BRAVO_AWARD);
			break;
		case R.id.layoutUserBaseInfo:
		case R.id.ivRightArrow:
			// When this screen was opened from the member detail, finishing returns there instead
			// of stacking another copy of it.
			if (isFromUserDetail) {
				finish();
			} else if (memberModel != null) {
				intent = new Intent(mContext, MemberDetailActivity.class);
				intent.putExtra("id", memberModel.getId());
				startActivity(intent);
			}
			break;
		}
	}

	/**
	 * 获取用户勋章列表
	 */
	private void initBravoAwardInfo() {
		// Without a connection no request is sent and the reload flag is set, so a later tap on
		// the no-data layout retries.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/medal/my-medals.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("year", mYear);
			params.put("companyUuid", companyId);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating)
					, true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						// Only a payload accepted by checkError clears the retry flag; an error
						// payload leaves the flag and the current list unchanged.
						isReloadAwardList = false;
						JSONArray list = payload.optJSONArray("result");
						Gson gson = new Gson();
						Type listType = new TypeToken<List<BravoAwardModel>>() {
						}.getType();
						List<BravoAwardModel> mListBravoModel = gson.fromJson(list.toString(), listType);
						// The list is replaced rather than appended, since medals are loaded whole
						// for the year with no paging.
						mListAwardModels.clear();
						mListAwardModels.addAll(mListBravoModel);
						android.view.ViewGroup.LayoutParams linearParams =headView.getLayoutParams(); 
						// notifyDataSetChanged runs before the height is computed, so
						// getTotalHeightofListView measures the new rows.
						mAwardMineAdapter.notifyDataSetChanged();
						if(lvBravo!=null){
							// Header height is the full medal list height plus a fixed 121dp plus
							// the measured basic info height; e.g. a 200px list, 121dp at 2x
							// density (242px) and a 150px info block give 592px.
							linearParams.height =getTotalHeightofListView(lvBravo)+PxUtils.dip2px(mContext, 121)+height;// 设置头部视图的高度 		
						}
						headView.setLayoutParams(linearParams);

					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					// Failure keeps the old medals on screen and only flags them for retry.
					isReloadAwardList = true;
				}
			});	

		} else {
			isReloadAwardList = true;
		}
	}

	private void initBravoDynamicInfo() {
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/medal/user-trends.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("year", mYear);
			params.put("companyUuid", companyId);
			// Sends the fixed page size of 10 and the current pageNum, which the scroll listener,
			// reloads and the broadcast receiver can change.
			params.put("pageSize", pageSize);
			params.put("page", pageNum);

			XHttpClient.post(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), 
					true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						layoutNoData.setVisibility(View.GONE);
						isReloadDynamic = false;
						JSONObject page = payload.optJSONObject("page");
						int currentPage = page.optInt("currentPage");
						int totalPage = page.optInt("totalPage");
						// Example: currentPage 2 of 3 sets hasMore, 3 of 3 clears it, and
						// totalPage 0, an empty result, also clears it.
						if (currentPage != totalPage && totalPage != 0) {
							hasMore = true;
						} else {
							hasMore = false;
						}
						// The count label shows the server's totalCount across all pages, not the
						// number of rows loaded so far.
						tvBravoDynamicCount.setText(getResources().getString(R.string.bravo_award_dynamic)
								+ "(" + page.optInt("totalCount") + ")");
						JSONArray list = page.optJSONArray("resultList");
						Gson gson = new Gson();
						Type listType = new TypeToken<List<BravoDynamicModel>>() {
						}.getType();
						List<BravoDynamicModel> mDatas = gson.fromJson(list.toString(), listType);
						// Page 1 replaces the list; later pages append to it, so rows already
						// shown stay in place.
						if (pageNum == 1) {
							mListDynamicModels.clear();
							if (mDatas == null || mDatas.size() <= 0) {
								// do no data
								layoutNoData.setVisibility(View.VISIBLE);
								tvNoDynamicWarn.setText(mContext.getResources().getString(R.string.no_data));
							}
						}
						mListDynamicModels.addAll(mDatas);
						// Removing first means the footer is attached at most once; when hasMore
						// is true it is added back so it stays the last row.
						lvMineDyanmic.removeFooterView(mFoot);
						if (hasMore) {
							lvMineDyanmic.addFooterView(mFoot);
						} else {
							lvMineDyanmic.removeFooterView(mFoot);
						}
						// The adapter is handed the same paging state and year, keeping it in step
						// with this screen's requests.
						mDynamicAdapter.setHasMore(hasMore);
						mDynamicAdapter.setmYear(mYear);
						mDynamicAdapter.setPageNumber(pageNum);
						mDynamicAdapter.notifyDataSetChanged();
					} else if (pageNum > 1) {
						pageNum--;
						hasMore = true;
					}
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					// Only a failed first page shows the reload message; a failed later page keeps
					// the rows already loaded.
					if (pageNum == 1) {
						isReloadDynamic = true;
						layoutNoData.setVisibility(View.VISIBLE);
						tvNoDynamicWarn.setText(mContext.getResources().getString(R.string.bravo_reload_data));
					} else {
						pageNum--;
						hasMore = true;
					}
				}

			});

		} else {
			// Same split as a request failure, but the no-data layout shows the network message
			// instead of the reload message.
			if (pageNum == 1) {
				isReloadDynamic = true;
				layoutNoData.setVisibility(View.VISIBLE);
				// 网络状态
				tvNoDynamicWarn.setText(mContext.getResources().getString(R.string.check_net));
			} else {
				pageNum--;
				hasMore = true;
			}
		}
	}
	
	//计算Listview高度
		public int getTotalHeightofListView(ListView listView) { 
	        // Without an adapter the list height is left alone and 0 is returned.
	        ListAdapter mAdapter = listView.getAdapter();  
	        if (mAdapter == null) { 
	        	return 0;
	        } 
	        
	        int totalHeight = 0; 
	        for (int i = 0,len = mAdapter.getCount(); i < len; i++) { 
	       
	            // Each row is created fresh, with no recycled view, and measured with zero specs,
	            // which equal UNSPECIFIED, so the natural row height is used.
	            View mView = mAdapter.getView(i, null, listView); 
	                    
	            mView.measure( 
	                    0, 
	                    0); 
	            totalHeight += mView.getMeasuredHeight();
	            LogUtils.d("HEIGHT"+i, String.valueOf(totalHeight));
	        } 
	    
	        ViewGroup.LayoutParams params = listView.getLayoutParams(); 
	        // Dividers sit only between rows, hence count minus one; e.g. 3 rows of 40px with a
	        // 2px divider give 124px, and an empty adapter gives 0.
	        params.height = totalHeight + (listView.getDividerHeight() * 
	                    Math.max(0, mAdapter.getCount() - 1)); 
	        // Setting the list to its full content height lets every medal row show inside the
	        // feed header.
	        listView.setLayoutParams(params); 
	        listView.requestLayout();   
		return  params.height;
	}

	private void showWindow(View parent) {

		// The popup and its list are built once and reused; the adapter and listeners are reset on
		// each show.
		if (popupWindow == null) {

			LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			view = layoutInflater.inflate(R.layout.popup_list_bravo_year, null);

			lv_group = (ListView) view.findViewById(R.id.lvGroup);

			// 创建一个PoupWidow对象
			popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		}

		// The title at each position maps to a year by offset from the current year, so the
		// array's order must match that mapping.
		final String btn_chioce[] = getResources().getStringArray(R.array.year_titles);

		// The arrow points up while the popup is open; the dismiss listener turns it back down.
		this.ivArrow.setBackgroundResource(R.drawable.arrow_up_white);
		// 加载popupWindow的listview的item项
		BravoYearAdapter groupAdapter = new BravoYearAdapter(this, btn_chioce);
		
		lv_group.setAdapter(groupAdapter);

		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);

		// 这个是为了点击“返回Back”也能使其消失，并且并不会影响你的背景
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		final WindowManager manager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		// Shown below the year layout, shifted 3 pixels to the right.
		popupWindow.showAsDropDown(parent, 3, 0);
		
		lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {

				tvYear.setText(btn_chioce[position]);
				if (position == 0) {
					mYear = TimeUtils.getYear(System.currentTimeMillis());
				} else {
					// 按列表位置从当前年份往前推
					mYear = String.valueOf(Integer.valueOf(TimeUtils.getYear(System.currentTimeMillis())) - position);
				}
				// The year is updated before the reload because both requests read mYear.
				reflushAllView();
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				ivArrow.setBackgroundResource(R.drawable.arrow_down_white);
			}
		});
	}

	private void reflushAllView() {
		// Resetting to page 1 makes the feed response replace the list instead of appending to it.
		pageNum = 1;
		initBravoAwardInfo();
		initBravoDynamicInfo();
	}

	BroadcastReceiver reflushBravoDynamicList = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String userId = intent.getStringExtra("broad_dynamic_list");
			// Broadcasts without a matching flag are ignored, so another screen's feed changes do
			// not touch this one.
			if (mDynamicFlag.equals(userId)) {
				// Paging state comes from the broadcast, falling back to the current values when
				// an extra is absent.
				pageNum = intent.getIntExtra("pageNumber", pageNum);
				hasMore = intent.getBooleanExtra("isHasMore", hasMore);
				ArrayList<BravoDynamicModel> listDyanmics = intent.getParcelableArrayListExtra("resultList");
				lvMineDyanmic.removeFooterView(mFoot);
				if (hasMore) {
					lvMineDyanmic.addFooterView(mFoot);
				} else {
					lvMineDyanmic.removeFooterView(mFoot);
				}
				// The broadcast list replaces all loaded rows instead of being appended to them.
				mListDynamicModels.clear();
				mListDynamicModels.addAll(listDyanmics);
				mDynamicAdapter.notifyDataSetChanged();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		// Only an OK result from the award screen reloads; other results and request codes leave
		// the data as it is.
		if (resultCode == RESULT_OK) {
			if (requestCode == BRAVO_AWARD) {
				reflushAllView();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 解除注册
		unregisterReceiver(reflushBravoDynamicList);
	}
	
	/**
	 * Reads the member's last update stamp from the local database, asks HttpDataHelper to sync
	 * members from that point, then reads the member back from the database in the callback.
	 */
	private void doHttpGetMember(final String id) {
		MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
		memberDBHelper.openDatabase();
		// 取到成员最后修改过后的时间戳
		String idUpdates = memberDBHelper.getMembersLastUpdateKV(id);
		memberDBHelper.closeDatabase();
		HttpDataHelper.httpGetMembersByIdUpdateDates(true,
				new HttpDataHelper.HttpGetDataBooleanListener() {

					@Override
					public void getData(boolean get) {
						
						// The member is re-read whatever the value of get, so a copy already
						// stored locally still fills the header.
						MemberDBHelper memberDBHelper = MemberDBHelper.getInstance();
						memberDBHelper.openDatabase();
						memberModel = memberDBHelper.getMember(id);
						memberDBHelper.closeDatabase();
						// If the member is not in the database, memberModel stays null and the
						// header keeps its empty state.
						if (memberModel != null) {
							initUserBaseInfo();
						}
					}
				}, true, mContext, mUserId, idUpdates);
	}
	
	private void getAwardCount(){
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/medal/count-awardable-medals.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("year", mYear);
			params.put("companyUuid", companyId);
			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating)
					, true) {
				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
					if (payload != null) {
						// A positive count of awardable medals makes the award label clickable;
						// zero or a missing count disables it and greys its background.
						int count = payload.optInt("count");
						if (count > 0) {
							tvAward.setClickable(true);
						}else{
							tvAward.setClickable(false);
							tvAward.setBackgroundColor(getResources().getColor(R.color.gray));
						}
					}
				}
			});
		}
	}

}
