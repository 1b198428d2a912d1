/*
 * Lets the user pick colleagues from a searchable, paged list and hands them back to the caller.
 * Typing is debounced and drives the pull-to-refresh layout. An empty box loads recommended
 * members for the given company; otherwise doSearch posts a keyword query, and its reply is used
 * only if its timestamp token is still the newest. Scrolling to the end requests the next page. A
 * row tap either returns that one member at once or toggles it in mSelectedMembers, which is
 * mirrored by a horizontal strip of avatar chips and by the count on the confirm menu item.
 */
package com.quadania.tw.activity.task;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskMemberSelectAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.MemberRecommendUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

/**
 * Reads the extras pickType, companyId, selectMode, title, searchType, editHit, exist and
 * existIds. It finishes with RESULT_OK carrying either a single "model" extra or a "members" list.
 */
public class TaskSelectMemberActivity extends BaseActionBarActivity {

    private PullRefreshLayout colleagueRefrshLayout;
    private EditText mEditSearch;
    private TaskMemberSelectAdapter mAdapter;
    private StickyListHeadersListView mList;
    private View emptyView;
    private View mFoot;

    private LinearLayout mContainer;
    private HorizontalScrollView mScrollView;
    /**
     * Message codes the search reply posts to handler, to add or remove the load-more footer.
     */
    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;


    /**
     * 单选
     */
    public static final int MEMBER_SELECT_SINGLE = 0;
    /**
     * 多选
     */
    public static final int MEMBER_SELECT_MULTI = 1;

    /**
     * Read from the selectMode extra, default 0. Under PICK_DOUBLE, a row tap changes the
     * selection only when this is MEMBER_SELECT_MULTI.
     */
    private int mSelectMode = 0;

    /**
     * Values of the pickType extra. PICK_SIGNLE makes a row tap return that member and close the
     * screen; PICK_DOUBLE keeps the screen open so the selection can be built up.
     */
    public static final int PICK_DOUBLE = 0;
    public static final int PICK_SIGNLE = 1;
    // 单选还是双选
    private int pickType = PICK_DOUBLE;

    /**
     * Handles a tap on a chip in the top strip. The chip's tag is its member, which is dropped
     * from the selection; then the list checkmarks, the strip width and the menu count are
     * refreshed to match.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final MemberModel model = (MemberModel) v.getTag();
            if (model != null) {
                mContainer.removeView(v);
                mSelectedMembers.remove(model);
                mAdapter.setListSelect(mSelectedMembers);
                mAdapter.notifyDataSetChanged();
                setScrollViewWidth();
                supportInvalidateOptionsMenu();
            }
        }
    };

    /**
     * FOOT_SHOW removes the footer before adding it, so several pages that report more data never
     * stack up duplicate footers.
     */
    private final Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    mList.removeFooterView(mFoot);
                    mList.addFooterView(mFoot);
                    break;
                case FOOT_HIDE:
                    mList.removeFooterView(mFoot);
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Rows currently shown. They are replaced on page 1 or when the box is emptied, and appended
     * to on later pages.
     */
    private List<MemberModel> mMembersData;

    private String mSureText;
    /**
     * Members chosen so far, in the order they were added. Each one has a chip in mContainer, and
     * the whole list is returned as the members extra.
     */
    private ArrayList<MemberModel> mSelectedMembers;
    private String mExistIds;

    /**
     * hasMore comes from the last accepted reply and is the only thing that allows paging. mPage
     * is the page being requested, reset to 1 for each fresh search.
     */
    private boolean hasMore = false;
    private String keywords = "";
    private int mPage = 1;

    private DisplayImageOptions mOptions;
    /**
     * True from a request's onStart to its onFinish; the scroll listener checks it before asking
     * for another page.
     */
    private boolean isLoading;

    private String mQueryType;
    private String mComanyUuid;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_member_select);
		// The strip views are looked up before initData, because initData already adds chips for
		// preselected members and resizes the strip.
		mContainer = (LinearLayout) findViewById(R.id.container);
		mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);

        Intent intent = getIntent();
        // Defaults are PICK_DOUBLE and select mode 0. A null or empty companyId means no comUuid
        // is sent with searches.
        pickType = intent.getIntExtra("pickType", PICK_DOUBLE);
        mComanyUuid = intent.getStringExtra("companyId");

        mSelectMode = intent.getIntExtra("selectMode", 0);
        String title = intent.getStringExtra("title");
        mQueryType = intent.getStringExtra("searchType");

        if (TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(R.string.com_member_select_title);
        } else {
            getSupportActionBar().setTitle(title);
        }

        // Order matters: initView builds the adapter from mMembersData and mSelectedMembers, and
        // initData is what creates those lists.
        initData();
        initView();

        mOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo)
                .resetViewBeforeLoading(false).cacheInMemory(true)
                .cacheOnDisk(true).build();

        mSureText = mContext.getString(R.string.sure);

    }

    private void initView() {
        mEditSearch = (EditText) findViewById(R.id.search_edit);
        String editHit = getIntent().getStringExtra("editHit");
        if (!TextUtils.isEmpty(editHit)) {
            mEditSearch.setHint(editHit);
        }

        colleagueRefrshLayout = (PullRefreshLayout) findViewById(R.id.colleague_list);
        mList = (StickyListHeadersListView) findViewById(R.id.list);
        emptyView = findViewById(R.id.empty_hint);

        // The footer's tip text is hidden and its height is fixed at 50dp.
        mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
        mFoot.findViewById(R.id.TvTip).setVisibility(View.GONE);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT,
                PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);

        colleagueRefrshLayout.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the list itself is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, mList, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // With an empty box, the recommended members for the company are shown instead of
                // a query. hasMore is set to false so that scrolling does not page, and
                // refreshComplete is posted 300 ms later, as in onFinish.
                mPage = 1;
                String str = mEditSearch.getText().toString().trim();
                if (TextUtils.isEmpty(str)) {
                    hasMore = false;
                    mMembersData.clear();
                    List<MemberModel> recommendList = MemberRecommendUtils.getRecommendListByCompanyId(mContext, mComanyUuid);
                    mMembersData.addAll(recommendList);
                    setSelectIds();
                    mAdapter.updateData(mMembersData);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            colleagueRefrshLayout.refreshComplete();
                        }
                    }, 300);
                } else {
                    // The current time is the token, so this request becomes the newest one and
                    // any older reply is ignored.
                    doSearch(mEditSearch.getText().toString(), System.currentTimeMillis());
                }
            }
        });

        // A text change is handled on the main thread once 500 ms pass with no further change.
        // RxBinding also emits the current text on subscription, which triggers the first load.
        // Loading goes through getDataFromNet and onRefreshBegin.
        RxTextView.textChangeEvents(mEditSearch)
                .debounce(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<TextViewTextChangeEvent>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                        // The footer is dropped at once; an accepted reply adds it back if hasMore
                        // is true.
                        mList.removeFooterView(mFoot);
                        String str = mEditSearch.getText().toString();
                        if (!TextUtils.isEmpty(str.trim())) {
                            mPage = 1;
                            getDataFromNet();
                        } else {
                            mPage = 1;
                            // Zeroing the token makes any search reply still in flight be ignored
                            // instead of adding stale results. This relies on doSearch not
                            // running again before that reply arrives.
                            currentToken = 0;
                            mMembersData.clear();
                            getDataFromNet();
                        }
                    }
                });

        // mUserId and mContext come from the base activity.
        mAdapter = new TaskMemberSelectAdapter(mContext, mMembersData, mUserId);
        mAdapter.setIsSignle(pickType == PICK_SIGNLE);
        mAdapter.setListSelect(mSelectedMembers);
        // A footer is attached while setAdapter runs and is removed straight after. On older
        // ListView versions, addFooterView works later only if a footer existed when the adapter
        // was set.
        mList.addFooterView(mFoot);
        mList.setAdapter(mAdapter);
        mList.removeFooterView(mFoot);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The model comes from the adapter's position, so it matches what was tapped even
                // after new data arrives.
                MemberModel model = mAdapter.getItem(position);
                if (pickType == PICK_SIGNLE){
                    Intent intent = new Intent();
                    intent.putExtra("model",model);
                    setResult(RESULT_OK,intent);
                    finish();
                }else if(pickType == PICK_DOUBLE){
                    // Whether to add or remove is decided by the adapter's current selection
                    // state, and the chip strip is updated to match.
                    if (mSelectMode == MEMBER_SELECT_MULTI) {
                        boolean contain = mAdapter.isSelect(model);
                        if (contain) {
                            mSelectedMembers.remove(model);
                        } else {
                            mSelectedMembers.add(model);
                        }
                        addOrRemoveMember(contain, model);
                    }
                    mAdapter.setListSelect(mSelectedMembers);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Set on every scroll so that the idle event can tell whether the end of the list was
            // reached.
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mLastItemVisible) {
                    // isLoading stops a second page request while one is running. mPage is raised
                    // before the request, and is rolled back if that request fails.
                    if (hasMore && !isLoading) {
                        mPage++;
                        // The next page uses the box's current text, untrimmed, under a fresh
                        // token.
                        keywords = mEditSearch.getText().toString();
                        doSearch(keywords, System.currentTimeMillis());
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
                // This is true when the last or second-to-last item is on screen. For example,
                // with totalItemCount 12, firstVisibleItem 5 and visibleItemCount 6, 5 + 6 = 11 >=
                // 11, so it is true.
                mLastItemVisible = (totalItemCount > 0)
                        && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }

        });
    }

    /**
     * When contain is false, a chip is inflated for model, tagged with it and appended, and the
     * strip scrolls to its right end. When contain is true, the chip tagged with model is removed.
     * Either way the strip width and the menu count are then refreshed.
     */
    private void addOrRemoveMember(boolean contain, MemberModel model) {
        if (!contain) {
            View view = View.inflate(mContext, R.layout.list_item_horizontal_member,
                    null);
            ImageView img = (ImageView) view.findViewById(R.id.avatar);
            TextView name = (TextView) view.findViewById(R.id.name);

            view.setTag(model);
            view.setOnClickListener(itemClickListener);
            mContainer.addView(view);
            ImageLoader.getInstance().displayImage(model.getThumbAvatar(), img,
                    mOptions, imageLoadListener);
            name.setText(model.getShowName());
            scrollToRight();
        } else {
            // View.findViewWithTag matches the tag with equals, so this finds the chip created for
            // an equal member.
            View view = mContainer.findViewWithTag(model);
            mContainer.removeView(view);
        }
        setScrollViewWidth();
        supportInvalidateOptionsMenu();

    }

    private void setScrollViewWidth() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScrollView
                .getLayoutParams();
        // The strip is capped at three quarters of the screen width once the chips would overflow
        // it. For example, with a device width of 1080 px and 45dp equal to 135 px: 1080 / 4 * 3 =
        // 810, and 810 / 135 = 6 chips. A seventh chip fixes the width at 810 px; six or fewer use
        // WRAP_CONTENT.
        if (mContainer.getChildCount() > Math.floor(PxUtils
                .getDeviceWidth() / 4 * 3 / PxUtils.dip2px(mContext, 45))) {
            params.width = PxUtils.getDeviceWidth() / 4 * 3;
            mScrollView.setLayoutParams(params);
        } else {
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            mScrollView.setLayoutParams(params);
        }
    }

    private void scrollToRight() {
        // The post runs after the newly added chip is laid out, so fullScroll reaches the new
        // right edge.
        mContainer.post(new Runnable() {

            @Override
            public void run() {
                mScrollView.fullScroll(View.FOCUS_RIGHT);
            }
        });

    }

    private void getDataFromNet() {
        // Nothing is requested here directly. The refresh animation starts, and onRefreshBegin
        // chooses between recommendations and doSearch.
        colleagueRefrshLayout.autoRefresh();
    }

    /**
     * Timestamp of the newest search. A reply whose token is older is dropped, and zero means the
     * box was cleared.
     */
    private long currentToken;

    /**
     * Nothing is sent when checkHttp returns false. A reply is used only while token is still
     * currentToken or newer.
     */
    private void doSearch(String keyword, long token) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/query/query-colleague.json");
            currentToken = token;

            XHttpParams params = new XHttpParamsWithToken(mContext);
            String type = mQueryType;
            // Without a searchType extra, the paged endpoint is used with the type key that
            // QueryModel.getTypeKey gives for 4. With a searchType, the colleague endpoint is used
            // and no type parameter is sent.
            if (TextUtils.isEmpty(type)) {
                url = URLList.getFullUrl("/rest/query/paged.json");
                type = QueryModel.getTypeKey(4);
                params.put("type", type);
            }

            params.put("keyword", keyword);
            params.put("page", mPage);
            // Pages hold 10 members.
            params.put("pageSize", 10);
            if (!TextUtils.isEmpty(mComanyUuid)) {
                params.put("comUuid", mComanyUuid);
            }


            if (mPage == 1) {
            }

            XHttpClient.post(url, params, true, false, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (payload != null) {
                        if (currentToken > token) {
                            // 非最新数据
                        } else {
                            // A token of zero means the search box was cleared after this request
                            // went out, so the reply is dropped and the recommended members
                            // already shown are kept.
                            if (currentToken == 0) {
                                // 搜索框已清空，忽略此结果
                            } else {
                                // A missing hasMore field reads as false, which hides the footer
                                // and stops paging.
                                hasMore = payload.optBoolean("hasMore");
                                if (hasMore) {
                                    handler.obtainMessage(FOOT_SHOW).sendToTarget();
                                } else {
                                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                                }

                                ArrayList<MemberModel> mDataListMember = new ArrayList<>();
                                // Rows are parsed into a new list. Page 1 replaces the shown rows,
                                // and later pages append to them.
                                QueryModel.initMemberModels(mDataListMember, 3,
                                        payload.optJSONArray("list"), false);
                                if (mPage == 1) {
                                    mMembersData.clear();
                                }
                                mMembersData.addAll(mDataListMember);
                                // Any existIds member that is among the new rows gets selected
                                // before the adapter redraws.
                                setSelectIds();
                                mAdapter.updateData(mMembersData);

                                if (mMembersData != null && mMembersData.size() > 0) {
                                    // The empty hint is attached after the first non-empty result
                                    // and stays attached. ListView then shows it only when a later
                                    // load leaves the adapter empty.
                                    if (mList.getEmptyView() == null) {
                                        emptyView.setVisibility(View.VISIBLE);
                                        mList.setEmptyView(emptyView);
                                    }
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    // Suppose scrolling raised mPage to 3 and that request fails while it is still
                    // the newest. mPage drops back to 2, so the next scroll asks for page 3 again.
                    if (currentToken == token && mPage > 1) {
                        mPage--;
                    }
                    mList.removeFooterView(mFoot);
                }

                @Override
                public void onStart() {
                    // isLoading is set before super.onStart, so a scroll during the request cannot
                    // start a second page.
                    isLoading = true;
                    super.onStart();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // refreshComplete is delayed 300 ms, as in the empty-box branch of
                    // onRefreshBegin.
                    isLoading = false;
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            colleagueRefrshLayout.refreshComplete();
                        }
                    }, 300);
                }
            });
        }
    }

    private void initData() {
        mMembersData = new ArrayList<>();
        mSelectedMembers = new ArrayList<>();

        // Members passed in the exist extra start out selected, each with its own chip.
        ArrayList<MemberModel> mMembers = getIntent().getParcelableArrayListExtra("exist");
        if (mMembers != null && mMembers.size() > 0) {
            for (MemberModel item : mMembers) {
                mSelectedMembers.add(item);
                addOrRemoveMember(false, item);
            }
        }
    }

    /**
     * After an avatar loads, the image is replaced with a drawable that ImageUtils builds from the
     * bitmap.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
        }

        @Override
        public void onLoadingFailed(String imageUri, View view,
                                    FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String imageUri, View view,
                                      Bitmap loadedImage) {
            ImageView img = (ImageView) view;
            img.setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
        }

        @Override
        public void onLoadingCancelled(String imageUri, View view) {
        }
    };

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt on every invalidate, so the title follows the selection size. With 3
        // members it reads the sure text followed by "(3)"; with none it shows only the sure text.
        menu.clear();
        getMenuInflater().inflate(R.menu.com_member_select_menu, menu);

        int size = mSelectedMembers == null ? 0 : mSelectedMembers.size();
        menu.findItem(R.id.action_sure).setTitle(
                size > 0 ? mSureText + "(" + size + ")" : mSureText);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean rst = true;
        int itemId_ = item.getItemId();

        switch (itemId_) {
            case R.id.action_sure:
                doDone();
                break;
            default:
                rst = super.onOptionsItemSelected(item);
                break;

        }
        return rst;
    }

    private void doDone() {
        // With nothing selected, a toast is shown and the screen stays open; otherwise the
        // selection is returned as members.
        if (mSelectedMembers == null || mSelectedMembers.isEmpty()) {
            ToastUtils.show(mContext, R.string.empty_select_hint,
                    Toast.LENGTH_SHORT);
            return;
        }

        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("members", mSelectedMembers);
        setResult(RESULT_OK, intent);
        finish();

    }

    /**
     * Members whose id appears in the comma-separated "existIds" extra are added to the selection
     * each time data loads. Members whose id is already selected are skipped.
     */
    private void setSelectIds() {
        // The extra is read again on every call. Each loaded row whose id matches and that is not
        // yet selected is added with a chip, and setListSelect runs once per id.
        mExistIds = getIntent().getStringExtra("existIds");
        if (!TextUtils.isEmpty(mExistIds) && mMembersData != null && mMembersData.size() > 0) {
            String[] ids = mExistIds.split(",");
            if (ids != null && ids.length > 0) {
                MemberModel m;
                for (int i = 0; i < ids.length; i++) {
                    for (int j = 0; j < mMembersData.size(); j++) {
                        m = mMembersData.get(j);
                        if (!TextUtils.isEmpty(m.getId())
                                && m.getId().equals(ids[i])
                                && !mSelectedMembers.contains(m)) {
                            mSelectedMembers.add(m);
                            addOrRemoveMember(false, m);
                        }
                    }
                    mAdapter.setListSelect(mSelectedMembers);
                }
            }
        }
    }

}
