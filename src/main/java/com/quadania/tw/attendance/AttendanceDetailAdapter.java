/*
 * Shows attendance records as rows in a sticky-header list and turns each row's fields and show
 * flags into a filled-in view. getView fills one row from its AttendanceDetailModel; getHeaderView
 * and getHeaderId group rows under a section header chosen by the type field. analyzeData walks
 * the list in order and sets the header and footer flags that getView then reads. Tapping a row's
 * pictures opens a large-image viewer, and tapping its address opens a map screen built from the
 * row's coordinates.
 */
package com.quadania.tw.attendance;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import com.quadania.tw.R;
import com.quadania.tw.activity.map.SalesSystemMapShowActivity;
import com.quadania.tw.adapter.SignDetailPicAdapter;
import com.quadania.tw.model.attendance.AttendanceDetailModel;
import com.quadania.tw.model.attendance.SalesSystemMapShowModel;
import com.quadania.tw.utils.ConstantParams;
import com.quadania.tw.utils.DateUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.ExpandableHeightGridView;

import java.util.ArrayList;
import java.util.List;

public class AttendanceDetailAdapter extends BaseAdapter implements StickyListHeadersAdapter{
	
	private final LayoutInflater mLInflater;
	private Context mContext;
	/**
	 * Any value other than 1 makes getHeaderId key sections by the parsed model id, while
	 * getHeaderView sets header text only for 1 and 2.
	 */
	private int type=1;//1：头为日期；2：头为姓名
	private List<AttendanceDetailModel> mListData;
	/**
	 * Replaced on every bind of a row that has pictures, so it only ever refers to the most
	 * recently bound grid's adapter.
	 */
	private SignDetailPicAdapter mPicAdapter;

	public AttendanceDetailAdapter(Context mContext,List<AttendanceDetailModel> listData,int type) {
		this.mContext = mContext;
		mLInflater = LayoutInflater.from(mContext);
		mListData=listData;
		this.type=type;
	}
	
	/**
	 * Keeps the given list reference rather than a copy, so later changes to that list show up on
	 * the next refresh.
	 */
	public void updateData(List<AttendanceDetailModel> listData){
		mListData=listData;
		notifyDataSetChanged();
	}

	/**
	 * Holds one row's child views, looked up once when the row is inflated and reused whenever the
	 * row is recycled.
	 */
	public class ViewHolder {
		LinearLayout header_ll;
		FrameLayout mutil_header_ll;
		LinearLayout item_ll;
		
		TextView shift_name_tv;
		TextView in_or_out_tv;
		TextView do_sign_time_tv;
		TextView attendance_status_tv;
		TextView remark_tv;
		ExpandableHeightGridView attendance_img_grid;
		TextView attendance_address_tv;
		RelativeLayout footer_rel;
	}
	
	@Override
	public int getCount() {
		// A null list counts as an empty list, so the list shows no rows instead of failing.
		return mListData!=null?mListData.size():0;
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable id, so every position reports 0.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			// Inflating with a null parent means the row layout's own root layout params are not
			// applied.
			convertView = mLInflater.inflate(R.layout.list_item_attendance_detail, null);
			
			viewHolder.header_ll=(LinearLayout) convertView.findViewById(R.id.header_ll);
			viewHolder.mutil_header_ll=(FrameLayout) convertView.findViewById(R.id.mutil_header_ll);
			viewHolder.item_ll=(LinearLayout) convertView.findViewById(R.id.item_ll);
			viewHolder.shift_name_tv=(TextView) convertView.findViewById(R.id.shift_name_tv);
			viewHolder.in_or_out_tv=(TextView) convertView.findViewById(R.id.in_or_out_tv);
			viewHolder.do_sign_time_tv=(TextView) convertView.findViewById(R.id.do_sign_time_tv);
			viewHolder.attendance_status_tv=(TextView) convertView.findViewById(R.id.attendance_status_tv);
			viewHolder.remark_tv=(TextView) convertView.findViewById(R.id.remark_tv);
			viewHolder.attendance_img_grid=(ExpandableHeightGridView) convertView.findViewById(R.id.attendance_img_grid);
			viewHolder.attendance_address_tv=(TextView) convertView.findViewById(R.id.attendance_address_tv);
			viewHolder.footer_rel=(RelativeLayout) convertView.findViewById(R.id.footer_rel);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final AttendanceDetailModel model=mListData.get(position);
		if(model!=null){
			// Each flag shows its part only when it equals 1. Any other value hides it, so a
			// recycled row never keeps a header or footer from its earlier position.
			if(model.getShowHeader()==1){
				viewHolder.header_ll.setVisibility(View.VISIBLE);
			}else{
				viewHolder.header_ll.setVisibility(View.GONE);
			}
			if(model.getShowFooter()==1){
				viewHolder.footer_rel.setVisibility(View.VISIBLE);
			}else{
				viewHolder.footer_rel.setVisibility(View.GONE);
			}
			if(model.getShowMultiHeader()==1){
				viewHolder.mutil_header_ll.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mutil_header_ll.setVisibility(View.GONE);
			}
			// With an empty shift name the text view is cleared, so a recycled row shows no
			// shift.
			viewHolder.shift_name_tv.setText("");
			// The suffix added to the shift name depends on whether the bus type is 1 or any other
			// value.
			if(!TextUtils.isEmpty(model.getShiftMame())){
				if(model.getBusType()==1){
					viewHolder.shift_name_tv.setText(model.getShiftMame()+" 终端考勤");
				}else{
					viewHolder.shift_name_tv.setText(model.getShiftMame()+" 打卡考勤");
				}
			}
			
			// Only 1 and 88 set the in/out label; any other behavior type leaves it empty.
			viewHolder.in_or_out_tv.setText("");
			if(model.getBehaviorType()==1){
				viewHolder.in_or_out_tv.setText(R.string.work_on);
			}else if(model.getBehaviorType()==88){
				viewHolder.in_or_out_tv.setText(R.string.work_off);
			}
			viewHolder.do_sign_time_tv.setText(DateUtils.getFromatHourAndMinuteAndSecond(model.getSignTime()));
			// Only the listed result codes set text and colour; an empty or unknown code leaves
			// the status empty. NORMAL is the only green result, and every other listed code is red.
			viewHolder.attendance_status_tv.setText("");
			// The result codes are compared one by one, in order, with exact case-sensitive
			// matches.
			if(!TextUtils.isEmpty(model.getBehaviorResult())){
				if(model.getBehaviorResult().equals("NORMAL")){
					viewHolder.attendance_status_tv.setText(R.string.attendance_normal);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.color_green));
				}else if(model.getBehaviorResult().equals("ABNORMAL_POSITION")){
					viewHolder.attendance_status_tv.setText(R.string.sign_result_abnormal_position);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}else if(model.getBehaviorResult().equals("LATE")){
					viewHolder.attendance_status_tv.setText(R.string.sign_result_late);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}else if(model.getBehaviorResult().equals("LACK_OF_SIGN")){
					viewHolder.attendance_status_tv.setText(R.string.sign_result_lack_of_sign);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}else if(model.getBehaviorResult().equals("DAY_NO_SIGN")){
					viewHolder.attendance_status_tv.setText(R.string.sign_result_day_no_sign);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}else if(model.getBehaviorResult().equals("LEAVE_EARLY")){
					viewHolder.attendance_status_tv.setText(R.string.sign_result_leave_early);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}else if(model.getBehaviorResult().equals("ABNORMAL_TIME_POSITION")){
					viewHolder.attendance_status_tv.setText(R.string.abnormal_time_position);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}else if(model.getBehaviorResult().equals("LACK_TIME")){
					viewHolder.attendance_status_tv.setText(R.string.sign_lack_time);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}else if(model.getBehaviorResult().equals("LACK_TIME_ABNORMAL_POSITION")){
					viewHolder.attendance_status_tv.setText(R.string.lack_time_abnormal_position);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}else if(model.getBehaviorResult().equals("LACK_OF_GOWORK_SIGN")){
					viewHolder.attendance_status_tv.setText(R.string.lack_time_gowork_sign);
					viewHolder.attendance_status_tv.setTextColor(mContext.getResources().getColor(R.color.tw_red));
				}
			}
			// The remark view is hidden when the remark is empty, so it takes no space in the row.
			if(!TextUtils.isEmpty(model.getRemark())){
				viewHolder.remark_tv.setVisibility(View.VISIBLE);
				viewHolder.remark_tv.setText(model.getRemark());
			}else{
				viewHolder.remark_tv.setVisibility(View.GONE);
			}
			// A positive actual X counts as located. The distance prefix then depends on the bus
			// type. For example, bus type 1 with a location interval of 120 gives "距终端120米 "
			// followed by the address. Any X of 0 or below gets the "未定位 " prefix instead.
			if(!TextUtils.isEmpty(model.getAttendanceAddress())){
				if(model.getActualAddressX()>0){
					if(model.getBusType()==1){
						viewHolder.attendance_address_tv.setText("距终端"+model.getLocationInterval()+"米 "+model.getAttendanceAddress());
					}else{
						viewHolder.attendance_address_tv.setText("距签到点"+model.getLocationInterval()+"米 "+model.getAttendanceAddress());
					}
				}else{
					viewHolder.attendance_address_tv.setText("未定位 "+model.getAttendanceAddress());
				}
				viewHolder.attendance_address_tv.setVisibility(View.VISIBLE);
			}else{
				viewHolder.attendance_address_tv.setVisibility(View.GONE);
			}
			final ArrayList<String> listPics = model.getAssociatedMedias();
			// The grid's width is two-thirds of the device width, split into thirds. With a device
			// width of 1080, three or more pictures get 720 px and 3 columns. Two pictures get
			// 1080/3*2*2/3 = 480 px and 2 columns, and one picture gets 240 px. Integer division
			// runs left to right.
			if(listPics!=null&&listPics.size()>0){
				LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
				if(listPics.size()>=3){
					params.width=PxUtils.getDeviceWidth()/3*2;
					viewHolder.attendance_img_grid.setNumColumns(3);
				}else{
					params.width=PxUtils.getDeviceWidth()/3*2*listPics.size()/3;
					viewHolder.attendance_img_grid.setNumColumns(listPics.size());
				}
				viewHolder.attendance_img_grid.setLayoutParams(params);
				viewHolder.attendance_img_grid.setVisibility(View.VISIBLE);
				// A new picture adapter is built on every bind, so a recycled grid always shows
				// this row's pictures.
				mPicAdapter = new SignDetailPicAdapter(mContext,listPics, null);
				viewHolder.attendance_img_grid.setAdapter(mPicAdapter);
				
				// On a tap, the handler makes a square-thumbnail URL for every picture path. It
				// then opens the big-image list at the tapped index, arg2, with both the full and
				// thumbnail lists.
				viewHolder.attendance_img_grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
						ArrayList<String> smallPics=new ArrayList<String>();
						for(String pic:listPics){
							smallPics.add(ImageUtils.squaresUrl(mContext, pic));
						}
						Intent intentToBigImage = ConstantParams.getBigImageListIntent(mContext, listPics,smallPics, 255, 255, arg2);
						mContext.startActivity(intentToBigImage);
					}
				});
			}else{
				viewHolder.attendance_img_grid.setVisibility(View.GONE);
			}
			
			// The listener is set on every bound row, even when the address view is hidden. It
			// reads this row's final model, so recycling cannot mix up rows.
			viewHolder.attendance_address_tv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The map opens only when actual X is nonzero and between -90 and 90
					// inclusive. Any other value makes the tap do nothing.
					if(model.getActualAddressX()!=0&&!(model.getActualAddressX()>90)&&!(model.getActualAddressX()<-90)){
						SalesSystemMapShowModel location=new SalesSystemMapShowModel();
						location.setActualAddressX(model.getActualAddressX());
						location.setActualAddressY(model.getActualAddressY());
						location.setActualAddressName(model.getActualAddressDesc());
						location.setTerminalX(model.getBehaviorObjectX());
						location.setTerminalY(model.getBehaviorObjectY());
						// The map model gets both points (actual and behaviour object), the
						// distance, the bus type and the address text, taken straight from the
						// row.
						location.setDistance(model.getLocationInterval());
						location.setType(model.getBusType());
						location.setTerminalLocationName(model.getAttendanceAddress());
						Intent intent=new Intent(mContext,SalesSystemMapShowActivity.class);
						intent.putExtra("location", location);
						mContext.startActivity(intent);
					}
				}
			});
		}
		
		return convertView;
	}

	@Override
	public View getHeaderView(int position, View convertView, ViewGroup parent) {
		ViewHeaderHolder mHeaderHolder;
		if (convertView == null) {
			// The right button is hidden once, at inflate, and nothing here shows it again, so it
			// stays hidden on reused headers too.
			convertView = View.inflate(mContext, R.layout.list_item_view_header, null);
			mHeaderHolder = new ViewHeaderHolder();
			mHeaderHolder.section = (TextView) convertView.findViewById(R.id.section);
			mHeaderHolder.mHeaderRightBtn = (TextView) convertView.findViewById(R.id.header_right_btn);
			mHeaderHolder.mHeaderRightBtn.setVisibility(View.GONE);
			convertView.setTag(mHeaderHolder);
		} else {
			mHeaderHolder = (ViewHeaderHolder) convertView.getTag();
		}
		
		final AttendanceDetailModel model = mListData.get(position);
		if(model!=null){
			// Type 1 shows the business time as a date followed by its weekday, and type 2 shows
			// the record's name.
			if(type==1){
				mHeaderHolder.section.setText(DateUtils.getFromatDateFromLong(model.getBusinessTime())+" "+DateUtils.getWeekStr(model.getBusinessTime()));
			}else if(type==2){
				mHeaderHolder.section.setText(model.getName());
			}
		}
		
		return convertView;
	}

	@Override
	public long getHeaderId(int position) {
		// Rows that return the same id share one sticky header. For type 1, equal business times
		// form one section. For any other type, the model id must parse as a long, or
		// Long.parseLong throws NumberFormatException.
		return type==1?mListData.get(position).getBusinessTime():Long.parseLong(mListData.get(position).getId());
	}
	
	public class ViewHeaderHolder{
		TextView section;
		TextView mHeaderRightBtn;
	}
	
	/**
	 * Walks the rows in order. Row 0 always gets a header. A later row joins the previous group
	 * only when its business time matches the previous row's and its shift id is non-empty and
	 * equals the last non-empty shift id seen. Otherwise the previous row gets a footer and this
	 * row gets a header. For example, (t1,A), (t1,A), (t2,A) gives a header on row 0, no header or
	 * footer on row 1, a footer on row 1 and a header on row 2. The last row's footer flag is left
	 * as the model had it.
	 */
	private void analyzeData() {
		if(mListData!=null&&mListData.size()>0){
			long busTime=0;
			String shiftUuid="";
			int busType=0;
			for(int i=0;i<mListData.size();i++){
				AttendanceDetailModel tmp = mListData.get(i);
				if(i==0){
					tmp.setShowHeader(1);
				}else{
					if(busTime==tmp.getBusinessTime()){
						if(!TextUtils.isEmpty(tmp.getShiftId())&&shiftUuid.equals(tmp.getShiftId())){
							tmp.setShowHeader(0);
							tmp.setShowFooter(0);
							if(busType!=tmp.getBusType()){
							}
						}else{
							mListData.get(i-1).setShowFooter(1);
							tmp.setShowHeader(1);
						}
					}else{
						mListData.get(i-1).setShowFooter(1);
						tmp.setShowHeader(1);
					}
				}
				// An empty shift id does not reset the remembered one, so a later row can still
				// match the shift id of a row further back.
				if(!TextUtils.isEmpty(tmp.getShiftId())){
					shiftUuid=tmp.getShiftId();
				}
				
				busTime=tmp.getBusinessTime();
				busType=tmp.getBusType();
			}
		}
		// A non-empty list refreshes the view, while a null or empty list shows the no-attendance
		// toast instead.
		if(mListData!=null&&mListData.size()>0){
			updateData(mListData);
		}else{
			ToastUtils.show(mContext, R.string.no_attendance_now, 1);
		}
	}
}
