/*
 * Searches one chat group's content, or all categories at once, and shows the hits as one list of
 * rows tagged by category. The intent's action extra picks the path in onCreate: "all" calls
 * doSearchAll against the global query endpoint, and anything else calls doGetGroupAll scoped to
 * groupId; the keyboard search key repeats the same choice. Each response fills per-category model
 * lists, each closed by a marker row whose hasMore is 1 or 2. setAllData merges these lists into
 * mListData, writes header ids and weights, sorts by weight only on the all path, and hands the
 * result to GroupSearchItemAdapter. Tapping a row opens a detail screen or, for a marker with 1,
 * that category's own search screen. A receiver registered in onCreate patches task rows in the
 * adapter when task update broadcasts arrive.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBar.LayoutParams;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.AchieveDetailActivity;
import com.quadania.tw.activity.common.DiarySearchActivity;
import com.quadania.tw.activity.square.AnnouncementSearchActivity;
import com.quadania.tw.activity.square.NewsSearchActivity;
import com.quadania.tw.activity.square.ShareSearchActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.activity.task.TaskSearchActivity;
import com.quadania.tw.adapter.GroupSearchItemAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.model.SquareDetailModle;
import com.quadania.tw.model.message.RememberModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the current query (label and keyword) and the per-category result lists between requests.
 * Each successful response rebuilds mListData from those lists.
 */
public class GroupSearchActivity extends BaseActionBarActivity {

    /**
     * Keyword field inflated into the custom action bar view in initActionbar, so it exists before
     * initView fills it.
     */
    private EditText etSearch;

    private LinearLayout llCancel;

    /**
     * Set and cleared within the same key callback, so it never carries state from one key event
     * to the next.
     */
    private boolean isDeleteClear = false;

    /**
     * Group id from the intent. It is sent as a request parameter only on the group path, but it
     * is forwarded to every detail and more-search screen.
     */
    private String groupId;

    /**
     * Label and keyword from the intent. The label is sent only on the group path and the keyword
     * on both. A keyboard search replaces mKeyword but keeps mLabel.
     */
    private String mLabel;
    private String mKeyword;

    /**
     * Per-category sort weights, read with optInt in doSearchAll, so a missing key gives 0.
     * doGetGroupAll never sets them, so on that path they stay 0 and only get written onto rows
     * without ordering them.
     */
    private int taskWeight;
    private int companySquareWeight;
    private int individualSquareWeight;
    private int groupAnnouncementWeight;
    private int groupShareWeight;
    private int diaryWeight;

    private TextView tvLabel;
    /**
     * The single list the adapter shows. setAllData clears and refills it in place after each
     * successful response.
     */
    private List<SquareDetailModle> mListData;
    private GroupSearchItemAdapter mAdapter;
    private StickyListHeadersListView mStickyListView;
    private TextView empty_textview;

    /**
     * Per-category results kept between calls. Each list is cleared and refilled by a response
     * that carries its page. A list the current path never fills stays null, and setAllData skips
     * it.
     */
    private List<SquareDetailModle> diaryModels;
    private List<SquareDetailModle> groupAnnModels;
    private List<SquareDetailModle> announcementModels;
    private List<SquareDetailModle> taskModels;
    private List<SquareDetailModle> shareModels;
    private List<SquareDetailModle> groupShareModels;
    private List<SquareDetailModle> newsModels;
    /**
     * Raw task models from the last response. setAllData passes them to the adapter next to the
     * converted task rows.
     */
    private List<ScheduleModel> scheduleModels;

    /**
     * Written only on the group path; the all path uses local variables of the same names instead.
     */
    private boolean announcementHasMore;
    private boolean taskHasMore;
    private boolean shareHasMore;

    /**
     * Read once in onCreate and never reassigned, so an instance stays on one search path for its
     * whole life.
     */
    private String action;

    /**
     * Category ids that setAllData stores as each row's header id and the click handler reads back
     * to choose a target screen. Changing a value changes both the data given to the adapter and
     * the tap routing.
     */
    public static final int ANNOUNCEMENT = 1;
    public static final int TASK = 2;
    public static final int SHARE = 3;
    public static final int GROUP_ANNOUNCEMENT = 4;
    public static final int GROUP_SHARE = 5;
    public static final int NEWS = 6;
    public static final int DIARY = 7;

    /**
     * Reads the intent extras before initActionbar and initView, because initView copies mLabel
     * and mKeyword into views the action bar step creates. The first search runs next, and the
     * receiver is registered last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_search_layout);
        groupId = getIntent().getStringExtra("groupId");
        mLabel = getIntent().getStringExtra("label");
        mKeyword = getIntent().getStringExtra("keyword");
        action = getIntent().getStringExtra("action");

        initActionbar();
        initView();
        // Runs the global search only when action is exactly "all"; null, empty or any other value
        // runs the group search.
        if (!TextUtils.isEmpty(action) && action.equals("all")) {
            doSearchAll();
        } else {
            doGetGroupAll();
        }

        // Listens for task update broadcasts for the whole life of the activity; onDestroy
        // unregisters it.
        mContext.registerReceiver(updateReceiver, new IntentFilter(
                MyBroadcastIntent.BROADCAST_INTENT_CALENDAR_TASK_ID_UPDATE));
    }

    /**
     * Replaces the title with an inflated query bar that fills the action bar. It creates
     * llCancel, tvLabel and etSearch, so it must run before initView touches them.
     */
    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        View actionBarQuery = View.inflate(mContext, R.layout.collect_actionbar_query, null);
        llCancel = (LinearLayout) actionBarQuery.findViewById(R.id.layout_cancel);
        tvLabel = (TextView) actionBarQuery.findViewById(R.id.tvType);
        etSearch = (EditText) actionBarQuery.findViewById(R.id.etSearch);
        // Makes the keyboard show a search key, which the editor action listener in initView
        // handles.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        LayoutParams layout = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionBarQuery, layout);
        llCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mContext.sendBroadcast(new Intent("com.quadania.grouplabel.select.close"));
                finish();
            }
        });
        // Hides the back control in the shared query layout, leaving cancel as the bar's exit
        // control.
        actionBarQuery.findViewById(R.id.layout_back).setVisibility(View.GONE);
    }

    /**
     * Fills the search field, wires the key, editor and list listeners, and binds an empty
     * adapter. Results arrive later through setAllData.
     */
    private void initView() {
        mStickyListView = (StickyListHeadersListView) findViewById(R.id.sticky_list);
        empty_textview = (TextView) findViewById(R.id.empty_textview);

        // With no label, the label view keeps whatever text the layout gives it.
        if (!TextUtils.isEmpty(mLabel)) {
            tvLabel.setText(mLabel);
        }
        if (!TextUtils.isEmpty(mKeyword)) {
            etSearch.setText(mKeyword);
            // Puts the cursor after the prefilled keyword so typing continues from its end.
            etSearch.setSelection(mKeyword.length());
        }
        etSearch.setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down of DEL is handled, so one press does not act twice on down and
                // up.
                if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // The key listener runs before the field applies the key, so this sees the
                    // text as it was before the deletion. For "a", the first DEL finds "a" and
                    // only deletes it. The next DEL finds the field empty, clears label and
                    // keyword and finishes the screen.
                    if (TextUtils.isEmpty(etSearch.getText().toString())) {
                        isDeleteClear = true;
                    }
                    if (isDeleteClear) {
                        isDeleteClear = false;
                        mLabel = "";
                        tvLabel.setVisibility(View.GONE);
                        mKeyword = "";
                        etSearch.setText("");
                        finish();
                    }
                }
                // Returning false lets the EditText still process the key itself.
                return false;
            }
        });
        etSearch.setOnEditorActionListener(new OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Re-runs the path chosen in onCreate with the field's current text; the label
                // stays as it was.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    mKeyword = etSearch.getText().toString();
                    if ("all".equals(action)) {
                        doSearchAll();
                    } else {
                        doGetGroupAll();
                    }
                }
                // Returns true for every editor action, so none falls through to default handling.
                return true;
            }
        });

        // The adapter is built on this list. setAllData later refills it and also passes it to
        // updateData.
        mListData = new ArrayList<>();
        mAdapter = new GroupSearchItemAdapter(mContext, mListData);
        mStickyListView.setAdapter(mAdapter);
        mStickyListView.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows come from the adapter, so they are the SquareDetailModle objects on which
                // setAllData wrote a header id and weight.
                SquareDetailModle squareModel = (SquareDetailModle) parent.getAdapter().getItem(position);
                if (squareModel != null) {
                    // Marker rows carry their category's header id too, because setAllData writes
                    // it on every element of a list, including the appended marker.
                    int type = squareModel.getHeaderId();
                    int hasMore = squareModel.getHasMore();
                    // A row with hasMore == 1 is the synthetic "more" marker. It has no id or
                    // theme of its own, so it routes by its header id to that category's dedicated
                    // search screen. Marker rows with value 2 open nothing.
                    if (hasMore == 1) {
                        gotoMoreSearchActivity(type);
                    } else if (hasMore != 2) {
                        if (type == ANNOUNCEMENT) {
                            // Announcement rows set the static FindConstant.FROM_WHERE to 2 and
                            // share rows set it to 3 before opening. News rows leave it at
                            // whatever value it already had.
                            FindConstant.FROM_WHERE = 2;
                            goMyDetailPage(squareModel);

                        } else if (type == GROUP_ANNOUNCEMENT) {
                            FindConstant.FROM_WHERE = 2;
                            goMyDetailPage(squareModel);
                        } else if (type == TASK) {
                            // Tasks open TaskDetailActivity with the row id, the list item id cast
                            // to int as position, come_from 1 and the groupId.
                            Intent intent = new Intent(mContext, TaskDetailActivity.class);
                            intent.putExtra("id", squareModel.getId());
                            intent.putExtra("position", (int) id);
                            intent.putExtra("come_from", 1);
                            intent.putExtra("groupId", groupId);
                            mContext.startActivity(intent);
                        } else if (type == SHARE) {
                            FindConstant.FROM_WHERE = 3;
                            goMyDetailPage(squareModel);
                        } else if (type == GROUP_SHARE) {
                            FindConstant.FROM_WHERE = 3;
                            goMyDetailPage(squareModel);
                        } else if (type == NEWS) {
                            goMyDetailPage(squareModel);
                        } else if (type == DIARY) {
                            // Diary rows open AchieveDetailActivity with only the id.
                            Intent intent = new Intent(mContext, AchieveDetailActivity.class);
                            intent.putExtra("id", squareModel.getId());
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * Maps a marker's header id to the matching search screen and adds a type code chosen by path.
     * It then forwards groupId, label and keyword so the new screen repeats the query. Example: a
     * SHARE marker on the all path sends type 19, a GROUP_SHARE marker there sends 12, and any
     * share marker on the group path sends 13. NEWS and DIARY send no type, and an id outside
     * these cases opens nothing.
     */
    private void gotoMoreSearchActivity(int type) {
        Intent intent = null;
        if (type == GROUP_ANNOUNCEMENT || type == ANNOUNCEMENT) {
            intent = new Intent(this, AnnouncementSearchActivity.class);
            if ("all".equals(action)) {
                intent.putExtra("type", 11);
            } else {
                intent.putExtra("type", 15);
            }

        } else if (type == TASK) {
            intent = new Intent(this, TaskSearchActivity.class);
            if ("all".equals(action)) {
                intent.putExtra("type", 18);
            } else {
                intent.putExtra("type", 16);
            }

        } else if (type == SHARE || type == GROUP_SHARE) {
            intent = new Intent(this, ShareSearchActivity.class);
            if ("all".equals(action)) {
                if (type == SHARE) {
                    intent.putExtra("type", 19);
                } else {
                    intent.putExtra("type", 12);
                }

            } else {
                intent.putExtra("type", 13);
            }
        } else if (type == NEWS) {
            intent = new Intent(this, NewsSearchActivity.class);
        } else if (type == DIARY) {
            intent = new Intent(this, DiarySearchActivity.class);
        }
        if (intent != null) {
            intent.putExtra("groupId", groupId);
            intent.putExtra("label", mLabel);
            intent.putExtra("keyword", mKeyword);
            startActivity(intent);
        }
    }

    /**
     * Chooses the detail screen from the row's theme type and sends the whole model with empty
     * companyId, topicName and menuId. ACTIVITY opens SquareDetailActivity and SURVEY opens
     * VoteDisplayDetailActivity; both leave FindConstant.IS_ANNOUNCEMENT as it was. ANNOUNMNT
     * opens the article screen with the flag true, and ARTICLE, null or any other theme opens it
     * with the flag false. Nothing opens when Utils.isFastDoubleClick returns true.
     */
    private void goMyDetailPage(SquareDetailModle squreDetailModel) {
        if (!Utils.isFastDoubleClick()) {
            Intent intent = new Intent();
            if (squreDetailModel.getThemeType() != null && "ACTIVITY".equals(squreDetailModel.getThemeType())) {
                intent.setClass(mContext, SquareDetailActivity.class);
            } else if (squreDetailModel.getThemeType() != null && "ARTICLE".equals(squreDetailModel.getThemeType())) {
                FindConstant.IS_ANNOUNCEMENT = false;
                intent.setClass(mContext, SquareDetailArticleActivity.class);
            } else if (squreDetailModel.getThemeType() != null && "ANNOUNMNT".equals(squreDetailModel.getThemeType())) {
                FindConstant.IS_ANNOUNCEMENT = true;
                intent.setClass(mContext, SquareDetailArticleActivity.class);
            } else if (squreDetailModel.getThemeType() != null && "SURVEY".equals(squreDetailModel.getThemeType())) {
                intent.setClass(mContext, VoteDisplayDetailActivity.class);
            } else {
                FindConstant.IS_ANNOUNCEMENT = false;
                intent.setClass(mContext, SquareDetailArticleActivity.class);
            }
            intent.putExtra("type", squreDetailModel.getThemeType());
            intent.putExtra("companyId", "");
            intent.putExtra("topicName", "");
            intent.putExtra("model", squreDetailModel);
            intent.putExtra("menuId", "");
            intent.putExtra("groupId", groupId);
            mContext.startActivity(intent);
        }

    }

    // 从群聊进去，搜索全部接口
    private void doGetGroupAll() {
        // Does nothing when XHttpHelper.checkHttp returns false. Otherwise it always sends
        // groupId, and adds labelName and keyWord only when they are non-empty, so blank values
        // are left out rather than sent empty.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/group/search/all.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            params.put("groupId", groupId);
            if (!TextUtils.isEmpty(mLabel)) {
                params.put("labelName", mLabel);
            }
            if (!TextUtils.isEmpty(mKeyword)) {
                params.put("keyWord", mKeyword);
            }
            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url,
                    params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            LogUtils.d("doGetGroupAll success:" + responseBody);
                            // Only a non-null object from checkError is parsed; for any other
                            // response nothing below runs and the list on screen stays as it was.
                            JSONObject reqSuccess = XHttpHelper.checkError(mContext, responseBody, false);
                            if (reqSuccess != null) {
                                // Each page object present in the response replaces its category
                                // list. A page missing from the response leaves the previous list,
                                // marker included, in place.
                                Gson gson = new Gson();

                                // 解析群公告
                                JSONObject announcementPage = reqSuccess.optJSONObject("announcementList");
                                if (announcementPage != null) {
                                    JSONArray jsonarray = announcementPage.optJSONArray("content");
                                    // The TypeToken keeps the generic element type, so Gson builds
                                    // SquareDetailModle elements rather than plain maps.
                                    Type listType = new TypeToken<List<SquareDetailModle>>() {
                                    }.getType();
                                    List<SquareDetailModle> tempAnnDatas = gson.fromJson(jsonarray.toString(), listType);

                                    // The list object is reused across searches, so it is cleared
                                    // before the new content is added.
                                    if (announcementModels == null) {
                                        announcementModels = new ArrayList<>();
                                    }
                                    announcementModels.clear();
                                    if (tempAnnDatas != null) {
                                        announcementModels.addAll(tempAnnDatas);
                                    }

                                    // announcementHasMore is read even when the page has no
                                    // content, but a marker is appended only after at least one
                                    // real row. An empty category therefore adds no rows at all.
                                    announcementHasMore = announcementPage.optBoolean("hasMore");
                                    // 末尾追加一条“更多”标记项：1 有更多，2 没有更多
                                    if (announcementModels != null && announcementModels.size() > 0) {
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (announcementHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        announcementModels.add(more);
                                    }
                                }

                                // 解析任务
                                JSONObject taskPage = reqSuccess.optJSONObject("taskList");
                                if (taskPage != null) {
                                    JSONArray jsonarray = taskPage.optJSONArray("content");
                                    Type listType = new TypeToken<List<ScheduleModel>>() {
                                    }.getType();
                                    // The empty list made here is replaced by the parsed result on
                                    // the next line. scheduleModels then holds the raw tasks that
                                    // setAllData hands to the adapter.
                                    if (scheduleModels == null) {
                                        scheduleModels = new ArrayList<>();
                                    }
                                    scheduleModels = gson.fromJson(jsonarray.toString(), listType);

                                    if (taskModels != null) {
                                        taskModels.clear();
                                    } else {
                                        taskModels = new ArrayList<>();
                                    }
                                    if (scheduleModels != null) {
                                        // Tasks are converted to SquareDetailModle rows so they
                                        // can sit in the one list with the other categories.
                                        List<SquareDetailModle> tempModels = ScheduleModel
                                                .convertTaskToSquaremodels(scheduleModels);
                                        taskModels.addAll(tempModels);
                                    }

                                    if (taskModels != null && taskModels.size() > 0) {
                                        // On this path the task hasMore flag is kept in the field,
                                        // and it is read only when there is at least one task row.
                                        taskHasMore = taskPage.optBoolean("hasMore");
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (taskHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        taskModels.add(more);
                                    }
                                }

                                // 解析分享
                                JSONObject sharePage = reqSuccess.optJSONObject("shareList");
                                if (sharePage != null) {
                                    JSONArray jsonarray = sharePage.optJSONArray("content");
                                    Type listType = new TypeToken<List<SquareDetailModle>>() {
                                    }.getType();
                                    List<SquareDetailModle> tmpShareDatas = gson.fromJson(jsonarray.toString(),
                                            listType);

                                    if (shareModels == null) {
                                        shareModels = new ArrayList<>();
                                    }
                                    shareModels.clear();
                                    if (tmpShareDatas != null) {
                                        shareModels.addAll(tmpShareDatas);
                                    }
                                    if (shareModels != null && shareModels.size() > 0) {
                                        shareHasMore = sharePage.optBoolean("hasMore");
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (shareHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        shareModels.add(more);
                                    }
                                }

                                // false means the rows stay in category order (announcements,
                                // tasks, shares) with no sort, and the extra lists of the all path
                                // are not added.
                                setAllData(false);
                                // The list is shown when any row exists, marker rows included;
                                // otherwise the empty text takes its place.
                                if (mListData != null && mListData.size() > 0) {
                                    mStickyListView.setVisibility(View.VISIBLE);
                                    empty_textview.setVisibility(View.GONE);
                                } else {
                                    mStickyListView.setVisibility(View.GONE);
                                    empty_textview.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                            super.onFailure(statusCode, header, responseBody, throwable);
                            // A failure only shows a toast; the previous results stay on screen.
                            Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });

        }

    }

    // 搜索全部，调用搜索全部接口
    private void doSearchAll() {
        // Sends only the keyword, and only when it is non-empty, to the global endpoint. groupId
        // and the label are not part of this request, although they still go to detail and
        // more-search screens.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/query/new-all-more.json");
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            if (!TextUtils.isEmpty(mKeyword)) {
                params.put("keyword", mKeyword);
            }
            LogUtils.i("发送请求：\n" + url + "?" + params.toString());
            XHttpClient.post(url,
                    params,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            LogUtils.d("doSearchAll success:" + responseBody);
                            JSONObject reqSuccess = XHttpHelper.checkError(mContext, responseBody, false);
                            if (reqSuccess != null) {
                                Gson gson = new Gson();

                                // 解析新闻
                                companySquareWeight = reqSuccess.optInt("companySquareWeight");
                                JSONObject companySquarePage = reqSuccess.optJSONObject("companySquarePage");
                                if (companySquarePage != null) {
                                    JSONArray jsonarray = companySquarePage.optJSONArray("content");
                                    Type listType = new TypeToken<List<SquareDetailModle>>() {
                                    }.getType();
                                    List<SquareDetailModle> tmpNews = gson.fromJson(jsonarray.toString(), listType);

                                    if (newsModels == null) {
                                        newsModels = new ArrayList<>();
                                    }
                                    newsModels.clear();
                                    if (tmpNews != null) {
                                        newsModels.addAll(tmpNews);
                                    }

                                    // hasMore is held in local variables on this path, leaving the
                                    // group-path fields untouched.
                                    boolean newsHasMore = companySquarePage.optBoolean("hasMore");
                                    if (newsModels != null && newsModels.size() > 0) {
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (newsHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        newsModels.add(more);
                                    }
                                }

                                // 解析任务
                                taskWeight = reqSuccess.optInt("taskWeight");
                                JSONObject taskPage = reqSuccess.optJSONObject("taskPage");
                                if (taskPage != null) {
                                    JSONArray jsonarray = taskPage.optJSONArray("content");
                                    Type listType = new TypeToken<List<ScheduleModel>>() {
                                    }.getType();
                                    if (scheduleModels == null) {
                                        scheduleModels = new ArrayList<>();
                                    }
                                    // As on the group path, the parsed tasks replace the list just
                                    // created and become the raw tasks passed to the adapter.
                                    scheduleModels = gson.fromJson(jsonarray.toString(), listType);

                                    if (taskModels != null) {
                                        taskModels.clear();
                                    } else {
                                        taskModels = new ArrayList<>();
                                    }
                                    if (scheduleModels != null) {
                                        List<SquareDetailModle> tempModels = ScheduleModel
                                                .convertTaskToSquaremodels(scheduleModels);
                                        taskModels.addAll(tempModels);
                                    }

                                    if (taskModels != null && taskModels.size() > 0) {
                                        boolean taskHasMore = taskPage.optBoolean("hasMore");
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (taskHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        taskModels.add(more);
                                    }
                                }

                                // 解析个人广场
                                individualSquareWeight = reqSuccess.optInt("individualSquareWeight");
                                JSONObject individualSquarePage = reqSuccess.optJSONObject("individualSquarePage");
                                if (individualSquarePage != null) {
                                    JSONArray jsonarray = individualSquarePage.optJSONArray("content");
                                    Type listType = new TypeToken<List<SquareDetailModle>>() {
                                    }.getType();
                                    List<SquareDetailModle> tmpShareDatas = gson.fromJson(jsonarray.toString(),
                                            listType);

                                    if (shareModels == null) {
                                        shareModels = new ArrayList<>();
                                    }
                                    shareModels.clear();
                                    if (tmpShareDatas != null) {
                                        shareModels.addAll(tmpShareDatas);
                                    }
                                    if (shareModels != null && shareModels.size() > 0) {
                                        boolean shareHasMore = individualSquarePage.optBoolean("hasMore");
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (shareHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        shareModels.add(more);
                                    }
                                }

                                // 解析群公告
                                groupAnnouncementWeight = reqSuccess.optInt("groupAnnouncementWeight");
                                JSONObject groupAnnouncementPage = reqSuccess.optJSONObject("groupAnnouncementPage");
                                if (groupAnnouncementPage != null) {
                                    JSONArray jsonarray = groupAnnouncementPage.optJSONArray("content");
                                    Type listType = new TypeToken<List<SquareDetailModle>>() {
                                    }.getType();
                                    List<SquareDetailModle> tmpGroupAnnDatas = gson.fromJson(jsonarray.toString(),
                                            listType);

                                    if (groupAnnModels == null) {
                                        groupAnnModels = new ArrayList<>();
                                    }
                                    groupAnnModels.clear();
                                    if (tmpGroupAnnDatas != null) {
                                        groupAnnModels.addAll(tmpGroupAnnDatas);
                                    }
                                    if (groupAnnModels != null && groupAnnModels.size() > 0) {
                                        boolean groupAnnHasMore = groupAnnouncementPage.optBoolean("hasMore");
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (groupAnnHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        groupAnnModels.add(more);
                                    }
                                }
                                // 解析群分享
                                groupShareWeight = reqSuccess.optInt("groupShareWeight");
                                JSONObject groupSharePage = reqSuccess.optJSONObject("groupSharePage");
                                if (groupSharePage != null) {
                                    JSONArray jsonarray = groupSharePage.optJSONArray("content");
                                    Type listType = new TypeToken<List<SquareDetailModle>>() {
                                    }.getType();
                                    List<SquareDetailModle> tmpGroupShares = gson.fromJson(jsonarray.toString(),
                                            listType);

                                    if (groupShareModels == null) {
                                        groupShareModels = new ArrayList<>();
                                    }
                                    groupShareModels.clear();
                                    if (tmpGroupShares != null) {
                                        groupShareModels.addAll(tmpGroupShares);
                                    }
                                    if (groupShareModels != null && groupShareModels.size() > 0) {
                                        boolean groupShareHasMore = groupSharePage.optBoolean("hasMore");
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (groupShareHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        groupShareModels.add(more);
                                    }
                                }

                                // 解析成就
                                diaryWeight = reqSuccess.optInt("accomplishmentWeight");
                                JSONObject accomplishmentPage = reqSuccess.optJSONObject("accomplishmentPage");
                                if (accomplishmentPage != null) {
                                    JSONArray jsonarray = accomplishmentPage.optJSONArray("content");
                                    // Achievement entries parse as RememberModel and are converted
                                    // to SquareDetailModle rows before the marker is appended.
                                    // setAllData tags them DIARY.
                                    Type listType = new TypeToken<List<RememberModel>>() {
                                    }.getType();
                                    List<RememberModel> tmpDiarys = gson.fromJson(jsonarray.toString(),
                                            listType);

                                    if (diaryModels == null) {
                                        diaryModels = new ArrayList<>();
                                    }
                                    diaryModels.clear();
                                    if (tmpDiarys != null) {
                                        diaryModels.addAll(SquareDetailModle.convertFromRememberModel(tmpDiarys));
                                    }
                                    if (diaryModels != null && diaryModels.size() > 0) {
                                        boolean diaryHasMore = accomplishmentPage.optBoolean("hasMore");
                                        SquareDetailModle more = new SquareDetailModle();
                                        if (diaryHasMore) {
                                            more.setHasMore(1);
                                        } else {
                                            more.setHasMore(2);
                                        }
                                        diaryModels.add(more);
                                    }
                                }
                                // true adds the group announcement, group share, news and diary
                                // lists, then sorts the merged list by weight.
                                setAllData(true);
                                if (mListData != null && mListData.size() > 0) {
                                    mStickyListView.setVisibility(View.VISIBLE);
                                    empty_textview.setVisibility(View.GONE);
                                } else {
                                    mStickyListView.setVisibility(View.GONE);
                                    empty_textview.setVisibility(View.VISIBLE);
                                }
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                            super.onFailure(statusCode, header, responseBody, throwable);
                            // As on the group path, a failure only shows a toast and the list
                            // keeps its old rows.
                            Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }
                    });

        }

    }

    /**
     * Rebuilds mListData from the category lists, writing each row's header id and weight in
     * place, then passes the list, the raw tasks, the label and the keyword to the adapter.
     * Announcement, task and share lists are always added. Group announcement, group share, news
     * and diary lists are added, and the whole list sorted, only when isSort is true. Null lists
     * are skipped, so a category that never arrived adds no rows.
     */
    private void setAllData(boolean isSort) {
        if (mListData == null) {
            mListData = new ArrayList<>();
        }
        mListData.clear();
        if (announcementModels != null) {
            for (SquareDetailModle temp : announcementModels) {
                // Announcement rows get only a header id; their weight is not set here.
                temp.setHeaderId(ANNOUNCEMENT);
            }
            mListData.addAll(announcementModels);
        }
        if (taskModels != null) {
            for (SquareDetailModle temp : taskModels) {
                temp.setHeaderId(TASK);
                // The marker gets the same weight as its category's rows, which keeps it inside
                // that category's block after sorting.
                temp.setDistillateWeight(taskWeight);
            }
            mListData.addAll(taskModels);
        }

        if (shareModels != null) {
            for (SquareDetailModle temp : shareModels) {
                // Share rows are tagged SHARE on the all path and GROUP_SHARE on the group path.
                // That tag decides the more-search type code and the FROM_WHERE value when the row
                // is tapped.
                if (!TextUtils.isEmpty(action) && action.equals("all")) {
                    temp.setHeaderId(SHARE);
                } else {
                    temp.setHeaderId(GROUP_SHARE);
                }
                temp.setDistillateWeight(individualSquareWeight);

            }
            mListData.addAll(shareModels);
        }
        if (isSort) {
            if (groupAnnModels != null) {
                for (SquareDetailModle temp : groupAnnModels) {
                    temp.setHeaderId(GROUP_ANNOUNCEMENT);
                    temp.setDistillateWeight(groupAnnouncementWeight);
                }
                mListData.addAll(groupAnnModels);
            }
            if (groupShareModels != null) {
                for (SquareDetailModle temp : groupShareModels) {
                    temp.setHeaderId(GROUP_SHARE);
                    temp.setDistillateWeight(groupShareWeight);
                }
                mListData.addAll(groupShareModels);
            }
            if (newsModels != null) {
                for (SquareDetailModle temp : newsModels) {
                    temp.setHeaderId(NEWS);
                    temp.setDistillateWeight(companySquareWeight);
                }
                mListData.addAll(newsModels);
            }
            if (diaryModels != null) {
                for (SquareDetailModle temp : diaryModels) {
                    temp.setHeaderId(DIARY);
                    temp.setDistillateWeight(diaryWeight);
                }
                mListData.addAll(diaryModels);
            }
            // Sorts ascending by weight. Collections.sort is stable, so rows of equal weight keep
            // the order they were added in, and each category keeps its marker last. Example:
            // taskWeight 2, individualSquareWeight 1, companySquareWeight 3 and the rest 0 give
            // group announcements, group shares and diaries first in that order, then shares, then
            // tasks, then news.
            Collections.sort(mListData, new Comparator<SquareDetailModle>() {

                @Override
                public int compare(SquareDetailModle lhs, SquareDetailModle rhs) {
                    return lhs.getDistillateWeight() > rhs.getDistillateWeight() ? 1
                            : (lhs.getDistillateWeight() < rhs.getDistillateWeight() ? -1 : 0);
                }
            });
        }

        // Runs on both paths once the list is rebuilt, sorted or not.
        mAdapter.updateData(mListData, scheduleModels, mLabel, mKeyword);

    }

    /**
     * Applies task changes to rows already in the adapter without a new search. The bundle stored
     * under "bundle" carries position, change_type and a task model.
     */
    BroadcastReceiver updateReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent data) {
            Bundle mBundle = data.getBundleExtra("bundle");
            if (mBundle != null) {
                // change_type defaults to -1, which matches no branch, so a bundle without it
                // changes nothing. position defaults to -1 and is passed on as is.
                int position = mBundle.getInt("position", -1);
                int changeType = mBundle.getInt("change_type", -1);
                ScheduleModel tempModle = mBundle.getParcelable("taskModel");
                // 3/8：任务数据变更，11/12：提醒状态变更，13：评论数变更
                if (changeType == 3 || changeType == 8) {
                    if (tempModle != null) {
                        mAdapter.updateData(tempModle, position, changeType);
                    }
                } else if (changeType == 11 || changeType == 12) {
                    if (tempModle != null) {
                        mAdapter.updateTaskAlarmIcon(tempModle, position, changeType);
                    }
                } else if (changeType == 13) {
                    String taskId = mBundle.getString("taskId");
                    mAdapter.updateCommentCnt(taskId);
                }
            }
        }
    };

    /**
     * Unregisters through the same context that registered the receiver in onCreate, which
     * unregisterReceiver needs in order to find it.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (updateReceiver != null) {
            mContext.unregisterReceiver(updateReceiver);
        }
    }

}
