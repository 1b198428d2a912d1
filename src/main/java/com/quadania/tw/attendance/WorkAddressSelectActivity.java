/*
 * Lets the user pick one work address from a list passed in the starting intent and returns it as
 * the activity result. onCreate chooses the title from the bus_type extra. initData then reads
 * extra_data and select_model and checks the row whose uuid matches the preselected model. A tap
 * puts that row's model under "result" with RESULT_OK and finishes. The inner adapter shows each
 * address name, with the check icon on the single checked position only.
 */
package com.quadania.tw.attendance;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.activity.base.BaseActionBarActivity;
import com.quadania.tw.model.attendance.WorkInfoModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 考勤地址 选择
 */
public class WorkAddressSelectActivity extends BaseActionBarActivity {
	private WorkAddressSelectAdapter mAdapter;
	private ArrayList<WorkInfoModel> mWorkInfoModels;
	private ListView mListView;
	private WorkInfoModel mSelectModel;
	private int busType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.work_address_select_layout);
		// A bus_type of 1 uses the select_terminal title. An absent or any other value uses the
		// work_address_select title.
		if(getIntent().getIntExtra("bus_type", 0) == 1){
			setTitle(R.string.select_terminal);
			
		}else{
			setTitle(R.string.work_address_select);
			
		}
		mListView = (ListView)findViewById(R.id.listView);
		initData();
	}

	private void initData() {
		mWorkInfoModels = getIntent().getParcelableArrayListExtra(
				"extra_data");
		mSelectModel = getIntent().getParcelableExtra("select_model");
		// Without extra_data the list gets no adapter and no click listener.
		if (mWorkInfoModels != null) {
			// The adapter starts with position 0 checked, so the first row shows the icon unless a
			// matching select_model moves it.
			mAdapter = new WorkAddressSelectAdapter(mContext, 0,
					mWorkInfoModels);
			mListView = (ListView) findViewById(R.id.listView);
			mListView.setAdapter(mAdapter);
			if (mSelectModel != null) {
				// If several rows share the selected uuid, the last match stays checked. With no
				// match, position 0 keeps the mark.
				for (int i = 0; i < mWorkInfoModels.size(); i++) {
					WorkInfoModel info = mWorkInfoModels.get(i);
					if (info != null) {
						if (info.getUuid().equals(mSelectModel.getUuid())) {
							mAdapter.setItemChecked(i);
						}

					}
				}
			}

			mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
					// The tap returns the model directly without moving the check icon, since the
					// activity finishes at once.
					WorkInfoModel info = mWorkInfoModels.get(position);
					if (info != null) {
						Intent intent = new Intent();
						intent.putExtra("result", info);
						setResult(RESULT_OK, intent);
						finish();
					}
				}
			});
		}
	}

	class WorkAddressSelectAdapter extends BaseAdapter {
		private final Context mContext;
		private final List<WorkInfoModel> mDatas;
		/**
		 * Index of the one row whose check icon is visible. Changed only through setItemChecked,
		 * which redraws the list.
		 */
		private int mChecked;

		public WorkAddressSelectAdapter(Context context, int check,
				List<WorkInfoModel> workInfoModels) {
			mContext = context;
			mDatas = workInfoModels;
			mChecked = check;
		}

		@Override
		public int getCount() {
			return mDatas == null ? 0 : mDatas.size();
		}

		@Override
		public WorkInfoModel getItem(int position) {
			return mDatas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = View.inflate(mContext,
						R.layout.list_item_work_address_select, null);
				holder = new ViewHolder();
				holder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder.cb_btn = (ImageView) convertView
						.findViewById(R.id.cb_btn);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			WorkInfoModel mItem = getItem(position);

			if (mItem != null) {
				// An empty name clears the text, so a recycled row never shows a stale name.
				if (!TextUtils.isEmpty(mItem.getAddressName())) {// 名称
					holder.tv_name.setText(mItem.getAddressName());
				} else {
					holder.tv_name.setText("");
				}

				if (position == mChecked) {
					holder.cb_btn.setVisibility(View.VISIBLE);
				} else {
					holder.cb_btn.setVisibility(View.GONE);
				}

			}
			return convertView;
		}

		public void setItemChecked(int position) {
			this.mChecked = position;
			notifyDataSetChanged();
		}

		class ViewHolder {
			TextView tv_name;
			ImageView cb_btn;
		}
	}
}
