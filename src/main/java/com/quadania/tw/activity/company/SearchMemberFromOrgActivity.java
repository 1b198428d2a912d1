/*
 * Lets the user search a company's colleagues by keyword and pick one or several of them, then
 * hands the picks back to the calling screen as the activity result. Typing (debounced) and the
 * keyboard search key both store the keyword and call doSearch, which posts a paged request; each
 * response fills mMembersData behind the list adapter, and scrolling to the bottom asks for the
 * next page. Picks live in mSelectedMembers; in multi mode they are also shown as avatar chips in
 * a horizontal strip, and the submit menu title shows their count. mPage, keywords, hasMore,
 * isLoading and mSearchSeq are shared by the search paths, the paging scroll listener and the
 * request callbacks.
 */
package com.quadania.tw.activity.company;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jakewharton.rxbinding.widget.RxTextView;
import com.jakewharton.rxbinding.widget.TextViewTextChangeEvent;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.ComMemberSelectAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.QueryModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.Header;
import org.json.JSONObject;

import rx.Observer;
import rx.android.schedulers.AndroidSchedulers;

public class SearchMemberFromOrgActivity extends BaseActionBarActivity {

    /**
     * Values of the "selectMode" extra; with any other value, row clicks change nothing.
     */
    public static final int MEMBER_SELECT_SINGLE = 0;//单选
    public static final int MEMBER_SELECT_MULTI = 1;//多选

    /**
     * Message codes for handler: FOOT_SHOW attaches the load-more footer, FOOT_HIDE detaches it.
     */
    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;

    private HorizontalScrollView mScrollView;

    private LinearLayout mContainer;

    private EditText mEditSearch;

    private View mViewTipLoading;
    private ListView mList;
    private View mFoot;
    /**
     * mCompanyId and mOrgId are sent as comUuid and orgId only when non-empty; mExistIds is passed
     * to the adapter as is.
     */
    private String mCompanyId;
    private String mExistIds;
    private String mOrgId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_com_member_select);

        Intent intent = getIntent();
        mCompanyId = intent.getStringExtra("companyId");
        // With no extra the screen works in single-select mode.
        mSelectMode = intent.getIntExtra("selectMode", MEMBER_SELECT_SINGLE);
        String title = intent.getStringExtra("title");
        if (TextUtils.isEmpty(title)) {
            getSupportActionBar().setTitle(R.string.com_member_select_title);
        } else {
            getSupportActionBar().setTitle(title);
        }

        mExistIds = getIntent().getStringExtra("exist");
        mOrgId = getIntent().getStringExtra("orgId");

        initView();
        initData();
        // Used for the chip avatars: the default logo shows while loading or when the URI is
        // empty, and images are cached in memory and on disk.
        mOptions = new DisplayImageOptions.Builder()
            .showImageOnLoading(R.drawable.default_logo)
            .showImageForEmptyUri(R.drawable.default_logo)
            .resetViewBeforeLoading(false)
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .build();
        // Base label of the submit menu item; onPrepareOptionsMenu appends the selection count to
        // it.
        mSureText = mContext.getString(R.string.oper_submit);
    }

    // 初始化控件
    private void initView() {
        mScrollView = (HorizontalScrollView) findViewById(R.id.scroll_view);
        mContainer = (LinearLayout) findViewById(R.id.container);
        mEditSearch = (EditText) findViewById(R.id.search_edit);
        mViewTipLoading = findViewById(R.id.layoutLoading);
        mList = (ListView) findViewById(R.id.list);
        // One footer view is inflated here and reused for every page; its tip text stays hidden,
        // and it gets AbsListView layout params with a 50dp height because it lives inside the
        // ListView.
        mFoot = LayoutInflater.from(this).inflate(R.layout.list_load_more, null);
        mFoot.findViewById(R.id.TvTip).setVisibility(View.GONE);
        AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFoot.setLayoutParams(lp);

        // 输入搜索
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

                    // Runs 500ms after typing pauses, on the main thread, and reads the field's
                    // current text rather than the event. The page is reset to 1 even for blank
                    // input, but blank text neither searches nor clears the list or the saved
                    // keyword; the page-1 response of a real search replaces the list.
                    @Override
                    public void onNext(TextViewTextChangeEvent textViewTextChangeEvent) {
                        String keyword = mEditSearch.getText().toString();
                        mPage = 1;
                        if (!TextUtils.isEmpty(keyword.trim())) {
                            keywords = keyword;
                            doSearch(keyword);
                        }
                    }
                });

        mEditSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event that is not ACTION_DOWN (the key-up) is consumed here, so one
                // Enter press searches only once.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER
                        && event.getAction() != KeyEvent.ACTION_DOWN) {
                    return true;
                }
                // Unlike the text-change path, this saves the keyword even when blank, hides the
                // footer and empties the list at once, then searches only if the text is
                // non-blank.
                if (EditorInfo.IME_ACTION_SEARCH == actionId ||
                        (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    keywords = mEditSearch.getText().toString();
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                    if (!TextUtils.isEmpty(keywords.trim())) {
                        mPage = 1;
                        mMembersData.clear();
                        mAdapter.notifyDataSetChanged();
                        doSearch(keywords);
                    } else {
                        mPage = 1;
                        mMembersData.clear();
                        mAdapter.notifyDataSetChanged();
                    }
                    return true;
                }

                return false;
            }
        });

        mAdapter = new ComMemberSelectAdapter(mContext, mMembersData, mUserId);
        mAdapter.setExistIds(mExistIds);
        // Adding the footer before setAdapter and removing it right after lets older ListView
        // versions accept later addFooterView calls, which the handler makes.
        mList.addFooterView(mFoot);
        mList.setAdapter(mAdapter);
        mList.removeFooterView(mFoot);
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view, int arg2, long arg3) {
                // A position equal to or past the adapter count is the footer row, which has no
                // member.
                if (arg2 >= mAdapter.getCount()) {
                    return;
                }
                final MemberModel model = mAdapter.getItem(arg2);
                final String id = model.getId();
                // Multi mode: after check, whether the id is in the checked set decides if the
                // member is added to or removed from the selection and the chip strip.
                if (mSelectMode == MEMBER_SELECT_MULTI) {
                    mAdapter.check(id);
                    boolean contain = mAdapter.getCheckedSet().contains(id);
                    if (contain) {
                        mSelectedMembers.add(model);
                    } else {
                        mSelectedMembers.remove(model);
                    }
                    addOrRemoveMember(contain, model);
                } else if (mSelectMode == MEMBER_SELECT_SINGLE) {
                    // Single mode: clicking the checked row unchecks it; clicking another row
                    // clears the set returned by getCheckedSet and the selection, then checks only
                    // that row.
                    final Set<String> contain = mAdapter.getCheckedSet();
                    if (contain.contains(id)) {
                        mAdapter.setCheck(id, false);
                        mSelectedMembers.remove(model);
                    } else {
                        contain.clear();
                        mAdapter.setCheck(id, true);
                        mSelectedMembers.clear();
                        mSelectedMembers.add(model);
                    }
                }
            }
        });

        mList.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Set by onScroll and read when scrolling stops.
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // The next page is requested only once scrolling stops with the end in view, the
                // last response said more exist, and no request is in flight (isLoading is set in
                // onStart).
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (mLastItemVisible) {
                        if (hasMore && !isLoading) {
                            mPage += 1;
                            // Paging uses the keyword saved by the last search, from either the
                            // search key or the debounced text-change path.
                            doSearch(keywords);
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // True when the visible range reaches within one item of the end: with 11 items
                // (10 rows plus footer), first 6 and 4 visible, 6+4=10 >= 10.
                this.mLastItemVisible = (totalItemCount > 0) && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
            }
        });
    }

    /**
     * When added, a chip view is tagged with the model so a chip click or a later removal can find
     * it; findViewWithTag and the list removes match models by equals. Both branches then resize
     * the strip and rebuild the menu so its count updates.
     */
    private void addOrRemoveMember(boolean contain, MemberModel model) {
        if (contain) {
            View view = View.inflate(mContext, R.layout.list_item_horizontal_member, null);
            ImageView img = (ImageView) view.findViewById(R.id.avatar);
            TextView name = (TextView) view.findViewById(R.id.name);
            view.setTag(model);
            view.setOnClickListener(itemClickListener);
            mContainer.addView(view);
            ImageLoader.getInstance().displayImage(model.getThumbAvatar(),
                    img, mOptions, imageLoadListener);
            name.setText(model.getShowName());
            // Posted so the scroll happens after the new chip has been laid out; scrolling at once
            // would miss its width.
            scrollToRight();
        } else {
            View view = mContainer.findViewWithTag(model);
            mContainer.removeView(view);
        }

        setScrollViewWidth();
        supportInvalidateOptionsMenu();
    }

    /**
     * The strip wraps its chips until there are more than fit in three quarters of the screen at
     * 45dp each, then is fixed at that width and scrolls. Example: 1080px wide, 45dp = 135px, 810
     * / 135 = 6, so the seventh chip fixes the width at 810px.
     */
    private void setScrollViewWidth() {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mScrollView.getLayoutParams();
        if (mContainer.getChildCount() > Math.floor(
            PxUtils.getDeviceWidth() / 4 * 3 / PxUtils.dip2px(mContext, 45))) {
            params.width = PxUtils.getDeviceWidth() / 4 * 3;
            mScrollView.setLayoutParams(params);
        } else {
            params.width = LinearLayout.LayoutParams.WRAP_CONTENT;
            mScrollView.setLayoutParams(params);
        }
    }

    private void scrollToRight() {
        mContainer.post(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
            }
        });
    }

    /**
     * When checkHttp fails nothing is sent and no loading state changes.
     */
    private void doSearch(String keyword) {

        if (XHttpHelper.checkHttp(mContext)) {
            final String url = URLList.getFullUrl("/rest/query/query-colleague.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("keyword", keyword);
            // Pages are 1-based, with 10 rows each. mPage is read at send time, and the
            // callbacks use the page and request number captured then.
            params.put("page", mPage);
            params.put("pageSize", 10);
            if (!TextUtils.isEmpty(mCompanyId)) {
                params.put("comUuid", mCompanyId);
            }
            if (!TextUtils.isEmpty(mOrgId)) {
                params.put("orgId", mOrgId);
            }

            // The page and a new request number are captured for the callbacks; a later search
            // bumps mSearchSeq, so responses to earlier requests are ignored in onSuccess.
            final int page = mPage;
            final int seq = ++mSearchSeq;
            XHttpClient.post(url, params, true, true,
                new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {
                    @Override
                    public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                        super.onFailure(statusCode, header, responseBody, throwable);
                        mList.removeFooterView(mFoot);
                        // If the latest request for a later page fails, mPage steps back so the
                        // next scroll retries that page: page 3 fails, mPage becomes 2, the next
                        // scroll asks for 3 again.
                        if (seq == mSearchSeq && page > 1) {
                            mPage = page - 1;
                        }
                    }

                    @Override
                    public void onSuccess(int statusCode, Header[] header, String responseBody) {
                        if (seq != mSearchSeq) {
                            return;
                        }

                        // A null payload leaves the list, hasMore and the footer as they were.
                        JSONObject payload = XHttpHelper.checkError(SearchMemberFromOrgActivity.this.mContext, responseBody);

                        if (payload != null) {
                            // A missing hasMore field reads as false, which hides the footer and
                            // stops scroll paging.
                            SearchMemberFromOrgActivity.this.hasMore = payload.optBoolean("hasMore");
                            if (SearchMemberFromOrgActivity.this.hasMore) {
                                SearchMemberFromOrgActivity.this.handler.obtainMessage(FOOT_SHOW).sendToTarget();
                            } else {
                                SearchMemberFromOrgActivity.this.handler.obtainMessage(FOOT_HIDE).sendToTarget();
                            }

                            ArrayList<MemberModel> mDataListMember = new ArrayList<>();
                            QueryModel.initMemberModels(mDataListMember, 3, payload.optJSONArray("list"), false);
                            // Page 1 replaces the list, and the keyboard closes only when that
                            // page has rows; later pages append.
                            if (page == 1) {
                                mMembersData.clear();
                                if ((mDataListMember != null) && (mDataListMember.size() > 0)) {
                                    InputMethodUtils.closeInputMethod(SearchMemberFromOrgActivity.this);
                                }
                            }
                            mMembersData.addAll(mDataListMember);
                            mAdapter.updateData(mMembersData);
                        }
                    }

                    @Override
                    public void onStart() {
                        // isLoading blocks scroll paging until onFinish; the full loading view
                        // shows only for first-page searches, judged by mPage when the request
                        // starts.
                        isLoading = true;
                        if (mPage == 1) {
                            mViewTipLoading.setVisibility(View.VISIBLE);
                        }
                        super.onStart();
                    }

                    @Override
                    public void onFinish() {
                        isLoading = false;
                        mViewTipLoading.setVisibility(View.GONE);
                        super.onFinish();
                    }
                }
            );
        }

    }

    private boolean isLoading;
    private int mSearchSeq;
    private boolean hasMore = false;
    private String keywords = "";

    private int mPage = 1;

    private List<MemberModel> mMembersData;

    private ComMemberSelectAdapter mAdapter;

    private ArrayList<MemberModel> mSelectedMembers;

    private int mSelectMode; //1 多选 0 单选

    private String mSureText;

    /**
     * The menu is rebuilt on every invalidate so the title tracks the selection, for example the
     * submit label followed by "(3)" with three members picked.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        menu.clear();
        getMenuInflater().inflate(R.menu.submit_menu, menu);
        int size = mSelectedMembers == null ? 0 : mSelectedMembers.size();
        menu.findItem(R.id.action_done).setTitle(size > 0 ? mSureText + "(" + size
            + ")" : mSureText);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.action_done:
                doDone();
                break;

            default:
                handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * With nothing picked a toast is shown and the screen stays open; otherwise the picks go back
     * under "members" with RESULT_OK.
     */
    private void doDone() {
        if (mSelectedMembers == null || mSelectedMembers.isEmpty()) {
            ToastUtils.show(mContext, R.string.empty_select_hint, Toast.LENGTH_SHORT);
            return;
        }
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("members", mSelectedMembers);
        setResult(RESULT_OK, intent);
        finish();
    }

    private void initData() {
        mMembersData = new ArrayList<>();
        mSelectedMembers = new ArrayList<>();
    }

    /**
     * Clicking a chip undoes that pick: the chip, the selected model and the row's check are
     * removed, then the strip and menu count are refreshed.
     */
    View.OnClickListener itemClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            MemberModel model = (MemberModel) view.getTag();
            if (model != null) {
                mContainer.removeView(view);
                mSelectedMembers.remove(model);
                mAdapter.setCheck(model.getId(), false);
                setScrollViewWidth();
                supportInvalidateOptionsMenu();
            }
        }
    };

    /**
     * FOOT_SHOW removes the footer before adding it so repeated "has more" responses never attach
     * it twice.
     */
    private final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case FOOT_SHOW:
                    mList.removeFooterView(mFoot);
                    mList.addFooterView(mFoot);
                    mFoot.setVisibility(View.VISIBLE);
                    break;
                case FOOT_HIDE:
                    mList.removeFooterView(mFoot);
                    break;
            }
        }
    };

    private DisplayImageOptions mOptions;

    /**
     * Only a finished load is acted on: the loaded bitmap is replaced by the drawable
     * ImageUtils.getTWSmallDrawable builds from it.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

        @Override
        public void onLoadingStarted(String paramString, View paramView) {

        }

        @Override
        public void onLoadingFailed(String paramString, View paramView,
                                    FailReason paramFailReason) {

        }

        @Override
        public void onLoadingComplete(String paramString, View paramView,
                                      Bitmap paramBitmap) {
            ((ImageView) paramView).setImageDrawable(ImageUtils
                .getTWSmallDrawable(paramBitmap));
        }

        @Override
        public void onLoadingCancelled(String paramString, View paramView) {

        }
    };
}
