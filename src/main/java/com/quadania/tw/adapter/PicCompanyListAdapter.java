/*
 * Adapter over CompanyInfoModel items that lists each company name with a check box. The box is
 * checked when the company's uuid is among the ids given to the constructor. That set of ids is
 * fixed at construction: getView reads it, and nothing here changes it.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.CompanyInfoModel;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * 选择可见公司：公司名和勾选框，逗号连接的 ids 中的公司初始为勾选
 */
public class PicCompanyListAdapter extends MyBaseAdapter {
	private final Context mContext;
	private final ArrayList<String> checkedIds = new ArrayList<String>();

	public PicCompanyListAdapter(Context context, String ids) {
		this.mContext = context;
		if (ids != null) {
			// The split does not trim, so "a, b" yields "a" and " b", and the second never matches
			// uuid "b"; trailing empty strings are dropped, so "a,b," gives two ids.
			checkedIds.addAll(Arrays.asList(ids.split(",")));
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_pic_company, null);
		}
		CompanyInfoModel model = (CompanyInfoModel) items.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(model.getCompanyName());
		((CheckBox) convertView.findViewById(R.id.check)).setChecked(checkedIds.contains(model.getCompanyUuid()));
		return convertView;
	}
}
