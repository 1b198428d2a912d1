package com.quadania.component.widget.pulltozoomview;

import android.content.res.TypedArray;
import android.view.View;

/**
 * 
 * 
 * 
 * 具有下拉放大的组件, {@link #getZoomView()}, {@link #getPullRootView()}继承此接口的时候必须实现<br>
 * 
 * <br>
 */
public interface IPullToZoom<T extends View> {
	/** 可下拉放大的VIEW, 继承此接口的时候需要实现此方法 */
	View getZoomView();

	/** 继承此接口的VIEW, 继承此接口的时候需要实现此方法 */
	T getPullRootView();

	View getHeaderView();

	boolean isParallax();

	boolean isZooming();

	/**
	 * 是否隐藏Header
	 * */
	boolean isHideHeader();

	/**
	 * 是否开启下拉放大
	 * */
	boolean isPullToZoomEnabled();

	/**
	 * 由子类来拉取配置信息
	 * */
	void handleStyledAttributes(TypedArray typedArray);
}
