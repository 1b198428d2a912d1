package com.quadania.tw.activity.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.FriendNewFragment;
import com.quadania.tw.fragment.GroupNotifFragment;
import com.quadania.tw.persistent.obj.MessageBase;

/**
 * 验证消息：两页，好友请求（FriendNewFragment）和群通知（GroupNotifFragment）。
 * "type" 为 MessageBase.VERIFY_TYPE_GROUP 时打开群通知页，否则打开好友请求页。
 */
public class VerifyMessageActivity extends BaseActionBarActivity implements View.OnClickListener {

	private ViewPager mViewPager;
	private TextView mTabFriend, mTabGroup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_message);
		getSupportActionBar().setTitle(R.string.verify_message_title);
		mTabFriend = (TextView) findViewById(R.id.tab_friend);
		mTabGroup = (TextView) findViewById(R.id.tab_group);
		mTabFriend.setOnClickListener(this);
		mTabGroup.setOnClickListener(this);
		mViewPager = (ViewPager) findViewById(R.id.viewpager);
		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				return position == 0 ? new FriendNewFragment() : new GroupNotifFragment();
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		int type = getIntent().getIntExtra("type", MessageBase.VERIFY_TYPE_PRIVATE);
		int page = type == MessageBase.VERIFY_TYPE_GROUP ? 1 : 0;
		mViewPager.setCurrentItem(page);
		selectTab(page);
	}

	private void selectTab(int position) {
		mTabFriend.setSelected(position == 0);
		mTabGroup.setSelected(position == 1);
	}

	@Override
	public void onClick(View v) {
		mViewPager.setCurrentItem(v.getId() == R.id.tab_group ? 1 : 0);
	}
}
