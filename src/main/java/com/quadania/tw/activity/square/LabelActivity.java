package com.quadania.tw.activity.square;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LabelGroupItemModel;
import com.quadania.tw.model.LabelGroupModel;
import com.quadania.tw.utils.StringUtils;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择标签：列出我的标签（可新加），勾选后以逗号连接的 "labels" 返回；传入的 "labels" 为已选标签。
 * "module"/"from" 说明标签用于哪个模块（TASK、GROUP、SQUARE）。
 */
public class LabelActivity extends BaseActionBarActivity {
	private EditText etLabel;
	private ListView lvLabels;
	private ArrayAdapter<String> mAdapter;
	private final List<String> mNames = new ArrayList<String>();
	private final Set<String> mSelected = new LinkedHashSet<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_label);
		getSupportActionBar().setTitle(R.string.label);
		String labels = getIntent().getStringExtra("labels");
		if (!TextUtils.isEmpty(labels)) {
			for (String name : labels.split(",")) {
				if (!TextUtils.isEmpty(name.trim())) {
					mSelected.add(name.trim());
				}
			}
		}
		mNames.addAll(mSelected);
		etLabel = (EditText) findViewById(R.id.etLabel);
		lvLabels = (ListView) findViewById(R.id.lvLabels);
		lvLabels.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, mNames);
		lvLabels.setAdapter(mAdapter);
		lvLabels.setOnItemClickListener(new android.widget.AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
				String name = mNames.get(position);
				if (lvLabels.isItemChecked(position)) {
					mSelected.add(name);
				} else {
					mSelected.remove(name);
				}
			}
		});
		((Button) findViewById(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String name = etLabel.getText().toString().trim().replace(",", "");
				if (!TextUtils.isEmpty(name)) {
					mSelected.add(name);
					addName(name);
					etLabel.setText("");
					refreshChecks();
				}
			}
		});
		refreshChecks();
		getMyLabels();
	}

	private void addName(String name) {
		if (!mNames.contains(name)) {
			mNames.add(name);
		}
	}

	private void refreshChecks() {
		mAdapter.notifyDataSetChanged();
		for (int i = 0; i < mNames.size(); i++) {
			lvLabels.setItemChecked(i, mSelected.contains(mNames.get(i)));
		}
	}

	/** 我的标签 */
	private void getMyLabels() {
		if (!XHttpHelper.checkHttp(mContext)) {
			return;
		}
		XHttpParams params = new XHttpParamsWithToken(mContext);
		params.put("ownerId", mLoginModel.getId());
		XHttpClient.post(URLList.getFullUrl(URLList.LABEL_OF_MINE), params, new XHttpHandler(mContext) {
			@Override
			public void onSuccess(int statusCode, Header[] header, String responseBody) {
				JSONObject payload = XHttpHelper.checkError(mContext, responseBody);
				JSONArray list = payload == null ? null : payload.optJSONArray("detail");
				if (list == null) {
					return;
				}
				Type type = new TypeToken<List<LabelGroupModel>>() {
				}.getType();
				List<LabelGroupModel> groups = new Gson().fromJson(list.toString(), type);
				for (LabelGroupModel group : groups) {
					if (group.getLabels() != null) {
						for (LabelGroupItemModel item : group.getLabels()) {
							addName(item.getName());
						}
					}
				}
				refreshChecks();
			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.submit_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.action_done) {
			Intent data = new Intent();
			data.putExtra("labels", StringUtils.getIdsFromCollection(mSelected));
			setResult(RESULT_OK, data);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
