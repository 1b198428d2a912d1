package com.quadania.tw.activity.company.attestation;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.adapter.AttestTradeTypeStickyListAdapter;
import com.quadania.tw.model.TradeTypeModel;

import java.util.ArrayList;
import java.util.List;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

/**
 * 认证时选择行业 / 机构类型："type" 1 企业、2 机关、3 其他组织；点选后以 "model" 返回。
 * 数据为 arrays.xml 里的“分类|名称”条目，同一分类连续排列
 */
public class AttestTradeTypeSelectActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_city_select);
		setTitle(R.string.trade_type_select);
		int type = getIntent().getIntExtra("type", AttestConstant.ATTEST_TYPE_ENTERPRISE);
		int arrayId = type == AttestConstant.ATTEST_TYPE_GOVERNMENT ? R.array.attest_type_gover : type == AttestConstant.ATTEST_TYPE_OTHER ? R.array.attest_type_other
				: R.array.attest_type_enter;
		final List<TradeTypeModel> list = new ArrayList<TradeTypeModel>();
		String lastType = null;
		int typeId = 0;
		for (String item : getResources().getStringArray(arrayId)) {
			String[] parts = item.split("\\|");
			if (!parts[0].equals(lastType)) {
				lastType = parts[0];
				typeId++;
			}
			TradeTypeModel model = new TradeTypeModel();
			model.setTypeId(typeId);
			model.setTypeName(parts[0]);
			model.setName(parts[1]);
			list.add(model);
		}
		StickyListHeadersListView listView = (StickyListHeadersListView) findViewById(R.id.sticky_list);
		listView.setAdapter(new AttestTradeTypeStickyListAdapter(mContext, list));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent();
				intent.putExtra("model", list.get(position));
				setResult(RESULT_OK, intent);
				finish();
			}
		});
	}
}
