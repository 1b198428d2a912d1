/*
 * Multi-select picker for task members. mDataList holds the current user, then either the members
 * of the "group" extra or the user's friends, leaving out the user's own id. Preselected members
 * not already listed are appended after that. Checked ids live in mCheckSet, which is seeded from
 * "pickMember" and toggled by taps. Done returns the checked members in list order as "pickMember"
 * and echoes "tag".
 */
package com.quadania.tw.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskPickMemberListAdapter;
import com.quadania.tw.db.MemberDBHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.model.MemberModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 选任务参与人（多选）：带 group 时列群成员，否则列自己和好友；已选的从 “pickMember” 带入，
 * 确定后以 “pickMember” 返回，“tag” 原样带回。
 */
public class TaskPickMemberActivity extends BaseActionBarActivity {

    private final List<MemberModel> mDataList = new ArrayList<MemberModel>();
    /**
     * Keyed by member id rather than position, so checks survive list order and adding an id twice
     * has no effect.
     */
    private final Set<String> mCheckSet = new HashSet<String>();
    private TaskPickMemberListAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_pick_member);
        getSupportActionBar().setTitle(R.string.task_member);

        mDataList.add(mApp.getMineModel(mContext));
        GroupModel group = getIntent().getParcelableExtra("group");
        MemberDBHelper db = MemberDBHelper.getInstance();
        db.openDatabase();
        // With a group, its member ids are looked up; without one, the friend list is used.
        List<MemberModel> others = group != null ? db.getMembers(group.getMembers()) : db.getFriendList(mUserId);
        db.closeDatabase();
        if (others != null) {
            for (MemberModel m : others) {
                // Skips the current user, who was already added as the first row.
                if (!m.getId().equals(mUserId)) {
                    mDataList.add(m);
                }
            }
        }
        ArrayList<MemberModel> picked = getIntent().getParcelableArrayListExtra("pickMember");
        if (picked != null) {
            for (MemberModel m : picked) {
                mCheckSet.add(m.getId());
                // Preselected members missing from the list are appended so they stay visible and
                // can be unchecked. contains is a linear scan over mDataList.
                if (!contains(m.getId())) {
                    mDataList.add(m);
                }
            }
        }

        ListView list = (ListView) findViewById(R.id.member_list);
        mAdapter = new TaskPickMemberListAdapter(this, mDataList, new String[0], mCheckSet);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String memberId = mDataList.get(position).getId();
                // remove returns false when the id was not checked, and then it is added. One call
                // toggles either way.
                if (!mCheckSet.remove(memberId)) {
                    mCheckSet.add(memberId);
                }
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    private boolean contains(String id) {
        for (MemberModel m : mDataList) {
            if (m.getId().equals(id)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            ArrayList<MemberModel> picked = new ArrayList<MemberModel>();
            // Walks mDataList, so the result follows list order rather than tap order.
            for (MemberModel m : mDataList) {
                if (mCheckSet.contains(m.getId())) {
                    picked.add(m);
                }
            }
            Intent intent = new Intent();
            intent.putParcelableArrayListExtra("pickMember", picked);
            intent.putExtra("tag", getIntent().getIntExtra("tag", 0));
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
