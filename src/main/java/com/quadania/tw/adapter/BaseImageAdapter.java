/*
 * Abstract base for carousel image adapters. It holds items of image addresses and modles of
 * matching content at the same index, plus imageUrls. Subclasses supply getImageUrls and the
 * BaseAdapter methods.
 */
package com.quadania.tw.adapter;

import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.quadania.tw.model.SquareDetailModle;

import java.util.ArrayList;
import java.util.List;

/**
 * 轮播图片适配器基类：items 为图片地址，modles 为同序的内容，imageUrls 记录显示过的图片
 */
@SuppressWarnings("rawtypes")
public abstract class BaseImageAdapter extends BaseAdapter {

	protected List items = new ArrayList();
	protected List<SquareDetailModle> modles = new ArrayList<SquareDetailModle>();
	protected List<String> imageUrls = new ArrayList<String>();

	public static class ViewHolder {
		public ImageView imgViewAd;
	}

	public List getItems() {
		return items;
	}

	public abstract List<String> getImageUrls();
}
