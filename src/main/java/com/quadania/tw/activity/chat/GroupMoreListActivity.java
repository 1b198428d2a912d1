/*
 * Shows two group lists in a swipeable two-page pager, with a two-button radio group kept in step
 * with it. initData must build fragmentList before initView attaches the adapter, because the
 * adapter reads that list for its count and pages. Checking a radio button moves the pager, and
 * selecting a page checks the matching button, so either control drives the other. The options
 * item with id action opens the member-selection screen with a type of 2 and a save flag.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.RadioGroup;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.activity.common.CommonSelectMemberActivity;
import com.quadania.tw.fragment.GroupListFragment;
import com.quadania.tw.view.CustomViewPager;

import java.util.ArrayList;
import java.util.List;

public class GroupMoreListActivity extends BaseActionBarActivity {

	private RadioGroup mRadioGroup;
	private CustomViewPager mViewPager;
	private GroupListFragment mOfficialGroupFragment;
	private GroupListFragment mHotGroupFragment;
	private List<Fragment> fragmentList;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_more_lists);
		setTitle(R.string.group_more);
		mRadioGroup = (RadioGroup) findViewById(R.id.radio_group);

		// This listener uses mViewPager, which initView assigns further down; it only runs on
		// later check changes, after onCreate has finished.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup arg0, int arg1) {
				if (arg1 == R.id.rb_left) {
					mViewPager.setCurrentItem(0);
				} else if (arg1 == R.id.rb_right) {
					mViewPager.setCurrentItem(1);
				}
			}

		});

		// Order matters: the adapter created in initView reads fragmentList, so initData has to
		// fill it first.
		initData();
		initView();
	}

	private void initView() {
		mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new MyPagerAdapter(getSupportFragmentManager()));
		// With only two pages, a limit of one keeps the page that is not shown alive as well, so
		// neither list fragment is torn down when the user swipes.
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				// Checking a button here fires the radio listener, which asks for the page already
				// shown, so the two listeners do not bounce back and forth.
				if (arg0 == 1) {
					mRadioGroup.check(R.id.rb_right);
				} else if (arg0 == 0) {
					mRadioGroup.check(R.id.rb_left);
				}
				// Makes the framework call onCreateOptionsMenu again for the newly selected page.
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	public class MyPagerAdapter extends FragmentStatePagerAdapter {

		public MyPagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return fragmentList == null ? 0 : fragmentList.size();
		}

		@Override
		public Fragment getItem(int postion) {
			return fragmentList.get(postion);
		}

		@Override
		public int getItemPosition(Object object) {
			// Returning the list index keeps a fragment at its page when the data set changes. A
			// fragment that is no longer in fragmentList gives -1, which is mapped to
			// POSITION_NONE so the adapter drops it. For example, the hot fragment answers 1.
			int index = fragmentList.indexOf(object);
			if (index < 0)
				index = POSITION_NONE;
			return index;
		}
	}

	private void initData() {
		mHotGroupFragment = new GroupListFragment();
		mOfficialGroupFragment = new GroupListFragment();
		Bundle b = new Bundle();
		// The second page gets type 2 and no initLoading flag, while the first page gets type 1
		// with initLoading set to true.
		b.putInt("type", 2);
		Bundle b1 = new Bundle();
		b1.putInt("type", 1);
		b1.putBoolean("initLoading", true);
		mHotGroupFragment.setArguments(b);
		mOfficialGroupFragment.setArguments(b1);
		fragmentList = new ArrayList<Fragment>();
		// List order fixes the page order: official groups at index 0 (rb_left), hot groups at
		// index 1 (rb_right).
		fragmentList.add(mOfficialGroupFragment);
		fragmentList.add(mHotGroupFragment);
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// This stays false when the action item is handled here; only the default branch takes the
		// base class's answer.
		boolean result = false;
		switch (item.getItemId()) {
        case R.id.action:
            Intent intent = new Intent(mContext, CommonSelectMemberActivity.class);
            intent.putExtra("type", 2);
            intent.putExtra("save", true);
            mContext.startActivity(intent);
            break;
		default:
			result = super.onOptionsItemSelected(item);
			break;
		}
		return result;
	}
}
