package com.quadania.tw.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.map.MapSelectActivity;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.model.CardLocation;

/**
 * 新建群签到要求："group" 为所在群；表单与发布流程同 NewGroupReportDemandActivity，另有地图选取的签到点和有效签到距离（米）。
 */
public class NewGroupSignDemandActivity extends NewGroupReportDemandActivity {

	private static final int RESULT_LOCATION = 8;

	private TextView mSignPointTv;
	private EditText mRangeEt;
	private CardLocation mLocation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		findViewById(R.id.sign_point_rows).setVisibility(View.VISIBLE);
		mSignPointTv = (TextView) findViewById(R.id.sign_point);
		mRangeEt = (EditText) findViewById(R.id.effective_range);
		mSignPointTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext, MapSelectActivity.class), RESULT_LOCATION);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == RESULT_LOCATION && data != null) {
			CardLocation location = data.getParcelableExtra("location");
			if (location != null) {
				mLocation = location;
				mSignPointTv.setText(location.getLocationName());
			}
		}
	}

	@Override
	protected int getTitleRes() {
		return R.string.group_sign_demand_new_title;
	}

	@Override
	protected String getAddPath() {
		return URLList.URL_GROUP_SIGN_COMMAND_ADD;
	}

	@Override
	protected boolean putFormParams(XHttpParams params) {
		// 与编辑界面相同：纬度为 0 或没有地址名都算没有签到点
		if (mLocation == null || mLocation.getLatitude() == 0 || TextUtils.isEmpty(mLocation.getLocationName())) {
			Toast.makeText(mContext, "签到点不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		String range = mRangeEt.getText().toString().trim();
		if (TextUtils.isEmpty(range)) {
			Toast.makeText(mContext, "有效签到距离不能为空", Toast.LENGTH_SHORT).show();
			return false;
		}
		params.put("signX", mLocation.getLatitude());
		params.put("signY", mLocation.getLongitude());
		params.put("signAddress", mLocation.getLocationName());
		params.put("signAddressTitle", mLocation.getLocationTitle());
		params.put("effectiveRange", Integer.parseInt(range));
		return true;
	}
}
