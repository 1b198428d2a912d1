/*
 * Fills list rows for attendance records (LocationActionModel) with a date, weekday and time line,
 * an optional remark, an optional address and a grid of attached pictures. getView reuses rows
 * through a ViewHolder kept in each row's tag, so every bind sets visibility in both branches to
 * clear what a recycled row showed before. Tapping a picture starts the intent from
 * ConstantParams.getBigImageListIntent, built from the non-empty media paths. Tapping the address
 * opens AttendanceAddressActivity with the record's date and coordinates.
 */
package com.quadania.tw.recordlocation;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.amap.api.maps2d.model.LatLng;
import com.quadania.tw.R;
import com.quadania.tw.adapter.TaskPicListAdapter;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.PhotoUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class AttendanceDetailAdapter extends BaseAdapter {

	private List<LocationActionModel> mListData;
	private Context mContext;
	private final LayoutInflater mLInflater;
    private TaskPicListAdapter mPicAdapter;

	public AttendanceDetailAdapter(Context context, List<LocationActionModel> listData) {
		super();
		this.mContext = context;
		mLInflater = LayoutInflater.from(mContext);
		this.mListData = listData;
	}
	
	/**
	 * Keeps the given list itself rather than a copy, then redraws; a null list shows no rows.
	 */
	public void updateData(List<LocationActionModel> listData) {
		this.mListData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		
		if (mListData != null) {
			return mListData.size();
		}
		
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	/**
	 * Caches the row's five child views, looked up once when the row is inflated.
	 */
	public class ViewHolder{
		TextView attendance_content_tv, attendance_time_tv, attendance_state_tv, attendance_address_tv;
		ExpandableHeightGridView attendance_img_grid;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		
		ViewHolder viewHolder;
		if(v == null){
			viewHolder = new ViewHolder();
			v = mLInflater.inflate(R.layout.attendance_detail_item, null);
			viewHolder.attendance_content_tv = (TextView) v.findViewById(R.id.attendance_content_tv);
			viewHolder.attendance_time_tv = (TextView) v.findViewById(R.id.attendance_time_tv);
			viewHolder.attendance_state_tv = (TextView) v.findViewById(R.id.attendance_state_tv);
			viewHolder.attendance_img_grid = (ExpandableHeightGridView) v.findViewById(R.id.attendance_img_grid);
			viewHolder.attendance_address_tv = (TextView) v.findViewById(R.id.attendance_address_tv);
			
			v.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder) v.getTag();
		}
		
		final LocationActionModel model = mListData.get(position);
		if (model != null) {
			long startTime;
			// Start times may arrive in seconds or in milliseconds. A 10-digit value is taken as
			// seconds and multiplied by 1000, so 1234567890 becomes 1234567890000, while a
			// 13-digit value is used unchanged.
			if (String.valueOf(model.getStartTime()).length() == 10) {
				startTime = model.getStartTime() * 1000;
			} else {
				startTime = model.getStartTime();
			}
			viewHolder.attendance_time_tv.setText(DateUtils.getFromatDateFromLong(startTime) + " "
					+ DateUtils.getWeekStr(startTime) + " " + DateUtils.getFromatHourAndMinute(startTime));
			// Only a header id of -1 shows the state label; any other value hides it.
			if (model.getHeaderId() == -1) {
				viewHolder.attendance_state_tv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.attendance_state_tv.setVisibility(View.GONE);
			}
			if (!TextUtils.isEmpty(model.getRemark())) {
				viewHolder.attendance_content_tv.setVisibility(View.VISIBLE);
				viewHolder.attendance_content_tv.setText(model.getRemark());
			} else {
				viewHolder.attendance_content_tv.setVisibility(View.GONE);
			}
			
			if (!TextUtils.isEmpty(model.getActualAddressDesc())) {
				viewHolder.attendance_address_tv.setText(model.getActualAddressDesc());
				viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
			} else {
				viewHolder.attendance_address_tv.setVisibility(View.GONE);
			}
			
			// Null and empty media entries are dropped, so an array holding only blanks hides the
			// grid just as a null array does.
			String[] medias = model.getAssociatedMedias();
			if (medias != null) {
				final ArrayList<String> listPics = new ArrayList<String>();
				for (int i = 0; i < medias.length; i ++) {
					if (!TextUtils.isEmpty(medias[i])) {
						listPics.add(medias[i]);
					}
				}
				if (listPics != null && listPics.size() > 0) {
					
					viewHolder.attendance_img_grid.setVisibility(View.VISIBLE);
					// A new picture adapter is built on every bind, so a recycled grid shows only
					// this record's pictures.
					mPicAdapter = new TaskPicListAdapter(mContext, listPics, null);
					viewHolder.attendance_img_grid.setAdapter(mPicAdapter);
					viewHolder.attendance_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							ArrayList<String> bigUrls = new ArrayList<String>();
							for (String string : listPics) {
								if (string.startsWith("http://") || string.startsWith("https://")) {
									bigUrls.add(PhotoUtils.getBigUrl(string));
								} else if (string.startsWith("file://")) {
									bigUrls.add(string);
								} else {
									bigUrls.add("file://" + string);
								}
							}
							Intent intent = ConstantParams.getBigImageListIntent(mContext, bigUrls, listPics, 255, 255, arg2);
							mContext.startActivity(intent);
						}
					});
				} else {
					viewHolder.attendance_img_grid.setVisibility(View.GONE);
				}
			} else {
				viewHolder.attendance_img_grid.setVisibility(View.GONE);
			}
			
			// The listener is set on every bind, so a recycled row opens the record it now shows
			// through the captured model.
			viewHolder.attendance_address_tv.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent mIntent = new Intent(mContext, AttendanceAddressActivity.class);
					// Applies the same seconds-to-milliseconds rule as the list text, but sends
					// only the formatted date.
					mIntent.putExtra("time", DateUtils.getFromatDateFromLong(String.valueOf(model.getStartTime()).length() == 10? model.getStartTime() * 1000
							: model.getStartTime()));
					// X is the latitude and Y the longitude, as the record was posted.
					mIntent.putExtra("lat_lng", new LatLng(model.getActualAddressX(), model.getActualAddressY()));
					mContext.startActivity(mIntent);
				}
			});
		}
		
		return v;
	}

}
