/*
 * Lets the user pick a city from a list with sticky headers grouped by letter. Cities from
 * ProvinceManager are kept only if they have a letter, then sorted by that letter regardless of
 * case. The tapped city is returned as "model" with RESULT_OK.
 */
package com.quadania.tw.activity.common;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadania.component.city.ProvinceManager;
import com.quadania.component.city.model.CityModel;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.CityStickyListAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 选择城市：按拼音首字母分组，点选后以 "model" 返回
 */
public class CommonCitySelectActivity extends BaseActionBarActivity {
	/**
	 * Section letters handed to the adapter; unlike member selection, there is no "#" section.
	 */
	private static final String[] SECTIONS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N",
			"O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_city_select);
		setTitle(R.string.city_select);
		List<CityModel> cities = ProvinceManager.getInstance().initCityDatas(mContext);
		final List<CityModel> list = new ArrayList<CityModel>();
		if (cities != null) {
			for (CityModel city : cities) {
				// Cities with a null or empty letter are dropped, which also keeps nulls out of
				// the comparator.
				if (city.getLetter() != null && city.getLetter().length() > 0) {
					list.add(city);
				}
			}
		}
		Collections.sort(list, new Comparator<CityModel>() {
			@Override
			public int compare(CityModel a, CityModel b) {
				// Compares the whole letter strings after upper-casing; Collections.sort is
				// stable, so cities sharing a letter keep their loaded order.
				return a.getLetter().toUpperCase().compareTo(b.getLetter().toUpperCase());
			}
		});
		StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		listView.setAdapter(new CityStickyListAdapter(mContext, list, mUserId, SECTIONS));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				// The position indexes the same sorted list that was given to the adapter.
				intent.putExtra("model", list.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
