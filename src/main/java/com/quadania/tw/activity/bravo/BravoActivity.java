package com.quadania.tw.activity.bravo;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.bravo.BravoYearAdapter;
import com.quadania.tw.fragment.BravoDynamicFragment;
import com.quadania.tw.fragment.BravoMineFragment;
import com.quadania.tw.fragment.BravoRankFragment;
import com.quadania.tw.utils.TimeUtils;

/**
 * 勋章：动态、排行、我的 三页，按所选年份（mYear）加载；"companyId" 为勋章所属公司。
 */
public class BravoActivity extends BaseActionBarActivity implements View.OnClickListener {
	/** 当前选择的年份，三个页面请求时读取 */
	public static String mYear;

	private ViewPager vpBravo;
	private TextView[] tabs;
	private TextView tvYear;
	private String companyId;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bravo);
		getSupportActionBar().setTitle(R.string.bravo_award);
		companyId = getIntent().getStringExtra("companyId");
		mYear = TimeUtils.getYear(System.currentTimeMillis());
		tvYear = (TextView) findViewById(R.id.tvYear);
		tvYear.setText(getResources().getStringArray(R.array.year_titles)[0]);
		tvYear.setOnClickListener(this);
		tabs = new TextView[] { (TextView) findViewById(R.id.tvTabDynamic), (TextView) findViewById(R.id.tvTabRank),
				(TextView) findViewById(R.id.tvTabMine) };
		for (TextView tab : tabs) {
			tab.setOnClickListener(this);
		}
		vpBravo = (ViewPager) findViewById(R.id.vpBravo);
		vpBravo.setOffscreenPageLimit(2);
		vpBravo.setAdapter(new BravoPagerAdapter());
		vpBravo.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectTab(position);
			}
		});
		selectTab(getIntent().getBooleanExtra("isFromUserDetail", false) ? 2 : 0);
	}

	private void selectTab(int position) {
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
		if (vpBravo.getCurrentItem() != position) {
			vpBravo.setCurrentItem(position);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvTabDynamic:
			selectTab(0);
			break;
		case R.id.tvTabRank:
			selectTab(1);
			break;
		case R.id.tvTabMine:
			selectTab(2);
			break;
		case R.id.tvYear:
			showYearWindow(v);
			break;
		}
	}

	/** 选择年份：第 n 项为当前年份前推 n 年，选后三页重新加载 */
	private void showYearWindow(View parent) {
		final String[] years = getResources().getStringArray(R.array.year_titles);
		View view = View.inflate(this, R.layout.popup_list_bravo_year, null);
		ListView lvGroup = (ListView) view.findViewById(R.id.lvGroup);
		lvGroup.setAdapter(new BravoYearAdapter(this, years));
		popupWindow = new PopupWindow(view, parent.getWidth() * 2, android.view.ViewGroup.LayoutParams.WRAP_CONTENT, true);
		popupWindow.setOutsideTouchable(true);
		popupWindow.showAsDropDown(parent);
		lvGroup.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> p, View item, int position, long id) {
				tvYear.setText(years[position]);
				mYear = String.valueOf(Integer.valueOf(TimeUtils.getYear(System.currentTimeMillis())) - position);
				popupWindow.dismiss();
				vpBravo.getAdapter().notifyDataSetChanged();
			}
		});
	}

	class BravoPagerAdapter extends FragmentStatePagerAdapter {
		BravoPagerAdapter() {
			super(getSupportFragmentManager());
		}

		@Override
		public Fragment getItem(int position) {
			Fragment fragment;
			if (position == 0) {
				fragment = new BravoDynamicFragment();
			} else if (position == 1) {
				fragment = new BravoRankFragment();
			} else {
				fragment = new BravoMineFragment();
			}
			Bundle args = new Bundle();
			args.putString("companyId", companyId);
			fragment.setArguments(args);
			return fragment;
		}

		@Override
		public int getItemPosition(Object object) {
			return PagerAdapter.POSITION_NONE;
		}

		@Override
		public int getCount() {
			return 3;
		}
	}
}
