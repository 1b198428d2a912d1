/*
 * Shows one terminal contact received as the "model" parcelable and lets the user edit or delete
 * it. Editing goes through AddTerminalContactActivity, and the model it returns replaces mModel
 * before showModel redraws the four fields. Deleting posts the contact's uuid to the server. If
 * the response passes the error check, the removed contact is broadcast, a toast is shown and the
 * screen closes.
 */
package com.quadania.tw.attendance.terminal;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.attendance.TerminalContactModel;
import com.quadania.tw.utils.ToastUtils;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 终端联系人详情：显示联系人信息，可编辑（AddTerminalContactActivity，action=1），
 * "delete" 为 true 时可删除；删除成功后以 type 104 广播通知终端界面。
 */
public class TerminalContactDetailActivity extends BaseActionBarActivity implements View.OnClickListener {

    /**
     * Set in onCreate and replaced after a successful edit, so doDelete always sends the uuid of
     * the contact currently shown.
     */
    private TerminalContactModel mModel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_terminal_contact_detail);
        setTitle("联系人详情");
        mModel = getIntent().getParcelableExtra("model");
        // With no model there is nothing to show or act on, so the screen closes before any view
        // is wired; the return keeps showModel from reading a null mModel.
        if (mModel == null) {
            finish();
            return;
        }
        Button deleteBtn = (Button) findViewById(R.id.delete_btn);
        // The delete button is hidden unless the caller passed "delete" as true, so doDelete can
        // only be reached from those callers.
        deleteBtn.setVisibility(getIntent().getBooleanExtra("delete", false) ? View.VISIBLE : View.GONE);
        deleteBtn.setOnClickListener(this);
        findViewById(R.id.edit_btn).setOnClickListener(this);
        showModel();
    }

    private void showModel() {
        ((TextView) findViewById(R.id.contact_name_tv)).setText(mModel.getContactName());
        ((TextView) findViewById(R.id.phone_tv)).setText(mModel.getContactTel());
        ((TextView) findViewById(R.id.job_tv)).setText(mModel.getContactJob());
        ((TextView) findViewById(R.id.remark_tv)).setText(mModel.getRemarks());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.edit_btn:
                Intent intent = new Intent(this, AddTerminalContactActivity.class);
                // Forwards the caller's own "action" extra, or 1 when the caller gave none.
                intent.putExtra("action", getIntent().getIntExtra("action", 1));
                intent.putExtra("model", mModel);
                // onActivityResult ignores the request code, so any OK result that carries a
                // "model" replaces the contact shown.
                startActivityForResult(intent, 1);
                break;
            case R.id.delete_btn:
                doDelete();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled edit, or a result without data or without a model, leaves the current
        // contact and fields untouched.
        if (resultCode == RESULT_OK && data != null) {
            TerminalContactModel model = data.getParcelableExtra("model");
            if (model != null) {
                mModel = model;
                showModel();
            }
        }
    }

    private void doDelete() {
        // When the network check fails, no request is made and the screen stays open.
        if (!XHttpHelper.checkHttp(mContext)) {
            return;
        }
        XHttpParamsWithToken params = new XHttpParamsWithToken(mContext);
        params.put("uuid", mModel.getUuid());
        XHttpClient.post(URLList.getFullUrl(URLList.URL_DELETE_TERMINAL_CONTACT), params, new XHttpHandler(mContext) {
            @Override
            public void onSuccess(int statusCode, Header[] header, String responseBody) {
                super.onSuccess(statusCode, header, responseBody);
                JSONObject payload = XHttpHelper.checkError(mContext, responseBody, mContext.getString(R.string.loading_fail));
                // A null payload means the error check rejected the response, so nothing is
                // broadcast and the screen stays open; only a passing response sends the 104
                // update, shows the toast and finishes.
                if (payload != null) {
                    Intent intent = new Intent(MyBroadcastIntent.BROADCAST_INTENT_TERMINAL_UPDATE);
                    intent.putExtra("contact", mModel);
                    intent.putExtra("type", 104);
                    sendBroadcast(intent);
                    ToastUtils.show(mContext, R.string.delete_success, Toast.LENGTH_SHORT);
                    finish();
                }
            }
        });
    }
}
