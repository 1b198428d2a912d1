/*
 * Lets the user pick several groups. All groups are loaded from the local database once into
 * mAllList, and filter() copies the ones matching the search text into mDataList, which the
 * adapter displays. The selection is kept in two parallel lists: mSelectIds drives the adapter's
 * checkmarks and mPicked forms the result. Both are seeded from the "pick" extra and toggled by
 * taps. The done menu item returns mPicked as "pick", and copies "model" and "groupId" back when
 * the caller sent them.
 */
package com.quadania.tw.activity.task;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.TaskPickGroupListAdapter;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.view.EmptyHintView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选群（多选）：列出自己所在的群，可按群名筛选；已选的从 “pick” 带入，确定后以 “pick” 返回。
 * 聊天里“存到群文件”时带来的 “model”、“groupId” 原样带回给调用方。
 */
public class TaskPickGroupActivity extends BaseActionBarActivity {

    /**
     * Not final because it is replaced by the database list. It stays empty when the query returns
     * null.
     */
    private List<GroupModel> mAllList = new ArrayList<GroupModel>();
    private final List<GroupModel> mDataList = new ArrayList<GroupModel>();
    /**
     * mSelectIds and mPicked must stay index-aligned: entry i of each refers to the same group,
     * because a tap removes the same index from both.
     */
    private final ArrayList<String> mSelectIds = new ArrayList<String>();
    private final ArrayList<GroupModel> mPicked = new ArrayList<GroupModel>();
    private TaskPickGroupListAdapter mAdapter;
    private EmptyHintView mEmptyHint;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_pick_group);
        getSupportActionBar().setTitle(R.string.task_group);

        GroupDBHelper db = GroupDBHelper.getInstance();
        // The database is open only for the read. The returned list is used after closing.
        db.openDatabase();
        List<GroupModel> groups = db.getContactGroupList();
        db.closeDatabase();
        if (groups != null) {
            mAllList = groups;
        }
        // Preselected groups go into both lists in the same order, which sets up the alignment. A
        // preselected group that is missing from the database is still kept in mPicked and
        // returned, even though no row shows it.
        ArrayList<GroupModel> picked = getIntent().getParcelableArrayListExtra("pick");
        if (picked != null) {
            for (GroupModel g : picked) {
                mPicked.add(g);
                mSelectIds.add(g.getId());
            }
        }
        mEmptyHint = (EmptyHintView) findViewById(R.id.empty_hint);
        ListView list = (ListView) findViewById(R.id.listView);
        mAdapter = new TaskPickGroupListAdapter(mContext, mDataList);
        mAdapter.setListSelect(mSelectIds);
        list.setAdapter(mAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GroupModel model = mDataList.get(position);
                // Matches by id, not by object identity, so a group from the extra matches its
                // database row. Example: selected ids [a, b]; tapping b gives index 1, which
                // removes b from both lists.
                int index = mSelectIds.indexOf(model.getId());
                if (index >= 0) {
                    mSelectIds.remove(index);
                    mPicked.remove(index);
                } else {
                    mSelectIds.add(model.getId());
                    mPicked.add(model);
                }
                // Only the checkmarks change; mDataList is untouched.
                mAdapter.notifyDataSetChanged();
            }
        });
        EditText search = (EditText) findViewById(R.id.search_edit);
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                filter(s.toString().trim());
            }
        });
        // Filtering with an empty word fills mDataList with every group and sets the empty hint.
        filter("");
    }

    /**
     * Case-sensitive substring match on the group name. A group with a null name appears only when
     * the word is empty. Filtering never touches the selection, which is keyed by id.
     */
    private void filter(String word) {
        mDataList.clear();
        for (GroupModel g : mAllList) {
            if (word.length() == 0 || (g.getName() != null && g.getName().contains(word))) {
                mDataList.add(g);
            }
        }
        mAdapter.notifyDataSetChanged();
        mEmptyHint.setVisibility(mDataList.isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.done_menu, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            Intent intent = new Intent();
            // mPicked keeps its order: the preselected groups first, then newly tapped ones in tap
            // order.
            intent.putParcelableArrayListExtra("pick", mPicked);
            if (getIntent().hasExtra("model")) {
                // The cast selects the Parcelable overload of putExtra, because the generic
                // getParcelableExtra does not fix one by itself.
                intent.putExtra("model", (Parcelable) getIntent().getParcelableExtra("model"));
            }
            if (getIntent().hasExtra("groupId")) {
                intent.putExtra("groupId", getIntent().getStringExtra("groupId"));
            }
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
