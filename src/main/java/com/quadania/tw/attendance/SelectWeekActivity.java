package com.quadania.tw.attendance;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;

import java.util.Arrays;
import java.util.List;

/**
 * 闹钟重复日选择：周一到周日多选，"select" 传入并返回 "1,2,3,4,5" 形式的日码（1 为周一，7 为周日），
 * 同时返回显示用的 "selectName"。
 */
public class SelectWeekActivity extends BaseActionBarActivity {

	private static final String[] WEEK_NAMES = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

	private ListView mListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_week);
		setTitle("重复");
		mListView = (ListView) findViewById(R.id.week_list);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, WEEK_NAMES));
		String select = getIntent().getStringExtra("select");
		if (!TextUtils.isEmpty(select)) {
			List<String> days = Arrays.asList(select.split(","));
			for (int i = 0; i < WEEK_NAMES.length; i++) {
				mListView.setItemChecked(i, days.contains(String.valueOf(i + 1)));
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.done_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			StringBuilder select = new StringBuilder();
			StringBuilder names = new StringBuilder();
			for (int i = 0; i < WEEK_NAMES.length; i++) {
				if (mListView.isItemChecked(i)) {
					select.append(select.length() == 0 ? "" : ",").append(i + 1);
					names.append(names.length() == 0 ? "" : " ").append(WEEK_NAMES[i]);
				}
			}
			Intent data = new Intent();
			data.putExtra("select", select.toString());
			data.putExtra("selectName", getSelectName(select.toString(), names.toString()));
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private String getSelectName(String select, String names) {
		if (TextUtils.isEmpty(select)) {
			return "从不";
		}
		List<String> days = Arrays.asList(select.split(","));
		if (days.size() == 7) {
			return "每天";
		} else if (days.size() == 2 && days.contains("6") && days.contains("7")) {
			return "周末";
		} else if (days.size() == 5 && !days.contains("6") && !days.contains("7")) {
			return "工作日";
		}
		return names;
	}
}
