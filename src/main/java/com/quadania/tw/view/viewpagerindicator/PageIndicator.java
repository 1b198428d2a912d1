package com.quadania.tw.view.viewpagerindicator;

import android.support.v4.view.ViewPager;

/**
 * A PageIndicator is responsible to show an visual indicator on the total views
 * number and the current visible view.
 * 
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {

	/**
	 * Binds the indicator to a pager whose page changes it will mirror.
	 */
	public void setViewPager(ViewPager view);

	/**
	 * Same as the single-argument form, but starts the indicator at the given page.
	 */
	public void setViewPager(ViewPager view, int initialPosition);

	public void setCurrentItem(int item);

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

	/**
	 * Call after the pager's page count or titles change so the indicator redraws.
	 */
	public void notifyDataSetChanged();
}
