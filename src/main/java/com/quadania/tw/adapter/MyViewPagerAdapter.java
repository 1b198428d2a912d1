/*
 * Fragment pager adapter whose pages come from its own copies of a fragment list and a topic list,
 * with each page title taken from the topic at the same index. getItemPosition always returns
 * POSITION_NONE, so after toUpdateMySource and notifyDataSetChanged the pager drops and recreates
 * every page. setPrimaryItem records the page now shown.
 */
package com.quadania.tw.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.view.ViewGroup;

import com.quadania.tw.model.TopicModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 发现详情的话题页：每个话题一个页面，标题为话题名；mCurrentPrimaryItem 为当前显示的页面
 */
public class MyViewPagerAdapter extends FragmentStatePagerAdapter {
	private final List<Fragment> fragments = new ArrayList<Fragment>();
	private final List<TopicModel> topics = new ArrayList<TopicModel>();
	/** 当前显示的页面 */
	public Fragment mCurrentPrimaryItem;

	public MyViewPagerAdapter(FragmentManager fm, List<Fragment> fragmentList, List<TopicModel> topicList) {
		super(fm);
		toUpdateMySource(fragmentList, topicList);
	}

	/** 换成新的页面和话题（复制一份，调用方可以继续修改自己的列表） */
	public void toUpdateMySource(List<Fragment> fragmentList, List<TopicModel> topicList) {
		fragments.clear();
		topics.clear();
		if (fragmentList != null) {
			fragments.addAll(fragmentList);
		}
		if (topicList != null) {
			topics.addAll(topicList);
		}
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		// The title falls back to "" when the topic list is shorter than the fragment list; with 3
		// fragments and 2 topics, page 2 gets an empty title.
		return position < topics.size() ? topics.get(position).getName() : "";
	}

	@Override
	public int getItemPosition(Object object) {
		// Every existing page is reported as removed, so any data change rebuilds all pages
		// instead of only the changed ones.
		return PagerAdapter.POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(ViewGroup container, int position, Object object) {
		super.setPrimaryItem(container, position, object);
		// FragmentStatePagerAdapter hands back the Fragment that getItem produced for this page,
		// so the cast holds.
		mCurrentPrimaryItem = (Fragment) object;
	}
}
