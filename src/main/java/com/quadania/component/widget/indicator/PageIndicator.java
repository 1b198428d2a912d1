package com.quadania.component.widget.indicator;

import android.support.v4.view.ViewPager;

/**
 * Extends OnPageChangeListener so an implementation can act as the bound ViewPager's page
 * listener. setOnPageChangeListener takes an extra, outside listener.
 */
public interface PageIndicator extends ViewPager.OnPageChangeListener {
    /**
     * 绑定ViewPager
     */
    public void setViewPager(ViewPager view);

    /**
     * 绑定ViewPager
     * @param view ViewPager
     * @param initialPosition current page position of ViewPager
     */
    public void setViewPager(ViewPager view, int initialPosition);

    /**
     * 设置indicator当前位置
     */
    public void setCurrentItem(int item);

    /**
     * indicator外部代理OnPageChangeListener
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener);

    /**
     * 根据ViewPager最新数据重置indicator的View标签数目
     */
    public void notifyDataSetChanged();

}
