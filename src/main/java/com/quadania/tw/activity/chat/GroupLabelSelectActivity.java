/*
 * Shows the labels of one group as tappable chips and hands a chosen label, or a typed keyword, to
 * a search screen. The come_from extra picks both the server endpoint the labels are fetched from
 * and which search activity is opened, so initActionbar, doGetGroupLabel and
 * goToGroupSearchActivity must stay in step when a source is added. onCreate builds the action bar
 * first, because initView attaches listeners to the search field created there. It then posts the
 * request whose success callback fills the FlowLayout. A broadcast with
 * BROADCAST_CLOSE_ACTIVITY_RECEIVER finishes the screen from elsewhere.
 */
package com.quadania.tw.activity.chat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.square.AnnouncementSearchActivity;
import com.quadania.tw.activity.square.ShareSearchActivity;
import com.quadania.tw.activity.task.TaskSearchActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.TagItem;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.view.FlowLayout;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class GroupLabelSelectActivity extends BaseActionBarActivity {
    private EditText etSearch;
    private LinearLayout llCancel;
    private TextView tvLable;
    private String groupId;
    private LayoutInflater mInflater;
    private FlowLayout flAllLabels;
    private String comeFrom;// 从哪里进入群标签页

    /**
     * Labels from the last successful fetch, refilled in place on each response; null until the
     * first response arrives.
     */
    private ArrayList<TagItem> mLabels;

    private TagItem mSelectLabel;
    private TextView mSelectTextView;
    private ImageView mSelectImageView;

    /**
     * Text typed in the search field while no label is selected; it is sent as the keyword extra
     * on every search launch and stays null if nothing was typed.
     */
    private String mKeyword;

    /**
     * Action of the broadcast that closes this screen; the receiver is registered in onCreate and
     * unregistered in onDestroy.
     */
    public static final String BROADCAST_CLOSE_ACTIVITY_RECEIVER = "com.quadania.grouplabel.select.close";

    /**
     * Finishes the activity on any intent matching the close action, whatever its extras.
     */
    BroadcastReceiver mCloseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_label_select_layout);
        mInflater = LayoutInflater.from(this);
        // Both extras may be absent; a null come_from falls through to the general group label
        // endpoint and to group search.
        groupId = getIntent().getStringExtra("groupId");
        comeFrom = getIntent().getStringExtra("come_from");
        // Must run before initView, which adds listeners to etSearch, the field that initActionbar
        // inflates; in the reverse order etSearch would still be null.
        initActionbar();
        initView();
        doGetGroupLabel(groupId);
        mContext.registerReceiver(mCloseReceiver, new IntentFilter(BROADCAST_CLOSE_ACTIVITY_RECEIVER));
    }

    private void initView() {
        flAllLabels = (FlowLayout) findViewById(R.id.group_search_AllLabels);

        // 点击搜索
        etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a search, and it passes no label, so
                // only the current mKeyword is sent.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    goToGroupSearchActivity(null);
                }
                // Returning true for every action marks it handled, so the editor does no default
                // processing of its own.
                return true;
            }
        });
        // 搜索栏实时监听
        etSearch.addTextChangedListener(new TextWatcher() {
            // s原文字 ，start光标起始位置 before之前的字符数 count现在输入的字符数
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The keyword is captured only while no label is selected.
                if (mSelectLabel == null) {
                    mKeyword = s.toString();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.d("afterTextChanged  -----------------");
            }
        });
    }

    /**
     * 自定义的Actionbar
     **/
    private void initActionbar() {
        ActionBar actionBar = getSupportActionBar();
        actionBar.setTitle("");
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayShowHomeEnabled(false);
        View actionBarQuery = View.inflate(mContext, R.layout.collect_actionbar_query, null);
        llCancel = (LinearLayout) actionBarQuery.findViewById(R.id.layout_cancel);
        // 类型
        tvLable = (TextView) actionBarQuery.findViewById(R.id.tvType);
        // 搜索
        etSearch = (EditText) actionBarQuery.findViewById(R.id.etSearch);
        // Makes the keyboard offer a search key, whose action the listener set in initView
        // handles.
        etSearch.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // The custom view fills the action bar in both directions.
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        actionBar.setCustomView(actionBarQuery, layout);
        llCancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel returns RESULT_OK to the caller with no data intent.
                setResult(RESULT_OK, null);
                finish();
            }
        });
        // 后退
        actionBarQuery.findViewById(R.id.layout_back).setVisibility(View.GONE);
        // The hint names the search target; a non-empty come_from that matches none of the three
        // keeps whatever hint the inflated layout set.
        if (!TextUtils.isEmpty(comeFrom)) {
            if (comeFrom.equals("group_notice")) {
                etSearch.setHint(R.string.group_notice_search);
            } else if (comeFrom.equals("group_task")) {
                etSearch.setHint(R.string.search_task);
            } else if (comeFrom.equals("group_share")) {
                etSearch.setHint(R.string.group_share_search);
            }
        } else {
            etSearch.setHint(R.string.group_label_search);
        }
    }

    private void doGetGroupLabel(String groupId) {
        // When checkHttp fails nothing is requested and the label area stays as it is.
        if (XHttpHelper.checkHttp(mContext)) {
            String url = "";
            // Each come_from value has its own label endpoint; a missing value uses the general
            // group label list.
            if (!TextUtils.isEmpty(comeFrom)) {
                if (comeFrom.equals("group_notice")) {
                    url = URLList.getFullUrl("/rest/group/search/label-announcement-list.json");
                } else if (comeFrom.equals("group_task")) {
                    url = URLList.getFullUrl("/rest/group/search/label-task-list.json");
                } else if (comeFrom.equals("group_share")) {
                    url = URLList.getFullUrl("/rest/group/search/label-share-list.json");
                }
            } else {
                url = URLList.getFullUrl("/rest/group/search/label-list.json");
            }
            XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
            // The token-bearing params also carry the group whose labels are wanted.
            params.put("groupId", groupId);
            XHttpClient.post(url, params, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {
                @Override
                public void onSuccess(int statusCode, Header[] header, String s) {
                    super.onSuccess(statusCode, header, s);
                    LogUtils.d("doGetGroupLabel success:" + s);
                    // A null result from checkError leaves the screen unchanged.
                    JSONObject dataJson = XHttpHelper.checkError(mContext, s, false);
                    if (dataJson != null) {
                        JSONArray listArray = dataJson.optJSONArray("list");
                        if (listArray != null) {
                            Gson gson = new Gson();
                            // The list array is read as plain strings, e.g. ["design","urgent"]
                            // becomes two TagItem entries, both unselected.
                            Type type = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> list = gson.fromJson(listArray.toString(), type);
                            if (list != null) {
                                // Reusing and clearing the same list keeps a repeated fetch from
                                // duplicating labels.
                                if (mLabels == null) {
                                    mLabels = new ArrayList<TagItem>();
                                } else {
                                    mLabels.clear();
                                }
                                for (String str : list) {
                                    TagItem item = new TagItem(str, false);
                                    mLabels.add(item);
                                }
                                toInitAllLabelView(mLabels);
                            }
                        }
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] header, String s, Throwable throwable) {
                    super.onFailure(statusCode, header, s, throwable);
                    // An HTTP failure shows a generic error toast and leaves any labels already
                    // drawn.
                    Toast.makeText(mContext, R.string.op_error, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                }
            });
        }
    }

    private void toInitAllLabelView(List<TagItem> models) {
        if (models != null) {
            // All chips are removed first, so a redraw replaces the old chips rather than adding
            // to them.
            flAllLabels.removeAllViews();
            // 用代码的方式创建系列标签控件,当作一个子布局对待
            for (int j = 0, size = models.size(); j < size; j++) {
                final TagItem itemModel = models.get(j);
                // Null items and items with empty content get no chip.
                if (itemModel != null && !"".equals(itemModel.content)) {
                    View view = mInflater.inflate(R.layout.label_tv_item, null, false);
                    final TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    final ImageView selectImage = (ImageView) view.findViewById(R.id.lable_select_img);
                    tvTitle.setText(itemModel.content);
                    tvTitle.setTag(itemModel);
                    // The selection flag picks between the selected background with white text and
                    // the unselected background with black text.
                    if (itemModel.isSelect) {
                        tvTitle.setBackgroundResource(R.drawable.label_selected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_white));
                    } else {
                        tvTitle.setBackgroundResource(R.drawable.label_unselected);
                        tvTitle.setTextColor(getResources().getColor(R.color.tw_black));
                    }
                    tvTitle.setOnClickListener(new OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            // A tap searches by the chip's text, which is the item's content set
                            // above, together with the current keyword.
                            goToGroupSearchActivity(tvTitle.getText().toString());
                        }
                    });
                    flAllLabels.addView(view);
                }
            }
        }
    }

    private void allLabelClick(TextView tvTextView, ImageView labelSelect) {
        String labelName = tvTextView.getText().toString();
        if (!"".equals(labelName)) {
            TagItem item = (TagItem) tvTextView.getTag();
            if (item.isSelect) {
                tvTextView.setTextColor(getResources().getColor(R.color.tw_black));
                labelSelect.setVisibility(View.GONE);
                item.isSelect = false;
                mSelectLabel = null;
                mSelectTextView = null;
                mSelectImageView = null;
            } else {
                item.isSelect = true;
                labelSelect.setVisibility(View.VISIBLE);
                tvTextView.setTextColor(getResources().getColor(R.color.tw_dark_gray));
                if (mSelectLabel != null && mSelectTextView != null && mSelectImageView != null) {
                    mSelectTextView.setTextColor(getResources().getColor(R.color.tw_black));
                    mSelectImageView.setVisibility(View.GONE);
                    TagItem oldItem = (TagItem) mSelectTextView.getTag();
                    oldItem.isSelect = false;
                }
                mSelectLabel = item;
                mSelectTextView = tvTextView;
                mSelectImageView = labelSelect;
            }

            if (mSelectLabel != null && !TextUtils.isEmpty(mSelectLabel.content)) {
                String editContent = mSelectLabel.content + (!TextUtils.isEmpty(mKeyword) ? " " + mKeyword : "");
                SpannableString ss = new SpannableString(editContent);
                ss.setSpan(new ForegroundColorSpan(R.color.tw_light_gray), 0, mSelectLabel.content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                etSearch.setText(ss);

                goToGroupSearchActivity(mSelectLabel.content);
            } else if (!TextUtils.isEmpty(mKeyword)) {
                etSearch.setText(mKeyword);
            } else {
                etSearch.setText("");
            }
        }
    }

    /**
     *  从不同地方进入搜索列表
     *  @param  label 选中的标签，可为空
     */
    private void goToGroupSearchActivity (String label) {
        // The target screen and its type extra follow come_from; an empty or unrecognised value
        // opens group search with action "group".
        Intent intent = null;
        if (!TextUtils.isEmpty(comeFrom)) {
            if (comeFrom.equals("group_notice")) {
                intent = new Intent(this, AnnouncementSearchActivity.class);
                intent.putExtra("type", 15);
            } else if (comeFrom.equals("group_task")) {
                intent = new Intent(this, TaskSearchActivity.class);
                intent.putExtra("type", 16);
            } else if (comeFrom.equals("group_share")) {
                intent = new Intent(this, ShareSearchActivity.class);
                intent.putExtra("type", 13);
            } else {
                intent = new Intent(this, GroupSearchActivity.class);
                intent.putExtra("action", "group");
            }
        } else {
            intent = new Intent(this, GroupSearchActivity.class);
            intent.putExtra("action", "group");
        }
        intent.putExtra("groupId", groupId);
        // The label extra is added only when non-empty, so a keyboard search sends no label, while
        // keyword is always put, possibly as null.
        if (!TextUtils.isEmpty(label)) {
            intent.putExtra("label", label);
        }
        intent.putExtra("keyword", mKeyword);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate so the receiver does not outlive the activity.
        if (mCloseReceiver != null) {
            unregisterReceiver(mCloseReceiver);
        }
    }
}
