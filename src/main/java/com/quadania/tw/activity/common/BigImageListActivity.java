/*
 * Pages full-screen through a list of image urls and shows a position label. The urls go from the
 * intent into mUrls, which the pager adapter, the index label and subclasses all read. A subclass
 * that changes mUrls must notify the adapter and call showIndex. Tapping any image finishes the
 * activity.
 */
package com.quadania.tw.activity.common;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.utils.StringUtils;

import java.util.ArrayList;

/**
 * 大图浏览："urls" 为图片地址（网络地址或本地路径），"init" 为先显示的一张
 */
public class BigImageListActivity extends BaseActionBarActivity {
	/**
	 * Never null after onCreate; shared with subclasses.
	 */
	protected ArrayList<String> mUrls;
	protected ViewPager mPager;
	private TextView mIndex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_big_image_list);
		mUrls = getIntent().getStringArrayListExtra("urls");
		if (mUrls == null) {
			mUrls = new ArrayList<String>();
		}
		mIndex = (TextView) findViewById(R.id.tv_index);
		mPager = (ViewPager) findViewById(R.id.view_pager);
		mPager.setAdapter(new ImagePagerAdapter());
		mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				showIndex();
			}
		});
		int init = getIntent().getIntExtra("init", 0);
		// An out-of-range init is ignored, and the first page shows.
		if (init >= 0 && init < mUrls.size()) {
			mPager.setCurrentItem(init, false);
		}
		showIndex();
	}

	protected void showIndex() {
		// One-based, so item 2 of 5 shows "3/5"; blank when the list is empty.
		mIndex.setText(mUrls.isEmpty() ? "" : (mPager.getCurrentItem() + 1) + "/" + mUrls.size());
	}

	protected static String toDisplayUri(String url) {
		if (TextUtils.isEmpty(url) || url.contains("://")) {
			return url;
		}
		return url.startsWith("/") ? "file://" + url : StringUtils.getFormatUrl(url);
	}

	class ImagePagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return mUrls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			// Every page is recreated after notifyDataSetChanged, so a removed url does not leave
			// a stale page behind.
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView imageView = new ImageView(container.getContext());
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});
			ImageLoader.getInstance().displayImage(toDisplayUri(mUrls.get(position)), imageView);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
