/*
 * Shows a paged, pull-to-refresh list of CRM customers fetched from the server, with a sort panel,
 * a filter panel and an action-bar search box layered over it. Each fetch builds its query from
 * the selected sort tag, the committed filter tags and offset, which is the uuid of the last
 * loaded customer. An empty offset asks for a first page that replaces mModels, and a non-empty
 * one appends. Search never calls the server: it filters the already-loaded mModels by name and
 * hands the result to the same adapter. The sort and filter panels share mCurrentTag to decide
 * whether a tap closes a panel or switches to the other one, and the filter panel keeps its
 * pending clicks in temp fields until query commits them or cancel reverts them.
 */
package com.quadania.tw.activity.crm;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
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
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.CustomerListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.TagItem;
import com.quadania.tw.model.crm.CustomerModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.EmptyHintView;
import com.quadania.tw.view.FlowLayout;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the sort header, the filter button, the sort panel's empty
 * area and the filter panel's cancel and query buttons all go through onClick below.
 */
public class CustomerListActivity extends BaseActionBarActivity implements
		View.OnClickListener {
	private static final int ACT_STATE_NORMAL = 0;
	private static final int ACT_STATE_SEARCH = 1;

	/**
	 * Holds ACT_STATE_NORMAL or ACT_STATE_SEARCH; it picks the menu built in onPrepareOptionsMenu
	 * and decides whether a freshly loaded page is re-filtered by the search text.
	 */
	private int mState;

	/**
	 * Custom action-bar view for search mode; it is inflated on the first switch to search and
	 * reused on later switches, together with its edit box and cancel button.
	 */
	private View mActionSearch;
	private EditText mActionEdit;
	private View mActionCancel;

	private PullRefreshLayout mPullRefreshLayout;
	private ListView mListView;
	/**
	 * Load-more footer, 50dp tall; after each page the handler attaches or detaches it according
	 * to hasMore.
	 */
	private View mComFoot;
	private RelativeLayout empty_layout;
	private List<CustomerModel> mModels;
	private CustomerListAdapter mAdapter;
	private EmptyHintView emptyHintView;
	// 最后一个ID
	private String offset;
	/**
	 * Copied from the page object of each response; it gates both scroll paging and the footer.
	 */
	private boolean hasMore;
	private LinearLayout sort_layout;
	private LinearLayout query_ll;
	/**
	 * Sort choices; a tap on the sort list marks only that row as selected, and the selected tag's
	 * id becomes the orderBy parameter.
	 */
	private List<TagItem> mSearchTags;
	private SearchTagAdapter mSearchTagAdapter;
	private LayoutInflater mInflater;
	private ListView search_tag_list;
	private TextView sort_title;
	/**
	 * The status item toggled in the open filter panel (temp) and a snapshot of the status as last
	 * committed by query (last); cancel uses both to roll the panel back. The follow-up pair below
	 * works the same way.
	 */
	private TagItem mTempStatusItem;
	private TagItem mLastStatusItem;
	private TagItem mLastFollowUpStatusItem;
	private TagItem mTempFollowUpStatusItem;
	private static final int FOOT_SHOW = 100;
	private static final int FOOT_HIDE = 101;
	/**
	 * Every grade label clicked since the filter panel was opened, in click order; a label clicked
	 * twice appears twice, which cancel relies on.
	 */
	private List<TagItem> mTempGrades;
	private Boolean isLoading = false;

	/**
	 * 筛选出的项目项
	 */
	private List<TagItem> mFilterGrades;
	/**
	 * Filter groups; each TagItem's isSelect is the state read by doHttpGetDatas, and the panel
	 * labels toggle these same objects directly.
	 */
	private List<TagItem> mFilterStatuses;
	private List<TagItem> mFilterFollowUpStatuses;
	private View mFilterView;
	private LinearLayout customer_filter_ll;
	private FlowLayout customer_grade_filter_fl;
	private FlowLayout customer_status_filter_fl;
	private FlowLayout follow_up_status_filter_fl;
	private LinearLayout cancel_ll;
	/**
	 * Names the panel opened last, SEARCH_TAG_SORT or SEARCH_TAG_FILTER; it is compared with ==
	 * against these constants, so only the constants themselves should be assigned to it.
	 */
	private String mCurrentTag = "";
	public static final String SEARCH_TAG_SORT = "search_tag_sort";
	public static final String SEARCH_TAG_FILTER = "search_tag_filter";

	/**
	 * initView runs first because initFilterView adds its panel into middle_layout and uses
	 * mInflater, both set there; the fetch comes last with offset still null, so it loads the
	 * first page.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_customer_list);
		getSupportActionBar().setTitle(R.string.crm_customer_list_title);
		mState = ACT_STATE_NORMAL;
		initActionBar(mState);
		initView();
		initSearchTagView();
		initFilterView();
		doHttpGetDatas();
	}

	/**
	 * 搜索菜单
	 */
	private void initActionBar(int state) {
		// Normal state drops the custom view and restores the home icon; search state builds the
		// search bar once, clears its text, shows it centred and raises the keyboard.
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayShowCustomEnabled(true);
		if (state == ACT_STATE_NORMAL) {
			actionBar.setCustomView(null);
			actionBar.setDisplayShowHomeEnabled(true);
		} else if (ACT_STATE_SEARCH == state) {
			if (mActionSearch == null) {

				mActionSearch = View.inflate(mContext,
						R.layout.view_actionbar_org_search, null);
				mActionCancel = mActionSearch.findViewById(R.id.tvCancle);
				mActionEdit = (EditText) mActionSearch
						.findViewById(R.id.etSearch);

				initSearchView();

			}
			// Clearing the text fires the watcher's onTextChanged with empty text, so the list
			// falls back to every loaded customer.
			mActionEdit.setText("");
			ActionBar.LayoutParams lp = new ActionBar.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER);
			actionBar.setCustomView(mActionSearch, lp);
			actionBar.setDisplayShowHomeEnabled(false);
			mActionEdit.requestFocus();
			InputMethodUtils.showInputMethod(this);

		}
	}

	/**
	 * Cancel closes the keyboard, returns to normal state and shows the full list again; the
	 * watcher re-filters on every text change.
	 */
	private void initSearchView() {
		mActionCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				InputMethodUtils.closeInputMethod(CustomerListActivity.this);
				switchState(ACT_STATE_NORMAL);
				doLoadAll();
			}
		});

		mActionEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String keyword = s.toString();
				// Whitespace-only input counts as empty and shows all loaded customers instead of
				// filtering.
				if (!TextUtils.isEmpty(keyword.trim())) {
					doLoad(keyword.trim());
				} else {
					doLoadAll();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	private List<CustomerModel> mSearchDatas;

	/**
	 * Case-insensitive substring match of the keyword against each customer name in mModels, so
	 * only pages already loaded are searched; for example "li" matches "Lily" and "Ali". Customers
	 * with an empty name never match. mSearchDatas is reused, so the adapter gets the same list
	 * instance on every search.
	 */
	private void doLoad(String trim) {
		if (mSearchDatas == null) {
			mSearchDatas = new ArrayList<CustomerModel>();
		}
		mSearchDatas.clear();
		if (mModels != null) {
			for (CustomerModel customer : mModels) {
				String name = customer.getName();
				if (!TextUtils.isEmpty(name)
						&& name.toLowerCase().contains(trim.toLowerCase())) {
					mSearchDatas.add(customer);
				}
			}
		}
		if (mSearchDatas.isEmpty()) {
			emptyHintView.setVisibility(View.VISIBLE);
		} else {
			emptyHintView.setVisibility(View.GONE);
		}
		mAdapter.updateData(mSearchDatas);

	}

	/**
	 * Relies on mModels being non-null, which initView guarantees before any listener can call
	 * this.
	 */
	private void doLoadAll() {
		if (mModels.isEmpty()) {
			emptyHintView.setVisibility(View.VISIBLE);
		} else {
			emptyHintView.setVisibility(View.GONE);
		}
		mAdapter.updateData(mModels);
	}

	/**
	 * Invalidating the menu makes onPrepareOptionsMenu rebuild it for the new state.
	 */
	private void switchState(int state) {
		mState = state;
		initActionBar(state);
		supportInvalidateOptionsMenu();
	}

	private FrameLayout middle_layout;

	/**
	 * 初始化视图
	 */
	private void initView() {
		// Builds the list with its footer and adapter, then wires pull-to-refresh, row taps and
		// scroll paging, all of which feed doHttpGetDatas through offset.
		mInflater = LayoutInflater.from(this);
		middle_layout = (FrameLayout) this.findViewById(R.id.middle_layout);
		mPullRefreshLayout = (PullRefreshLayout) findViewById(R.id.pullRefreshLayout);
		mListView = (ListView) findViewById(R.id.listView);
		// addFootLayout
		mComFoot = View.inflate(mContext, R.layout.list_load_more, null);
		AbsListView.LayoutParams mlayout = new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
		mComFoot.setLayoutParams(mlayout);
		// The footer is added before setAdapter, which older Android versions require for ListView
		// footers.
		mListView.addFooterView(mComFoot);
		// 设置footer divider不显示
		mListView.setFooterDividersEnabled(false);
		// The footer starts hidden; checkMore later decides whether it stays attached.
		mComFoot.setVisibility(View.GONE);

		// 无数据显示空View
		emptyHintView = (EmptyHintView) this.findViewById(R.id.empty_hint);
		// The adapter is built on this exact list; later pages are added into it, and updateData
		// switches between it and the search results.
		mModels = new ArrayList<CustomerModel>();
		mAdapter = new CustomerListAdapter(mContext, mModels, 0, "");
		mListView.setAdapter(mAdapter);
		findViewById(R.id.btn_filter).setOnClickListener(this);
		findViewById(R.id.sort_root).setOnClickListener(this);
		mPullRefreshLayout.setPtrHandler(new PtrHandler() {
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A pull starts a refresh only when the list itself is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						mListView, header);
			}

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Clearing offset makes the response replace mModels rather than append to it.
				offset = "";
				doHttpGetDatas();
			}
		});

		mListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The footer sits at position getCount(), so taps on it are ignored here.
						if (position >= mAdapter.getCount()) {
							return;
						}
						CustomerModel cm = mAdapter.getItem(position);

						Intent intent = new Intent(mContext,
								CrmCustomerDetailActivity.class);
						intent.putExtra("id", cm.getUuid());
						// A RESULT_OK from the detail screen triggers a refresh in
						// onActivityResult.
						startActivityForResult(intent, REQ_DETAIL);

					}
				});
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			// Updated on every onScroll and read only when scrolling stops, so one fling asks for
			// at most one page.
			boolean mLastItemVisible;

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
					if (mLastItemVisible) {

						// Loads the next page only when the server reported more and isLoading is
						// false; offset is set to the last loaded uuid, the same value onSuccess
						// already stored.
						if (hasMore && !isLoading) {
							if (mModels != null && !mModels.isEmpty()) {

								offset = mModels.get(mModels.size() - 1)
										.getUuid();
							}
							doHttpGetDatas();
						}

					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// True when the last or second-to-last row, counting the footer, is on screen;
				// e.g. 20 rows plus footer give 21, and first 15 with 6 visible gives 21 >= 20, so
				// true.
				mLastItemVisible = (totalItemCount > 0)
						&& (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
			}

		});

	}

	/**
	 * 排序标签
	 */
	private void initSearchTagView() {
		// The first tag (name) starts selected and its text is shown in the header; each tag's id
		// is what is sent as orderBy.
		mSearchTags = new ArrayList<TagItem>();
		mSearchTags.add(new TagItem("客户名称", true, "name"));
		mSearchTags.add(new TagItem("更新时间", false, "update_time"));

		sort_title = (TextView) this.findViewById(R.id.sort_title);
		sort_title.setText(mSearchTags.get(0).content);
		sort_layout = (LinearLayout) this.findViewById(R.id.sort_layout);
		empty_layout = (RelativeLayout) this.findViewById(R.id.empty_layout);
		empty_layout.setOnClickListener(this);
		search_tag_list = (ListView) this.findViewById(R.id.search_tag_list);
		mSearchTagAdapter = new SearchTagAdapter(mInflater, mSearchTags);
		search_tag_list.setAdapter(mSearchTagAdapter);
		// The panel starts hidden, with the light down arrow on the header until it is opened.
		sort_layout.setVisibility(View.GONE);
		Drawable drawableBlack = mContext.getResources().getDrawable(
				R.drawable.down_arrow_light);
		drawableBlack.setBounds(0, 0, drawableBlack.getMinimumWidth(),
				drawableBlack.getMinimumHeight());
		sort_title.setCompoundDrawables(null, null, drawableBlack, null);

		search_tag_list
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {

						// Ignores taps while isLoading is true or when Utils.isFastDoubleClick
						// reports a repeat, so one choice leads to one reload.
						if (isLoading || Utils.isFastDoubleClick()) {
							return;
						}
						if (mSearchTags != null) {
							// Marks only the tapped row as selected and copies its text into the
							// header.
							for (int i = 0; i < mSearchTags.size(); i++) {
								if (i == position) {
									mSearchTags.get(i).isSelect = true;
									sort_title
											.setText(mSearchTags.get(position).content);
								} else {
									mSearchTags.get(i).isSelect = false;
								}
							}
						}
						mSearchTagAdapter.notifyDataSetChanged();
						if (sort_layout.getVisibility() == View.VISIBLE) {
							hideTagListView();
						}
						// A new sort order restarts from the first page.
						offset = "";
						doHttpGetDatas();
					}
				});

	}

	/**
	 * Slides the list in with top_down and fades the panel in over 300 ms; the caller makes the
	 * panel VISIBLE first.
	 */
	private void showTagListView() {
		Animation animationScroll = AnimationUtils.loadAnimation(this,
				R.anim.top_down);
		animationScroll.setDuration(300);
		search_tag_list.setAnimation(animationScroll);
		AlphaAnimation alphaAnimation = new AlphaAnimation(0.1f, 1.0f);
		alphaAnimation.setDuration(300);

		sort_layout.setAnimation(alphaAnimation);

	}

	/**
	 * The header returns to black text and the light down arrow at once, but the panel stays
	 * VISIBLE during the 600 ms fade and only becomes GONE in onAnimationEnd.
	 */
	private void hideTagListView() {
		Drawable arrowLight = mContext.getResources().getDrawable(
				R.drawable.down_arrow_light);
		arrowLight.setBounds(0, 0, arrowLight.getMinimumWidth(),
				arrowLight.getMinimumHeight());
		sort_title.setTextColor(getResources().getColor(R.color.tw_black));
		sort_title.setCompoundDrawables(null, null, arrowLight, null);

		Animation animationScroll = AnimationUtils.loadAnimation(this,
				R.anim.top_up);

		AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
		alphaAnimation.setDuration(600);
		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {

				sort_layout.setVisibility(View.GONE);
				sort_layout.clearAnimation();
				search_tag_list.clearAnimation();
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		// Clearing first drops any show animation still attached before the hide animations are
		// set.
		search_tag_list.clearAnimation();
		sort_layout.clearAnimation();
		search_tag_list.setAnimation(animationScroll);
		sort_layout.setAnimation(alphaAnimation);

	}

	/**
	 * Grades A, B and C are multi-select, while status and follow-up are single-select and carry
	 * the ids sent to the server; the panel is inflated once into middle_layout and starts hidden.
	 */
	private void initFilterView() {
		mFilterGrades = new ArrayList<TagItem>();
		mFilterGrades.add(new TagItem("A", 0, false));
		mFilterGrades.add(new TagItem("B", 0, false));
		mFilterGrades.add(new TagItem("C", 0, false));

		mFilterStatuses = new ArrayList<TagItem>();
		mFilterStatuses.add(new TagItem("订单客户", false, "1"));
		mFilterStatuses.add(new TagItem("未成交客户", false, "2"));

		mFilterFollowUpStatuses = new ArrayList<TagItem>();
		mFilterFollowUpStatuses.add(new TagItem("未跟进", false, "0"));
		mFilterFollowUpStatuses.add(new TagItem("超过七天未跟进", false, "1"));
		mFilterView = mInflater.inflate(R.layout.customer_filter_layout, null);
		customer_filter_ll = (LinearLayout) mFilterView
				.findViewById(R.id.customer_filter_ll);
		customer_filter_ll.setVisibility(View.VISIBLE);
		customer_grade_filter_fl = (FlowLayout) mFilterView
				.findViewById(R.id.customer_grade_filter_fl);
		customer_status_filter_fl = (FlowLayout) mFilterView
				.findViewById(R.id.customer_status_filter_fl);
		follow_up_status_filter_fl = (FlowLayout) mFilterView
				.findViewById(R.id.follow_up_status_filter_fl);
		middle_layout.addView(mFilterView);
		mFilterView.setVisibility(View.GONE);

		cancel_ll = (LinearLayout) mFilterView.findViewById(R.id.cancel_ll);
		query_ll = (LinearLayout) mFilterView.findViewById(R.id.query_ll);
		cancel_ll.setOnClickListener(this);
		query_ll.setOnClickListener(this);

	}

	/**
	 * The panel stays VISIBLE while top_up runs and is set GONE in onAnimationEnd, so a visibility
	 * check right after this call still sees VISIBLE.
	 */
	private void hideFilterView() {
		Animation alphaAnimation = AnimationUtils.loadAnimation(this,
				R.anim.top_up);

		alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				LogUtils.d("onAnimationEnd  00000 ");
				if (mFilterView.getVisibility() == View.VISIBLE) {
					mFilterView.setVisibility(View.GONE);
					mFilterView.clearAnimation();
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}
		});
		mFilterView.clearAnimation();
		mFilterView.setAnimation(alphaAnimation);

	}

	/**
	 * If the sort panel is open it is hidden and the filter panel opens; if the filter panel is
	 * open and was the last opened, it is only hidden. Otherwise the labels are rebuilt from the
	 * committed state and the panel slides in.
	 */
	private void doFilter() {
		if (sort_layout.getVisibility() == View.VISIBLE) {
			hideTagListView();
		} else if (mFilterView.getVisibility() == View.VISIBLE) {
			hideFilterView();
			if (mCurrentTag == SEARCH_TAG_FILTER) {
				return;
			}
		}
		mCurrentTag = SEARCH_TAG_FILTER;
		// Each rebuild here drops pending clicks, so a later cancel reverts only clicks made since
		// this opening.
		toInitGradeFilterView(true);
		toInitStatusFilterView(true);
		toInitFollowUpView(true);
		mFilterView.setVisibility(View.VISIBLE);
		mFilterView
				.setAnimation(AnimationUtils.loadAnimation(this, R.anim.top_down));
		mFilterView.setClickable(true);
		search_tag_list.setClickable(false);
	}

	/**
	 * Rebuilt on every invalidate: normal state shows the create and search menu, search state
	 * leaves it empty so the custom search bar has the action bar, and any other state defers to
	 * the superclass.
	 */
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		menu.clear();
		if (mState == ACT_STATE_NORMAL) {
			getMenuInflater().inflate(R.menu.crm_customer_list_menu, menu);
		} else if (ACT_STATE_SEARCH != mState) {
			return super.onPrepareOptionsMenu(menu);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {

		case R.id.create: {
			doCreate();
			break;
		}

		case R.id.search: {
			doSearch();
			break;
		}

		default: {
			// Only items other than create and search reach the superclass; for those two ret
			// stays false.
			ret = super.onOptionsItemSelected(item);
			break;
		}
		}
		return ret;
	}

	/**
	 * 创建客户
	 */
	private void doCreate() {
		// A RESULT_OK from this screen triggers a refresh in onActivityResult.
		Intent intent = new Intent(mContext, CrmCustomerCreateOrEditActivity.class);
		startActivityForResult(intent, REQ_CREATE);
	}

	/**
	 * 搜索客户
	 */
	private void doSearch() {
		// Only switches state; the search bar's watcher does the filtering.
		switchState(ACT_STATE_SEARCH);
	}

	/**
	 * 联网获取数据
	 */
	private void doHttpGetDatas() {

		// Without a connection no request is sent, and the pull header is released below.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/crm/get-customer-list.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			// The id in FindConstant takes precedence over the logged-in user's company; if
			// neither is available, companyId is omitted.
			if (!TextUtils.isEmpty(FindConstant.FIND_MENU_COMPANY_ID)) {
				params.put("companyId", FindConstant.FIND_MENU_COMPANY_ID);
			} else {
				if (mLoginModel != null) {
					params.put("companyId", mLoginModel.getCompanyId());
				}
			}
			if (mSearchTags != null) {
				String orderBy = "";
				// The first selected sort tag wins; with none selected, no orderBy is sent.
				for (TagItem t : mSearchTags) {
					if (t.isSelect) {
						orderBy = t.id;
						break;
					}
				}
				if (!TextUtils.isEmpty(orderBy)) {
					params.put("orderBy", orderBy);
				}
			}
			if (mFilterGrades != null) {
				String customerLevel = "";
				for (TagItem t : mFilterGrades) {
					if (t.isSelect) {
						// Builds a quoted list; e.g. A and C selected give "'A','C'," here, and
						// the substring below drops the last comma to send "('A','C')".
						customerLevel = customerLevel + "'" + t.content + "',";
					}
				}
				if (!TextUtils.isEmpty(customerLevel)) {
					customerLevel = "("
							+ customerLevel.substring(0,
									customerLevel.length() - 1) + ")";
					params.put("customerLevel", customerLevel);
				}
			}

			if (mFilterStatuses != null) {
				// Only the first selected status is sent.
				for (TagItem t : mFilterStatuses) {
					if (t.isSelect) {
						params.put("customerState", t.id);
						break;
					}
				}
			}
			if (mFilterFollowUpStatuses != null) {
				// Every selected follow-up item is put; clicks in the panel leave at most one of
				// them selected.
				for (TagItem t : mFilterFollowUpStatuses) {
					if (t.isSelect) {
						params.put("followState", t.id);
					}
				}
			}

			// A null or empty offset asks for the first page.
			if (!TextUtils.isEmpty(offset)) {
				params.put("offset", offset);
			}
			XHttpClient.get(url, params, new XHttpHandler(mContext, false,
					mContext.getString(R.string.loading), true) {
				@Override
				public void onSuccess(int statusCode, Header[] header,
						String responseBody) {

					JSONObject obj = XHttpHelper.checkError(mContext,
							responseBody);
					// Continues only when XHttpHelper.checkError returns a JSON object for the
					// response.
					if (obj != null) {
						JSONObject pageObj = obj.optJSONObject("page");
						if (pageObj != null) {
							hasMore = pageObj.optBoolean("hasMore");
							// An empty offset means this was a first-page or refresh request, so
							// the old rows are dropped before the new ones are added.
							if (TextUtils.isEmpty(offset)) {
								mModels.clear();
							}

							JSONArray array = pageObj.optJSONArray("content");
							if (array != null) {
								Type type = new TypeToken<List<CustomerModel>>() {
								}.getType();
								List<CustomerModel> tempModels = new Gson()
										.fromJson(array.toString(), type);
								if (tempModels != null) {
									mModels.addAll(tempModels);
								}
								// While search mode has text, the new rows go through the same
								// name filter, so results include the newly loaded page.
								if (mState == ACT_STATE_SEARCH
										&& mActionEdit != null
										&& !TextUtils.isEmpty(mActionEdit
												.getText().toString().trim())) {
									doLoad(mActionEdit.getText().toString()
											.trim());
								} else {
									mAdapter.updateData(mModels);
								}
							}

							// Advances offset to the last loaded uuid so the next scroll load
							// continues after it.
							if (hasMore) {
								offset = mModels.get(mModels.size() - 1)
										.getUuid();
							}

						}

						// The empty hint is attached on the first successful response, so it is
						// not shown before any data has arrived.
						if (mListView.getEmptyView() == null) {
							mListView.setEmptyView(emptyHintView);
							mListView.getEmptyView()
									.setVisibility(View.VISIBLE);
						}
						checkMore();
					}
				}

				@Override
				public void onFinish() {
					super.onFinish();
					// Ends the pull-to-refresh animation once the request finishes.
					mPullRefreshLayout.refreshComplete();
				}
			});
		} else {
			mPullRefreshLayout.refreshComplete();
		}
	}

	/**
	 * 新建客户
	 */
	private static final int REQ_CREATE = 10001;
	/**
	 * 客户详情
	 */
	private static final int REQ_DETAIL = 10002;

	/**
	 * A RESULT_OK from the create or detail screen asks the pull layout to refresh; other results
	 * leave the list as it is.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (requestCode == REQ_CREATE) {
				mPullRefreshLayout.autoRefresh();
			} else if (requestCode == REQ_DETAIL) {
				mPullRefreshLayout.autoRefresh();
			}
		}
	}

	/**
	 * Renders the sort tags with a tick and highlight colour on the selected one; updateTags swaps
	 * the list reference and redraws.
	 */
	class SearchTagAdapter extends BaseAdapter {

		private List<TagItem> dataList;

		public void updateTags(List<TagItem> dataList) {
			this.dataList = dataList;
			notifyDataSetChanged();
		}

		private LayoutInflater inflater;

		public SearchTagAdapter(LayoutInflater mInflater,
				List<TagItem> dataList) {
			this.dataList = dataList;
			inflater = mInflater;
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
			// Row ids are not used by any caller here, so every row reports 0.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TagItem item = dataList.get(position);
			ViewHolder viewHolder = null;
			// Inflates a row and its holder once, then reuses the holder for recycled views.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_item_search_tag,
						null);
				viewHolder = new ViewHolder();
				viewHolder.tvSearchTag = (TextView) convertView
						.findViewById(R.id.tag_text);
				viewHolder.ivTagSelect = (ImageView) convertView
						.findViewById(R.id.tag_select_imageview);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (item != null) {
				if (!TextUtils.isEmpty(item.content)) {
					viewHolder.tvSearchTag.setText(item.content);
				}
				if (item.isSelect) {
					viewHolder.ivTagSelect.setVisibility(View.VISIBLE);
					viewHolder.tvSearchTag.setTextColor(getResources().getColor(
							R.color.schedule_mine_color));
				} else {
					viewHolder.ivTagSelect.setVisibility(View.GONE);
					viewHolder.tvSearchTag.setTextColor(getResources().getColor(
							R.color.tw_black));
				}
			}
			return convertView;
		}

		class ViewHolder {
			TextView tvSearchTag;
			ImageView ivTagSelect;
		}
	}

	/**
	 * Both arrow drawables are built on every click, though only the sort case uses them.
	 */
	@Override
	public void onClick(View v) {

		Drawable arrowRed = mContext.getResources().getDrawable(
				R.drawable.up_arrow_red);
		Drawable arrowLight = mContext.getResources().getDrawable(
				R.drawable.down_arrow_light);
		arrowLight.setBounds(0, 0, arrowLight.getMinimumWidth(),
				arrowLight.getMinimumHeight());
		switch (v.getId()) {
		/**
		 * 排序
		 */
		case R.id.sort_root:
			// A tap on the header while its own panel is open closes it; an open filter panel is
			// hidden before the sort panel is shown.
			if (sort_layout.getVisibility() == View.VISIBLE) {
				if (mCurrentTag == SEARCH_TAG_SORT) {
					hideTagListView();
					break;
				}
			} else if (mFilterView.getVisibility() == View.VISIBLE) {
				hideFilterView();
			}
			// Opens the sort panel with red text and an up arrow; hideTagListView later restores
			// the header.
			mCurrentTag = SEARCH_TAG_SORT;
			mSearchTagAdapter.updateTags(mSearchTags);
			sort_title.setTextColor(getResources().getColor(R.color.tw_red));
			arrowRed.setBounds(0, 0, arrowRed.getMinimumWidth(),
					arrowRed.getMinimumHeight());
			sort_title.setCompoundDrawables(null, null, arrowRed, null);

			sort_layout.setClickable(true);
			sort_layout.setVisibility(View.VISIBLE);
			showTagListView();
			search_tag_list.setClickable(false);
			break;
		case R.id.btn_filter:
			doFilter();
			break;
		case R.id.cancel_ll:
			// Repeat taps reported by Utils.isFastDoubleClick are ignored.
			if (Utils.isFastDoubleClick()) {
				return;
			}

			// mTempGrades holds the same TagItem objects as mFilterGrades, so each entry flips its
			// item once more; a grade clicked once flips back, and one clicked twice flips twice,
			// returning to where it was.
			if (mFilterGrades != null && mTempGrades != null
					&& mTempGrades.size() > 0) {
				for (TagItem m : mFilterGrades) {
					for (TagItem t : mTempGrades) {
						if (m.content.equals(t.content)) {
							m.isSelect = !t.isSelect;
						}
					}
				}
			}
			// Flips the pending status item back, then re-applies the isSelect that the last query
			// committed for the item of the same name.
			if (mFilterStatuses != null && mTempStatusItem != null) {
				for (TagItem t : mFilterStatuses) {
					if ((t.content).equals(mTempStatusItem.content)) {
						t.isSelect = !mTempStatusItem.isSelect;
					}
				}
				if (mLastStatusItem != null) {
					for (TagItem t : mFilterStatuses) {
						if ((t.content).equals(mLastStatusItem.content)) {
							t.isSelect = mLastStatusItem.isSelect;
						}
					}
				}

			}

			if (mFilterFollowUpStatuses != null
					&& mTempFollowUpStatusItem != null) {
				for (TagItem t : mFilterFollowUpStatuses) {
					if ((t.content).equals(mTempFollowUpStatusItem.content)) {
						t.isSelect = !mTempFollowUpStatusItem.isSelect;
					}
				}
				if (mLastFollowUpStatusItem != null) {
					for (TagItem t : mFilterFollowUpStatuses) {
						if ((t.content).equals(mLastFollowUpStatusItem.content)) {
							t.isSelect = mLastFollowUpStatusItem.isSelect;
						}
					}
				}

			}

			// No reload here, since the committed filters are unchanged.
			hideFilterView();

			break;
		case R.id.query_ll:

			if (Utils.isFastDoubleClick()) {
				return;
			}
			// The temp entries are the same objects as the filter items, so the grades keep the
			// state they were clicked into.
			if (mFilterGrades != null && mTempGrades != null
					&& mTempGrades.size() > 0) {
				for (TagItem m : mFilterGrades) {
					for (TagItem t : mTempGrades) {
						if (m.content.equals(t.content)) {
							m.isSelect = t.isSelect;
						}
					}
				}
			}
			if (mFilterStatuses != null && mTempStatusItem != null) {
				for (TagItem t : mFilterStatuses) {
					if ((t.content).equals(mTempStatusItem.content)) {
						t.isSelect = (mTempStatusItem.isSelect);
						// Snapshots the committed status so a later cancel can restore it.
						mLastStatusItem = new TagItem(t.content, t.isSelect);
					}
				}
			}

			if (mFilterFollowUpStatuses != null
					&& mTempFollowUpStatusItem != null) {
				for (TagItem t : mFilterFollowUpStatuses) {
					if ((t.content).equals(mTempFollowUpStatusItem.content)) {
						t.isSelect = mTempFollowUpStatusItem.isSelect;
						mLastFollowUpStatusItem = new TagItem(t.content,
								t.isSelect);
					}
				}

			}

			// Reloads from the first page with the new filters.
			hideFilterView();
			offset = "";
			doHttpGetDatas();
			break;
		default:

			break;
		}

	}

	/**
	 * 订单状态
	 */
	private void toInitStatusFilterView(boolean b) {
		// With b true the pending item is cleared; with b false every status other than the
		// pending one is deselected, which makes the group single-select. The labels are then
		// rebuilt from the current isSelect values.
		if (mFilterGrades != null) {
			if (b) {
				mTempStatusItem = null;
			} else {
				if (mTempStatusItem != null) {
					for (TagItem t : mFilterStatuses) {
						if (!(t.content).equals(mTempStatusItem.content)) {
							t.isSelect = false;
						}
					}
				}
			}

			customer_status_filter_fl.removeAllViews();
			int size = mFilterStatuses.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = mFilterStatuses.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View view = mInflater.inflate(R.layout.label_tv_item, null,
							false);
					final TextView tvTitle = (TextView) view
							.findViewById(R.id.tvTitle);
					final ImageView filterSelect = (ImageView) view
							.findViewById(R.id.lable_select_img);
					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(
								R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(
								R.color.tw_black));
					}
					tvTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							statusFilterClick(tvTitle, filterSelect);
						}
					});

					customer_status_filter_fl.addView(view);

				}
			}
		}
	}

	/**
	 * Toggles the tapped status, remembers it as pending and rebuilds the group; tapping the
	 * selected status leaves none selected.
	 */
	private void statusFilterClick(TextView tvTextView, ImageView lableSelect) {
		String labelName = tvTextView.getText().toString();
		if (("").equals(labelName)) {
			return;
		}
		TagItem item = (TagItem) tvTextView.getTag();
		item.isSelect = !item.isSelect;
		mTempStatusItem = item;
		toInitStatusFilterView(false);

	}

	/**
	 * 客户级别
	 */
	private void toInitGradeFilterView(boolean b) {
		// mTempGrades is always emptied, so pending grade clicks start fresh on every rebuild; the
		// labels are then drawn from the committed isSelect values.
		if (mFilterGrades != null) {
			if (mTempGrades == null) {
				mTempGrades = new ArrayList<TagItem>();
			} else {
				mTempGrades.clear();
			}
			if (mCurrentTag == SEARCH_TAG_FILTER) {
				mTempGrades = new ArrayList<TagItem>();
				if (mTempGrades.size() > 0 && mFilterGrades.size() > 0) {
					for (int i = 0; i < mTempGrades.size(); i++) {
						for (int j = 0; j < mFilterGrades.size(); j++) {
							if ((mTempGrades.get(i).content)
									.equals(mFilterGrades.get(j).content)) {
								mFilterGrades.get(j).isSelect = true;
							}
						}
					}
				}

			}

			customer_grade_filter_fl.removeAllViews();
			int size = mFilterGrades.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = mFilterGrades.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View view = mInflater.inflate(R.layout.label_tv_item, null,
							false);
					final TextView tvTitle = (TextView) view
							.findViewById(R.id.tvTitle);
					final ImageView filterSelect = (ImageView) view
							.findViewById(R.id.lable_select_img);
					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(
								R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(
								R.color.tw_black));
					}
					tvTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							gradeFilterClick(tvTitle, filterSelect);
						}
					});

					customer_grade_filter_fl.addView(view);

				}
			}
		}

	}

	/**
	 * Grades are multi-select: the item is toggled, recorded in mTempGrades for cancel and
	 * restyled in place without rebuilding, so the other grades keep their state.
	 */
	private void gradeFilterClick(TextView tvTextView, ImageView lableSelect) {

		String labelName = tvTextView.getText().toString();
		if (("").equals(labelName)) {
			return;
		}
		TagItem item = (TagItem) tvTextView.getTag();
		item.isSelect = !item.isSelect;
		mTempGrades.add(item);
		if (item.isSelect) {
			tvTextView.setBackgroundResource(R.drawable.label_selected);
			tvTextView.setTextColor(getResources().getColor(R.color.tw_white));
		} else {
			tvTextView.setBackgroundResource(R.drawable.label_unselected);
			tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
		}

	}

	/**
	 * 跟进状态
	 */
	private void toInitFollowUpView(boolean b) {
		// Same scheme as the status group: b true clears the pending item, and b false deselects
		// every other follow-up status before the labels are rebuilt.
		if (mFilterFollowUpStatuses != null) {
			if (b) {
				mTempFollowUpStatusItem = null;
			} else {
				if (mTempFollowUpStatusItem != null) {
					for (TagItem t : mFilterFollowUpStatuses) {
						if (!(t.content).equals(mTempFollowUpStatusItem.content)) {
							t.isSelect = false;
						}
					}
				}
			}
			follow_up_status_filter_fl.removeAllViews();
			int size = mFilterFollowUpStatuses.size();
			for (int j = 0; j < size; j++) {
				final TagItem itemModel = mFilterFollowUpStatuses.get(j);
				if (itemModel != null && !"".equals(itemModel.content)) {
					View view = mInflater.inflate(R.layout.label_tv_item, null,
							false);
					final TextView tvTitle = (TextView) view
							.findViewById(R.id.tvTitle);
					final ImageView groupSelect = (ImageView) view
							.findViewById(R.id.lable_select_img);
					tvTitle.setText(itemModel.content);
					tvTitle.setTag(itemModel);
					if (itemModel.isSelect) {
						tvTitle.setBackgroundResource(R.drawable.label_selected);
						tvTitle.setTextColor(getResources().getColor(
								R.color.tw_white));
					} else {
						tvTitle.setBackgroundResource(R.drawable.label_unselected);
						tvTitle.setTextColor(getResources().getColor(
								R.color.tw_black));
					}
					tvTitle.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							allFollowUpClick(tvTitle, groupSelect);
						}
					});

					follow_up_status_filter_fl.addView(view);

				}
			}
		}
	}

	/**
	 * Toggles the tapped follow-up status, stores it as pending and rebuilds the group so any
	 * other selection is cleared.
	 */
	private void allFollowUpClick(TextView tvTextView, ImageView lableSelect) {
		String labelName = tvTextView.getText().toString();
		if (("").equals(labelName)) {
			return;
		}
		TagItem item = (TagItem) tvTextView.getTag();
		item.isSelect = !item.isSelect;

		mTempFollowUpStatusItem = item;
		toInitFollowUpView(false);

	}

	/**
	 * Back while the filter panel is open runs the cancel path, reverting pending clicks and
	 * hiding the panel instead of leaving the screen.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& mFilterView.getVisibility() == View.VISIBLE) {
			onClick(cancel_ll);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Queues a message on the handler so the footer change runs after the current callback
	 * returns.
	 */
	private void checkMore() {

		if (hasMore) {
			handler.obtainMessage(FOOT_SHOW).sendToTarget();
		} else {
			handler.obtainMessage(FOOT_HIDE).sendToTarget();
		}
	}

	/**
	 * FOOT_SHOW removes and re-adds the footer so it is attached exactly once and made visible;
	 * FOOT_HIDE detaches it, so no load-more row shows on the last page.
	 */
	private final Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case FOOT_SHOW:

				mComFoot.setVisibility(View.VISIBLE);
				mListView.removeFooterView(mComFoot);
				mListView.addFooterView(mComFoot);
				break;

			case FOOT_HIDE: {

				mListView.removeFooterView(mComFoot);
			}
				break;
			}
		}
	};

}
