/*
 * Shows a paged, filterable list of tasks, either all of the user's tasks or those of one group,
 * with pull-to-refresh and load-more on scroll. Two drop-down tag lists (sort order and the user's
 * role) and a filter panel (status, date range, labels, groups, members, creators) hold shared
 * selection state. doFindTaskBySearch reads that state to build the POST parameters for the
 * task-list endpoint, and getTaskScreenItem fetches the top filter options. Edits in the filter
 * panel are staged in temp fields and copied into the committed selections only when the query
 * button is pressed. Broadcasts from other screens patch single rows or trigger a refresh, and the
 * chosen drop-down labels are saved per user on destroy and restored on create.
 */
package com.quadania.tw.activity.schedule;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.GroupLabelSelectActivity;
import com.quadania.tw.activity.chat.SignPickFriendActivity;
import com.quadania.tw.activity.chat.SignPickGroupActivity;
import com.quadania.tw.activity.salesreport.SpecifiedTimeActivity;
import com.quadania.tw.activity.task.SignPickLabelActivity;
import com.quadania.tw.activity.task.TaskCreateActivity;
import com.quadania.tw.activity.task.TaskSearchActivity;
import com.quadania.tw.adapter.ScheduleItemNoHeadAdapter2;
import com.quadania.tw.db.TaskLocalDBHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.TagItem;
import com.quadania.tw.model.TaskLabelModel;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.SharedUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.FlowLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务列表
 */
public class ScheduleListNewActivity extends BaseActionBarActivity implements View.OnClickListener {
	
	private LayoutInflater mInflater;
	private TextView mLastUpdateTv;
	private TextView mJoinTv;
	private ListView mList;
	private ListView mSearchTagListView;
	private ScheduleItemNoHeadAdapter2 mAdapter;
	private LinearLayout mFilterBtn;
	private SearchTagAdapter mSearchTagAdapter;
	/**
	 * Footer row shown at the bottom of the list while more pages exist. The handler below adds it
	 * or removes it, and initView creates it hidden.
	 */
	private View rootView;
	/**
	 * Pull-to-refresh container. Calling autoRefresh on it runs onRefreshBegin, which is the
	 * single entry point for a first-page reload.
	 */
	private PullRefreshLayout mListView;
	/**
	 * Overlay that holds the drop-down tag list; its visibility decides whether the first two
	 * header buttons close it or open it.
	 */
	private LinearLayout mTagView;
	private RelativeLayout mEmptyLayout;
	private LinearLayout mCancleTv;
	private LinearLayout mResetTv;
	private LinearLayout mQueryTv;
	/**
	 * Filter panel inflated once in initFilterView and added to mMiddleLayout; it is toggled with
	 * VISIBLE/GONE and slide animations.
	 */
	private View mFilterView;
	private FrameLayout mMiddleLayout;
	private LinearLayout group_filter_layout;
	private View mEmptyView;

	/**
	 * The same list object is handed to the adapter, so it is changed in place and the adapter is
	 * then notified or given it again through updateData.
	 */
	private List<ScheduleModel> mListData; 
	/**
	 * Reassigned to whichever drop-down list is being edited, so toggling isSelect on it changes
	 * the entries stored in mTagMaps.
	 */
	private List<TagItem> mSearchTags = new ArrayList<TagItem>();
	
	/**
	 * Holds two option lists keyed by SEARCH_TAG_UPDATE (sort order) and SEARCH_TAG_JOIN (role);
	 * the isSelect flag on their items is what the requests read.
	 */
	private Map<String, List<TagItem>> mTagMaps = new HashMap<String, List<TagItem>>();
	
	/**
	 * Names the panel opened last: one of the SEARCH_TAG_* constants, or empty before any is
	 * opened. It is compared with == against the same constants, and the filter helpers only stage
	 * selections while it equals SEARCH_TAG_FILTER.
	 */
	private String mCurrentTag = "";
	
	/**
	 * Id of the last loaded row, sent as "offset" for the next page; null means start from the
	 * first page.
	 */
	private String offSet = null;
	/**
	 * Copied from the "hasMore" flag of the latest page response; it drives the footer and the
	 * load-more trigger.
	 */
	private boolean hasMore = false;
	/**
	 * 1 means the next response replaces the list, and any higher value appends to it. The scroll
	 * listener increments it and a refresh resets it.
	 */
	private int mPage = 1;
	
	private FlowLayout flAllLabels;
	private FlowLayout flAllGroups;
	private FlowLayout flAllMembers;
	private FlowLayout flAllCreators;
	private FlowLayout flTaskDateFilter;
	private FlowLayout flTaskStatusFilter;
	
	/**
	 * Top options as returned by the screen-item request, kept so that the reset button can
	 * restore the panel to them.
	 */
	private List<TagItem> mOrgLabels = new ArrayList<TagItem>();
	private List<TagItem> mOrgGroups = new ArrayList<TagItem>();
	private List<TagItem> mOrgMembers = new ArrayList<TagItem>();
	private List<TagItem> mOrgCreators = new ArrayList<TagItem>();
	
	/**
	 * Options currently drawn in each panel section: the top options plus committed selections,
	 * plus anything picked from a "more" screen.
	 */
	private List<TagItem> mShowLabels = new ArrayList<TagItem>();
	/**
	 * Committed label selection read by both requests; tempSelectLables holds the staged copy,
	 * created on demand by toInitAllLabelView while the filter panel is current.
	 */
	private List<TagItem> mSelectLables = new ArrayList<TagItem>();
	private List<TagItem> tempSelectLables;
	
	private List<TagItem> mSelectGroups = new ArrayList<TagItem>();
	private List<TagItem> tempSelectGroups;
	private List<TagItem> mShowGroups = new ArrayList<TagItem>();
	
	private List<TagItem> mSelectMembers = new ArrayList<TagItem>();
	private List<TagItem> tempSelectMembers;
	private List<TagItem> mShowMembers = new ArrayList<TagItem>();
	
	private List<TagItem> mSelectCreators = new ArrayList<TagItem>();
	private List<TagItem> tempSelectCreators;
	private List<TagItem> mShowCreators = new ArrayList<TagItem>();
	
	/**
	 * Single-choice status filter: the temp value is staged in the panel and copied to
	 * mSelectFilter on query. Both are matched to mFilterTags by content.
	 */
	private TagItem mTempSelectFilter;
	private TagItem mSelectFilter;
	private List<TagItem> mFilterTags;
	
	/**
	 * Date filter with the same staging; an item with empty content means no date parameters are
	 * sent.
	 */
	private TagItem mTempSelectDateFilter;
	private TagItem mSelectDateFilter;
	private List<TagItem> mFilterDates;
	
	private TextView mDateMoreTv;
	
	private TextView mLabelMoreTv;
	private TextView mMemberMoreTv;
	private TextView mGroupMoreTv;
	private TextView mCreatorMoreTv;
	
	/**
	 * Read from the launching intent; when true the sort list starts on its third option and the
	 * saved sort label is not applied.
	 */
	private boolean hasDelay = false;
	/**
	 * Set while a task-list request is in flight; it blocks a second request, load-more and header
	 * clicks until onFinish or the offline branch clears it.
	 */
	private boolean isLoading = false;
	
	public static final String SEARCH_TAG_UPDATE = "search_tag_update";
	public static final String SEARCH_TAG_JOIN = "search_tag_join";
	public static final String SEARCH_TAG_FILTER = "search_tag_filter";
	
	/**
	 * Becomes true in the screen-item onSuccess, so pull-to-refresh stops asking for filter
	 * options after the first answered request; a failed request leaves it false and the next
	 * refresh asks again.
	 */
	private boolean getScreenItemFinish = false;
	
	/**
	 * Equal to GROUP_TASK when opened for one group; this switches the title and the menu, hides
	 * the group filter section and passes the group to pickers.
	 */
	private String mType;
	private GroupModel mGroupModel;
	private String mGroupId;
	
	public static final String GROUP_TASK = "group_task";
	
	/**
	 * Request codes for the picker screens started from the "more" buttons and dispatched in
	 * onActivityResult.
	 */
	private static final int RESULT_LEADER_MEMBER = 4097;
	private static final int RESULT_GROUP = 4098;
	private static final int RESULT_LABEL = 4099;
	private static final int RESULT_CREATOR = 4100;
	private static final int RESULT_SET_DATE = 4101;
	
	/**
	 * After a task sync broadcast that reports a successful upload, reloads the first page so that
	 * synced tasks show their server state.
	 */
	BroadcastReceiver mSyncReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			boolean isUploadSuccess = intent.getBooleanExtra("isUploadSuccess", false);
			if(isUploadSuccess){
				//同步成功后刷新任务列表
				doFindTaskBySearch(true);
			}
		}
	};
	
	/**
	 * Applies single-task changes broadcast by other screens, chosen by the bundle's
	 * "change_type": 3 replaces the row at "position", 10 inserts a new task, 11 and 12 change the
	 * alarm, 13 adds a comment, and any other value reloads.
	 */
	BroadcastReceiver updateReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			Bundle bundle = intent.getBundleExtra("bundle");
			if(bundle != null){
				int position =  bundle.getInt("position", -1);
				int type =  bundle.getInt("change_type", -1);
				ScheduleModel model = bundle.getParcelable("taskModel");
				if(type == 3){
					// Replacement needs a model, a list longer than position and a non-null row
					// there. The new model takes over the old row's header id so that it stays in
					// the same group.
					if(model != null && mListData  != null && mListData.size() > position  && mListData.get(position) != null){
						model.setHeaderId(mListData.get(position).getHeaderId());
						mListData.remove(position);
						mListData.add(position, model);
						mAdapter.notifyDataSetChanged();
					}
				}else if(type == 10){
					if(model != null){
						// With no list, or when the sender reports position 0, a full reload is
						// done; otherwise the task is put at the top with header id -3, the marker
						// this class also gives to pending sync items.
						if(mListData == null || position == 0){
							doFindTaskBySearch(true);
						}else{
							model.setHeaderId(-3);
							mListData.add(0, model);
							mAdapter.updateData(mListData);
						}
					}
				}else if(type == 11 || type == 12){
					
					if(model != null){
						updateTaskAlarmIcon(model, type);
					}
					
				}else if(type == 13){
					String taskId = bundle.getString("taskId");
					updateCommentCnt(taskId);
				}else{
					// Any other change type, or -1 when the key is absent, reloads through
					// autoRefresh.
					getDataFromNet();
				}
			}
		}
	};
	
	private static final int GROUP_FOOT_SHOW = 101;
	private static final int GROUP_FOOT_HIDE = 102;
	
	/**
	 * Runs footer changes on the main thread. On show, the footer is removed before it is added so
	 * that repeated GROUP_FOOT_SHOW messages still leave a single footer.
	 */
	private final Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GROUP_FOOT_SHOW:
				rootView.setVisibility(View.VISIBLE);
				mList.removeFooterView(rootView);
				mList.addFooterView(rootView);
				break;
			case GROUP_FOOT_HIDE:
				mList.removeFooterView(rootView);
				break;
			}
		};
	};
	
	/**
	 * The setup order matters: initView creates the list and the containers, initData builds
	 * mTagMaps, initSearchTagView reads mTagMaps to label the header buttons, and initFilterView
	 * adds the panel into mMiddleLayout from initView. The first load is an autoRefresh delayed by
	 * 300 ms, which runs onRefreshBegin. Both receivers are registered on mContext and
	 * unregistered in onDestroy.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_task_list);
		mInflater = LayoutInflater.from(this);
		Intent intent = getIntent();
		mType = intent.getStringExtra("type");
		mGroupModel = intent.getParcelableExtra("group");
		hasDelay = intent.getBooleanExtra("has_delay", false);
		if(mGroupModel != null){
			mGroupId = mGroupModel.getId();
		}
		// mType is checked for emptiness first, so a missing "type" extra falls through to the
		// generic task list title.
		if(!TextUtils.isEmpty(mType) && mType.equals(GROUP_TASK)){
			setTitle(getResources().getString(R.string.group_task_list));
		}else{
			setTitle(getResources().getString(R.string.task_list));
		}
		initView();
		initData();
		initSearchTagView();
		initFilterView();
		mListView.postDelayed(new Runnable() {
			
			@Override
			public void run() {
				mListView.autoRefresh();
			}
		}, 300);
		
		mContext.registerReceiver(mSyncReceiver, 
				new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_FILTER_TASK_SYNC_DONE));
		mContext.registerReceiver(updateReceiver, 
				new IntentFilter(MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE));
	}
	
	/**
	 * Wires the header buttons to this activity's onClick and builds the task list with its
	 * load-more footer and the pull-to-refresh handler.
	 */
	private void initView(){
		mLastUpdateTv = (TextView) findViewById(R.id.last_update_tv);
		mJoinTv = (TextView) findViewById(R.id.join_tv);
		mFilterBtn = (LinearLayout) findViewById(R.id.filter_btn);
		
		mLastUpdateTv.setOnClickListener(this);
		mJoinTv.setOnClickListener(this);
		mFilterBtn.setOnClickListener(this);
		
		mMiddleLayout = (FrameLayout) findViewById(R.id.middle_layout);
		
		mEmptyView = findViewById(R.id.empty_hint);
		mListView = (PullRefreshLayout) findViewById(R.id.sticky_list);
		mList = (ListView) findViewById(R.id.listView);
		rootView = View.inflate(mContext, R.layout.list_load_more, null);
		// The footer is given a fixed height of 50 dp converted to pixels, because it is inflated
		// without a parent and so would otherwise have no list layout params.
		AbsListView.LayoutParams lp2 = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		rootView.setLayoutParams(lp2);
		
		// The footer is added before setAdapter and then hidden, so the list always starts with
		// this footer in place.
		mList.addFooterView(rootView);
		
		mList.setFooterDividersEnabled(false);
		
		rootView.setVisibility(View.GONE);
		mListData = new ArrayList<ScheduleModel>();
		mAdapter = new ScheduleItemNoHeadAdapter2(mContext, mListData);
		mList.setAdapter(mAdapter);
		mAdapter.setListView(mList);
		
		// A pull is allowed only when the inner ListView is scrolled to its top. Each refresh
		// reloads page one and, until a screen-item response has arrived, also fetches the filter
		// options.
		mListView.setPtrHandler(new PtrDefaultHandler() {
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, mList, header);
			}
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				
					doFindTaskBySearch(true);
					
					if(!getScreenItemFinish){
						getTaskScreenItem();
					}
				
			}
		});
		
		// Load-more: onScroll records whether the end of the list is on screen, and the next page
		// is requested once scrolling stops there, more pages exist and no request is running.
		mList.setOnScrollListener(new AbsListView.OnScrollListener() {
			boolean mLastItemVisible;
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && mLastItemVisible && hasMore && !isLoading) {
					mPage++;
					doFindTaskBySearch(false);
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// totalItemCount counts the footer too, so the check passes when the row just
				// before the last is visible. Example: 20 rows plus footer gives 21; first 12 and
				// 8 visible gives 20 >= 20, which is true.
				mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}
		});
		
	}
	
	/**
	 * Builds the drop-down option lists and the status and date choices. Sort ids "1" to "3"
	 * become the orderInfo parameter, and saved labels are matched by content to pick the
	 * defaults.
	 */
	private void initData() {
		// The last shown labels are stored per user id by saveTags; an empty value keeps the
		// hard-coded default selection.
		String defaultUpdateTag = SharedUtils.getTaskUpdateTag(mContext, mLoginModel.getId());
		String defaultJoinTag = SharedUtils.getTaskJoinTag(mContext, mLoginModel.getId());
		
		List<TagItem> searchTags = new ArrayList<TagItem>();
		
		if(hasDelay){
			searchTags.add(new TagItem("最后更新", false, "1"));
			searchTags.add(new TagItem("创建日期", false, "2"));
			searchTags.add(new TagItem("结束日期", true, "3"));
		}else{
			searchTags.add(new TagItem("最后更新", true, "1"));
			searchTags.add(new TagItem("创建日期", false, "2"));
			searchTags.add(new TagItem("结束日期", false, "3"));
			
			// A saved label selects the option whose content equals it and deselects the others; a
			// label that matches no option leaves all three unselected.
			if(!TextUtils.isEmpty(defaultUpdateTag)){
				for(TagItem item : searchTags){
					if(item.content.equals(defaultUpdateTag)){
						item.isSelect = true;
					}else{
						item.isSelect = false;
					}
				}
			}
		}
		mTagMaps.put(SEARCH_TAG_UPDATE, searchTags);
		
		// Role options: the request maps 我参与 to asMember and 我分派 to asCreator, and 全部 sends no
		// role flag.
		searchTags = new ArrayList<TagItem>();
		searchTags.add(new TagItem("我参与", false));
		searchTags.add(new TagItem("我分派", false));
		searchTags.add(new TagItem("全部", true));
		
		if(!TextUtils.isEmpty(defaultJoinTag)){
			for(TagItem item : searchTags){
				if(item.content.equals(defaultJoinTag)){
					item.isSelect = true;
				}else{
					item.isSelect = false;
				}
			}
		}
		mTagMaps.put(SEARCH_TAG_JOIN, searchTags);
		
		mFilterTags = new ArrayList<TagItem>();
		hasDelay = false;
		if(hasDelay){
			mFilterTags.add(mSelectFilter = new TagItem("延期",0,false));
			mFilterTags.add(new TagItem("待评价",0, false));
			mFilterTags.add(new TagItem("待定",0, false));
			mFilterTags.add(new TagItem("未完成",0, false));
			mFilterTags.add(new TagItem("已完成",0, false));
		}else{
			// mSelectFilter is set to the same object as the 未完成 entry, so the default status is
			// 未完成 and excludeDone is sent.
			mFilterTags.add(new TagItem("延期",0,false));
			mFilterTags.add(new TagItem("待评价",0, false));
			mFilterTags.add(new TagItem("待定",0, false));
			mFilterTags.add(mSelectFilter = new TagItem("未完成",0, false));
			mFilterTags.add(new TagItem("已完成",0, false));
		}
		
		// Empty content means no date filter is active; toInitDateFilterView then matches none of
		// the preset chips.
		mSelectDateFilter = new TagItem("",0, false);
		
		// Preset date ranges with ids "1" to "5"; custom ranges from the date picker are appended
		// with the next id after the last entry.
		mFilterDates = new ArrayList<TagItem>();
		mFilterDates.add(new TagItem("今天", false, "1"));
		mFilterDates.add(new TagItem("明天", false, "2"));
		mFilterDates.add(new TagItem("本周", false, "3"));
		mFilterDates.add(new TagItem("下周", false, "4"));
		mFilterDates.add(new TagItem("本月", false, "5"));
		
	}

	/**
	 * Sets up the drop-down overlay, its adapter and the header labels from the current
	 * selections, then handles picks from the list.
	 */
	private void initSearchTagView(){
		mTagView = (LinearLayout) findViewById(R.id.tag_list_layout);
		mEmptyLayout = (RelativeLayout) findViewById(R.id.empty_layout);
		mEmptyLayout.setOnClickListener(this);
		mSearchTagListView = (ListView) mTagView.findViewById(R.id.search_tag_list);
		
		mSearchTagAdapter = new SearchTagAdapter(mInflater, mSearchTags);
		mSearchTagListView.setAdapter(mSearchTagAdapter);
		
		mTagView.setVisibility(View.GONE);
		
		// setCompoundDrawables uses the drawable's bounds, so the bounds are set to the intrinsic
		// minimum size first or the arrow would not be drawn.
		Drawable drawableBlack = mContext.getResources().getDrawable(R.drawable.down_arrow_light);
		drawableBlack.setBounds(0, 0, drawableBlack.getMinimumWidth(), drawableBlack.getMinimumHeight());
		
		mLastUpdateTv.setCompoundDrawables(null, null, drawableBlack, null);
		
		List<TagItem> items = mTagMaps.get(SEARCH_TAG_UPDATE);
		// The loop uses the label of the last selected item; with one selected item that is the
		// current sort choice.
		for(TagItem item : items){
			if(item.isSelect){
				mLastUpdateTv.setText(item.content);
			}
		}
		
		List<TagItem> joinItems = mTagMaps.get(SEARCH_TAG_JOIN);
		for(TagItem item : joinItems){
			if(item.isSelect){
				mJoinTv.setText(item.content);
			}
		}
		
		mJoinTv.setCompoundDrawables(null, null, drawableBlack, null);
		
		// A pick marks only the tapped row as selected and copies its label to the header button
		// whose view id was stored as the list's tag in onClick. It then closes the overlay and
		// reloads through autoRefresh. Picks are ignored while loading or on a fast double click.
		mSearchTagListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				if(isLoading || Utils.isFastDoubleClick()){
					return ;
				}
				
				mSearchTags = mTagMaps.get(mCurrentTag);
				
				if(mSearchTags != null){
					for(int i = 0; i < mSearchTags.size(); i++){
						
						if(i == position){
							mSearchTags.get(i).isSelect = true;
							int viewId =  (Integer) mSearchTagListView.getTag();
							
							if(viewId == R.id.last_update_tv){
								// All three sort labels are four characters long, so substring(0,
								// 4) gives the full label, and saveTags later stores text that
								// initData can match again.
								mLastUpdateTv.setText(mSearchTags.get(i).content.substring(0, 4));
							}else if(viewId == R.id.join_tv){
								mJoinTv.setText(mSearchTags.get(i).content);
							}
						}else{
							mSearchTags.get(i).isSelect = false;
						}
					}
				}
				mSearchTagAdapter.notifyDataSetChanged();
				
				if(mTagView.getVisibility() == View.VISIBLE){
					hideTagListView();
				}
				
				getDataFromNet();
				
			}
		});
		
	}
	
	/**
	 * Inflates the filter panel, finds its flow-layout sections and "more" links, and wires the
	 * cancel, reset and query buttons and the picker launches.
	 */
	private void initFilterView(){
		mFilterView = mInflater.inflate(R.layout.task_search_group_and_lable, null);
		group_filter_layout = (LinearLayout) mFilterView.findViewById(R.id.group_filter_layout);
		group_filter_layout.setVisibility(View.VISIBLE);
		flTaskDateFilter = (FlowLayout) mFilterView.findViewById(R.id.task_date_filter_layout);
		flTaskStatusFilter = (FlowLayout) mFilterView.findViewById(R.id.task_status_filter_layout);
		flAllLabels = (FlowLayout) mFilterView.findViewById(R.id.task_search_AllLabels);
		flAllGroups = (FlowLayout) mFilterView.findViewById(R.id.task_search_AllGroups);
		flAllMembers = (FlowLayout) mFilterView.findViewById(R.id.task_search_AllMembers);
		flAllCreators = (FlowLayout) mFilterView.findViewById(R.id.task_search_AllCreator);
		mDateMoreTv = (TextView) mFilterView.findViewById(R.id.task_date_tv_more);
		mLabelMoreTv = (TextView) mFilterView.findViewById(R.id.task_label_tv_more);
		mMemberMoreTv = (TextView) mFilterView.findViewById(R.id.task_member_tv_more);
		mGroupMoreTv = (TextView) mFilterView.findViewById(R.id.task_group_tv_more);
		mCreatorMoreTv = (TextView) mFilterView.findViewById(R.id.task_creator_tv_more);
		
		mMiddleLayout.addView(mFilterView);
		mFilterView.setVisibility(View.GONE);
		
		// For a single group the group section is hidden, because the request is already limited
		// by groupId.
		if(!TextUtils.isEmpty(mType) && mType.equals(GROUP_TASK)){
			mFilterView.findViewById(R.id.group_rel).setVisibility(View.GONE);
			flAllGroups.setVisibility(View.GONE);
		}
		
		//标签筛选器中的按钮
		mCancleTv = (LinearLayout) mFilterView.findViewById(R.id.group_lable_tvCancel);
		mResetTv = (LinearLayout) mFilterView.findViewById(R.id.group_lable_tvReset);
		mQueryTv = (LinearLayout) mFilterView.findViewById(R.id.group_lable_tvQuery);
		// Cancel drops only the staged status; initFlowLayout copies mSelectFilter into it again
		// the next time the panel opens. Staged label, group, member and creator lists are left as
		// they are.
		mCancleTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(Utils.isFastDoubleClick()){
					return;
				}
				
				mTempSelectFilter = null;
				
				hideFilterView();
			}
		});
		
		// Reset clears the staged and committed selections, puts status back to 未完成 and the date
		// back to none, and restores each shown list to the original top options. It then redraws.
		// The temp lists are non-null here because opening the filter panel ran initFlowLayout,
		// which creates them.
		mResetTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(Utils.isFastDoubleClick()){
					return;
				}
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					//清空所有选择
					tempSelectLables.clear();
					mSelectLables.clear();
					
					mSelectFilter = new TagItem("未完成",0, true);
					mSelectDateFilter = new TagItem("", 0, false);
					
					tempSelectGroups.clear();
					mSelectGroups.clear();
					tempSelectMembers.clear();
					mSelectMembers.clear();
					tempSelectCreators.clear();
					mSelectCreators.clear();
					
					//重置标签View为初始状态
					if(mOrgLabels != null){
						mShowLabels.clear();
						mShowLabels.addAll(mOrgLabels);
					}
					
					if(mOrgGroups != null){
						mShowGroups.clear();
						mShowGroups.addAll(mOrgGroups);
					}
					
					if(mOrgMembers != null){
						mShowMembers.clear();
						mShowMembers.addAll(mOrgMembers);
					}
					
					if(mOrgCreators != null){
						mShowCreators.clear();
						mShowCreators.addAll(mOrgCreators);
					}
				}
				
				initFlowLayout();
			}
		});
		
		// Query copies the staged lists and the single-choice status and date into the committed
		// fields, closes the panel, and then reloads. A chosen status may also switch the sort
		// option through updateSearchTagSelect.
		mQueryTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if(Utils.isFastDoubleClick()){
					return;
				}
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					if(tempSelectLables != null){
						mSelectLables.clear();
						mSelectLables.addAll(tempSelectLables);
					}
					if(tempSelectGroups != null){
						mSelectGroups.clear();
						mSelectGroups.addAll(tempSelectGroups);
					}
					if(tempSelectMembers != null){
						mSelectMembers.clear();
						mSelectMembers.addAll(tempSelectMembers);
					}
					if(tempSelectCreators != null){
						mSelectCreators.clear();
						mSelectCreators.addAll(tempSelectCreators);
					}
					
					// This may assign null when the status chip was deselected, in which case no
					// status flag is sent.
					mSelectFilter = mTempSelectFilter;
					mSelectDateFilter = mTempSelectDateFilter;
				}
				
				hideFilterView();
				
				if(mSelectFilter != null){
					updateSearchTagSelect(mSelectFilter.content);
				}
				
				getDataFromNet();
			}
		});
		
		//group点击更多
		mGroupMoreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SignPickGroupActivity.class);
				intent.putStringArrayListExtra("select", getSelectIds("group"));
				startActivityForResult(intent, RESULT_GROUP);
				
			}
		});
		
		//member点击更多
		mMemberMoreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SignPickFriendActivity.class);
				intent.putStringArrayListExtra("select", getSelectIds("member"));
				// Member and creator pickers receive the group when the screen is for one group.
				if(!TextUtils.isEmpty(mType) && mType.equals(GROUP_TASK) && mGroupModel != null){
					intent.putExtra("group", mGroupModel);
				}
				startActivityForResult(intent, RESULT_LEADER_MEMBER);
			}
		});
		
		//日期点击更多
		mDateMoreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				Intent intent = new Intent(ScheduleListNewActivity.this, SpecifiedTimeActivity.class);
				startActivityForResult(intent, RESULT_SET_DATE);
				
			}
		});
		
		//label点击更多
		mLabelMoreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SignPickLabelActivity.class);
				intent.putStringArrayListExtra("select", getSelectIds("label"));
				startActivityForResult(intent, RESULT_LABEL);
				
			}
		});
		
		//creator点击更多
		mCreatorMoreTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, SignPickFriendActivity.class);
				intent.putStringArrayListExtra("select", getSelectIds("creator"));
				
				if(!TextUtils.isEmpty(mType) && mType.equals(GROUP_TASK) && mGroupModel != null){
					intent.putExtra("group", mGroupModel);
				}
				startActivityForResult(intent, RESULT_CREATOR);
			}
		});
		
	}
	
	/**
	 * Receivers registered on mContext in onCreate are removed here; saveTags then stores the
	 * current header labels for the next visit.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mSyncReceiver != null){
			mContext.unregisterReceiver(mSyncReceiver);
		}
		if(updateReceiver != null){
			mContext.unregisterReceiver(updateReceiver);
		}
		
		saveTags();
	}

	/**
	 * Stores the visible header text, not an id, so initData can only restore it if it matches an
	 * option's content exactly.
	 */
	private void saveTags() {
		SharedUtils.setTaskUpdateTag(mContext, mLoginModel.getId(), mLastUpdateTv.getText().toString());
		SharedUtils.setTaskJoinTag(mContext, mLoginModel.getId(), mJoinTv.getText().toString());
	}

	/**
	 * Group screens get their own menu; both menus are expected to provide the action_search and
	 * create_task items handled below.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if(!TextUtils.isEmpty(mType) && mType.equals(GROUP_TASK)){
			getMenuInflater().inflate(R.menu.group_task_menu, menu);
		}else{
			getMenuInflater().inflate(R.menu.search_menu, menu);
		}
		return true;
	}
	
	/**
	 * Search opens a group label selector for a group screen, or a general task search otherwise.
	 * Create passes the group model and id (either may be null) with sync false and come_from 1.
	 * Double taps are ignored.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.action_search :
			if(!Utils.isFastDoubleClick()){
				if(!TextUtils.isEmpty(mType) && mType.equals(GROUP_TASK)){
					Intent intent = new Intent(this, GroupLabelSelectActivity.class);
					intent.putExtra("groupId", mGroupModel.getId());
					intent.putExtra("come_from", GROUP_TASK);
					startActivity(intent);
				}else{
					Intent intent = new Intent(this, TaskSearchActivity.class);
					startActivity(intent);
				}
			}
			break;
		case R.id.create_task:
			if(!Utils.isFastDoubleClick()){
				Intent intent = new Intent(this, TaskCreateActivity.class);
				intent.putExtra("group", mGroupModel);
				intent.putExtra("groupId", mGroupId);
				intent.putExtra("sync", false);
				intent.putExtra("come_from", 1);
				startActivity(intent);
			}
			break;
		default : return super.onOptionsItemSelected(item);
		}
		return false;
	}
	
	/**
	 * Header buttons: tapping the button whose list is already open closes it, and tapping the
	 * other one swaps the list content and highlights that button. An open filter panel is closed
	 * first. All clicks are ignored while a request is running.
	 */
	@Override
	public void onClick(View v) {
		
		if(isLoading) return;
		
		Drawable drawableRed = mContext.getResources().getDrawable(R.drawable.up_arrow_red);
		Drawable drawableBlack = mContext.getResources().getDrawable(R.drawable.down_arrow_light);
		drawableBlack.setBounds(0, 0, drawableBlack.getMinimumWidth(), drawableBlack.getMinimumHeight());
		
		switch (v.getId()) {
		case R.id.empty_layout :
			if(mTagView.getVisibility() == View.VISIBLE){
				hideTagListView();
			}
			break;
			
		case R.id.last_update_tv : 
			if(mTagView.getVisibility() == View.VISIBLE){
				if(mCurrentTag == SEARCH_TAG_UPDATE){
					hideTagListView();
					break;
				}
			}else if(mFilterView.getVisibility() == View.VISIBLE){
				
				hideFilterView();
			}
			mCurrentTag = SEARCH_TAG_UPDATE;
			// The adapter is pointed at the list for the chosen drop-down, and the list view's tag
			// records which header button opened it for the item-click handler.
			mSearchTagAdapter.updateTags(mTagMaps.get(mCurrentTag));
			
			mLastUpdateTv.setTextColor(getResources().getColor(R.color.tw_red));
			mJoinTv.setTextColor(getResources().getColor(R.color.tw_black));
			
			drawableRed.setBounds(0, 0, drawableRed.getMinimumWidth(), drawableRed.getMinimumHeight());
			mLastUpdateTv.setCompoundDrawables(null, null, drawableRed, null);
			mJoinTv.setCompoundDrawables(null, null, drawableBlack, null);
			mSearchTagListView.setTag(R.id.last_update_tv);
			
			mTagView.setClickable(true);
			mTagView.setVisibility(View.VISIBLE);
			
			showTagListView();
			mListView.setClickable(false);
			break;
		case R.id.join_tv : 
			if(mTagView.getVisibility() == View.VISIBLE){
				if(mCurrentTag == SEARCH_TAG_JOIN){
					hideTagListView();
					break;
				}
			}else if(mFilterView.getVisibility() == View.VISIBLE){
				
				hideFilterView();
			}
			mCurrentTag = SEARCH_TAG_JOIN;
			mSearchTagAdapter.updateTags(mTagMaps.get(mCurrentTag));
			
			mJoinTv.setTextColor(getResources().getColor(R.color.tw_red));
			mLastUpdateTv.setTextColor(getResources().getColor(R.color.tw_black));
			
			drawableRed = mContext.getResources().getDrawable(R.drawable.up_arrow_red);
			drawableRed.setBounds(0, 0, drawableRed.getMinimumWidth(), drawableRed.getMinimumHeight());
			
			mJoinTv.setCompoundDrawables(null, null, drawableRed, null);
			mLastUpdateTv.setCompoundDrawables(null, null, drawableBlack, null);
			mSearchTagListView.setTag(R.id.join_tv);
			
			mTagView.setVisibility(View.VISIBLE);
			mTagView.setClickable(true);
			
			mListView.setClickable(false);
			
			showTagListView();
			break;
		// If a drop-down is open it is closed and the panel opens; if the panel is already open as
		// the current panel, the tap only closes it. Otherwise the panel is redrawn from the
		// committed selections and slides in.
		case R.id.filter_btn : 
			
			if(mTagView.getVisibility() == View.VISIBLE){
				hideTagListView();
			}else if(mFilterView.getVisibility() == View.VISIBLE){
				hideFilterView();
				
				if (mCurrentTag == SEARCH_TAG_FILTER) {
					break;
				}
			}
			
			mCurrentTag = SEARCH_TAG_FILTER;

			initFlowLayout();
			
			mFilterView.setVisibility(View.VISIBLE);
			mFilterView.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_down));
			
			mFilterView.setClickable(true);
			mListView.setClickable(false);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Redraws every panel section. Status and date are first copied from committed to staged, so
	 * that init=true shows the committed choice.
	 */
	private void initFlowLayout(){
		toInitAllLabelView(mShowLabels);
		
		mTempSelectFilter = mSelectFilter;
		mTempSelectDateFilter = mSelectDateFilter;
		toInitStatusFilterView(true);
		toInitDateFilterView(true);
		
		toInitGroupView(mShowGroups);
		toInitMemberView(mShowMembers);
		toInitCreatorView(mShowCreators);
	}
	
	/**
	 * Starts a reload through the pull-to-refresh widget, so the spinner shows and onRefreshBegin
	 * runs doFindTaskBySearch(true).
	 */
	public void getDataFromNet(){
		mListView.autoRefresh();
	}
	
	/**
	 * Builds the task-list request from all current selections and posts it. A refresh resets the
	 * page to 1 and drops the offset. Only one request runs at a time because of isLoading.
	 */
	public void doFindTaskBySearch(boolean isRefresh){
		
		if(isLoading){
			return;
		}
		
		isLoading = true;
		if(isRefresh){
			mPage = 1;
			offSet = null;
		}
		
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/task/task-list.json");
			
			XHttpParams params = new XHttpParamsWithToken(mContext);
			if(!TextUtils.isEmpty(mGroupId)){
				params.put("groupId", mGroupId);	
			}
			
			// orderInfo is the numeric id of the selected sort option, for example "3" becomes 3.
			// labelIds takes the id of each committed label flagged isSelect, each followed by a
			// comma, so ids a and b give "a,b,".
			if(mTagMaps != null && mTagMaps.size() > 0){
				List<TagItem> orderTags = mTagMaps.get(SEARCH_TAG_UPDATE);
				if(orderTags != null){
					for(TagItem item : orderTags){
						if(item.isSelect){
							params.put("orderInfo", Integer.parseInt(item.id));
						}
					}
				}
				
				List<TagItem> joinTags = mTagMaps.get(SEARCH_TAG_JOIN);
				if(joinTags != null){
					for(TagItem item : joinTags){
						if(item.isSelect){
							if(item.content.equals("我参与")){
								params.put("asMember", true);
							}else if(item.content.equals("我分派")){
								params.put("asCreator", true);
							}
						}
					}
				}
				
				if(mSelectLables != null){
					StringBuilder lableSb = new StringBuilder();
					for(TagItem item : mSelectLables){
						if(item.isSelect){
							lableSb.append(item.id + ",");
						}
					}
					params.put("labelIds", lableSb);
				}
			}
			
			// Only one status flag is sent, chosen by the status label's content.
			if(mSelectFilter != null && !TextUtils.isEmpty(mSelectFilter.content)){
				if(mSelectFilter.content.equals("延期")){
					params.put("includeOutOfDate", true);
				}else if(mSelectFilter.content.equals("待评价")){
					params.put("notAppraised", true);
				}else if(mSelectFilter.content.equals("待定")){
					params.put("includeNoEndDate", true);
				}else if(mSelectFilter.content.equals("未完成")){
					params.put("excludeDone", true);
				}else if(mSelectFilter.content.equals("已完成")){
					params.put("includeDone", true);
				}else if(mSelectFilter.content.equals("全部")){
					params.put("alls", true);
				}
			}
			
			// Preset ranges are computed from the current time. A label containing 至 is a custom
			// range whose dateContent holds "start,end". Content that is a valid date sends only a
			// start date, and anything else is resolved by DateUtils.getScreenTypeTime.
			if(mSelectDateFilter != null && !TextUtils.isEmpty(mSelectDateFilter.content)){
				if(mSelectDateFilter.content.equals("今天")){
					params.put("endDate", TimeUtils.genTimeData3(System.currentTimeMillis(), System.currentTimeMillis()));
					params.put("includeProceed", true);
				}else if(mSelectDateFilter.content.equals("明天")){
					// Tomorrow is the start of today plus 1000*60*60*24 = 86,400,000 ms.
					params.put("endDate", TimeUtils.genTimeData3(DateUtils.getTodayStartTime()+1000*60*60*24, System.currentTimeMillis()));
				}else if(mSelectDateFilter.content.equals("本周")){
					params.put("startDate", TimeUtils.genTimeData3(DateUtils.getWeekStart().getTimeInMillis(), System.currentTimeMillis()));
					params.put("endDate", TimeUtils.genTimeData3(DateUtils.getWeekEnd().getTimeInMillis(), System.currentTimeMillis()));
				}else if(mSelectDateFilter.content.equals("下周")){
					params.put("startDate", TimeUtils.genTimeData3(DateUtils.getNextWeekStart().getTimeInMillis(), System.currentTimeMillis()));
					params.put("endDate", TimeUtils.genTimeData3(DateUtils.getNextWeekEnd().getTimeInMillis(), System.currentTimeMillis()));
				}else if(mSelectDateFilter.content.equals("本月")){
					params.put("startDate", TimeUtils.genTimeData3(DateUtils.getMonthStart().getTimeInMillis(), System.currentTimeMillis()));
					params.put("endDate", TimeUtils.genTimeData3(DateUtils.getMonthEnd().getTimeInMillis(), System.currentTimeMillis()));
				}else if(mSelectDateFilter.content.contains("至")){
					String[] dateArr = mSelectDateFilter.dateContent.split("\\,");
					params.put("startDate", dateArr[0]);
					params.put("endDate", dateArr[1]);
				}else if(DateUtils.isValidDate(mSelectDateFilter.content)){
					params.put("startDate", mSelectDateFilter.content);
				}else{
					params.put("startDate", DateUtils.getScreenTypeTime(true, mSelectDateFilter.content));
					params.put("endDate", DateUtils.getScreenTypeTime(false, mSelectDateFilter.content));
				}
			}
			
			// Ids are joined with commas and no trailing comma: ids a, b, c give "a,b,c". The
			// parameter is sent only when at least one member is selected.
			StringBuilder memberIds = new StringBuilder();
			if(mSelectMembers != null && mSelectMembers.size() > 0){
				for(int i = 0; i < mSelectMembers.size(); i++){
					if(i == mSelectMembers.size()-1){
						memberIds.append(mSelectMembers.get(i).id);
					}else{
						memberIds.append(mSelectMembers.get(i).id).append(",");
					}
				}
				
				params.put("memberIds", memberIds.toString());
			}
			
			StringBuilder creatorIds = new StringBuilder();
			if(mSelectCreators != null && mSelectCreators.size() > 0){
				for(int i = 0; i < mSelectCreators.size(); i++){
					if(i == mSelectCreators.size()-1){
						creatorIds.append(mSelectCreators.get(i).id);
					}else{
						creatorIds.append(mSelectCreators.get(i).id).append(",");
					}
				}
				
				params.put("creatorIds", creatorIds.toString());
			}
			
			StringBuilder groupIds = new StringBuilder();
			if(mSelectGroups != null && mSelectGroups.size() > 0){
				for(int i = 0; i < mSelectGroups.size(); i++){
					if(i == mSelectGroups.size()-1){
						groupIds.append(mSelectGroups.get(i).id);
					}else{
						groupIds.append(mSelectGroups.get(i).id).append(",");
					}
				}
				
				params.put("groupIds", groupIds.toString());
			}
			
			// Page two onward sends the id of the last row already shown as the offset, with 20
			// rows per page.
			if(offSet != null){
				params.put("offset",offSet);
			}
			
			params.put("limit", 20);
			LogUtils.i("发送请求：\n" + url + "?" + params.toString());

			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, null, false) {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					Log.d("XXX", "doFindTaskBySearch == " + responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "获取任务数据失败");
					if (payload != null) {
						// The first page replaces the list and starts it with the locally stored
						// tasks that still await sync, marked with header id -3.
						if(mPage == 1){
							mListData.clear();
							//离线数据
							if(mListData.size() == 0){
								List<ScheduleModel> syncList = TaskLocalDBHelper.getSyncScheduleList(mContext);
								if(syncList != null && syncList.size() > 0){
									for(ScheduleModel model : syncList){
										model.setHeaderId(-3);
									}
									mListData.addAll(syncList);
								}
							}
						}
						
						JSONObject page = payload.optJSONObject("page");
						
						if(page != null){
							hasMore = page.optBoolean("hasMore");
							JSONArray list = page.optJSONArray("content");
							
							Gson gson = new Gson();
							if(list != null){
								Type listType = new TypeToken<List<ScheduleModel>>(){}.getType();
								List<ScheduleModel> mTasks = gson.fromJson(list.toString(), listType);
								if(mTasks  != null){
									
									for(ScheduleModel sm : mTasks){
										// Server tasks whose upload status is PROCEEDING get the
										// same -3 header id as the local pending tasks.
										if(!TextUtils.isEmpty(sm.getUploadStatus()) && sm.getUploadStatus().equals("PROCEEDING")){
											sm.setHeaderId(-3);
										}
									}
									
									mListData.addAll(mTasks);
								}
							}
							
							// The offset for the next page is the id of whatever row is now last,
							// which can be a local pending task when the server returned none.
							if(mListData.size() > 0){
								offSet = mListData.get(mListData.size() -1).getId();
							}
							
							mAdapter.updateData(mListData);
							
						}
						
					}
				}

				// On failure the spinner is stopped at once; onFinish, which also runs, clears
				// isLoading, stops it again after 300 ms and updates the footer.
				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
					mListView.refreshComplete();
				}

				@Override
				public void onFinish() {
					super.onFinish();
					isLoading = false;
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							mListView.refreshComplete();
						}
					}, 300);
					
					checkMore();
				}
				
			});
			
		}else{
			
			new Handler().postDelayed(new Runnable() {
				
				@Override
				public void run() {
					mListView.refreshComplete();
					mAdapter.notifyDataSetChanged();
					isLoading = false;
				}
			}, 300);
			
		}
	}
	
	/**
	 * Requests the filter options using the same selection parameters as the task list, without
	 * the offset, limit or custom dates. The response fills the top groups, labels, members and
	 * creators, at most five of each plus committed selections, and the panel sections are
	 * redrawn. The filter button is shown when the request finishes.
	 */
	private void getTaskScreenItem(){
		if(XHttpHelper.checkHttp(mContext)){
			String url = URLList.getFullUrl("/rest/task/task-screen-item.json");
			
			XHttpParams params = new XHttpParamsWithToken(mContext);
			if(!TextUtils.isEmpty(mGroupId)){
				params.put("groupId", mGroupId);	
			}
			
			if(mTagMaps != null && mTagMaps.size() > 0){
				List<TagItem> orderTags = mTagMaps.get(SEARCH_TAG_UPDATE);
				if(orderTags != null){
					for(TagItem item : orderTags){
						if(item.isSelect){
							params.put("orderInfo", Integer.parseInt(item.id));
						}
					}
				}
				
				List<TagItem> joinTags = mTagMaps.get(SEARCH_TAG_JOIN);
				if(joinTags != null){
					for(TagItem item : joinTags){
						if(item.isSelect){
							if(item.content.equals("我参与")){
								params.put("asMember", true);
							}else if(item.content.equals("我分派")){
								params.put("asCreator", true);
							}
						}
					}
				}
				
				if(mSelectLables != null){
					StringBuilder lableSb = new StringBuilder();
					for(TagItem item : mSelectLables){
						if(item.isSelect){
							lableSb.append(item.id + ",");
						}
					}
					params.put("labelIds", lableSb);
				}
			}
			
			if(mSelectFilter != null && !TextUtils.isEmpty(mSelectFilter.content)){
				if(mSelectFilter.content.equals("延期")){
					params.put("includeOutOfDate", true);
				}else if(mSelectFilter.content.equals("待评价")){
					params.put("notAppraised", true);
				}else if(mSelectFilter.content.equals("待定")){
					params.put("includeNoEndDate", true);
				}else if(mSelectFilter.content.equals("未完成")){
					params.put("excludeDone", true);
				}else if(mSelectFilter.content.equals("已完成")){
					params.put("includeDone", true);
				}else if(mSelectFilter.content.equals("全部")){
					params.put("alls", true);
				}
			}
			
			if(mSelectDateFilter != null && !TextUtils.isEmpty(mSelectDateFilter.content)){
				if(mSelectDateFilter.content.equals("今天")){
					params.put("endDate", TimeUtils.genTimeData3(System.currentTimeMillis(), System.currentTimeMillis()));
					params.put("includeProceed", true);
				}else if(mSelectDateFilter.content.equals("明天")){
					params.put("endDate", TimeUtils.genTimeData3(DateUtils.getTodayStartTime()+1000*60*60*24, System.currentTimeMillis()));
				}else if(mSelectDateFilter.content.equals("本周")){
					params.put("startDate", TimeUtils.genTimeData3(DateUtils.getWeekStart().getTimeInMillis(), System.currentTimeMillis()));
					params.put("endDate", TimeUtils.genTimeData3(DateUtils.getWeekEnd().getTimeInMillis(), System.currentTimeMillis()));
				}else if(mSelectDateFilter.content.equals("下周")){
					params.put("startDate", TimeUtils.genTimeData3(DateUtils.getNextWeekStart().getTimeInMillis(), System.currentTimeMillis()));
					params.put("endDate", TimeUtils.genTimeData3(DateUtils.getNextWeekEnd().getTimeInMillis(), System.currentTimeMillis()));
				}else if(mSelectDateFilter.content.equals("本月")){
					params.put("startDate", TimeUtils.genTimeData3(DateUtils.getMonthStart().getTimeInMillis(), System.currentTimeMillis()));
					params.put("endDate", TimeUtils.genTimeData3(DateUtils.getMonthEnd().getTimeInMillis(), System.currentTimeMillis()));
				}
			}
			
			StringBuilder memberIds = new StringBuilder();
			if(mSelectMembers != null && mSelectMembers.size() > 0){
				for(int i = 0; i < mSelectMembers.size(); i++){
					if(i == mSelectMembers.size()-1){
						memberIds.append(mSelectMembers.get(i).id);
					}else{
						memberIds.append(mSelectMembers.get(i).id).append(",");
					}
				}
				
				params.put("memberIds", memberIds.toString());
			}
			
			StringBuilder creatorIds = new StringBuilder();
			if(mSelectCreators != null && mSelectCreators.size() > 0){
				for(int i = 0; i < mSelectCreators.size(); i++){
					if(i == mSelectCreators.size()-1){
						creatorIds.append(mSelectCreators.get(i).id);
					}else{
						creatorIds.append(mSelectCreators.get(i).id).append(",");
					}
				}
				
				params.put("creatorIds", creatorIds.toString());
			}
			
			StringBuilder groupIds = new StringBuilder();
			if(mSelectGroups != null && mSelectGroups.size() > 0){
				for(int i = 0; i < mSelectGroups.size(); i++){
					if(i == mSelectGroups.size()-1){
						groupIds.append(mSelectGroups.get(i).id);
					}else{
						groupIds.append(mSelectGroups.get(i).id).append(",");
					}
				}
				
				params.put("groupIds", groupIds.toString());
			}
			
			LogUtils.i("发送请求：\n" + url + "?" + params.toString());

			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, null, false) {

				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					Log.d("XXX", "doFindTaskBySearch == " + responseBody);
					JSONObject payload = XHttpHelper.checkError(mContext, responseBody, "获取数据失败");
					if (payload != null) {
						JSONArray topGroupList = payload.optJSONArray("topGroupList");
						mShowGroups.clear();
						mOrgGroups.clear();
						if(topGroupList != null){
							for(int i = 0; i < topGroupList.length(); i++){
								TagItem item = new TagItem();
								// An entry without a name or id throws JSONException and is
								// skipped, so the option list may be shorter than the array.
								try {
									JSONObject jsonObj = topGroupList.getJSONObject(i);
									item.content = jsonObj.getString("name");
									item.id = jsonObj.getString("id");
									mShowGroups.add(item);
									//记录成第一次的加载才有的默认的组的可选分类
									mOrgGroups.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							//筛选器上只显示前五的数据标签
							if(mShowGroups.size() > 5){
								mShowGroups = mShowGroups.subList(0, 5);
								mOrgGroups = mOrgGroups.subList(0, 5);
							}
							
							// Committed selections are appended so that options chosen earlier
							// stay visible even when they are not in the top five, and
							// removeDuplicate then merges equal items.
							if(mSelectGroups != null){
								mShowGroups.addAll(mSelectGroups);
								mShowGroups = removeDuplicate(mShowGroups);
							}
						}
						
						JSONArray topLabelList = payload.optJSONArray("topLabelList");
						mShowLabels.clear();
						mOrgLabels.clear();
						if(topLabelList != null){
							for(int i = 0; i < topLabelList.length(); i++){
								TagItem item = new TagItem();
								try {
									JSONObject jsonObj = topLabelList.getJSONObject(i);
									item.content = jsonObj.getString("name");
									item.id = jsonObj.getString("id");
									mShowLabels.add(item);
									//记录成第一次的加载才有的默认的标签的可选分类
									mOrgLabels.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							if(mShowLabels.size() > 5){
								mShowLabels = mShowLabels.subList(0, 5);
								mOrgLabels = mOrgLabels.subList(0, 5);
							}
							
							if(mSelectLables != null){
								mShowLabels.addAll(mSelectLables);
								mShowLabels = removeDuplicate(mShowLabels);
							}
						}
						
						JSONArray topMemberList = payload.optJSONArray("topMemberList");
						mShowMembers.clear();
						mOrgMembers.clear();
						if(topMemberList != null){
							for(int i = 0; i < topMemberList.length(); i++){
								TagItem item = new TagItem();
								try {
									JSONObject jsonObj = topMemberList.getJSONObject(i);
									item.content = jsonObj.getString("name");
									item.id = jsonObj.getString("id");
									mShowMembers.add(item);
									//记录成第一次的加载才有的默认的参与人的可选分类
									mOrgMembers.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							if(mShowMembers.size() > 5){
								mShowMembers = mShowMembers.subList(0, 5);
								mOrgMembers = mOrgMembers.subList(0, 5);
							}
							
							if(mSelectMembers != null){
								mShowMembers.addAll(mSelectMembers);
								mShowMembers = removeDuplicate(mShowMembers);
							}
						}
						
						JSONArray topCreators = payload.optJSONArray("topCreatorList");
						mShowCreators.clear();
						mOrgCreators.clear();
						if(topCreators != null){
							for(int i = 0; i < topCreators.length(); i++){
								TagItem item = new TagItem();
								try {
									JSONObject jsonObj = topCreators.getJSONObject(i);
									item.content = jsonObj.getString("name");
									item.id = jsonObj.getString("id");
									mShowCreators.add(item);
									//记录成第一次的加载才有的默认的分派人的可选分类
									mOrgCreators.add(item);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							
							if(mShowCreators.size() > 5){
								mShowCreators = mShowCreators.subList(0, 5);
								mOrgCreators = mOrgCreators.subList(0, 5);
							}
							
							if(mSelectCreators != null){
								mShowCreators.addAll(mSelectCreators);
								mShowCreators = removeDuplicate(mShowCreators);
							}
							
						}
						
						toInitAllLabelView(mShowLabels);
						toInitGroupView(mShowGroups);
						toInitMemberView(mShowMembers);
						toInitCreatorView(mShowCreators);
					}
					
					// Set even when the payload check failed, so later refreshes do not ask for
					// options again.
					getScreenItemFinish = true;
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// The filter button is shown after any outcome, so the panel can open even
					// when no options arrived.
					mFilterBtn.setVisibility(View.VISIBLE);
				}
				
			});
			
		}
	}
	
	/**
	 * 标签加载
	 * @param models
	 */
	private void toInitAllLabelView(List<TagItem> models) {
		// Clears every option's selected flag, then, while the filter panel is current, marks
		// options whose id appears in the staged label list. It then redraws one chip per option
		// with non-empty content; each chip's tag is its TagItem so the click handler can toggle
		// it.
		if (models != null) {
			
			for (TagItem item : models) {
				item.isSelect = false;
			}
			
			if(mCurrentTag == SEARCH_TAG_FILTER){
				
				if(tempSelectLables == null){
					tempSelectLables = new ArrayList<TagItem>();
				}
				
				if(tempSelectLables.size() > 0 && models.size() > 0){
					for(int i = 0; i < tempSelectLables.size(); i++){
						for(int j = 0; j < models.size(); j++){
							if(tempSelectLables.get(i).id.equals(models.get(j).id)){
								models.get(j).isSelect = true;
							}
						}
					}
				}
			}
			
			
			flAllLabels.removeAllViews();
			int size = models.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = models.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View mView = mInflater.inflate(R.layout.label_tv_item, null,false);
					final TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
					final ImageView lableSelect = (ImageView) mView.findViewById(R.id.lable_select_img);

					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
					}

					tvTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							allLabelClick(tvTitle, lableSelect);
						}
					});

					flAllLabels.addView(mView);
				}
				
			}
		}
	}
	
	
	/**
	 * Toggles a label chip's look and flag. While the filter panel is current, selecting adds the
	 * item to the staged list; deselecting removes it when present and otherwise adds it.
	 */
	private void allLabelClick(TextView tvTextView, ImageView lableSelect) {
		String labelName = tvTextView.getText().toString();
		if (!"".equals(labelName)) {
			TagItem item = (TagItem) tvTextView.getTag();
			if (item.isSelect) { // 已经被选中
				tvTextView.setBackgroundResource(R.drawable.label_unselected);
				tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
				item.isSelect = false;
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					
					if(tempSelectLables.contains(item)){
						tempSelectLables.remove(item);
					}else{
						tempSelectLables.add(item);
					}
				}
				
			} else { // 没有选中
				item.isSelect = true;
				tvTextView.setBackgroundResource(R.drawable.label_selected);
				tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					tempSelectLables.add(item);
				}
				
			}

		}
	}
	
	/**
	 * 状态筛选加载
	 * @param init
	 */
	private void toInitStatusFilterView(boolean init) {
		// init=true marks the chip matching the committed status, and false the staged one.
		// Matching is by content, since mSelectFilter may be a separate object, such as the one
		// made by reset.
		if (mFilterTags != null) {
			for (TagItem item : mFilterTags) {
				item.isSelect = false;
			}
			
			if(mCurrentTag == SEARCH_TAG_FILTER){
				for(int i = 0; i < mFilterTags.size(); i++){
					if(!init){
						if(mTempSelectFilter != null && mTempSelectFilter.content.equals(mFilterTags.get(i).content)){
							mFilterTags.get(i).isSelect = true;
						}
					}else{
						if(mSelectFilter != null && mSelectFilter.content.equals(mFilterTags.get(i).content)){
							mFilterTags.get(i).isSelect = true;
						}
					}
				}
			}
			
			flTaskStatusFilter.removeAllViews();
			int size = mFilterTags.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = mFilterTags.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View mView = mInflater.inflate(R.layout.label_tv_item, null,false);
					final TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
					final ImageView filterSelect = (ImageView) mView.findViewById(R.id.lable_select_img);

					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
					}

					tvTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							statusFilterClick(tvTitle, filterSelect);
						}
					});

					flTaskStatusFilter.addView(mView);
				}
			}
		}
	}
	
	/**
	 * Tapping the selected chip clears the staged status, and tapping another stages it. The
	 * redraw clears every flag first, so at most one chip stays selected.
	 */
	private void statusFilterClick(TextView tvTextView, ImageView filterSelect) {
		String labelName = tvTextView.getText().toString();
		if (!"".equals(labelName)) {
			TagItem item = (TagItem) tvTextView.getTag();
			if (item.isSelect) { // 已经被选中
				mTempSelectFilter = null;
				
			} else { // 没有选中
				item.isSelect = true;
				mTempSelectFilter = item;
			}
			
			toInitStatusFilterView(false);
		}
	}
	
	/**
	 * 时间筛选加载
	 * @param init
	 */
	private void toInitDateFilterView(boolean init) {
		// Same scheme as the status section for the date chips; custom ranges added by
		// onActivityResult are drawn as extra chips.
		if (mFilterDates != null) {
			for (TagItem item : mFilterDates) {
				item.isSelect = false;
			}
			
			if(mCurrentTag == SEARCH_TAG_FILTER){
				for(int i = 0; i < mFilterDates.size(); i++){
					if(!init){
						if(mTempSelectDateFilter != null && mTempSelectDateFilter.content.equals(mFilterDates.get(i).content)){
							mFilterDates.get(i).isSelect = true;
						}
					}else{
						if(mSelectDateFilter != null && mSelectDateFilter.content.equals(mFilterDates.get(i).content)){
							mFilterDates.get(i).isSelect = true;
						}
					}
				}
			}
			
			flTaskDateFilter.removeAllViews();
			int size = mFilterDates.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = mFilterDates.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View mView = mInflater.inflate(R.layout.label_tv_item, null,false);
					final TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
					final ImageView filterSelect = (ImageView) mView.findViewById(R.id.lable_select_img);

					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
					}

					tvTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							dateFilterClick(tvTitle, filterSelect);
						}
					});

					flTaskDateFilter.addView(mView);
				}
			}
		}
	}
	
	/**
	 * Single choice: the staged date becomes the tapped chip or null, and the redraw with
	 * init=false shows it.
	 */
	private void dateFilterClick(TextView tvTextView, ImageView filterSelect) {
		String labelName = tvTextView.getText().toString();
		if (!"".equals(labelName)) {
			TagItem item = (TagItem) tvTextView.getTag();
			if (item.isSelect) { // 已经被选中
				mTempSelectDateFilter = null;
				
			} else { // 没有选中
				item.isSelect = true;
				mTempSelectDateFilter = item;
			}
			
			toInitDateFilterView(false);
		}
	}

	/**
	 * 关注组加载
	 */
	private void toInitGroupView(List<TagItem> models) {

		// Same scheme as the label section: flags are reset, staged groups are re-marked by id
		// while the panel is current, and one chip is drawn per option.
		if (models != null) {
			
			for (TagItem item : models) {
				item.isSelect = false;
			}
			
			if(mCurrentTag == SEARCH_TAG_FILTER){
				
				if(tempSelectGroups == null){
					tempSelectGroups = new ArrayList<TagItem>();
				}
				
				if(tempSelectGroups.size() > 0 && models.size() > 0){
					for(int i = 0; i < tempSelectGroups.size(); i++){
						for(int j = 0; j < models.size(); j++){
							if(tempSelectGroups.get(i).id.equals(models.get(j).id)){
								models.get(j).isSelect = true;
							}
						}
					}
				}
			}
			
			flAllGroups.removeAllViews();
			int size = models.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = models.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View mView = mInflater.inflate(R.layout.label_tv_item, null,false);
					final TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
					final ImageView groupSelect = (ImageView) mView.findViewById(R.id.lable_select_img);

					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
					}

					tvTitle.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							allGroupClick(tvTitle, groupSelect);
						}
					});

					flAllGroups.addView(mView);
				}
			}
		}
	}

	/**
	 * Same toggle rules as allLabelClick, applied to the staged group list.
	 */
	private void allGroupClick(TextView tvTextView, ImageView lableSelect) {
		String labelName = tvTextView.getText().toString();
		if (!"".equals(labelName)) {
			TagItem item = (TagItem) tvTextView.getTag();
			if (item.isSelect) { // 已经被选中
				tvTextView.setBackgroundResource(R.drawable.label_unselected);
				tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
				item.isSelect = false;
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					
					if(tempSelectGroups.contains(item)){
						tempSelectGroups.remove(item);
					}else{
						tempSelectGroups.add(item);
					}
					
				}
				
			} else { // 没有选中
				item.isSelect = true;
				tvTextView.setBackgroundResource(R.drawable.label_selected);
				tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					tempSelectGroups.add(item);
				}
				
			}

		}
	}
	
	/**
	 * 参与人加载
	 */
	private void toInitMemberView(List<TagItem> models) {

		// Same scheme as the label section for members, using tempSelectMembers.
		if (models != null) {
			
			for (TagItem item : models) {
				item.isSelect = false;
			}
			
			if(mCurrentTag == SEARCH_TAG_FILTER){
				
				if(tempSelectMembers == null){
					tempSelectMembers = new ArrayList<TagItem>();
				}
				
				if(tempSelectMembers.size() > 0 && models.size() > 0){
					for(int i = 0; i < tempSelectMembers.size(); i++){
						for(int j = 0; j < models.size(); j++){
							if(tempSelectMembers.get(i).id.equals(models.get(j).id)){
								models.get(j).isSelect = true;
							}
						}
					}
				}
				
			}
			
			flAllMembers.removeAllViews();
			int size = models.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = models.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View mView = mInflater.inflate(R.layout.label_tv_item, null,false);
					final TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
					final ImageView memberSelect = (ImageView) mView.findViewById(R.id.lable_select_img);
					
					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
					}
					
					tvTitle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							allMemberClick(tvTitle, memberSelect);
						}
					});
					
					flAllMembers.addView(mView);
				}
				
			}
		}
	}
	
	/**
	 * Same toggle rules as allLabelClick, applied to the staged member list.
	 */
	private void allMemberClick(TextView tvTextView, ImageView lableSelect) {
		String labelName = tvTextView.getText().toString();
		if (!"".equals(labelName)) {
			TagItem item = (TagItem) tvTextView.getTag();
			if (item.isSelect) { // 已经被选中
				tvTextView.setBackgroundResource(R.drawable.label_unselected);
				tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
				item.isSelect = false;
				if(mCurrentTag == SEARCH_TAG_FILTER){
					
					if(tempSelectMembers.contains(item)){
						tempSelectMembers.remove(item);
					}else{
						tempSelectMembers.add(item);
					}
					
				}
				
				
			} else { // 没有选中
				item.isSelect = true;
				tvTextView.setBackgroundResource(R.drawable.label_selected);
				tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					
					tempSelectMembers.add(item);
					
				}
			}
			
		}
	}
	
	/**
	 * 分派人加载
	 */
	private void toInitCreatorView(List<TagItem> models) {

		// Same scheme as the label section for creators, using tempSelectCreators.
		if (models != null) {
			
			for (TagItem item : models) {
				item.isSelect = false;
			}
			
			if(mCurrentTag == SEARCH_TAG_FILTER){
				
				if(tempSelectCreators == null){
					tempSelectCreators = new ArrayList<TagItem>();
				}
				
				if(tempSelectCreators.size() > 0 && models.size() > 0){
					for(int i = 0; i < tempSelectCreators.size(); i++){
						for(int j = 0; j < models.size(); j++){
							if(tempSelectCreators.get(i).id.equals(models.get(j).id)){
								models.get(j).isSelect = true;
							}
						}
					}
				}
				
			}
			
			flAllCreators.removeAllViews();
			int size = models.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = models.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View mView = mInflater.inflate(R.layout.label_tv_item, null,false);
					final TextView tvTitle = (TextView) mView.findViewById(R.id.tvTitle);
					final ImageView creatorSelect = (ImageView) mView.findViewById(R.id.lable_select_img);
					
					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
					}
					
					tvTitle.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							allCreatorClick(tvTitle, creatorSelect);
						}
					});
					
					flAllCreators.addView(mView);
				}
				
			}
		}
	}
	
	/**
	 * Same toggle rules as allLabelClick, applied to the staged creator list.
	 */
	private void allCreatorClick(TextView tvTextView, ImageView creatorSelect) {
		String labelName = tvTextView.getText().toString();
		if (!"".equals(labelName)) {
			TagItem item = (TagItem) tvTextView.getTag();
			if (item.isSelect) { // 已经被选中
				tvTextView.setBackgroundResource(R.drawable.label_unselected);
				tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
				item.isSelect = false;
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					
					if(tempSelectCreators.contains(item)){
						tempSelectCreators.remove(item);
					}else{
						tempSelectCreators.add(item);
					}
					
				}
			} else { // 没有选中
				item.isSelect = true;
				tvTextView.setBackgroundResource(R.drawable.label_selected);
				tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
				
				if(mCurrentTag == SEARCH_TAG_FILTER){
					
					tempSelectCreators.add(item);
					
				}
			}
			
		}
	}
	

	/**
	 * Every row whose id equals the task's id gets its remind time updated: type 11 writes "0" and
	 * type 12 copies the broadcast task's value. The list is then redrawn.
	 */
	public void updateTaskAlarmIcon(ScheduleModel scheduleModel, int type){
		
		if(mListData != null && mListData.size() > 0){
			for(ScheduleModel model : mListData){
				if(model.getId().equals(scheduleModel.getId())){
					
					if(type == 11){
						model.setRemindTime("0");
					}else if(type == 12){
						model.setRemindTime(scheduleModel.getRemindTime());
					}
					
				}
			}
			
			mAdapter.notifyDataSetChanged();
		}
		
	}
	
	/**
	 * Adds one to the comment count of every row with this task id; an empty id or an empty list
	 * does nothing.
	 */
	public void updateCommentCnt(String taskId){
		
		if(!TextUtils.isEmpty(taskId)){
			
			if(mListData != null && mListData.size() > 0){
				for(ScheduleModel model : mListData){
					if(model.getId().equals(taskId)){
						model.setComentCnt(model.getComentCnt() + 1);
					}
				}
				
				mAdapter.notifyDataSetChanged();
			}
			
		}
	}
	
	/**
	 * 显示标签
	 */
	private void showTagListView() {
		// Slides the list down and fades the overlay from 0.1 to full opacity, each over 300 ms;
		// callers set the overlay visible themselves.
		Animation animationScroll = AnimationUtils.loadAnimation(this, R.anim.top_down);
		animationScroll.setDuration(300);
		mSearchTagListView.setAnimation(animationScroll);

		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(300);
		mTagView.setAnimation(alphaAnimation);

	}

	/**
	 * 隐藏标签
	 */
	private void hideTagListView() {
		
		// Resets the header button of the current drop-down to black with the down arrow, then
		// slides the list up and fades the overlay out over 600 ms. The overlay becomes GONE only
		// when the fade ends, so it still counts as visible until then. Clearing old animations
		// first stops a running show animation from overlapping.
		Drawable drawableBlack = mContext.getResources().getDrawable(R.drawable.down_arrow_light);
		drawableBlack.setBounds(0, 0, drawableBlack.getMinimumWidth(), drawableBlack.getMinimumHeight());
		
		if(mCurrentTag == SEARCH_TAG_UPDATE){
			mLastUpdateTv.setTextColor(getResources().getColor(R.color.tw_black));
			mLastUpdateTv.setCompoundDrawables(null, null, drawableBlack, null);
		}else if(mCurrentTag == SEARCH_TAG_JOIN){
			mJoinTv.setTextColor(getResources().getColor(R.color.tw_black));
			mJoinTv.setCompoundDrawables(null, null, drawableBlack, null);
		}
		
		Animation animationScroll = AnimationUtils.loadAnimation(this, R.anim.top_up);
		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(600);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				mTagView.setVisibility(View.GONE);
				mTagView.clearAnimation();
				mSearchTagListView.clearAnimation();
			}
		});
		mSearchTagListView.clearAnimation();
		mTagView.clearAnimation();
		mSearchTagListView.setAnimation(animationScroll);
		mTagView.setAnimation(alphaAnimation);
	}

	/**
	 * Slides the panel up and sets it GONE only when the animation ends, and only if it is still
	 * visible then.
	 */
	private void hideFilterView(){
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.top_up);
		
		animation.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				
				LogUtils.d("onAnimationEnd  00000 ");
				
				if(mFilterView.getVisibility() == View.VISIBLE){
					mFilterView.setVisibility(View.GONE);
					mFilterView.clearAnimation();
				}
			}
		});
		
		mFilterView.clearAnimation();
		mFilterView.setAnimation(animation);
		
	}
	
	/**
	 * Back first closes an open drop-down or filter panel and consumes the key; only when neither
	 * is open does it reach the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			if(mTagView.getVisibility() == View.VISIBLE){
				hideTagListView();
				return true;
			}else if(mFilterView.getVisibility() == View.VISIBLE){
				hideFilterView();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 适配器
	 *
	 */
	class SearchTagAdapter extends BaseAdapter{
		
		/**
		 * Adapter of the drop-down overlay; updateTags swaps in the option list of the current
		 * drop-down, and each row shows its label with a check mark and highlight colour when
		 * selected.
		 */
		private List<TagItem> dataList;
		
		private LayoutInflater inflater;
		
		public SearchTagAdapter(LayoutInflater mInflater, List<TagItem> dataList){
			this.dataList = dataList;
			this.inflater = mInflater;
		}
		
		public void updateTags(List<TagItem> dataList){
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Rows have no stable id; this adapter does not use item ids.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TagItem item = dataList.get(position);
			ViewHolder viewHolder;
			// Rows are recycled: a new row is inflated only when there is none to reuse, and its
			// holder is kept in the view tag.
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.list_item_search_tag, null);
				viewHolder = new ViewHolder();
				viewHolder.tvSearchTag = (TextView) convertView.findViewById(R.id.tag_text);
				viewHolder.ivTagSelect = (ImageView) convertView.findViewById(R.id.tag_select_imageview);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(item != null){
				if(!TextUtils.isEmpty(item.content)){
					viewHolder.tvSearchTag.setText(item.content);
				}
				if(item.isSelect){
					viewHolder.ivTagSelect.setVisibility(View.VISIBLE);
					viewHolder.tvSearchTag.setTextColor(getResources().getColor(R.color.schedule_mine_color));
				}else{
					viewHolder.ivTagSelect.setVisibility(View.GONE);
					viewHolder.tvSearchTag.setTextColor(getResources().getColor(R.color.tw_black));
				}
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tvSearchTag;
			ImageView ivTagSelect;
		}
		
	}
	
	/**
	 * Changes the sort to suit the committed status: 延期 or 未完成 select the third option (结束日期), any
	 * other status selects the first (最后更新). It relies on the sort list having at least three
	 * entries in that order.
	 */
	private void updateSearchTagSelect(String statusName){
			
		mSearchTags = mTagMaps.get(SEARCH_TAG_UPDATE);
		
			 if(statusName.equals("延期") || statusName.equals("未完成")){
				mSearchTags.get(0).isSelect = false;
				mSearchTags.get(1).isSelect = false;
				mSearchTags.get(2).isSelect = true;
				
				mLastUpdateTv.setText(mSearchTags.get(2).content.substring(0, 4));
			 }else{
				mSearchTags.get(0).isSelect = true;
				mSearchTags.get(1).isSelect = false;
				mSearchTags.get(2).isSelect = false;
				
				mLastUpdateTv.setText(mSearchTags.get(0).content.substring(0, 4));
			 }
		
		mSearchTagAdapter.notifyDataSetChanged();
	}
	
	/**
	 * 删除重复数
	 * 
	 */
    public static List<TagItem> removeDuplicate(List<TagItem> list) {  
        
        // Removes equal items through a HashSet, so equality follows TagItem's equals and
        // hashCode. The list is refilled in place in the set's iteration order, so the original
        // order is not kept.
        Set<TagItem> set  =   new  HashSet<TagItem>();
        set.addAll(list);
        list.clear();
        list.addAll(set);
        return list;  
    }  

	/**
	 * Each picker returns one model under "select". It is turned into a TagItem, added to the
	 * shown options and to the staged selection if its id is not there yet, and the section is
	 * redrawn with it selected. Nothing happens unless the result is RESULT_OK.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if(resultCode == RESULT_OK){
			if(requestCode == RESULT_LEADER_MEMBER){
				
				MemberModel memberModel = data.getParcelableExtra("select");
				if(memberModel != null){
					TagItem item = new TagItem();
					item.content = memberModel.getName();
					item.id = memberModel.getId();
					
					if(mShowMembers != null){
						boolean isExist = false;
						for(TagItem tagItem : mShowMembers){
							if(tagItem.id.equals(memberModel.getId())){
								isExist = true;
								break;
							}
						}
						
						if(!isExist){
							mShowMembers.add(item);
						}
					}
					
					// The staged list exists only after the panel has been opened once; before
					// that the pick is shown but not selected.
					if(tempSelectMembers != null){
						boolean isSelectExist = false;
						for (TagItem tagItem : tempSelectMembers) {
							if(tagItem.id.equals(memberModel.getId())){
								isSelectExist = true;
								break;
							}
						}
						
						if(!isSelectExist){
							tempSelectMembers.add(item);
						}
						
					}
					
					toInitMemberView(mShowMembers);
					
				}
			}else if(requestCode == RESULT_CREATOR){
				
				MemberModel memberModel = data.getParcelableExtra("select");
				if(memberModel != null){
					TagItem item = new TagItem();
					item.content = memberModel.getName();
					item.id = memberModel.getId();
					
					if(mShowCreators != null){
						boolean isExist = false;
						for(TagItem tagItem : mShowCreators){
							if(tagItem.id.equals(memberModel.getId())){
								isExist = true;
								break;
							}
						}
						
						if(!isExist){
							mShowCreators.add(item);
						}
					}
					
					if(tempSelectCreators != null){
						boolean isSelectExist = false;
						for(TagItem tagItem : tempSelectCreators){
							if(tagItem.id.equals(memberModel.getId())){
								isSelectExist = true;
								break;
							}
						}
						
						if(!isSelectExist){
							tempSelectCreators.add(item);
						}
						
					}
					
					toInitCreatorView(mShowCreators);
					
				}
			}else if(requestCode == RESULT_GROUP){
				
				GroupModel groupModel = data.getParcelableExtra("select");
				
				if(groupModel != null){
					TagItem item = new TagItem();
					item.content = groupModel.getName();
					item.id = groupModel.getId();
					
					if(mShowGroups != null){
						boolean isExist = false;
						for(TagItem tagItem : mShowGroups){
							if(tagItem.id.equals(groupModel.getId())){
								isExist = true;
								break;
							}
						}
						
						if(!isExist){
							mShowGroups.add(item);
						}
					}
					
					if(tempSelectGroups != null){
						boolean isSelectExist = false;
						for(TagItem tagItem : tempSelectGroups){
							if(tagItem.id.equals(groupModel.getId())){
								isSelectExist = true;
								break;
							}
						}
						
						if(!isSelectExist){
							tempSelectGroups.add(item);
						}
						
					}
					
					toInitGroupView(mShowGroups);
					
				}
			}else if(requestCode == RESULT_SET_DATE){
				//设置自定义时间段
				String dateStr = data.getStringExtra("time");
				if(!TextUtils.isEmpty(dateStr)){
					String[] setDateArr = dateStr.split(",");
					if(setDateArr != null && setDateArr.length == 2){
						String id = (Integer.parseInt(mFilterDates.get(mFilterDates.size()-1).id)+1) + "";
						
						mTempSelectDateFilter = new TagItem(setDateArr[0].substring(5) + "至" + setDateArr[1].substring(5), true, id);
						mTempSelectDateFilter.dateContent = dateStr;
						
						//添加新的时间段数据
						mFilterDates.add(mTempSelectDateFilter);
						
						//更新时间筛选器控件的视图
						toInitDateFilterView(false);
					}
					
				}
				
			}else if(requestCode == RESULT_LABEL){
				
				TaskLabelModel labelModel = data.getParcelableExtra("select");
				if(labelModel != null){
					TagItem item = new TagItem();
					item.content = labelModel.getName();
					item.id = labelModel.getId();
					
					if(mShowLabels != null){
						boolean isExist = false;
						for(TagItem tagItem : mShowLabels){
							if(tagItem.id.equals(labelModel.getId())){
								isExist = true;
								break;
							}
						}
						
						if(!isExist){
							mShowLabels.add(item);
						}
					}
					
					if(tempSelectLables != null){
						boolean isSelectExist = false;
						for(TagItem tagItem : tempSelectLables){
							if(tagItem.id.equals(labelModel.getId())){
								isSelectExist = true;
								break;
							}
						}
						
						if(!isSelectExist){
							tempSelectLables.add(item);
						}
						
					}
					
					toInitAllLabelView(mShowLabels);
					
				}
			}
		}
		
	}
	
	/**
	 * Posts the footer change through the handler so that it runs on the main thread after the
	 * response is processed.
	 */
	private void checkMore(){
		if(hasMore){
			handler.obtainMessage(GROUP_FOOT_SHOW).sendToTarget();
		}else{
			handler.obtainMessage(GROUP_FOOT_HIDE).sendToTarget();
		}
	}
	
	/**
	 * Returns the ids of all options currently shown for the given type ("member", "group",
	 * "label" or "creator"); any other type gives an empty list.
	 */
	private ArrayList<String> getSelectIds(String type){
		ArrayList<String> ids = new ArrayList<String>();
		if(type.equals("member")){
			if(mShowMembers != null && mShowMembers.size() > 0){
				for(TagItem item : mShowMembers){
					ids.add(item.id);
				}
			}
		}else if(type.equals("group")){
			if(mShowGroups != null && mShowGroups.size() > 0){
				for(TagItem item : mShowGroups){
					ids.add(item.id);
				}
			}
		}else if(type.equals("label")){
			if(mShowLabels != null && mShowLabels.size() > 0){
				for(TagItem item : mShowLabels){
					ids.add(item.id);
				}
			}
		}else if(type.equals("creator")){
			if(mShowCreators != null && mShowCreators.size() > 0){
				for(TagItem item : mShowCreators){
					ids.add(item.id);
				}
			}
		}
		return ids;
	}
	
	/**
	 * 标签的gridAdapter
	 *
	 */
	class GridTagAdapter extends BaseAdapter{
		
		/**
		 * Grid adapter for tag cells that show a label and a task count. updateData swaps the
		 * list, counts above 99 show as "99+" (150 gives "99+", 42 gives "42"), and selected cells
		 * get a blue background with white text.
		 */
		private List<TagItem> dataList;
		
		private LayoutInflater inflater;
		
		public GridTagAdapter(LayoutInflater mInflater, List<TagItem> dataList){
			this.dataList = dataList;
			this.inflater = mInflater;
		}
		
		public void updateData(List<TagItem> dataList){
			this.dataList = dataList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return dataList == null ? 0 : dataList.size();
		}

		@Override
		public Object getItem(int position) {
			return dataList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			TagItem item = dataList.get(position);
			ViewHolder viewHolder;
			if(convertView == null){
				convertView = this.inflater.inflate(R.layout.grid_item_task_search_middle, null);
				viewHolder = new ViewHolder();
				viewHolder.tvTaskCount = (TextView) convertView.findViewById(R.id.task_count_text);
				viewHolder.tvTaskTagText = (TextView) convertView.findViewById(R.id.task_tag_text);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			if(!TextUtils.isEmpty(item.content)){
				viewHolder.tvTaskTagText.setText(item.content);
			}
			
			if(item.taskCount > 99){
				viewHolder.tvTaskCount.setText("99+");
			}else{
				viewHolder.tvTaskCount.setText(item.taskCount + "");
			}
			
			if(item.isSelect){
				convertView.setBackgroundResource(R.drawable.select_blue_bg);
				viewHolder.tvTaskCount.setTextColor(getResources().getColor(R.color.tw_white));
				viewHolder.tvTaskTagText.setTextColor(getResources().getColor(R.color.tw_white));
			}else{
				convertView.setBackgroundColor(getResources().getColor(R.color.white));
				viewHolder.tvTaskCount.setTextColor(getResources().getColor(R.color.tw_black));
				viewHolder.tvTaskTagText.setTextColor(getResources().getColor(R.color.tw_dark_gray));
			}
			
			return convertView;
		}
		
		class ViewHolder{
			TextView tvTaskTagText;
			TextView tvTaskCount;
		}
		
	}
	
}
