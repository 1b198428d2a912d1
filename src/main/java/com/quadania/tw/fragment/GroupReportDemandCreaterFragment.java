/*
 * Shows the creator's view of a group report request: a header with the request's avatar, texts,
 * pictures and attachment list, followed by a two-tab list of members who have reported and
 * members who have not. The model and request id come from init or from saved state. onCreateView
 * then builds the views in initView, fills the header in initData and loads the first page of both
 * tabs through getHttpReportMemberInfo. Both tabs share one ListView and adapter: mCurrentShow
 * picks which list the adapter holds, and per-tab hasMore and isLoading flags drive paging, the
 * load-more footer and the empty hint. A second tab group pinned above the list mirrors the
 * header's tabs, and the remind actions send the reminded state back to the adapter.
 */
package com.quadania.tw.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.media.MediaManager;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.M4aPlayActivity;
import com.quadania.tw.activity.chat.GroupReportDetailActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.CollectFilePreviewActivity;
import com.quadania.tw.activity.common.CommonWebViewActivity;
import com.quadania.tw.activity.common.VideoPreviewActivity;
import com.quadania.tw.activity.map.MapLocationShowActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.adapter.CommonAddListAdapter;
import com.quadania.tw.adapter.SquareDetailGridAdapter;
import com.quadania.tw.adapter.group.GroupReportMemberAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.imageLoader.TWImageLoadingListener;
import com.quadania.tw.model.AudioModel;
import com.quadania.tw.model.CardLocation;
import com.quadania.tw.model.CommonAddModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.file.VideoFileModel;
import com.quadania.tw.model.group.GroupMemberReportInfo;
import com.quadania.tw.model.group.GroupReportDemandModel;
import com.quadania.tw.utils.CommonAddUtils;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StorageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomTextView;
import com.quadania.tw.view.EmptyHintView;
import com.quadania.tw.view.MyEditListView;
import com.quadania.tw.view.MyGridView;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Clicks on the two action buttons come here through onClick. The list, tab and scroll listeners
 * are anonymous classes set up in initView and initListScrollEvent.
 */
public class GroupReportDemandCreaterFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Message codes for the handler below. checkMore posts them to re-attach or detach the
     * load-more footer.
     */
    private static final int FOOT_SHOW = 101;
    private static final int FOOT_HIDE = 102;

    /**
     * The single header row of the member list, holding the request details and the in-list tab
     * group. It takes list position 0, which the member item click handler accounts for by
     * subtracting one.
     */
    private View mHeader;
    /**
     * Load-more footer. It is attached only while the displayed tab's hasMore flag is true.
     */
    private View mFoot;
    private MyEditListView commonAddListview;
    private List<CommonAddModel> commonAddModels;
    private CommonAddListAdapter commonAddListAdapter;
    private RadioGroup mListRadioGroup;
    private RadioGroup mTopRadioGroup;
    private EmptyHintView mEmptyHintView;
    private MyGridView mPicGrid;
    private GroupReportMemberAdapter mReportMemberAdapter;
    private ListView mReportListView;
    private View mRoot;
    private View mTopTabView;
    private View mListTabView;
    private View mBtnRoot;
    private View mBtnReport;
    private Button mBtnRemind;
    private GroupReportDemandModel mModel;
    private SquareDetailGridAdapter mPicAdapter;
    private TextView tvBriefTitle;
    private CustomTextView tvBriefContent;

    private DisplayImageOptions options;

    private ImageView ivLogo;
    private TextView tvTitle;
    private TextView tvBrief;
    private ImageView ivSiglePhoto;
    private TextView tvReceiverGroup;
    private TextView tvDate;

    /**
     * Picture URLs shown in the grid when the request has more than one image. The same list is
     * copied into the full-screen viewer intent.
     */
    private List<String> mPicData;
    /**
     * Reported members in load order. The tab 1 paging cursor is the createTime of the last entry.
     */
    private List<GroupMemberReportInfo> mReportedMemberData;
    /**
     * Unreported members in load order. The tab 2 paging cursor is the userId of the last entry,
     * and remind callbacks index this list directly.
     */
    private List<GroupMemberReportInfo> mNoReportMemberData;
    /**
     * Per-tab paging state: hasMore holds the server's last page flag, and isLoading is set before
     * a request and cleared in onFinish so a tab never has two requests running.
     */
    private boolean hasMore1;
    private boolean hasMore2;
    private boolean isLoading1;
    private boolean isLoading2;
    private final int pageSize = 10;

    /**
     * 1 is the reported tab and 2 the unreported tab. It decides which list the adapter shows and
     * which flags paging, the footer, the empty hint and the buttons read. It starts at 1 to match
     * the adapter built over mReportedMemberData.
     */
    private int mCurrentShow = 1;
    /**
     * User ids reminded one at a time after a successful request. The adapter receives this set
     * together with hasOneReminded.
     */
    private Set<String> hasRemindIdSet;
    /**
     * Becomes true after a remind-all succeeds. From then on, tab 2 loads keep the remind button
     * disabled.
     */
    private boolean hasOneReminded;
    /**
     * When this is empty, neither member list is ever requested.
     */
    private String mReportRequestId;

    /**
     * Only stores values and touches no view, so it can run before the view exists; onCreateView
     * reads both fields.
     */
    public void init(String reportRequestId, GroupReportDemandModel model) {
        mReportRequestId = reportRequestId;
        this.mModel = model;
    }

    /**
     * Refills the header and reloads the first page of both tabs. The view must already be built,
     * because initData writes into views created by initView.
     */
    public void refresh(GroupReportDemandModel model) {
        this.mModel = model;
        initData();

        if (!TextUtils.isEmpty(mReportRequestId)) {
            getHttpReportMemberInfo(true, 1);
            getHttpReportMemberInfo(true, 2);
        }
    }

    /**
     * Both values go into the bundle so that a recreated fragment restores them in onCreateView
     * instead of relying on init being called again.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("model", mModel);
        outState.putString("reportRequestId", mReportRequestId);
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Saved state replaces whatever init stored, so a restored fragment shows the saved model
        // and request id.
        if (savedInstanceState != null) {
            LogUtils.d("onCreateView get data from savedInstanceState");
            mModel = savedInstanceState.getParcelable("model");
            mReportRequestId = savedInstanceState.getString("reportRequestId");
        }

        View view = inflater.inflate(R.layout.fragment_group_report_demand_creater_detail, container, false);
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();

        // These must exist before initView, because the member adapter is created over
        // mReportedMemberData there.
        mReportedMemberData = new ArrayList<>();
        mNoReportMemberData = new ArrayList<>();
        hasRemindIdSet = new HashSet<>();
        initView(view);
        initData();
        // Both tabs load their first page at once; each has its own loading flag, so the two
        // requests do not block each other.
        if (!TextUtils.isEmpty(mReportRequestId)) {
            getHttpReportMemberInfo(true, 1);
            getHttpReportMemberInfo(true, 2);
        }

        return view;
    }

    private void initView(View root) {
        mRoot = root.findViewById(R.id.root);
        mReportListView = (ListView) root.findViewById(R.id.listView);
        mTopTabView = root.findViewById(R.id.radio_tab_top);
        mTopRadioGroup = (RadioGroup) root.findViewById(R.id.radio_group);
        mBtnReport = root.findViewById(R.id.btn_report);
        mBtnRemind = (Button) root.findViewById(R.id.btn_remind);
        mBtnRoot = root.findViewById(R.id.action_btn);

        mBtnReport.setOnClickListener(this);
        mBtnRemind.setOnClickListener(this);

        // The pinned tab group starts invisible and the whole content stays hidden until initData
        // receives a non-null model.
        mTopTabView.setVisibility(View.INVISIBLE);
        mRoot.setVisibility(View.GONE);

        // The header and footer are added before setAdapter, since older platform versions reject
        // addHeaderView after an adapter is set.
        mHeader = View.inflate(mContext, R.layout.group_report_demand_header_common_view, null);
        mReportListView.addHeaderView(mHeader);
        mFoot = View.inflate(mContext, R.layout.list_load_more, null);
        mReportListView.addFooterView(mFoot);
        mReportMemberAdapter = new GroupReportMemberAdapter(mContext, mReportedMemberData, true);
        mReportListView.setAdapter(mReportMemberAdapter);

        mEmptyHintView = (EmptyHintView) mHeader.findViewById(R.id.empty_hint);
        mListTabView = mHeader.findViewById(R.id.radio_tab);
        mListRadioGroup = (RadioGroup) mHeader.findViewById(R.id.radio_group);

        ivLogo = (ImageView) mHeader.findViewById(R.id.ivLogo);
        tvTitle = (TextView) mHeader.findViewById(R.id.tvTitle);
        tvBrief = (TextView) mHeader.findViewById(R.id.tvBrief);
        tvDate = (TextView) mHeader.findViewById(R.id.tvDate);
        tvBriefTitle = (TextView) mHeader.findViewById(R.id.tvBriefTitle);
        tvBriefTitle.setVisibility(View.GONE);
        tvBriefContent = (CustomTextView) mHeader.findViewById(R.id.tvBriefContent);
        tvBriefContent.setSelfLinkMask(Linkify.ALL);
        ivSiglePhoto = (ImageView) mHeader.findViewById(R.id.ivSiglePhoto);
        ivSiglePhoto.setMaxWidth(PxUtils.getDeviceWidth());
        tvReceiverGroup = (TextView) mHeader.findViewById(R.id.tvGroup);
        mPicGrid = (MyGridView) mHeader.findViewById(R.id.gvPhoto);

        commonAddModels = new ArrayList<>();
        commonAddListview = (MyEditListView) mHeader.findViewById(R.id.commonAddListview);
        commonAddListAdapter = new CommonAddListAdapter(mContext, commonAddModels, null);
        commonAddListview.setAdapter(commonAddListAdapter);
        commonAddListview.setOnItemClickListener(new MyOnItemClick());

        mPicData = new ArrayList<>();
        mPicAdapter = new SquareDetailGridAdapter(mContext);
        mPicAdapter.addItems(mPicData);
        mPicGrid.setAdapter(mPicAdapter);

        // The in-list group owns the tab state; the pinned group's buttons only forward their
        // clicks to it.
        mListRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Keeps the pinned group showing the same tab. That group has no change listener,
                // so this call cannot loop back here.
                mTopRadioGroup.check(checkedId);
                switch (checkedId) {
                    case R.id.rb_1:
                        mCurrentShow = 1;
                        mReportMemberAdapter.updateData(mReportedMemberData, true);
                        break;
                    case R.id.rb_2:
                        mCurrentShow = 2;
                        mReportMemberAdapter.updateData(mNoReportMemberData, false);
                        break;
                    default:
                        break;
                }
                // After a tab switch, the footer, empty hint and action buttons are recomputed for
                // the newly shown list.
                checkMore();
                checkEmpty();
                checkBtnVisible();
            }
        });

        // Each pinned button checks the matching in-list button, so a single change listener
        // handles taps from either group.
        mTopRadioGroup.findViewById(R.id.rb_1).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListRadioGroup.check(R.id.rb_1);
            }
        });

        mTopRadioGroup.findViewById(R.id.rb_2).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                mListRadioGroup.check(R.id.rb_2);
            }
        });

        // The callback's position is an index into mNoReportMemberData, not a list view position,
        // so no header offset is subtracted.
        mReportMemberAdapter.setOnRemindClickListener(new GroupReportMemberAdapter.OnRemindClickListener() {
            @Override
            public void onRemind(int postion) {
                GroupMemberReportInfo model = mNoReportMemberData.get(postion);
                remindGroupReport(model.getUserId());
            }
        });
    }

    /**
     * Writes the same label to the matching button in both groups; a tabIndex other than 1 or 2
     * changes nothing.
     */
    private void setTabTitleText(String text, int tabIndex) {
        if (tabIndex == 1) {
            RadioButton tRb1 = (RadioButton) mTopRadioGroup.findViewById(R.id.rb_1);
            RadioButton lRb1 = (RadioButton) mListRadioGroup.findViewById(R.id.rb_1);
            tRb1.setText(text);
            lRb1.setText(text);
        } else if (tabIndex == 2) {
            RadioButton tRb2 = (RadioButton) mTopRadioGroup.findViewById(R.id.rb_2);
            RadioButton lRb2 = (RadioButton) mListRadioGroup.findViewById(R.id.rb_2);
            tRb2.setText(text);
            lRb2.setText(text);
        }
    }

    /**
     * Runs from initData each time a model is shown; setting the listeners again replaces the
     * earlier ones. mLastItemVisible lives in the anonymous listener and carries state between
     * scroll callbacks.
     */
    private void initListScrollEvent() {
        mReportListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling comes to rest near the bottom,
                // and only if the shown tab has more data and no request running.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && mLastItemVisible) {
                    switch (mCurrentShow) {
                        case 1:
                            if (hasMore1 && !isLoading1) {
                                getHttpReportMemberInfo(false, mCurrentShow);
                            }
                            break;
                        case 2:
                            if (hasMore2 && !isLoading2) {
                                getHttpReportMemberInfo(false, mCurrentShow);
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // totalItemCount includes the header and footer. With 10 members plus both, the
                // total is 12, and first=4 with visible=7 gives 11 >= 11, so the bottom counts as
                // visible one row early. The pinned tab's visibility is also re-evaluated on every
                // scroll.
                mLastItemVisible = totalItemCount > 0 && (firstVisibleItem + visibleItemCount >= totalItemCount - 1);
                doSwitchTab();
            }
        });

        mReportListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mReportMemberAdapter.isHasReported()) {
                    // header and footer rows have no member behind them
                    if (position < 1 || position > mReportedMemberData.size()) {
                        return;
                    }
                    // Member i sits at list position i + 1 because of the header. With 10 reported
                    // members, position 3 opens index 2 and position 11 (the footer) was rejected
                    // above.
                    GroupMemberReportInfo model = mReportedMemberData.get(position - 1);
                    Intent intent = new Intent(mContext, GroupReportDetailActivity.class);
                    intent.putExtra("id", model.getReportId());
                    mContext.startActivity(intent);
                } else {
                    if (position < 1 || position > mNoReportMemberData.size()) {
                        return;
                    }
                    GroupMemberReportInfo model = mNoReportMemberData.get(position - 1);
                    // Unreported rows open the member's profile by user id, whereas reported rows
                    // open the submitted report by report id.
                    Intent intent = new Intent(mContext, MemberDetailActivity.class);
                    intent.putExtra("id", model.getUserId());
                    mContext.startActivity(intent);
                }
            }
        });
    }

    /**
     * Loads one page for tab tabIndex. With refresh true it starts from the beginning and replaces
     * the list on success; with false it appends after the current cursor. It does nothing when
     * checkHttp fails or that tab is already loading.
     */
    private void getHttpReportMemberInfo(boolean refresh, final int tabIndex) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";
            XHttpParams params = new XHttpParamsWithToken(mContext);
            if (tabIndex == 1) {
                // The check comes before the flag is set, so a second call during a load is
                // dropped rather than queued.
                if (isLoading1) {
                    return;
                }
                url = URLList.getFullUrl("/rest/group/report/report-user-list.json");
                isLoading1 = true;
                // Tab 1 pages by time: the cursor is the last reported member's createTime, or 0
                // when refreshing or empty. For example, paging after 10 rows sends the 10th row's
                // createTime.
                params.put("offset", !refresh && !mReportedMemberData.isEmpty() ? mReportedMemberData.get(mReportedMemberData.size() - 1)
                        .getCreateTime() : 0L);
            } else if (tabIndex == 2) {
                if (isLoading2) {
                    return;
                }
                url = URLList.getFullUrl("/rest/group/report/un-report-user-list.json");
                isLoading2 = true;
                // Tab 2 pages by id: the cursor is the last unreported member's userId, or an
                // empty string when refreshing or when the list is empty.
                params.put("offset", refresh ? "" : mNoReportMemberData.isEmpty() ? "" : mNoReportMemberData.get(mNoReportMemberData.size() - 1)
                        .getUserId());
            }
            params.put("reportRequestId", mReportRequestId);
            XHttpClient.get(url, params, new XHttpHandler(mContext, false, mContext.getString(R.string.loading), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    // When checkError yields null, both lists stay untouched; only onFinish then
                    // clears the loading flag and refreshes the footer and hint.
                    JSONObject jObj = XHttpHelper.checkError(mContext, responseBody);
                    if (jObj != null) {
                        JSONObject page = jObj.optJSONObject("page");
                        if (page != null) {
                            // hasMore is stored even when the page carries no content array, so
                            // the footer still follows the server's flag.
                            boolean hasMore = page.optBoolean("hasMore");
                            if (tabIndex == 1) {
                                hasMore1 = hasMore;
                            } else if (tabIndex == 2) {
                                hasMore2 = hasMore;
                            }

                            Type listType = new TypeToken<ArrayList<GroupMemberReportInfo>>() {
                            }.getType();
                            JSONArray jArr = page.optJSONArray("content");
                            List<GroupMemberReportInfo> getList = null;
                            if (jArr != null) {
                                getList = new Gson().fromJson(jArr.toString(), listType);
                            }
                            if (getList != null) {
                                if (tabIndex == 1) {
                                    // The list is cleared only after a page has parsed, so a
                                    // failed refresh keeps the old rows on screen.
                                    if (refresh) {
                                        mReportedMemberData.clear();
                                    }
                                    mReportedMemberData.addAll(getList);
                                    // The adapter is refilled only if this tab is the one shown;
                                    // otherwise the radio listener hands it the list on the next
                                    // switch.
                                    if (mCurrentShow == tabIndex) {
                                        mReportMemberAdapter.updateData(mReportedMemberData, true);
                                    }
                                } else if (tabIndex == 2) {
                                    if (refresh) {
                                        mNoReportMemberData.clear();
                                    }
                                    mNoReportMemberData.addAll(getList);
                                    if (mCurrentShow == tabIndex) {
                                        mReportMemberAdapter.updateData(mNoReportMemberData, false);
                                    }
                                    // The remind-all button is enabled only if no remind-all has
                                    // succeeded yet and at least one unreported member is loaded.
                                    checkRemindEnable(!hasOneReminded && !mNoReportMemberData.isEmpty());
                                }
                            }
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();

                    // The flag is cleared before checkEmpty runs, because checkEmpty hides the
                    // empty hint while a load is in progress.
                    if (tabIndex == 1) {
                        isLoading1 = false;
                    } else if (tabIndex == 2) {
                        isLoading2 = false;
                    }
                    checkMore();
                    checkEmpty();
                }
            });
        }
    }

    /**
     * Only the shown tab is checked. The hint appears when that list is empty and its load has
     * finished, and the list dividers are removed while the hint shows.
     */
    private void checkEmpty() {
        switch (mCurrentShow) {
            case 1:
                if (mReportedMemberData.isEmpty() && !isLoading1) {
                    mEmptyHintView.setData(1, R.string.list_empty_hint_reported_member);
                    mEmptyHintView.setVisibility(View.VISIBLE);
                    mReportListView.setDivider(mContext.getResources().getDrawable(R.color.tw_null));
                    mReportListView.setDividerHeight(0);
                } else {
                    mEmptyHintView.setVisibility(View.GONE);
                    mReportListView.setDivider(mContext.getResources().getDrawable(R.color.tw_divider_color));
                    mReportListView.setDividerHeight(1);
                }
                break;
            case 2:
                if (mNoReportMemberData.isEmpty() && !isLoading2) {
                    mEmptyHintView.setData(1, R.string.list_empty_hint_unreport_member);
                    mEmptyHintView.setVisibility(View.VISIBLE);
                    mReportListView.setDivider(mContext.getResources().getDrawable(R.color.tw_null));
                    mReportListView.setDividerHeight(0);
                } else {
                    mEmptyHintView.setVisibility(View.GONE);
                    mReportListView.setDivider(mContext.getResources().getDrawable(R.color.tw_divider_color));
                    mReportListView.setDividerHeight(1);
                }
                break;
            default:
                break;
        }
    }

    /**
     * The footer change is posted to the handler instead of being applied inline, so it runs after
     * the current callback returns.
     */
    private void checkMore() {
        switch (mCurrentShow) {
            case 1:
                if (hasMore1) {
                    handler.obtainMessage(FOOT_SHOW).sendToTarget();
                } else {
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                }
                break;
            case 2:
                if (hasMore2) {
                    handler.obtainMessage(FOOT_SHOW).sendToTarget();
                } else {
                    handler.obtainMessage(FOOT_HIDE).sendToTarget();
                }
                break;
            default:
                break;
        }
    }

    /**
     * A Handler built without a Looper argument uses the looper of the thread that constructs this
     * fragment.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case FOOT_SHOW:
                    // The footer is removed before being added again, so it is never attached
                    // twice when FOOT_SHOW arrives repeatedly.
                    mReportListView.removeFooterView(mFoot);
                    mReportListView.addFooterView(mFoot);
                    break;
                case FOOT_HIDE:
                    mReportListView.removeFooterView(mFoot);
                    break;
                case 4097:
                    if (mPicData.size() == 2) {
                        mPicData.remove("minus");
                        commonAddListAdapter.changeShowDelete();
                        mPicAdapter.notifyDataSetChanged();
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Compares screen positions of the two tab groups. The pinned group becomes visible once the
     * in-list group's top reaches or passes its top, and is invisible otherwise. For example, with
     * the pinned top at 200, an in-list top of 300 hides it and 150 shows it.
     */
    private void doSwitchTab() {
        Rect rectListTab = new Rect();
        mListTabView.getGlobalVisibleRect(rectListTab);
        Rect rectTopTab = new Rect();
        mTopTabView.getGlobalVisibleRect(rectTopTab);
        if (rectListTab.top <= rectTopTab.top) {
            mTopTabView.setVisibility(View.VISIBLE);
        } else {
            if (rectListTab.bottom > rectTopTab.bottom) {
                mTopTabView.setVisibility(View.INVISIBLE);
            } else {
                mTopTabView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Only onLoadingComplete acts: it replaces the loaded bitmap with the drawable from
     * ImageUtils.getTWSmallDrawable. The other callbacks leave the placeholder as set by options.
     */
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

    /**
     * With a null model nothing happens and the content stays hidden. Pictures and attachments are
     * cleared first, so a refresh does not duplicate entries.
     */
    private void initData() {
        if (mModel != null) {
            mRoot.setVisibility(View.VISIBLE);
            mPicData.clear();
            commonAddModels.clear();
            List<String> imageUrls = mModel.getImageUrls();
            if (imageUrls != null && !imageUrls.isEmpty()) {
                // More than one image fills the grid, exactly one goes to the single image view,
                // and none hides both.
                if (imageUrls.size() > 1) {
                    mPicGrid.setVisibility(View.VISIBLE);
                    ivSiglePhoto.setVisibility(View.GONE);
                    mPicData.addAll(mModel.getImageUrls());
                    mPicAdapter.removeAllItems();
                    mPicAdapter.addItems(mPicData);
                    mPicAdapter.notifyDataSetChanged();
                } else {
                    mPicGrid.setVisibility(View.GONE);
                    ivSiglePhoto.setVisibility(View.VISIBLE);
                    final String singleUrl = imageUrls.get(0);
                    ImageLoader.getInstance().loadImage(singleUrl, options, new TWImageLoadingListener(mContext, ivSiglePhoto) {
                    });
                    ivSiglePhoto.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping the single image opens the big image viewer with the
                            // formatted and raw URL and a 100dp by 100dp size.
                            Intent intent = ConstantParams.getBigImageIntent(mContext, StringUtils.getFormatUrl(singleUrl),
                                    singleUrl, PxUtils.dip2px(mContext, 100), PxUtils.dip2px(mContext, 100));
                            mContext.startActivity(intent);
                        }
                    });
                }
            } else {
                mPicGrid.setVisibility(View.GONE);
                ivSiglePhoto.setVisibility(View.GONE);
            }

            ImageLoader.getInstance().displayImage(mModel.getThumbAvatarUrl(), ivLogo, options, imageLoadListener);
            tvTitle.setText(mModel.getDigest());
            // Name, content and group name are written only when non-empty, so on refresh an empty
            // value leaves the earlier text in place.
            if (!TextUtils.isEmpty(mModel.getName())) {
                tvBrief.setText(mModel.getName());
            }
            tvDate.setText(mModel.getTime());
            if (!TextUtils.isEmpty(mModel.getContent())) {
                tvBriefContent.setText(mModel.getContent());
            }
            if (!TextUtils.isEmpty((mModel.getGroupName()))) {
                tvReceiverGroup.setText(getString(R.string.receiver_group) + " : " + mModel.getGroupName());
            }

            ivLogo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The avatar URL is passed as both image arguments along with the logo's
                    // current size, and the viewer opens with the zoom_in animation.
                    Intent intent = ConstantParams.getBigImageIntent(mContext, mModel.getAvatarUrl(), mModel.getAvatarUrl(),
                            v.getWidth(), v.getHeight());
                    GroupReportDemandCreaterFragment.this.startActivity(intent);
                    mContext.overridePendingTransition(R.anim.zoom_in, 0);
                }
            });
            mPicGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The viewer gets a copy of mPicData and opens at the tapped picture's
                    // position, with a size of 210 by 210.
                    ArrayList<String> urls = new ArrayList<String>();
                    urls.addAll(mPicData);
                    Intent intent = ConstantParams.getBigImageListIntent(mContext, urls, urls, 210, 210, position);
                    startActivity(intent);
                }
            });

            // Attachments are appended in a fixed order: files, voice, video, internal links,
            // outer links, tasks, diaries, then locations. MyOnItemClick indexes this combined
            // list directly.
            ArrayList<AudioModel> otherMediaModels = mModel.getOthersMediaList();
            if (otherMediaModels != null && otherMediaModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(otherMediaModels, CommonAddUtils.ADD_FILE);
                commonAddModels.addAll(models);
            }
            ArrayList<AudioModel> voiceModels = mModel.getVoiceMediaList();
            if (voiceModels != null && voiceModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(voiceModels, CommonAddUtils.ADD_RECORD);
                commonAddModels.addAll(models);
            }
            ArrayList<AudioModel> videoModels = mModel.getVideoMediaList();
            if (videoModels != null && videoModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromAudioModels(videoModels, CommonAddUtils.ADD_VIDEO);
                commonAddModels.addAll(models);
            }
            ArrayList<SquareDetailModle> squareModels = mModel.getInteriorLinkList();
            if (squareModels != null && squareModels.size() > 0) {
                List<CommonAddModel> models = CommonAddUtils.convertFromSquareDetailModels(squareModels);
                commonAddModels.addAll(models);
            }
            ArrayList<CommonAddModel> outModels = mModel.getOuterLinkList();
            if (outModels != null && outModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(outModels, CommonAddUtils.ADD_OUT_LINK));
            }
            ArrayList<CommonAddModel> taskModels = mModel.getRelationTaskList();
            if (taskModels != null && taskModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(taskModels, CommonAddUtils.ADD_TASK));
            }
            ArrayList<CommonAddModel> diaryModels = mModel.getRelationDiaryList();
            if (diaryModels != null && diaryModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(diaryModels, CommonAddUtils.ADD_DIARY));
            }
            ArrayList<CommonAddModel> locationModels = mModel.getCoordinateList();
            if (locationModels != null && locationModels.size() > 0) {
                commonAddModels.addAll(CommonAddUtils.setDatasType(locationModels, CommonAddUtils.ADD_LOCATION));
            }

            // The attachment list is shown only when at least one attachment was collected;
            // otherwise it is hidden.
            if (commonAddModels != null && commonAddModels.size() > 0) {
                commonAddListview.setVisibility(View.VISIBLE);
                commonAddListAdapter.updateData(commonAddModels);
            } else {
                commonAddListview.setVisibility(View.GONE);
            }

            // Each tab label is a string resource followed by a count in parentheses, for example
            // a valid count of 3 gives the label plus "(3)". The counts come from the model, not
            // from the loaded lists.
            setTabTitleText(mContext.getString(R.string.group_detail_tab_reported) + "(" + mModel.getValidNumber() + ")", 1);
            setTabTitleText(mContext.getString(R.string.group_detail_tab_no_report) + "(" + mModel.getInvalidNumber() + ")", 2);

            checkBtnVisible();

            // The scroll and member click listeners are installed only here, so they exist only
            // once a model has been shown.
            initListScrollEvent();
        }
    }

    /**
     * The report button shows only on tab 1 for someone other than the request's creator, and the
     * remind button only on tab 2 for the creator. mBtnRoot follows the current tab's button, so
     * the bar collapses whenever that button is hidden. Reads mModel.
     */
    private void checkBtnVisible() {
        boolean show1 = mCurrentShow == 1 && !mUserId.equals(mModel.getCreateUserId());
        boolean show2 = mCurrentShow == 2 && mUserId.equals(mModel.getCreateUserId());
        mBtnReport.setVisibility(show1 ? View.VISIBLE : View.GONE);
        mBtnRemind.setVisibility(show2 ? View.VISIBLE : View.GONE);
        if (mCurrentShow == 1) {
            mBtnRoot.setVisibility(show1 ? View.VISIBLE : View.GONE);
        } else {
            mBtnRoot.setVisibility(show2 ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The enabled state and the label change together, so a disabled button always shows the
     * reminded text.
     */
    private void checkRemindEnable(boolean enbale) {
        mBtnRemind.setEnabled(enbale);
        mBtnRemind.setText(enbale ? R.string.group_one_remind : R.string.group_one_reminded);
    }

    /**
     * An empty or null userId selects the remind-all endpoint; otherwise only that user is
     * reminded. Both requests carry the request id and the current user as sender.
     */
    private void remindGroupReport(final String userId) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/report/remind-user-report.json");
            if (TextUtils.isEmpty(userId)) {
                url = URLList.getFullUrl("/rest/group/report/remind-all-user-report.json");
            }
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("reportRequestId", mReportRequestId);
            params.put("toUserId", userId);
            params.put("fromUserId", mUserId);
            XHttpClient.get(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    JSONObject jObj = XHttpHelper.checkError(mContext, responseBody);
                    if (jObj != null) {
                        ToastUtils.show(mContext, R.string.remind_success, Toast.LENGTH_SHORT);
                        // A remind-all success sets hasOneReminded and disables the button. A
                        // single success only records the id. Either way the adapter receives the
                        // updated set and flag and redraws.
                        if (TextUtils.isEmpty(userId)) {
                            hasOneReminded = true;
                            checkRemindEnable(hasOneReminded ? false : true);
                        } else {
                            hasRemindIdSet.add(userId);
                        }
                        mReportMemberAdapter.updateRemindSet(hasRemindIdSet, hasOneReminded);
                        mReportMemberAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Dispatches by view id; only the remind and report buttons register this listener.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_remind:
                doHttpOneRemind();
                break;
            case R.id.btn_report:
                doHttpReport();
                break;
            default:
                break;
        }
    }

    private void doHttpReport() {

    }

    /**
     * A null user id makes remindGroupReport use the remind-all endpoint.
     */
    private void doHttpOneRemind() {
        remindGroupReport(null);
    }

    /**
     * Resolves the attachment URL against the "audio" cache directory through MediaManager and
     * plays the resulting URI in M4aPlayActivity. An empty URL shows a toast instead.
     */
    public void doAudioModel(CommonAddModel model) {
        File rootPath = StorageUtils.getIndividualCacheDirectory(mContext, "audio");
        MediaManager mediaManager = MediaManager.getInstance();
        if (model != null && !"".equals(model.getUrl())) {
            Uri playUri = mediaManager.getAacUri(rootPath.getAbsolutePath(), model.getUrl());
            Intent intent = new Intent(mContext, M4aPlayActivity.class);
            intent.putExtra("url", playUri.toString());
            startActivity(intent);
        } else {
            Toast.makeText(mContext, "播放链接有误", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Position indexes commonAddModels directly; no header is added to this list here. The type
     * picks the target screen, and types without a branch do nothing.
     */
    class MyOnItemClick implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            CommonAddModel model = commonAddModels.get(position);

            // 语音
            if (model.getType() == CommonAddUtils.ADD_RECORD) {
                doAudioModel(model);
            } else if (model.getType() == CommonAddUtils.ADD_ARTICLE) {
                if (!Utils.isFastDoubleClick()) {
                    Intent intent = new Intent();
                    // The theme type chooses the detail screen; a null or unrecognised theme type
                    // falls back to the article screen. isFastDoubleClick above blocks repeated
                    // taps.
                    if (model.getThemeType() != null && "ACTIVITY".equals(model.getThemeType())) {
                        intent.setClass(mContext, SquareDetailActivity.class);
                    } else if (model.getThemeType() != null && "ARTICLE".equals(model.getThemeType())) {
                        intent.setClass(mContext, SquareDetailArticleActivity.class);
                    } else if (model.getThemeType() != null && "ANNOUNMNT".equals(model.getThemeType())) {
                        intent.setClass(mContext, SquareDetailNoticeActivity.class);
                    } else if (model.getThemeType() != null && "SURVEY".equals(model.getThemeType())) {
                        intent.setClass(mContext, VoteDisplayDetailActivity.class);
                    } else {
                        intent.setClass(mContext, SquareDetailArticleActivity.class);
                    }
                    intent.putExtra("type", model.getThemeType());
                    intent.putExtra("squareId", model.getId());
                    intent.putExtra("category", model.getCategory());
                    intent.putExtra("companyId", model.getCompanyId());
                    startActivity(intent);
                }
            } else if (model.getType() == CommonAddUtils.ADD_OUT_LINK) {
                Intent intent = new Intent();
                intent.setClass(mContext, CommonWebViewActivity.class);
                intent.putExtra("from", "activity");
                intent.putExtra("uuid", model.getUuid());
                intent.setData(Uri.parse(model.getUrl()));
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_FILE) {
                Intent intent = new Intent();
                intent.setClass(mContext, CollectFilePreviewActivity.class);
                intent.putExtra("collect", CommonMethod.getCollectModelFromCommonAddModel(model));
                intent.putExtra("from", FindConstant.FROM_SQUARE);
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_DIARY) {
                Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                intent.putExtra("id", model.getId());
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_LOCATION) {
                // getLocationX supplies the latitude and getLocationY the longitude; the address
                // goes into the location title.
                CardLocation location = new CardLocation();
                location.setLatitude(model.getLocationX());
                location.setLongitude(model.getLocationY());
                location.setLocationName(model.getLocationName());
                location.setLocationTitle(model.getLocationAddress());
                if (location != null) {
                    Intent i = new Intent(mContext, MapLocationShowActivity.class);
                    i.putExtra("location", location);
                    startActivity(i);
                }
            } else if (model.getType() == CommonAddUtils.ADD_TASK) {
                Intent intent = new Intent(mContext, TaskDetailActivity.class);
                intent.putExtra("id", model.getId());
                startActivity(intent);
            } else if (model.getType() == CommonAddUtils.ADD_VIDEO) {
                // Videos open in the preview screen wrapped as a VideoFileModel, with the same
                // zoom_in transition used for the avatar.
                Intent intent = new Intent(mContext, VideoPreviewActivity.class);
                intent.putExtra("model", new VideoFileModel(model));
                startActivity(intent);
                mContext.overridePendingTransition(R.anim.zoom_in, 0);
            }
        }

    }

}
