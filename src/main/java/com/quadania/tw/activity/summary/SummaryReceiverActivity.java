package com.quadania.tw.activity.summary;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.task.TaskPickMemberActivity;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;

import java.util.ArrayList;

/**
 * 选总结的接收方：发给群（ReceiverGroupSelectActivity）或发给同事（TaskPickMemberActivity），
 * 结果以 “receiverType”（GROUP / USER_LIST）和 “pick” 或 “pickMember” 返回给新建总结页。
 */
public class SummaryReceiverActivity extends BaseActionBarActivity implements View.OnClickListener {

    private static final int REQUEST_GROUP = 1;
    private static final int REQUEST_MEMBER = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_summary_receiver);
        getSupportActionBar().setTitle(R.string.summary_receiver);
        findViewById(R.id.receiver_group).setOnClickListener(this);
        findViewById(R.id.receiver_member).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        if (v.getId() == R.id.receiver_group) {
            intent = new Intent(mContext, ReceiverGroupSelectActivity.class);
            intent.putExtra("type", getIntent().getStringExtra("type"));
            ArrayList<GroupModel> groups = getIntent().getParcelableArrayListExtra("pick");
            if (groups != null) {
                intent.putParcelableArrayListExtra("pick", groups);
            }
            startActivityForResult(intent, REQUEST_GROUP);
        } else {
            intent = new Intent(mContext, TaskPickMemberActivity.class);
            ArrayList<MemberModel> members = getIntent().getParcelableArrayListExtra("pickMember");
            if (members != null) {
                intent.putParcelableArrayListExtra("pickMember", members);
            }
            startActivityForResult(intent, REQUEST_MEMBER);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        Intent result = new Intent();
        if (requestCode == REQUEST_GROUP) {
            result.putExtra("receiverType", WorkSummaryCreateActivity.RECEIVE_GROUP);
            ArrayList<GroupModel> groups = data.getParcelableArrayListExtra("pick");
            result.putParcelableArrayListExtra("pick", groups != null ? groups : new ArrayList<GroupModel>());
        } else {
            result.putExtra("receiverType", WorkSummaryCreateActivity.RECEIVE_MEMBER);
            ArrayList<MemberModel> members = data.getParcelableArrayListExtra("pickMember");
            result.putParcelableArrayListExtra("pickMember", members != null ? members : new ArrayList<MemberModel>());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
