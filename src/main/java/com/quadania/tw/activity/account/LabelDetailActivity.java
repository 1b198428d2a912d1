/*
 * Shows the details of one label. It loads the label and its entries from the server, using the id
 * passed in the starting Intent, then fills in the name, a description that depends on the module,
 * and the list. The success handler in getLabelList is the only place where the labelId, labelName
 * and module fields are set. The adapter and the delete-all request both use these values. The
 * isDelete flag is shared by the options menu title and the adapter's delete mode. Changes reach
 * other screens through a BROADCAST_LABEL_REFLUSH broadcast, sent either after the whole label is
 * deleted or when the adapter calls delete().
 */
package com.quadania.tw.activity.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.LabelListAdapter;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LabelDetailModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.Utils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class LabelDetailActivity extends BaseActionBarActivity implements View.OnClickListener,LabelListAdapter.ChangeItemDataListener {

    private ImageView ivBack = null;
    private LinearLayout layoutYear = null;
    private TextView tvYear = null;
    private TextView tvCount = null;
    private ImageView ivArrow = null;
    private FrameLayout frameAdd = null;
    private TextView tvDo= null;

    private TextView tvLabel = null;
    private TextView tvLabelName = null;
    private TextView tvLabelAbout = null;
    private TextView tvLabelDeleteAll = null;
    private ListView lvLabels = null;
    private View layoutDeleteAllLabel = null;
    /**
     * Backing list for the adapter; getLabelList refills this same object in place instead of
     * replacing it, so the adapter built with it keeps seeing current data.
     */
    private List<LabelDetailModel> mDataList = null;
    private LabelListAdapter mAdapter = null;
    /**
     * Edit mode flag: false gives the menu item the edit title, true gives it the done title; each
     * toggle is pushed to the adapter through setDelete.
     */
    private boolean isDelete = false;

    /**
     * Set only from the detail response, never from the Intent, so it stays unset until the first
     * successful load; deleteLabels and delete() send it as it stands.
     */
    private String labelId;
    private String labelName;
    private String module;   //哪个标签(组织_GROUP,任务_TASK,通讯录_USER,文章_SQUARE)
    /**
     * Read from the starting Intent and only passed back out in the broadcast sent by delete().
     */
    private String groupLabelName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_label_detail);
        getSupportActionBar().setTitle(R.string.label_detail);


		Intent intent = getIntent();
		// This local shadows the labelId field, so the field is not set here; the request uses
		// this Intent value, and the field is filled later from the server response.
		String labelId = intent.getStringExtra("labelId");
		groupLabelName = intent.getStringExtra("groupLabelName");

		// Must run before getLabelList, because the success handler writes into these views and
		// into the mDataList created here.
		findViewById();

        getLabelList(labelId);
    }

    private void initActionBar() {
        View view = View.inflate(mContext, R.layout.view_bravo_head_custom, null);
        ivBack = (ImageView) view.findViewById(R.id.ivBack);
        layoutYear = (LinearLayout) view.findViewById(R.id.layoutYear);
        tvYear = (TextView) view.findViewById(R.id.tvYear);
        tvCount = (TextView) view.findViewById(R.id.tvCount);
        ivArrow = (ImageView) view.findViewById(R.id.ivArrow);
        frameAdd = (FrameLayout) view.findViewById(R.id.frameAdd);
        tvDo = (TextView) view.findViewById(R.id.tvDo);

        view.findViewById(R.id.ivAdd).setVisibility(View.GONE);
        ivArrow.setVisibility(View.GONE);
        tvCount.setVisibility(View.GONE);

        tvDo.setVisibility(View.VISIBLE);
        frameAdd.setVisibility(View.VISIBLE);

        ivBack.setOnClickListener(this);

        frameAdd.setOnClickListener(this);
        tvDo.setOnClickListener(this);
    }

    private void findViewById() {
        tvLabel = (TextView) findViewById(R.id.tvLabel);
        tvLabelName = (TextView) findViewById(R.id.tvLabelName);
        tvLabelAbout = (TextView) findViewById(R.id.tvLabelAbout);
        tvLabelDeleteAll = (TextView) findViewById(R.id.tvLabelDeleteAll);
        lvLabels = (ListView) findViewById(R.id.lvLabels);
        layoutDeleteAllLabel = findViewById(R.id.layoutDeleteAllLabel);

        mDataList = new ArrayList<LabelDetailModel>();

        tvLabelDeleteAll.setOnClickListener(this);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is cleared and re-inflated on every prepare, so repeated calls caused by
        // invalidateOptionsMenu do not stack duplicate items.
        if (menu != null) {
            menu.clear();
        }
        getMenuInflater().inflate(R.menu.edit_menu, menu);
        if (!isDelete) {
            menu.findItem(R.id.action_edit).setTitle(R.string.oper_edit);
        } else {
            menu.findItem(R.id.action_edit).setTitle(R.string.oper_done);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            // Ignored until the first successful load has created the adapter, so isDelete cannot
            // flip before there is a list to apply it to.
            case R.id.action_edit:
                if (mAdapter == null) {
                    break;
                }
                if (isDelete) {
                    isDelete = false;
                } else {
                    isDelete = true;
                }
                mAdapter.setDelete(isDelete);
                // Makes the framework call onPrepareOptionsMenu again, which swaps the item title
                // between edit and done.
                invalidateOptionsMenu();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        // Returns early when Utils.isFastDoubleClick() reports true, so a quick repeated tap is
        // dropped.
        if (Utils.isFastDoubleClick()) {
            return;
        }
        switch (v.getId()) {
            case R.id.tvLabelDeleteAll:
                // Deleting the whole label goes through a confirmation dialog first.
                isToContinue();
                break;
            case R.id.ivBack:
                finish();
                break;
            case R.id.frameAdd:
                if (isDelete) {
                    isDelete = false;
                    tvDo.setText(R.string.oper_edit);
                } else {
                    isDelete = true;
                    tvDo.setText(R.string.oper_done);
                }
                mAdapter.setDelete(isDelete);
                break;
        }
    }

    private void getLabelList(String labelIds) {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/label/detail.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            params.put("labelId", labelIds);
            XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.loading), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String responseBody) {
                    super.onSuccess(statusCode, header, responseBody);

                    // checkError yields the parsed payload or null; on null, nothing on screen
                    // changes.
                    JSONObject payload = XHttpHelper.checkError(LabelDetailActivity.this.mContext, responseBody);
                    if (payload != null) {
                        JSONObject obj = payload.optJSONObject("content");
                        // Expected shape: payload.content holds detail (an array of entries),
                        // labelId, labelName and module.
                        JSONArray list = obj.optJSONArray("detail");
                        Gson gson = new Gson();
                        // The anonymous TypeToken subclass captures the full
                        // List<LabelDetailModel> type, which Gson needs to build LabelDetailModel
                        // elements rather than generic maps.
                        Type listType = new TypeToken<List<LabelDetailModel>>() {
                        }.getType();
                        List<LabelDetailModel> mDatas = gson.fromJson(list.toString(), listType);
                        // Clearing and refilling, instead of assigning a new list, keeps mDataList
                        // the same object that was handed to the adapter.
                        mDataList.clear();
                        mDataList.addAll(mDatas);

                        labelId = obj.optString("labelId");
                        labelName = obj.optString("labelName");
                        module = obj.optString("module");

                        tvLabelName.setText(obj.optString("labelName"));
                        initTextData(module);


                        // The adapter is created once, on the first success, with the id, name and
                        // module from that response; later loads only call notifyDataSetChanged,
                        // so the adapter keeps those first values.
                        if (mAdapter == null) {
                            mAdapter = new LabelListAdapter(LabelDetailActivity.this.mContext, mDataList,labelId,labelName,module);
                            lvLabels.setAdapter(mAdapter);
                            mAdapter.setmChangeItemData(LabelDetailActivity.this);
                        } else {
                            mAdapter.notifyDataSetChanged();
                        }
                        // The delete-all row is shown only when at least one entry came back; an
                        // empty detail array leaves it as the layout set it, and nothing here
                        // hides it again.
                        if (mDataList.size()>0){
                            layoutDeleteAllLabel.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                    super.onFailure(statusCode, header, responseBody, throwable);
                }
            });
        }
    }

    private void initTextData(String module) {
        // Picks the description by module: GROUP, TASK, USER or SQUARE; any other value, including
        // the empty string that optString returns when the key is absent, leaves the text
        // unchanged.
        if (module.equals("GROUP")){
            tvLabelAbout.setText(R.string.label_about_group);
        }else if (module.equals("TASK")){
            tvLabelAbout.setText(R.string.label_about_task);
        }else if (module.equals("USER")){
            tvLabelAbout.setText(R.string.label_about_contact);
        }else if (module.equals("SQUARE")){
            tvLabelAbout.setText(R.string.label_about_article);
        }
    }

    private void isToContinue() {
        // The confirm button calls deleteLabels; the cancel button is given no listener.
        DialogUtils.createNormalDialog(mContext, 0, mContext.getResources()
                        .getString(R.string.hint),
                mContext.getResources().getString(R.string.label_is_delete_all), mContext.getResources()
                        .getString(R.string.sure), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteLabels();
                    }
                }, mContext.getResources().getString(R.string.cancel), null).show();
    }

    private void deleteLabels() {
        if (XHttpHelper.checkHttp(mContext)) {
            String url = URLList.getFullUrl("/rest/label/delete.json");
            XHttpParams params = new XHttpParamsWithToken(mContext);
            // Both values come from the detail response, so this request only names the label
            // after getLabelList has succeeded.
            params.put("labelId", labelId);
			params.put("module", module);
            XHttpClient.post(url, params, true, true,
                    new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                        @Override
                        public void onSuccess(int statusCode, Header[] header, String responseBody) {
                            super.onSuccess(statusCode, header, responseBody);
                            JSONObject payload = XHttpHelper.checkError(LabelDetailActivity.this.mContext, responseBody);
                            if (payload != null) {
                                // Listeners for this action are told the label was deleted; the
                                // screen closes only after checkError accepts the server's reply.
                                Intent intent = new Intent(MyBroadcastIntent.BROADCAST_LABEL_REFLUSH);
                                intent.putExtra("DeleteLabel", "DeleteLabel");
                                sendBroadcast(intent);

                                finish();
                            }
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
                            super.onFailure(statusCode, header, responseBody, throwable);
                        }
                    });
        }
    }

    @Override
    public void delete() {
        Intent intent = new Intent(MyBroadcastIntent.BROADCAST_LABEL_REFLUSH);
        intent.putExtra("DeleteLabel", "DeleteLabel");
        intent.putExtra("groupLabelName", groupLabelName);
        intent.putExtra("itemLabelId", labelId);
        sendBroadcast(intent);
    }
}
