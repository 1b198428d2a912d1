/*
 * Shows a list of TerminalDynamicModel records as rows built from sign_detail_item, reusing row
 * views through a ViewHolder kept in the view's tag. Each bind fills in the user name and create
 * time, then either a report total or the description depending on the dynamic type, then the
 * status text, the location text and a grid of up to nine pictures. Tapping a picture opens the
 * large-image viewer, or for the ninth cell of a longer list the host TerminalDynamicActivity's
 * detail page, so the Context passed in must be that activity. Tapping the address opens a map
 * screen. updateData swaps the backing list and redraws.
 */
package com.quadania.tw.attendance.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.quadania.tw.R;
import com.quadania.tw.activity.map.SalesSystemMapShowActivity;
import com.quadania.tw.adapter.PhotoListPicAdapter;
import com.quadania.tw.attendance.terminal.TerminalDynamicActivity;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.model.attendance.TerminalDynamicModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class TerminalDynamicAdapter extends BaseAdapter {

	private Context mContext;
	private final LayoutInflater mLInflater;
	private List<TerminalDynamicModel> mListData;
	/**
	 * Replaced on every bind, so this holds only the adapter of the row bound most recently.
	 */
	private PhotoListPicAdapter mPicAdapter;
	private final DisplayImageOptions options;
	
	public TerminalDynamicAdapter(Context mContext,
			List<TerminalDynamicModel> mListData) {
		super();
		this.mContext = mContext;
		mLInflater = LayoutInflater.from(mContext);
		this.mListData = mListData;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
				.cacheInMemory(true).considerExifParams(true).cacheOnDisk(true).build();
	}
	
	
	/**
	 * Keeps the given list reference, without copying it; notifyDataSetChanged makes the list view
	 * call getCount and getView again.
	 */
	public void updateData(List<TerminalDynamicModel> listData){
		this.mListData = listData;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getItem and getView are not reached.
		return mListData!=null?mListData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		ViewHolder viewHolder = null;
		// The views are looked up only once per inflated row; recycled rows reuse the holder
		// stored in the tag.
		if(convertView==null){
			viewHolder = new ViewHolder();
			convertView= mLInflater.inflate(R.layout.sign_detail_item, null);
			viewHolder.attendance_content_tv = (TextView)convertView.findViewById(R.id.attendance_content_tv);
			viewHolder.attendance_time_tv = (TextView)convertView.findViewById(R.id.attendance_time_tv);
			viewHolder.attendance_state_tv = (TextView)convertView.findViewById(R.id.attendance_state_tv);
			viewHolder.attendance_img_grid = (ExpandableHeightGridView)convertView.findViewById(R.id.attendance_img_grid);
			viewHolder.attendance_address_tv = (TextView)convertView.findViewById(R.id.attendance_address_tv);
			convertView.setTag(viewHolder);
		}else{
			viewHolder = (ViewHolder)convertView.getTag();
		}
		
		final TerminalDynamicModel model = mListData.get(position);
		if(model!=null){
			String nameAndTime = "";
			if(!TextUtils.isEmpty(model.getUserName())){
				nameAndTime = model.getUserName()+" ";
			}
			
			long startTime = 0;
			// A 10-digit value is read as seconds and scaled to milliseconds; for example
			// 1500000000 becomes 1500000000000, while a 13-digit value is used as is.
			if(String.valueOf(model.getCreateTime()).length()==10){
				startTime = (model.getCreateTime())*1000L;
			}else{
				startTime = model.getCreateTime();
			}	
			nameAndTime = nameAndTime+DateUtils.getFromatDateFromLong(startTime)+" "+DateUtils.getWeekStr(startTime)+" "+DateUtils.getFromatHourAndMinute(startTime);
			viewHolder.attendance_time_tv.setText(nameAndTime);
			viewHolder.attendance_state_tv.setVisibility(View.VISIBLE);
			
			/** description **/
			String type = model.getDynamicType();
			// Types that start with "DU", except DU_TERMINAL_IMAGE, show report_total filled with
			// getTotal(); every other type falls back to the description.
			if(!TextUtils.isEmpty(type) && type.startsWith("DU") && !type.equals("DU_TERMINAL_IMAGE")){
				viewHolder.attendance_content_tv.setVisibility(View.VISIBLE);
				viewHolder.attendance_content_tv.setText(String.format(mContext.getResources().getString(R.string.report_total), model.getTotal()));
			}else{
				if(!TextUtils.isEmpty(model.getDescription())){
					viewHolder.attendance_content_tv.setVisibility(View.VISIBLE);
					viewHolder.attendance_content_tv.setText(model.getDescription());
				}else{
					// Hidden explicitly because a recycled row may still be visible from an
					// earlier item.
					viewHolder.attendance_content_tv.setVisibility(View.GONE);
				}
			}
			
			/** dynamicDesc **/
			if(!TextUtils.isEmpty(model.getDynamicDesc())){
				viewHolder.attendance_state_tv.setVisibility(View.VISIBLE);
				viewHolder.attendance_state_tv.setText(model.getDynamicDesc());
			}else{
				viewHolder.attendance_state_tv.setVisibility(View.GONE);
			}
			
			/**** adress ****/
			if(model.getPointX()>0&&model.getPointY()>0){
				viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
				viewHolder.attendance_address_tv.setText("距终端"+model.getDistance()+"米");
			}else{
				viewHolder.attendance_address_tv.setText(R.string.not_do_location);
			}
			
			/****** 图片 ******/
			if(!TextUtils.isEmpty(model.getMediaIds())){
				// Empty entries from the split are dropped; for example "a,,b" yields [a, b].
				String[] medias = model.getMediaIds().split(",");
				if(medias!=null&& medias.length>0){
					final ArrayList<String> listPics = new ArrayList<String>();
					for(int i=0;i<medias.length;i++){
						if(!TextUtils.isEmpty(medias[i])){
							listPics.add(medias[i]);
						}
					}
					
					if(listPics!=null&&listPics.size()>0){
						LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
						// Integer math on the device width. For a width of 1080, three or more
						// pictures get 1080/3*2 = 720 and three columns; two pictures get 720*2/3
						// = 480 with two columns, and one picture gets 240.
						if(listPics.size()>=3){
							params.width = PxUtils.getDeviceWidth()/3*2;
							viewHolder.attendance_img_grid.setNumColumns(3);
						}else{
							params.width = PxUtils.getDeviceWidth()/3*2*listPics.size()/3;
							viewHolder.attendance_img_grid.setNumColumns(listPics.size());
						}
						viewHolder.attendance_img_grid.setLayoutParams(params);
						viewHolder.attendance_img_grid.setVisibility(View.VISIBLE);
						// Only the first nine paths are shown, but the full count is passed as
						// well.
						mPicAdapter= new PhotoListPicAdapter(mContext, listPics.size()>9?listPics.subList(0, 9):listPics,listPics.size(), null);
						viewHolder.attendance_img_grid.setAdapter(mPicAdapter);
						viewHolder.attendance_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								// With more than nine pictures, the ninth cell (position 8) opens
								// the detail page; every other cell opens the viewer at the tapped
								// index.
								if(position>7&&listPics.size()>9){
									((TerminalDynamicActivity)mContext).gotoDetailPage(model);
								}else{
									Intent intent = ConstantParams.getBigImageListIntent(mContext, 
											listPics, listPics, 255, 255, position);
									mContext.startActivity(intent);
								}
							}
						});
					}else{
						viewHolder.attendance_img_grid.setVisibility(View.GONE);
					}
				}else{
					viewHolder.attendance_img_grid.setVisibility(View.GONE);
				}
			}else{
				viewHolder.attendance_img_grid.setVisibility(View.GONE);
			}
			
			// Set again on every bind so the listener captures this row's model; rows with either
			// coordinate at 0 ignore the click.
			viewHolder.attendance_address_tv.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v){
					if(model==null||model.getPointX()==0||model.getPointY()==0){
						return;
					}
					SalesSystemMapShowModel location = new SalesSystemMapShowModel();
					location.setActualAddressX(model.getPointX());
					location.setActualAddressY(model.getPointY());
					location.setActualAddressName(model.getLocationName());
					location.setTerminalX(model.getBehaviorPointX());
					location.setTerminalY(model.getBehaviorPointY());
					location.setDistance(model.getDistance());
					location.setType(1);
					location.setTerminalLocationName(model.getBehaviorObjectName());
					Intent intent = new Intent(mContext,SalesSystemMapShowActivity.class);
					intent.putExtra("location", location);
					mContext.startActivity(intent);
				}
			});
		}
		
		return convertView;
	}

	/**
	 * Holds the five views of one inflated row, found once and stored as that row's tag.
	 */
	public class ViewHolder{
		 TextView attendance_content_tv;
		 TextView attendance_time_tv;
		 TextView attendance_state_tv;
		 ExpandableHeightGridView attendance_img_grid;
		 TextView attendance_address_tv;
	}
}
