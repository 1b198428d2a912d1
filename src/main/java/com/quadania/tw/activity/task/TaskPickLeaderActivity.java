/*
 * Single-choice picker for one person. The list holds the current user first, then friends from
 * the local database. The adapter gets the "pick" extra so it can mark the current choice. Tapping
 * a row returns that member as "pick", echoes the caller's "tag", and closes.
 */
package com.quadania.tw.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskPickLeaderListAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.MemberModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 选一个人（评价人）：列自己和好友，点一行即以 “pick” 返回，“tag” 原样带回。
 */
public class TaskPickLeaderActivity extends BaseActionBarActivity {

    private final List<MemberModel> mDataList = new ArrayList<MemberModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_pick_member);
        getSupportActionBar().setTitle(R.string.task_judge);

        // The current user is always at position 0, so friends start at position 1.
        mDataList.add(mApp.getMineModel(mContext));
        MemberDBHelper db = MemberDBHelper.getInstance();
        db.openDatabase();
        List<MemberModel> friends = db.getFriendList(mUserId);
        db.closeDatabase();
        if (friends != null) {
            mDataList.addAll(friends);
        }
        MemberModel picked = getIntent().getParcelableExtra("pick");
        ListView list = (ListView) findViewById(R.id.member_list);
        list.setAdapter(new TaskPickLeaderListAdapter(this, mDataList, new String[0], picked));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.putExtra("pick", mDataList.get(position));
                // Echoed back so the caller can match the result to its request; it is 0 when the
                // caller sent none.
                intent.putExtra("tag", getIntent().getIntExtra("tag", 0));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }
}
