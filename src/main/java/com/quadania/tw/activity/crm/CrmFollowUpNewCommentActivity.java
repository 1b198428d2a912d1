/*
 * Screen for writing a comment on a CRM follow-up record and posting it to the server. It reads
 * the follow-up id and an optional description from the launching intent, keeps a live character
 * count against a 500-character limit, and inserts @-mention codings when the member picker result
 * comes back. The done menu action checks that the text is non-blank and within the limit, then
 * posts it. A successful response is parsed into a comment model, returned to the caller with
 * RESULT_OK, and the screen closes. The isSending flag, driven by the request callbacks, works
 * with a fast-double-click check to stop a second post while one is still running.
 */
package com.quadania.tw.activity.crm;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.quadania.component.at.AtUtils;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.component.dialog.ProgressDialog;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.MemberModel;
import com.quadania.tw.model.crm.FollowUpCommentModel;
import com.quadania.tw.utils.InputMethodUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.utils.Utils;
import com.quadania.tw.view.CustomEditText;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CrmFollowUpNewCommentActivity extends BaseActionBarActivity {

    /**
     * Set true in the request handler's onStart and cleared in onFinish and onFailure, so a done
     * tap during a running post is ignored.
     */
    private boolean isSending = false;

    private CustomEditText content;
    private TextView desc;
    private ExpandableHeightGridView mPicGrid;
    private TextView tvShowNum;
    /**
     * Request code under which onActivityResult treats the returned data as picked members.
     */
    private static final int REQ_AT_MEMBER = 10100;

    /**
     * Held between showProgress and dissmissProgress; nulling it after dismissal makes a repeated
     * dismiss call a no-op.
     */
    Dialog dialog;
    /**
     * Sent as the customerFollowId parameter with every post; it is null if the launching intent
     * lacks the extra.
     */
    private String customerFollowId;
    /**
     * Becomes true only after the server accepts a comment.
     */
    private boolean isSubmit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_comment_create);
        findViewById();

        //interface获取数据
        Intent intent = getIntent();
        customerFollowId = intent.getStringExtra("customerFollowId");
        String destStr = intent.getStringExtra("content");
        // An empty or missing description leaves the layout's own text in place.
        if (!TextUtils.isEmpty(destStr)) {
            desc.setText(destStr);
        }
        getSupportActionBar().setTitle(R.string.comment);
        content.setHint(getString(R.string.send_comment));

        initData();
    }

    private void initData() {


    }

    /**
     * The id "all" takes the localized at-all label as its name; any other call uses the model's
     * name. If the text just before the cursor ends with '@', a soft-keyboard delete key event
     * removes that '@' first, so the inserted coding does not follow a stray '@'.
     */
    public void insertAtMember(String id, MemberModel model) {
        final String oriName;
        if ("all".equals(id)) {
            oriName = mContext.getString(R.string.msg_at_all);
        } else {
            oriName = model != null ? model.getName() : null;
        }
        // check if need delete char '@' before
        int cursor = content.getSelectionStart();
        // For example, with "hi @" and the cursor at 4, the prefix ends with '@' and one character
        // is deleted.
        String foreStr = content.getEditableText().subSequence(0, cursor).toString();
        if (foreStr.endsWith("@")) {
            KeyEvent keyEventDown = new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL, 0, 0, 0, 0,
                    KeyEvent.FLAG_SOFT_KEYBOARD | KeyEvent.FLAG_KEEP_TOUCH_MODE);
            content.dispatchKeyEvent(keyEventDown);
        }
        // When no model is given, the raw id (such as "all") is encoded; otherwise the model's own
        // id is used.
        String atCoding = AtUtils.getTWAtCodingFromId(model != null ? model.getId() : id, oriName);
        content.insertText(atCoding);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        LogUtils.i("Result:" + requestCode + "," + resultCode);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // The keyboard is hidden for every result, including cancelled ones; it is only reopened
        // below, after members were inserted.
        imm.hideSoftInputFromWindow(content.getWindowToken(), 0);
        if (resultCode == RESULT_OK) {//又回来了
            switch (requestCode) {
                case REQ_AT_MEMBER://@
                    List<MemberModel> list = data.getParcelableArrayListExtra("members");
                    String ids = data.getStringExtra("id");
                    if (list != null && list.size() > 0) {
                        // Defaults to an empty array, so a missing id string falls through to the
                        // per-member branch.
                        String[] idArray = new String[0];
                        if (!TextUtils.isEmpty(ids)) {
                            idArray = ids.split(",");
                        }
                        // Exactly one id equal to "all" inserts a single at-all mention. Ids such
                        // as "3,7" insert one coding per member, following the order of the
                        // returned list rather than the id string.
                        if (idArray.length == 1 && "all".equals(idArray[0])) {
                            insertAtMember(idArray[0], null);
                        } else {
                            for (MemberModel member : list) {
                                insertAtMember("", member);
                            }
                        }
                        // Reopens the keyboard 300 ms after the insertions.
                        content.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                InputMethodUtils.showInputMethod(CrmFollowUpNewCommentActivity.this);
                            }
                        }, 300);
                    }
                    break;
                default:
                  // An OK result under any other request code only shows an error toast.
                  Toast.makeText(mContext, mContext.getString(R.string.op_error), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }

    private void findViewById() {
        desc = (TextView) findViewById(R.id.desc);
        content = (CustomEditText) findViewById(R.id.content);
        mPicGrid = (ExpandableHeightGridView) findViewById(R.id.img_grid);
        mPicGrid.setVisibility(View.GONE);
        tvShowNum = (TextView) findViewById(R.id.tvShowNum);
        // Starts at 0/500; afterTextChanged rewrites it with the editable's current length, for
        // example "12/500".
        tvShowNum.setText("0/500");
        content.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mContext.getResources().getColor(R.color.tw_cyan)));
        content.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                tvShowNum.setText(s.length() + "/500");
            }
        });
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return true;
    }

    @Override
    public void onPause() {
        // The keyboard is closed before the screen leaves the foreground.
        InputMethodUtils.closeInputMethod(this);
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        switch (item.getItemId()) {
            case R.id.action_done:
                InputMethodUtils.closeInputMethod(this);
                // Returns false without posting on a rapid repeat tap or while a post is still
                // running.
                if (Utils.isFastDoubleClick() || isSending) {
                    return result;
                }
                String description = content.getText().toString();
                // Whitespace-only text counts as empty and the box is cleared. Text longer than
                // 500 characters (for example 501) only shows a toast, so only 1 to 500 characters
                // with some non-space content reach doSubmit.
                if (description == null || "".equals(description.trim())) {
                    Toast.makeText(mContext, getResources().getString(R.string.empty_comment_hint), Toast.LENGTH_SHORT).show();
                    content.setText("");
                } else if (description != null && description.length() > 500) {
                    { Toast.makeText(mContext, getResources().getString(R.string.comment_content_long), Toast.LENGTH_SHORT).show(); }
                } else {
                    doSubmit(description);
                }
                // The done action still returns false here, because result is never set in this
                // branch.
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }
        return result;
    }


    public void showProgress() {
        // The dialog cannot be cancelled, so it stays until dissmissProgress is called.
        dialog = new ProgressDialog(mContext).show(getResources().getString(R.string.pic_crop_do_ing));
        dialog.setCancelable(false);
    }

    public void dissmissProgress() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here avoids leaving a progress dialog showing after the activity is
        // destroyed.
        dissmissProgress();
        if (!isSubmit){

        }
    }


    /**
     * 发送评论
     */
    private void doSubmit(String content) {
        // The comment text and follow-up id go in token-bearing parameters to the comment-add
        // endpoint.
        String url = URLList.getFullUrl("/rest/crm/follow-comment/add.json");
        XHttpParams params = new XHttpParamsWithToken(mContext);
        params.put("customerFollowId", customerFollowId);
        params.put("content", content);
        XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

            @Override
            public void onStart() {
                super.onStart();
                // The flag is set as soon as the request starts, closing the gap left by the check
                // in onOptionsItemSelected.
                if (!isSending) {
                    isSending = true;
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                isSending = false;
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseBody, Throwable throwable) {
                super.onFailure(statusCode, headers, responseBody, throwable);
                // Clearing the flag on failure lets the user tap done again to retry.
                isSending = false;
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseBody) {
                super.onSuccess(statusCode, headers, responseBody);
                // A null result from the error check means nothing further happens and the screen
                // stays open with the text intact.
                JSONObject jsonObj = XHttpHelper.checkError(CrmFollowUpNewCommentActivity.this.mContext, responseBody);
                if (jsonObj != null) {
                    // The comment is read from the response's "content" field.
                    FollowUpCommentModel model = new Gson().fromJson(jsonObj.optString("content"), FollowUpCommentModel.class);
                    // The new comment is handed back to the caller before the success toast is
                    // shown.
                    sendData(model);
                    ToastUtils.show(CrmFollowUpNewCommentActivity.this.mContext, R.string.add_comment_success, Toast.LENGTH_LONG);
                    isSubmit = true;
                }
            }

        });
    }

    /**
     * Returns the new comment under the "model" extra with RESULT_OK and closes the screen.
     */
    private void sendData(FollowUpCommentModel model) {
        Intent intent = new Intent();
        intent.putExtra("model", model);
        setResult(RESULT_OK, intent);
        finish();
    }


    class AtStringMatchingListener extends DefaultAtStringMatchingHandler{

        public AtStringMatchingListener(Context context, int color) {
            super(context, color);
        }

        @Override
        public CharSequence onAtStringMatchedContent(CharSequence text, CharSequence id) {
            return super.onAtStringMatchedContent(text, id);
        }
    }

}
