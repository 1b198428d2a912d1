/*
 * Hosts SubSummaryInfoFragment in the chat_root container of the activity_chat layout, hands it
 * the sub-group model, summary type and date from the launching intent, and titles the action bar
 * with the group name.
 */
package com.quadania.tw.activity.summary;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.fenvelin.cal.data.CalendarItem;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.SubSummaryInfoFragment;
import com.quadania.tw.model.summary.SubSummaryGroupModel;

public class WorkSummarySubGroupActivity extends BaseActionBarActivity {
    private SubSummaryInfoFragment mSubGroupSummaryFragment;
    private SubSummaryGroupModel mGroupModel;
    private String mType;
    private CalendarItem mLastCalendarItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        initView(savedInstanceState);
    }

    private void initView(Bundle savedInstanceState) {
        // On first creation the fragment is added; after a recreation the fragment manager has
        // already restored it, so it is looked up rather than added a second time.
        if (savedInstanceState == null) {
            mSubGroupSummaryFragment = new SubSummaryInfoFragment();

            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.chat_root, mSubGroupSummaryFragment).commit();
        } else {
            mSubGroupSummaryFragment = (SubSummaryInfoFragment) getSupportFragmentManager().findFragmentById(R.id.chat_root);
        }
        mGroupModel = getIntent().getParcelableExtra("model");
        mType = getIntent().getStringExtra("type");
        mLastCalendarItem = getIntent().getParcelableExtra("date");
        // init runs on every creation, new or restored, with the same intent extras.
        mSubGroupSummaryFragment.init(mGroupModel, mType, mLastCalendarItem);
        if (mGroupModel != null) {
            getSupportActionBar().setTitle(mGroupModel.getGroupName());
        }
    }

}
