/*
 * Shows one group's sub-report summaries in a three-page pager for day, week and month, with a
 * radio group kept in step with the pager. onCreate builds the views first, then reads the intent
 * extras "model", "type" and "date" and creates one SubSummaryInfoFragment per period from the
 * same group and date. The adapter hands back those three prebuilt fragments, and the "type" extra
 * picks which page is shown first.
 */
package com.quadania.tw.activity.summary;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.RadioGroup;

import com.fenvelin.cal.data.CalendarItem;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.SubSummaryInfoFragment;
import com.quadania.tw.model.summary.SubSummaryGroupModel;
import com.quadania.tw.view.CustomViewPager;

public class WorkSummarySubReportMeActivity extends BaseActionBarActivity {

    private CustomViewPager mViewPager;
    private RadioGroup mRadioGroup;
    private MyPagerAdapter mPagerAdapter;

    private SubSummaryGroupModel mGroupModel;
    private String mType;
    private CalendarItem mLastCalendarItem;

    private SubSummaryInfoFragment mDaySummaryFragment;
    private SubSummaryInfoFragment mWeekSummaryFragment;
    private SubSummaryInfoFragment mMonthSummaryFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Pages are rebuilt from the intent extras, so saved fragments are not restored.
        super.onCreate(null);
        setContentView(R.layout.activity_sub_summary_info_list);
        // initView must run before initData, because initData sets the adapter and the current
        // page on the pager that initView looks up.
        initView();
        initData();
    }

    private void initData() {
        mGroupModel = getIntent().getParcelableExtra("model");
        mType = getIntent().getStringExtra("type");
        mLastCalendarItem = getIntent().getParcelableExtra("date");

        mDaySummaryFragment = new SubSummaryInfoFragment();
        mDaySummaryFragment.init(mGroupModel, "WORK_SUMMARY_DAY", mLastCalendarItem);
        mWeekSummaryFragment = new SubSummaryInfoFragment();
        mWeekSummaryFragment.init(mGroupModel, "WORK_SUMMARY_WEEK", mLastCalendarItem);
        mMonthSummaryFragment = new SubSummaryInfoFragment();
        mMonthSummaryFragment.init(mGroupModel, "WORK_SUMMARY_MONTH", mLastCalendarItem);

        mPagerAdapter = new MyPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mPagerAdapter);

        // Without a "model" extra the title falls back to a fixed string resource, and the three
        // fragments still receive the null model.
        if (mGroupModel != null) {
            getSupportActionBar().setTitle(mGroupModel.getGroupName());
        } else {
            getSupportActionBar().setTitle(R.string.sub_summary_report_me_title);
        }

        // Any type other than day or week, a missing extra included, opens the month page:
        // "WORK_SUMMARY_DAY" gives 0, "WORK_SUMMARY_WEEK" gives 1, null gives 2.
        int page = "WORK_SUMMARY_DAY".equals(mType) ? 0 :
                "WORK_SUMMARY_WEEK".equals(mType) ? 1 : 2;

        mViewPager.setCurrentItem(page);
    }

    private void initView() {
        mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
        mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);

        // Button ids map onto the adapter's fixed page order (0 day, 1 week, 2 month), and any
        // other id is ignored.
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.radio_day:
                        mViewPager.setCurrentItem(0);
                        break;
                    case R.id.radio_week:
                        mViewPager.setCurrentItem(1);
                        break;
                    case R.id.radio_month:
                        mViewPager.setCurrentItem(2);
                        break;
                }
            }
        });

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            // Swiping checks the matching button, whose listener then asks for the page that is
            // already selected, so the two listeners keep each other in step.
            @Override
            public void onPageSelected(int position) {
                mRadioGroup.check(position == 0 ? R.id.radio_day :
                        position == 1 ? R.id.radio_week : R.id.radio_month);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


    }

    /**
     * Serves the three fragments created in initData instead of building new ones, so getItem
     * depends on initData having run first.
     */
    public class MyPagerAdapter extends FragmentStatePagerAdapter {

        public MyPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) {
            // The activity's fragments are always fresh instances, so no saved pages are restored.
        }

        @Override
        public Fragment getItem(int position) {
            // Every position other than 0 and 1 maps to the month fragment.
            return position == 0 ? mDaySummaryFragment :
                    position == 1 ? mWeekSummaryFragment : mMonthSummaryFragment;
        }

        @Override
        public int getItemPosition(Object object) {
            // Returns the fixed index of a known fragment, and any other object is reported at
            // position 2, never POSITION_NONE, so no page is dropped on a data-set change.
            return object == mDaySummaryFragment ? 0 :
                    object == mWeekSummaryFragment ? 1 : 2;
        }
    }

}
