package com.quadania.component.widget.pulltozoomview;

import android.view.View;

/**
 * 
 * 
 * 实现此接口的Viewgroup能做到滑动冲突时顺滑接管 <br/>
 *         1、继承已有的能实现下拉滑动的控件（如：ScrollView,ListView）时可利用此接口做到滑动时自动替换
 *         <br/>
 *         2、要求出现在该控件上的滑动条件与此控件下拉相近或一致 <br/>
 * 
 */
public interface IAsyncSlide {
	/**
	 * @return 此方法支持的条件下的View，如为ScrollView,null
	 * 
	 *         <br/>
	 * 
	 *         ListView时 ListView对象
	 * */
	public View getSlidingView();

	/**
	 * 
	 * @return 获得此接口依附的View，如ScrollView则为ScrollView对象
	 * 
	 */
	public View getSlidingRootView();

	/**
	 * 
	 * @return 是否开启替换
	 */
	public boolean isAsyncSlidingEnable();

	/**
	 * 判断此控件是否已经准备好进入滑动拦截
	 * */
	public boolean isReadyForSlidingStart();
}
