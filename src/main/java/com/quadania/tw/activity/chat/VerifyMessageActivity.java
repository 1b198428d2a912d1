/*
 * Shows verify messages in a two-page pager whose tab labels stay in step with the current page.
 * onCreate builds the pager and picks the start page from the intent. It then marks verify
 * messages read in the message database and, if readSession reports a change, broadcasts a
 * read-message intent. Tab clicks and page swipes both end in showPage, which updates the tab
 * selection and clears the new-request counter of the page on screen.
 */
package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.fragment.FriendNewFragment;
import com.quadania.tw.fragment.GroupNotifFragment;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.helper.ReadDeleteHelper;
import com.quadania.tw.helper.VerifyMessageSharedHelper;
import com.quadania.tw.model.MSessionKey;
import com.quadania.tw.persistent.MessageDBHelper;
import com.quadania.tw.persistent.obj.MessageBase;

/**
 * 验证消息：两页，好友请求（FriendNewFragment）和群通知（GroupNotifFragment）。
 * "type" 为 MessageBase.VERIFY_TYPE_GROUP 时打开群通知页，否则打开好友请求页。
 * 打开时验证消息（会话类型 10）标为已读；显示一页时清零该页的新请求计数，同一人再次申请时重新记入。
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
				showPage(position);
			}
		});
		// A missing extra defaults to VERIFY_TYPE_PRIVATE, so every type except VERIFY_TYPE_GROUP
		// opens page 0.
		int type = getIntent().getIntExtra("type", MessageBase.VERIFY_TYPE_PRIVATE);
		int page = type == MessageBase.VERIFY_TYPE_GROUP ? 1 : 0;
		mViewPager.setCurrentItem(page);
		// When the chosen page is already the current item (page 0 at start), setCurrentItem
		// brings no page-change callback, so showPage is called directly to select the tab and
		// reset the counter.
		showPage(page);

		// The database is opened just for the readMessage call and closed right after it.
		MessageDBHelper messageDB = MessageDBHelper.getInstance();
		messageDB.openDatabase();
		messageDB.readMessage(mContext, mUserId, ReadDeleteHelper.MSG_TYPE_VERIFY, null);
		messageDB.closeDatabase();
		// The broadcast goes out only when readSession returns true, and its "type" extra names
		// the verify session.
		if (MessageHelper.readSession(mContext, new MSessionKey(MessageBase.TYPE_VERIFY, null))) {
			Intent it = new Intent(MyBroadcastIntent.BROADCAST_INTENT_READ_MESSAGE);
			it.putExtra("type", MessageBase.TYPE_VERIFY);
			sendBroadcast(it);
		}
	}

	private void showPage(int position) {
		mTabFriend.setSelected(position == 0);
		mTabGroup.setSelected(position == 1);
		if (position == 0) {
			VerifyMessageSharedHelper.resetNewFriendMessageCnt(mContext);
		} else {
			VerifyMessageSharedHelper.resetGroupRequestMessageCnt(mContext);
		}
	}

	@Override
	public void onClick(View v) {
		// Any view other than the group tab moves to page 0, and the page-change listener then
		// runs showPage.
		mViewPager.setCurrentItem(v.getId() == R.id.tab_group ? 1 : 0);
	}
}
