/*
 * Single-method callback taking the View that triggered the next-page load.
 */
package com.quadania.tw.recycler;

import android.view.View;

/**
 * 使用这个当做recycler的加载loading条目加载下一页数据
 */
public interface OnListLoadNextPageListener {
	
	public void onLoadNextPage(View view);

}
