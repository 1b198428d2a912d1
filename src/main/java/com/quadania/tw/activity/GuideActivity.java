/*
 * Guide pager. A ViewPager shows one full-screen image for each GUIDE_IMAGES entry, and the enter
 * button is visible only on the last page. The button opens the login screen and finishes this
 * one, so pressing back does not return to the guide.
 */
package com.quadania.tw.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.quadania.tw.R;
import com.quadania.tw.activity.account.LoginActivity;
import com.quadania.tw.activity.base.NoUserBaseActivity;

/**
 * 引导页：首次启动或退出登录后显示，最后一页进入登录页面
 */
public class GuideActivity extends NoUserBaseActivity {

	/**
	 * Page count and order come only from this array; its last entry is the page that shows the
	 * enter button.
	 */
	private static final int[] GUIDE_IMAGES = { R.drawable.guide_1, R.drawable.guide_2, R.drawable.guide_3 };

	private ViewPager mPager;
	private Button mBtnEnter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);

		mPager = (ViewPager) findViewById(R.id.guide_pager);
		mBtnEnter = (Button) findViewById(R.id.btn_enter);
		mPager.setAdapter(new GuidePagerAdapter());
		mPager.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				// 只有最后一页显示进入按钮
				mBtnEnter.setVisibility(position == GUIDE_IMAGES.length - 1 ? View.VISIBLE : View.GONE);
			}
		});
		// onPageSelected does not fire for the page shown first, so the initial visibility is set
		// here: visible only when that single page is also the last one.
		mBtnEnter.setVisibility(GUIDE_IMAGES.length == 1 ? View.VISIBLE : View.GONE);
		mBtnEnter.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(GuideActivity.this, LoginActivity.class));
				finish();
			}
		});
	}

	private class GuidePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return GUIDE_IMAGES.length;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// A new ImageView is made for each page and stretched to fill it with FIT_XY. The view
			// itself is returned as the page's key, which isViewFromObject compares by identity
			// and destroyItem removes.
			ImageView image = new ImageView(GuideActivity.this);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setImageResource(GUIDE_IMAGES[position]);
			container.addView(image, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
