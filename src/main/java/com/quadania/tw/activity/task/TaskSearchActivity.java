/*
 * Searches tasks. A search box in the action bar calls search() on the IME search or done action,
 * and onCreate runs one search immediately with the "keyword" and "label" extras. search() posts
 * the keyword, the label as labelName, and, for type 16, groupId. It then replaces mListData with
 * page.content from the reply and refreshes the adapter, the empty hint and a toast.
 * getCallingActivity decides what a tap does: when it is non-null the task is returned as
 * "tran_relevance_task_model"; otherwise the task's detail screen opens.
 */
package com.quadania.tw.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.ScheduleItemNoHeadAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.ScheduleModel;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.EmptyHintView;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索任务：按关键词查 /rest/task/search-task.json，type 16 时只查 groupId 这个群的任务。
 * 从群的标签页打开时带着 label 和 keyword，一打开就按它们搜索（标签以 labelName 发送）。
 * 作为“关联任务”被 startActivityForResult 打开时，点一条以 “tran_relevance_task_model” 返回；否则打开详情。
 */
public class TaskSearchActivity extends BaseActionBarActivity {

    /**
     * Query type that limits the search to the group in groupId.
     */
    private static final int TYPE_GROUP_TASK = 16;

    private final List<ScheduleModel> mListData = new ArrayList<ScheduleModel>();
    private ScheduleItemNoHeadAdapter mAdapter;
    private EmptyHintView mEmptyHint;
    private EditText etSearch;
    private int mQueryType;
    private String groupId;
    /**
     * Fixed from the intent, so every later typed search also sends this label.
     */
    private String mLabel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_search);
        // Defaults to 0 when absent, which means no group restriction.
        mQueryType = getIntent().getIntExtra("type", 0);
        groupId = getIntent().getStringExtra("groupId");
        mLabel = getIntent().getStringExtra("label");
        String keyword = getIntent().getStringExtra("keyword");

        View actionBarQuery = View.inflate(mContext, R.layout.collect_actionbar_query, null);
        etSearch = (EditText) actionBarQuery.findViewById(R.id.etSearch);
        etSearch.setHint(R.string.search_hint);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(actionBarQuery);
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
                    search(etSearch.getText().toString().trim());
                    return true;
                }
                return false;
            }
        });
        ((TextView) actionBarQuery.findViewById(R.id.tvType)).setText(mLabel);
        // Setting the text does not fire the editor-action listener. The first search is the
        // explicit call at the end of onCreate.
        etSearch.setText(keyword);

        mEmptyHint = (EmptyHintView) findViewById(R.id.empty_hint);
        ListView list = (ListView) findViewById(R.id.listView);
        // Anonymous subclass so that each row's own click handling can be switched off while
        // picking.
        mAdapter = new ScheduleItemNoHeadAdapter(mContext, mListData) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                // 行自己的点击打开详情、长按打开编辑；选任务时不接，交给列表的点击返回
                row.setClickable(getCallingActivity() == null);
                row.setLongClickable(getCallingActivity() == null);
                return row;
            }
        };
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Ignores positions past the data, so a row with no task behind it is never read.
                if (position >= mListData.size()) {
                    return;
                }
                ScheduleModel model = mListData.get(position);
                // Non-null only when this activity was started with startActivityForResult.
                if (getCallingActivity() != null) {
                    Intent data = new Intent();
                    data.putExtra("tran_relevance_task_model", model);
                    setResult(RESULT_OK, data);
                    finish();
                } else {
                    Intent intent = new Intent(mContext, TaskDetailActivity.class);
                    intent.putExtra("id", model.getId());
                    startActivity(intent);
                }
            }
        });
        search(keyword);
    }

    /** 按关键词和标签搜索；两者都空时不查 */
    public void search(String keyword) {
        // && binds tighter than ||, so this returns when both keyword and label are empty, or when
        // there is no connection. Example: keyword "" with label "Design" still searches by label
        // alone.
        if (TextUtils.isEmpty(keyword) && TextUtils.isEmpty(mLabel) || !XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("userId", mLoginModel.getId());
        if (!TextUtils.isEmpty(keyword)) {
            params.put("keyword", keyword);
        }
        if (!TextUtils.isEmpty(mLabel)) {
            params.put("labelName", mLabel);
        }
        // groupId is sent only for type 16 and only when it is non-empty. Any other type searches
        // across all tasks.
        if (mQueryType == TYPE_GROUP_TASK && !TextUtils.isEmpty(groupId)) {
            params.put("groupId", groupId);
        }
        XHttpClient.post(URLList.getFullUrl(URLList.URL_SEARCH_TASK), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                if (payload == null) {
                    return;
                }
                // Cleared only after a successful reply, so an error keeps the previous results on
                // screen.
                mListData.clear();
                JSONObject page = payload.optJSONObject("page");
                JSONArray content = page == null ? null : page.optJSONArray("content");
                if (content != null) {
                    List<ScheduleModel> tasks = new Gson().fromJson(content.toString(),
                            new TypeToken<List<ScheduleModel>>() {
                            }.getType());
                    mListData.addAll(tasks);
                }
                mAdapter.updateData(mListData);
                mAdapter.notifyDataSetChanged();
                mEmptyHint.setVisibility(mListData.isEmpty() ? View.VISIBLE : View.GONE);
                // An empty result both shows the hint and raises a toast.
                if (mListData.isEmpty()) {
                    ToastUtils.show(mContext, getString(R.string.query_no_data), 0);
                }
            }
        });
    }
}
