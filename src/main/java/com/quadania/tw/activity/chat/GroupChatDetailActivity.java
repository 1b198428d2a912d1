/*
 * Hosts a two-page pager for one group, with the chat first and the details second. The group is
 * read from the local database by id. If it is not stored, it is fetched from the server and read
 * again, and the screen closes if it is still missing or already finishing. The pager is built
 * only once a group model exists. Page changes pause or resume the chat fragment and switch the
 * title.
 */
package com.quadania.tw.activity.chat;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.db.GroupDBHelper;
import com.quadania.tw.fragment.CommonGroupChatFragment;
import com.quadania.tw.fragment.GroupDetailFragment3;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.model.GroupModel;
import com.quadania.tw.view.CustomViewPager;

/**
 * 群聊页面：第一页是群聊天（CommonGroupChatFragment），向左滑是群资料（GroupDetailFragment3）。
 * 按 "id" 从本地取群资料，没有时先从服务器拉取。
 */
public class GroupChatDetailActivity extends BaseActionBarActivity {

	/** 聊天页收到新消息而列表不在底部时，通知页面显示未读提示 */
	public interface INoReadHintListener {
		void onHint(int count);
	}

	private String mGroupId;
	private GroupModel mGroupModel;
	private CustomViewPager mViewPager;
	private TextView mHint;
	private CommonGroupChatFragment mChatFragment;
	private GroupDetailFragment3 mDetailFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_chat_detail);
		mGroupId = getIntent().getStringExtra("id");
		mViewPager = (CustomViewPager) findViewById(R.id.viewpager);
		mHint = (TextView) findViewById(R.id.no_read_hint);
		// initPager needs a non-null model, so it runs either here or after the fetch callback
		// finds the group.
		mGroupModel = getGroup();
		if (mGroupModel != null) {
			initPager();
		} else {
			HttpDataHelper.httpGetGroupsByIdUpdateDates(false, new HttpDataHelper.HttpGetDataBooleanListener() {
				@Override
				public void getData(boolean isUpdate) {
					// The callback reads the database again rather than using the server reply
					// directly.
					mGroupModel = getGroup();
					if (mGroupModel != null && !isFinishing()) {
						initPager();
					} else {
						finish();
					}
				}
			}, true, mContext, mUserId, mGroupId + "=0");
		}
	}

	/** 从群管理等页面回来时取群现在的名称(聊天页标题用) */
	@Override
	protected void onResume() {
		super.onResume();
		// Skipped until a model is loaded; only the name is copied into the existing model,
		// keeping the object that was handed to the chat fragment.
		GroupModel group = mGroupModel == null ? null : getGroup();
		if (group != null) {
			mGroupModel.setName(group.getName());
		}
	}

	/**
	 * Opens and closes the database around a single read; it returns whatever getGroup gives for a
	 * group that is not stored.
	 */
	private GroupModel getGroup() {
		GroupDBHelper db = GroupDBHelper.getInstance();
		db.openDatabase();
		GroupModel model = db.getGroup(mGroupId);
		db.closeDatabase();
		return model;
	}

	private void initPager() {
		getSupportActionBar().setTitle(mGroupModel.getName());
		mChatFragment = new CommonGroupChatFragment();
		mChatFragment.init(mGroupModel, null);
		mChatFragment.setViewPage(mViewPager);
		mChatFragment.setmNoReadHintListener(new INoReadHintListener() {
			@Override
			public void onHint(int count) {
				mHint.setText(String.valueOf(count));
				// A count of zero hides the hint.
				mHint.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
			}
		});
		mDetailFragment = new GroupDetailFragment3();
		Bundle args = new Bundle();
		args.putParcelable("model", mGroupModel);
		mDetailFragment.setArguments(args);

		mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
			@Override
			public Fragment getItem(int position) {
				// Both fragments are created once in initPager and returned by position; there are
				// exactly two pages.
				return position == 0 ? mChatFragment : mDetailFragment;
			}

			@Override
			public int getCount() {
				return 2;
			}
		});
		mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 离开聊天页时暂停聊天页，新消息不再自动滚动
				mChatFragment.setFragPause(position != 0);
				getSupportActionBar().setTitle(position == 0 ? mGroupModel.getName()
						: getString(R.string.group_detail_title));
			}
		});
	}

	/** 群资料页退出或解散群后调用：之后聊天页暂停时不再把会话标为已读 */
	public void setIsExitGroup(boolean isExitGroup) {
		// Does nothing before initPager has created the chat fragment.
		if (mChatFragment != null) {
			mChatFragment.setIsExitGroup(isExitGroup);
		}
	}
}
