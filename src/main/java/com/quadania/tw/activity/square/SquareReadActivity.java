/*
 * Shows who has read a square and, when tabs are enabled, who has not, as two paged lists inside
 * pull-to-refresh layouts. Startup runs in a fixed order: initView reads the extras, builds both
 * lists and loads the first read page; initAction wires scrolling, refresh and clicks;
 * initActionbar, which depends on the look_flag extra read in initView, decides whether the
 * read/unread tabs appear. Every load goes through getUserInfo, which uses the shared flags and
 * cursor strings to choose a page and to merge rows into the right list. Back and home both return
 * the server-reported counts to the caller as the activity result.
 */
package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.component.widget.refresh.PullRefreshLayout;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.adapter.SquareReadAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.SquareParticipantsModel;
import com.quadania.tw.utils.FindConstant;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class SquareReadActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener{
    private ListView mListView;
    private ListView mNoListView;
    private PullRefreshLayout pvReadView;
    private PullRefreshLayout pvNoReadView;
    private List<SquareParticipantsModel> mListModels;
    private SquareReadAdapter readAdapter;
    private SquareReadAdapter noReadAdapter;
    private List<SquareParticipantsModel> mNoListModels;
    /**
     * Starts true so the first scroll to the end can ask for a second read page before any
     * response has said otherwise.
     */
    private boolean hasReadMore = true;
    private boolean hasNoReadMore = true;
    /**
     * The load-more flags block a second page request while one is in flight; onFinish clears
     * them.
     */
    private boolean isReadLoadMore = false;
    /**
     * The load-first flags mark a pending reload from page one, set by pull-to-refresh or by
     * onStart when the cursor is empty.
     */
    private boolean isReadLoadFirst = false;
    private boolean isNoReadLoadMore = false;
    private boolean isNoReadLoadFirst = false;
    private View mFootView;
    private View mNoFootView;
    private LayoutInflater inflater;
    private String squareId;
    private int unReadAmount;
    /**
     * Paging cursor for the read list; empty means the next response is page one and replaces the
     * rows instead of appending.
     */
    private String offset = "";
    private String noOffset = "";
    private String lookFlag;
    private int readAmount = 0;
    private int currentShow = 1;//1阅读 2未读
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read);
        initView();
        initAction();
        initActionbar();
    }

    private void initView() {
        Intent intent = getIntent();
        if (intent.hasExtra("squareId")){
            squareId = intent.getStringExtra("squareId");
        }

        if (intent.hasExtra("look_flag")){
            lookFlag = intent.getStringExtra("look_flag");
        }

        pvReadView = (PullRefreshLayout) findViewById(R.id.pvReadView);
        pvNoReadView = (PullRefreshLayout) findViewById(R.id.pvNoReadView);
        mListModels = new ArrayList<>();
        mNoListModels = new ArrayList<>();
        mListView = (ListView) findViewById(R.id.readListView);
        mNoListView = (ListView) findViewById(R.id.noReadListView);
        inflater = getLayoutInflater();
        // Each list has its own footer view. Each branch adds or removes it on its own
        // list.
        mFootView = inflater.inflate(R.layout.list_load_more, null);
        // The footer is 50dp tall, converted to pixels for this screen.
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50));
        mFootView.setLayoutParams(layoutParams);
        mNoFootView = inflater.inflate(R.layout.list_load_more, null);
        mNoFootView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, PxUtils.dip2px(mContext, 50)));
        readAdapter = new SquareReadAdapter(this,mListModels,true);
        noReadAdapter = new SquareReadAdapter(this,mNoListModels,false);
        // Each footer stays hidden until a response reports another page.
        mListView.addFooterView(mFootView);
        mListView.setFooterDividersEnabled(false);
        mFootView.setVisibility(View.GONE);
        mListView.setAdapter(readAdapter);
        mNoListView.addFooterView(mNoFootView);
        mNoFootView.setVisibility(View.GONE);
        mNoListView.setAdapter(noReadAdapter);
        // The first read page loads with a progress dialog; the unread page waits until its tab is
        // chosen.
        getUserInfo(true, currentShow);
    }

    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.MATCH_PARENT,
                Gravity.CENTER);
        View customView ;
        // Tabs appear only for this look_flag. Otherwise a fixed view is shown, currentShow stays
        // 1 and only the read list is ever requested.
        if (FindConstant.FIND_READ_OPTIONALL.equals(lookFlag)){
            customView = View.inflate(mContext, R.layout.view_tab_read, null);
            RadioGroup rgReadGroup = (RadioGroup) customView.findViewById(R.id.rgReadGroup);
            rgReadGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.btnRead){
                        currentShow = 1;
                        pvReadView.setVisibility(View.VISIBLE);
                        pvNoReadView.setVisibility(View.GONE);
                    }else if (checkedId == R.id.btnNoRead){
                        currentShow = 2;
                        pvReadView.setVisibility(View.GONE);
                        pvNoReadView.setVisibility(View.VISIBLE);
                        // The unread list loads lazily the first time its tab is picked, and again
                        // on each pick while it is still empty.
                        if (mNoListModels.size() == 0){
                            getUserInfo(true,currentShow);
                        }
                    }
                }
            });
            RadioButton btnRead = (RadioButton) customView.findViewById(R.id.btnRead);
            RadioButton btnNoRead = (RadioButton) customView.findViewById(R.id.btnNoRead);
            btnRead.setText(R.string.oper_read);
            btnNoRead.setText(R.string.oper_no_read);
            btnRead.setTextColor(getResources().getColorStateList(R.color.color_white_cyan));
            btnNoRead.setTextColor(getResources().getColorStateList(R.color.color_white_cyan));
        }else{
            customView = View.inflate(mContext, R.layout.view_only_read, null);
        }
        actionBar.setCustomView(customView, layout);
    }

    private void initAction() {
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // onScroll updates this, and onScrollStateChanged reads it once scrolling stops.
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mLastItemVisible) {
                    // Once the server reports no more pages, reaching the end removes the footer
                    // instead of requesting anything.
                    if (hasReadMore) {
                        if (!isReadLoadMore) {
                            isReadLoadMore = true;
                            // Passes currentShow, which matches this list only while its tab is
                            // the one shown.
                            getUserInfo(false, currentShow);
                        }
                    } else {
                        mListView.removeFooterView(mFootView);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // The -1 leaves room for the footer row. With 20 rows plus the footer,
                // totalItemCount is 21; first 15 and visible 5 gives 20 >= 20, so the end counts
                // as reached.
                mLastItemVisible = (totalItemCount > 0)
                        && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
            }
        });
        pvReadView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Clearing the cursor makes the response replace the read rows rather than append
                // to them.
                isReadLoadFirst = true;
                offset = "";
                getUserInfo(false, currentShow);
            }
        });

        mNoListView.setOnItemClickListener(this);
        // Mirrors the read list's listener, using the unread flags and footer.
        mNoListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            boolean mLastItemVisible;

            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                        && mLastItemVisible) {
                    if (hasNoReadMore) {
                        if (!isNoReadLoadMore) {
                            isNoReadLoadMore = true;
                            getUserInfo(false, currentShow);
                        }
                    } else {
                        mNoListView.removeFooterView(mNoFootView);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                mLastItemVisible = (totalItemCount > 0)
                        && ((firstVisibleItem + visibleItemCount) >= (totalItemCount - 1));
            }
        });
        pvNoReadView.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                isNoReadLoadFirst = true;
                noOffset = "";
                getUserInfo(false, currentShow);
            }
        });
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list's adapter wraps the footer, which was added with no data, so clicking the
        // footer yields null and is ignored.
        SquareParticipantsModel model = (SquareParticipantsModel) parent.getAdapter().getItem(position);
        if (model == null) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(mContext, MemberDetailActivity.class);
        intent.putExtra("id", model.getUserId());
        startActivity(intent);
    }

    /**
     * The parameter shadows the field, so onSuccess uses the list chosen when the request was
     * sent, even if the tab changes before the response arrives.
     */
    private void getUserInfo(boolean isShowDialog,final int currentShow) {
        // Offline: no request is sent, but load-more is unlocked and both refresh indicators stop
        // so the UI is not left waiting.
        if (XHttpHelper.checkHttp(mContext)) {
            String url ;
            if (currentShow ==1){
                url = URLList.getFullUrl("/rest/square/read-list.json");
            }else{
                url = URLList.getFullUrl("/rest/square/unread-list.json");
            }
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("id",squareId);
            if (currentShow == 1){
                if (!StringUtils.isEmpty(offset)){
                    params.put("offset", offset);
                }
            }else{
                if (!StringUtils.isEmpty(noOffset)){
                    params.put("offset", noOffset);
                }
            }
            // Pages hold 20 rows.
            params.put("limit", "20");
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, isShowDialog, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int i, Header[] headers, String s) {
                    super.onSuccess(i, headers, s);
                    // The response is discarded when either list has both its load-more and
                    // load-first flags set, i.e. a page-one reload and a next-page request
                    // overlapped.
                    if ((isReadLoadMore && isReadLoadFirst) || (isNoReadLoadMore && isNoReadLoadFirst)){
                        return;
                    }
                    // A null result skips every update, leaving the rows, cursor and footer
                    // unchanged.
                    JSONObject jObject = XHttpHelper.checkError(mContext, s);
                    if (jObject != null) {
                        Gson gson = new Gson();
                        Type listType = new TypeToken<List<SquareParticipantsModel>>() {}.getType();
                        if (currentShow ==1){
                            // An empty cursor means page one, so earlier rows are cleared before
                            // the new ones are added.
                            if (StringUtils.isEmpty(offset))
                                mListModels.clear();
                            // The response nests a "content" object holding hasMore, amount and
                            // another "content" array of participants.
                            JSONObject mainContent = jObject.optJSONObject("content");
                            hasReadMore = mainContent.optBoolean("hasMore");
                            // Kept for the activity result that toRefreshData sends back.
                            readAmount = mainContent.optInt("amount");
                            JSONArray listArray = mainContent.optJSONArray("content");
                            // A missing array adds nothing but still updates the footer and the
                            // cursor.
                            if (listArray!=null){
                                List<SquareParticipantsModel> tempModels = gson.fromJson(listArray.toString(), listType);
                                mListModels.addAll(tempModels);
                            }

                            // Removing before adding keeps exactly one footer at the end, and
                            // brings it back after an earlier "no more" removed it.
                            if (hasReadMore) {
                                mFootView.setVisibility(View.VISIBLE);
                                mListView.removeFooterView(mFootView);
                                mListView.addFooterView(mFootView);
                            } else {
                                mListView.removeFooterView(mFootView);
                            }
                            readAdapter.updateData(mListModels);
                            readAdapter.notifyDataSetChanged();

                            if (readAdapter != null && readAdapter.getItems()!= null && readAdapter.getItems().size() > 0) {
                                int itemNum = readAdapter.getItems().size();
                                // The next read cursor is the last row's browse time; after 20
                                // rows it comes from index 19.
                                offset = String.valueOf(readAdapter.getItems().get(itemNum - 1).getBrowseTime());
                            }
                        }else{
                            if (StringUtils.isEmpty(noOffset))
                                mNoListModels.clear();
                            JSONObject mainContent = jObject.optJSONObject("content");
                            hasNoReadMore = mainContent.optBoolean("hasMore");
                            // Sent back only when the tabs are enabled.
                            unReadAmount = mainContent.optInt("amount");
                            JSONArray listArray = mainContent.optJSONArray("content");
                            if (listArray!=null){
                                List<SquareParticipantsModel> tempModels = gson.fromJson(listArray.toString(), listType);
                                mNoListModels.addAll(tempModels);
                            }

                            // Same footer rule as the read list, applied to the unread footer.
                            if (hasNoReadMore) {
                                mNoFootView.setVisibility(View.VISIBLE);
                                mNoListView.removeFooterView(mNoFootView);
                                mNoListView.addFooterView(mNoFootView);
                            } else {
                                mNoListView.removeFooterView(mNoFootView);
                            }
                            noReadAdapter.updateData(mNoListModels);
                            noReadAdapter.notifyDataSetChanged();
                            if (noReadAdapter != null && noReadAdapter.getItems() != null && noReadAdapter.getItems().size() > 0) {
                                int itemNum = noReadAdapter.getItems().size();
                                // The unread list pages by the last row's user id rather than by a
                                // time.
                                noOffset = String.valueOf(noReadAdapter.getItems().get(itemNum - 1).getUserId());
                            }
                        }
                    }
                }

                @Override
                public void onStart() {
                    super.onStart();
                    // Both cursors are checked on every request, so an empty unread cursor marks
                    // the unread list as load-first even when the read list is being fetched.
                    if (StringUtils.isEmpty(offset)){
                        isReadLoadFirst = true;
                    }

                    if (StringUtils.isEmpty(noOffset)){
                        isNoReadLoadFirst = true;
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, String s, Throwable throwable) {
                    super.onFailure(i, headers, s, throwable);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Every flag is cleared and both spinners stop, whichever list was requested,
                    // so a finished request also ends a refresh running on the other list.
                    isReadLoadMore = false;
                    isReadLoadFirst = false;
                    isNoReadLoadMore = false;
                    isNoReadLoadFirst = false;
                    pvReadView.refreshComplete();
                    pvNoReadView.refreshComplete();
                }
            });
        } else {
            isReadLoadMore = false;
            isNoReadLoadMore = false;
            pvReadView.refreshComplete();
            pvNoReadView.refreshComplete();
        }
    }

    //显示Menu菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflates the menu that holds the search item.
        getMenuInflater().inflate(R.menu.search_read_menu,menu);
        return true;
    }

    /**
     * 点击菜单事件处理
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean isOk = true;
        switch (item.getItemId()){
            case R.id.search:
                Intent intent2 = new Intent(this, SearchReaderActivity.class);
                // The search screen receives the same square id used by the list requests.
                intent2.putExtra("squareId",squareId);
                startActivity(intent2);
                break;
            // The up button returns the counts just as back does.
            case android.R.id.home:
                toRefreshData();
                break;
            default:
                // Other items go to the base class, whose return value is passed on.
                isOk = super.onOptionsItemSelected(item);
                break;
        }
        return isOk;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back sets the result and finishes; the method returns false for every key, including
        // back.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            toRefreshData();
        }
        return false;
    }

    /**
     * readAmount is always returned and is 0 if no read page has arrived; unReadAmount is added
     * only in tab mode. RESULT_OK is set before finish so the caller receives it.
     */
    private void toRefreshData() {
        Intent intent = new Intent();
        intent.putExtra("readAmount",readAmount);
        if (FindConstant.FIND_READ_OPTIONALL.equals(lookFlag)){
            intent.putExtra("unReadAmount", unReadAmount);
        }
        setResult(RESULT_OK,intent);
        finish();
    }
    
}
