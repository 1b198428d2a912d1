package com.quadania.tw.activity.bravo;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.BravoDynamicModel;
import com.quadania.tw.utils.TimeUtils;

import java.util.ArrayList;

/**
 * 勋章动态详情：显示动态列表（"listDynamicModels"）中 "position" 一项的勋章、颁发人、接收人、颁奖词和时间
 */
public class BravoAwardDetailActivity extends BaseActionBarActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bravo_award_detail);
		getSupportActionBar().setTitle(R.string.bravo_award);
		ArrayList<BravoDynamicModel> list = getIntent().getParcelableArrayListExtra("listDynamicModels");
		int position = getIntent().getIntExtra("position", 0);
		if (list == null || position < 0 || position >= list.size()) {
			finish();
			return;
		}
		BravoDynamicModel model = list.get(position);
		((TextView) findViewById(R.id.tvMedalName)).setText(model.getMedalName());
		((TextView) findViewById(R.id.tvFromName)).setText(model.getFromUserName());
		((TextView) findViewById(R.id.tvToName)).setText(model.getToUserName());
		((TextView) findViewById(R.id.tvMessage)).setText(model.getMessage());
		((TextView) findViewById(R.id.tvDate)).setText(TimeUtils.genTimeDetail(model.getDate()));
		ImageLoader.getInstance().displayImage(model.getMedalImageUrl(), (ImageView) findViewById(R.id.ivMedal));
	}
}
