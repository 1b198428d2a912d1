/*
 * Fetches the logged-in user's label groups from the server and shows them in an
 * ExpandableListView. Groups with no labels are dropped, every group is expanded, and group clicks
 * are consumed so groups cannot collapse. mDataList is the one list the adapter reads: each fetch
 * clears and refills it in place, and broadcast-driven edits change it directly, each followed by
 * an adapter notify. A receiver registered in onCreate and unregistered in onDestroy adjusts a
 * label's count locally after a deletion, or refetches everything. When the network was
 * unavailable, tapping the empty view retries.
 */
package com.quadania.tw.activity.account;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.MineLabelListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LabelGroupItemModel;
import com.quadania.tw.model.LabelGroupModel;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class MineLabelActivity extends BaseActionBarActivity {

    /**
     * The adapter is built over this exact list object, so it must be cleared and refilled rather
     * than replaced, or the adapter would keep showing the old list.
     */
    private List<LabelGroupModel> mDataList;

    private ExpandableListView expandableListView;
    private LinearLayout layoutNoData;
    private TextView tvWarn;
    /**
     * Set only when a fetch could not start for lack of network, and cleared by any successful
     * response, so a tap on the "no labels" message does not trigger a refetch.
     */
    private boolean isReloadData = false;
    private MineLabelListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().setTitle(R.string.my_tag);
        setContentView(R.layout.activity_mine_label, true);
        findViewById();
        // Needs the views and adapter created by the helper above, because the response handler
        // writes into them.
        getLabelList();
        // Broadcasts sent before this registration are not seen; the matching unregisterReceiver
        // is in onDestroy.
        registerReceiver(reflushLabelList, new IntentFilter(MyBroadcastIntent.BROADCAST_LABEL_REFLUSH));
    }

    /**
     * Overloads the framework's findViewById(int), so the calls with an id inside resolve to the
     * Activity method, not back to this one.
     */
    private void findViewById() {
        layoutNoData = (LinearLayout) findViewById(R.id.layoutNoData);
        tvWarn = (TextView) findViewById(R.id.tvWarn);
        expandableListView = (ExpandableListView) findViewById(R.id.expendlist);
        mDataList = new ArrayList<LabelGroupModel>();
        // The adapter starts over an empty list and is filled later by getLabelList.
        mAdapter = new MineLabelListAdapter(mContext, mDataList);
        expandableListView.setAdapter(mAdapter);
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true; // 消费点击，分组不会被折叠
            }
        });

        layoutNoData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only after a no-network attempt; otherwise tapping the empty message does
                // nothing.
                if (isReloadData)
                    getLabelList();
            }
        });
    }

    private void getLabelList() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/label/get-my-label.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("ownerId", mLoginModel.getId());
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);
                    isReloadData = false;
                    JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
                    if (null != payload) {
                        // The "detail" array is serialised back to text so Gson can map it onto
                        // LabelGroupModel objects.
                        JSONArray list = payload.optJSONArray("detail");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass keeps the generic type
                        // List<LabelGroupModel>, which a plain class literal cannot express
                        // because of erasure.
                        Type listType = new TypeToken<List<LabelGroupModel>>() {
                        }.getType();
                        List<LabelGroupModel> mDatas = gson.fromJson(list.toString(), listType);
                        mDataList.clear();
                        for (LabelGroupModel labelGroupModel : mDatas) {
                            // Only groups holding at least one label are kept; for example, three
                            // groups with 2, 0 and 5 labels become two groups.
                            if (labelGroupModel.getLabels().size() > 0) {
                                mDataList.add(labelGroupModel);
                            }
                        }
                        if (mDataList.size() > 0) {
                            expandableListView.setVisibility(View.VISIBLE);
                            layoutNoData.setVisibility(View.GONE);
                            // The adapter is notified before the loop expands indices 0 to size-1,
                            // so every kept group opens with its labels visible.
                            mAdapter.notifyDataSetChanged();
                            for (int i = 0; i < mDataList.size(); i++) {
                                expandableListView.expandGroup(i);
                            }
                        } else {
                            expandableListView.setVisibility(View.GONE);
                            layoutNoData.setVisibility(View.VISIBLE);
                            tvWarn.setText(getResources().getString(R.string.label_empty));
                        }
                        // Runs for any parsed payload, empty or not, so an earlier error page is
                        // dismissed either way.
                        hideNetErrorPage();
                    } else {
                        // A null result from checkError is treated like a network failure.
                        showNoNetErrorView();
                    }
                }

                @Override
                public void onFinish() {
                    // Only delegates to the base handler.
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                    showNoNetErrorView();
                }

            });
        } else {
            // Arms the retry tap on layoutNoData.
            isReloadData = true;
            expandableListView.setVisibility(View.GONE);
            layoutNoData.setVisibility(View.VISIBLE);
            tvWarn.setText(getResources().getString(R.string.check_net));
            // If labels are already loaded, no error page appears and the check-network message in
            // layoutNoData is what remains visible.
            showNoNetErrorView();
        }
    }

    /**
     * The base error page, with a retry button, is shown only when nothing is loaded, so a failed
     * refresh leaves earlier labels in place.
     */
    private void showNoNetErrorView() {
        if (null == mDataList || mDataList.isEmpty()) {
            showNetErrorPage(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    getLabelList();
                }
            });
        }
    }

    /**
     * Keeps the list in step with label deletions made elsewhere, without always needing a full
     * refetch.
     */
    BroadcastReceiver reflushLabelList = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The extra's key and its expected value are both "DeleteLabel"; broadcasts without it
            // are ignored.
            String tag = intent.getStringExtra("DeleteLabel");
            if ("DeleteLabel".equals(tag)) {
                String groupLabelName = intent.getStringExtra("groupLabelName");
                String itemLabelId = intent.getStringExtra("itemLabelId");
                // When a group name is given, the change is applied locally; when it is missing,
                // the whole list is fetched again.
                if (groupLabelName != null) {
                    for (LabelGroupModel labelModel : mDataList) {
                        if (labelModel.getGroupName().equals(groupLabelName)) {
                            List<LabelGroupItemModel> itemModles = labelModel.getLabels();
                            for (LabelGroupItemModel itemModle : itemModles) {
                                if (itemModle.getId().equals(itemLabelId)) {
                                    // Deleting one use lowers the amount; for example, 3 becomes 2
                                    // and the label stays, while 1 becomes 0 and the label is
                                    // removed.
                                    int count = itemModle.getAmount();
                                    count--;
                                    if (count > 0) {
                                        itemModle.setAmount(count);
                                    } else {
                                        itemModles.remove(itemModle);
                                    }
                                    // Stopping right after the change means the for-each iterator
                                    // never advances over the list it just modified, which would
                                    // throw ConcurrentModificationException.
                                    break;
                                }
                            }
                            // A group whose last label is gone is removed, matching the fetch's
                            // rule that empty groups are not shown.
                            if (itemModles.isEmpty()) {
                                mDataList.remove(labelModel);
                            }

                            // The same immediate break protects the outer for-each after
                            // mDataList.remove.
                            break;
                        }
                    }
                    // Notifies even when no group or label matched, which is harmless.
                    mAdapter.notifyDataSetChanged();
                } else {
                    getLabelList();
                }
            }

        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        unregisterReceiver(reflushLabelList);
    }

}
