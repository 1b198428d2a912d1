/*
 * Binds StatisticalCollectModel rows into list_item_statistical_collection views. The type code
 * given to the constructor decides which name, organisation, job-title and count fields each row
 * shows. For person and terminal rows, the id to open is stored as the left_rl tag. Two shared
 * click listeners read that tag back and start MyTerminalDetailActivity or MemberDetailActivity.
 * updateData swaps the list and triggers a redraw.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.attendance.terminal.MyTerminalDetailActivity;
import com.quadania.tw.model.StatisticalCollectModel;

import java.util.List;

public class StatisticalCollectItemAdapter extends BaseAdapter {
	
	private Context mContext;
	private List<StatisticalCollectModel> mListData;
	private final LayoutInflater mInflater;
	/**
	 * The type code chosen by the caller. getView has branches for 1000, 1001/1010, 3/4,
	 * 1003/1005/1006, 1004 and 1002; for any other value the row's fields are not set.
	 */
	private int mType;
	private int mBehaviorType;
	private final DisplayImageOptions options;
	
	
	public StatisticalCollectItemAdapter(Context context, List<StatisticalCollectModel> datas,int type,int behaviorType){
		mContext = context;
		mListData = datas;
		mInflater = LayoutInflater.from(context);
		this.mType=type;
		this.mBehaviorType=behaviorType;
		 // Avatars use default_member_icon while loading or for an empty URI, reset the view
		 // before each load, and cache in memory and on disk.
		 options = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.default_member_icon)
			.showImageForEmptyUri(R.drawable.default_member_icon).resetViewBeforeLoading(true)
			.cacheInMemory(true).cacheOnDisk(true).build();
	}
	/**
	 * Unlike a plain reference swap, this also calls notifyDataSetChanged, so the list redraws
	 * right away.
	 */
	public void updateData(List<StatisticalCollectModel> datas){
		this.mListData=datas;
		notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		// A null list counts as empty, so no rows are requested.
		return mListData == null ? 0: mListData.size();
	}

	@Override
	public Object getItem(int position) {
		return mListData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and cached in the tag. Recycled rows reuse
		// them without findViewById.
		if(convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_statistical_collection, null);
			viewHolder = new ViewHolder();
			viewHolder.user_img = ((ImageView) convertView.findViewById(R.id.user_img));
			viewHolder.left_rl = ((RelativeLayout) convertView.findViewById(R.id.left_rl));
			viewHolder.name_tv = ((TextView) convertView.findViewById(R.id.name_tv));
			viewHolder.company_ll = ((LinearLayout) convertView.findViewById(R.id.company_ll));
			viewHolder.subcompany_tv = ((TextView) convertView.findViewById(R.id.subcompany_tv));
			viewHolder.office_tv = ((TextView) convertView.findViewById(R.id.office_tv));
			viewHolder.jobTitle_tv = ((TextView) convertView.findViewById(R.id.jobTitle_tv));
			viewHolder.num1_tv = ((TextView) convertView.findViewById(R.id.num1_tv));
			viewHolder.num2_tv = ((TextView) convertView.findViewById(R.id.num2_tv));
			viewHolder.num3_tv = ((TextView) convertView.findViewById(R.id.num3_tv));
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder)convertView.getTag();
		}
		// A null entry leaves the row exactly as it was inflated or recycled.
		StatisticalCollectModel m=mListData.get(position);
		if(m!=null){
			// 按统计类型 mType 决定每行显示的字段
			if(mType==1000){
				// Type 1000 tags the left area with the row's uuid and opens the terminal screen.
				// The name and tree name fill the text lines, the office line is hidden, and
				// num2/num3 show the patrol user count and the patrol count.
				viewHolder.left_rl.setTag(m.getUuid());
				viewHolder.left_rl.setOnClickListener(terminalOnclickLister);
				if(!TextUtils.isEmpty(m.getName())){
					viewHolder.name_tv.setText(m.getName());
				}else{
					viewHolder.name_tv.setText("");
				}
				if(!TextUtils.isEmpty(m.getTreeName())){
					viewHolder.subcompany_tv.setText(m.getTreeName());
				}else{
					viewHolder.subcompany_tv.setText("");
				}
				viewHolder.office_tv.setVisibility(View.GONE);
				viewHolder.num2_tv.setVisibility(View.VISIBLE);
				viewHolder.num3_tv.setVisibility(View.VISIBLE);
				// Concatenating with "" turns the count into a string before it reaches setText.
				viewHolder.num2_tv.setText(m.getPatrolUserNum()+"");
				viewHolder.num3_tv.setText(m.getPatrolNum()+"");

			}else if(mType==1001 || 
					mType==1010 ){
				// Types 1001 and 1010 show the avatar and tag the left area with getId for the
				// member screen. Department and job title fill the text lines, and num1 to num3
				// show managed terminals, terminals and patrols.
				viewHolder.user_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(m.getAvatarUrl(),
						viewHolder.user_img, options);
				// The listener is shared by all rows and reads the tag only at click time, so
				// setting the tag just after it is enough.
				viewHolder.left_rl.setOnClickListener(myOnclickLister);
				viewHolder.left_rl.setTag(m.getId());
				if(!TextUtils.isEmpty(m.getName())){
					viewHolder.name_tv.setText(m.getName());
				}else{
					viewHolder.name_tv.setText("");
				}
				if(!TextUtils.isEmpty(m.getDepartment())){
					viewHolder.subcompany_tv.setText(m.getDepartment());
				}else{
					viewHolder.subcompany_tv.setText("");
				}
				viewHolder.jobTitle_tv.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(m.getJobTitle())){
					viewHolder.jobTitle_tv.setText(m.getJobTitle());
				}else{
					viewHolder.jobTitle_tv.setText("");
				}
				viewHolder.num1_tv.setVisibility(View.VISIBLE);
				viewHolder.num2_tv.setVisibility(View.VISIBLE);
				viewHolder.num3_tv.setVisibility(View.VISIBLE);
				viewHolder.num1_tv.setText(m.getManageTerminalNum()+"");
				viewHolder.num2_tv.setText(m.getTerminalNum()+"");
				viewHolder.num3_tv.setText(m.getPatrolNum()+"");
			}else if(mType==4||
					mType==3){
				// Types 3 and 4 tag with getUserId instead of getId, show the terminal count in
				// num1 and the patrol count in num3, and leave num2 untouched.
				viewHolder.user_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(m.getAvatarUrl(),
						viewHolder.user_img,options);
				viewHolder.left_rl.setOnClickListener(myOnclickLister);
				viewHolder.left_rl.setTag(m.getUserId());
				if(!TextUtils.isEmpty(m.getName())){
					viewHolder.name_tv.setText(m.getName());
				}else{
					viewHolder.name_tv.setText("");
				}
				if(!TextUtils.isEmpty(m.getDepartment())){
					viewHolder.subcompany_tv.setText(m.getDepartment());
				}else{
					viewHolder.subcompany_tv.setText("");
				}
				viewHolder.jobTitle_tv.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(m.getJobTitle())){
					viewHolder.jobTitle_tv.setText(m.getJobTitle());
				}else{
					viewHolder.jobTitle_tv.setText("");
				}
				viewHolder.num1_tv.setVisibility(View.VISIBLE);
				viewHolder.num3_tv.setVisibility(View.VISIBLE);
				viewHolder.num1_tv.setText(m.getTerminalNum()+"");
				viewHolder.num3_tv.setText(m.getPatrolNum()+"");
			}else if(mType==1003 ||
					mType==1005||
					mType==1006){
				// Types 1003, 1005 and 1006 take the name from getUserName and the second line
				// from getTreeName. Only num3 is filled, with the patrol count.
				viewHolder.user_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(m.getAvatarUrl(),viewHolder.user_img, options);
				viewHolder.left_rl.setOnClickListener(myOnclickLister);
				viewHolder.left_rl.setTag(m.getUserId());
				if(!TextUtils.isEmpty(m.getUserName())){
					viewHolder.name_tv.setText(m.getUserName());
				}else{
					viewHolder.name_tv.setText("");
				}
				if(!TextUtils.isEmpty(m.getTreeName())){
					viewHolder.subcompany_tv.setText(m.getTreeName());
				}else{
					viewHolder.subcompany_tv.setText("");
				}
				viewHolder.jobTitle_tv.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(m.getJobTitle())){
					viewHolder.jobTitle_tv.setText(m.getJobTitle());
				}else{
					viewHolder.jobTitle_tv.setText("");
				}
				viewHolder.num3_tv.setVisibility(View.VISIBLE);
				viewHolder.num3_tv.setText(m.getPatrolNum()+"");
			}else if(mType==1004){
				// Type 1004 binds the same fields, in the same way, as the 1003/1005/1006 branch.
				viewHolder.user_img.setVisibility(View.VISIBLE);
				ImageLoader.getInstance().displayImage(m.getAvatarUrl(),viewHolder.user_img, options);
				viewHolder.left_rl.setOnClickListener(myOnclickLister);
				viewHolder.left_rl.setTag(m.getUserId());
				if(!TextUtils.isEmpty(m.getUserName())){
					viewHolder.name_tv.setText(m.getUserName());
				}else{
					viewHolder.name_tv.setText("");
				}
				if(!TextUtils.isEmpty(m.getTreeName())){
					viewHolder.subcompany_tv.setText(m.getTreeName());
				}else{
					viewHolder.subcompany_tv.setText("");
				}
				viewHolder.jobTitle_tv.setVisibility(View.VISIBLE);
				if(!TextUtils.isEmpty(m.getJobTitle())){
					viewHolder.jobTitle_tv.setText(m.getJobTitle());
				}else{
					viewHolder.jobTitle_tv.setText("");
				}
				viewHolder.num3_tv.setVisibility(View.VISIBLE);
				viewHolder.num3_tv.setText(m.getPatrolNum()+"");
			}else if(mType==1002){
				// Type 1002 describes an organisation: no avatar is shown and no click listener is
				// set in this branch. Example: a current org named Sales with an employee count of
				// 12 shows as Sales(12人).
				viewHolder.user_img.setVisibility(View.GONE);
				viewHolder.office_tv.setVisibility(View.GONE);
				// An empty org name clears name_tv.
				if(!TextUtils.isEmpty(m.getCurentOrgName())){
					viewHolder.name_tv.setText(m.getCurentOrgName()+"("+m.getEmpNum()+"人)");
				}else{
					viewHolder.name_tv.setText("");
				}
				// The whole company_ll block is hidden when there is no parent org name. When
				// there is one, its text is set and the block is shown.
				if(!TextUtils.isEmpty(m.getParentOrgName())){
					viewHolder.subcompany_tv.setText(m.getParentOrgName());
					viewHolder.company_ll.setVisibility(View.VISIBLE);
				}else{
					viewHolder.company_ll.setVisibility(View.GONE);
				}
				viewHolder.num1_tv.setVisibility(View.VISIBLE);
				viewHolder.num2_tv.setVisibility(View.VISIBLE);
				viewHolder.num3_tv.setVisibility(View.VISIBLE);
				// The counts are, in order: patrolled terminals, unpatrolled terminals and
				// patrols.
				viewHolder.num1_tv.setText(m.getPatrolTerminalNum()+"");
				viewHolder.num2_tv.setText(m.getUnPatrolTerminalNum()+"");
				viewHolder.num3_tv.setText(m.getPatrolNum()+"");
				
			}
		}
		return convertView;
	}
	
	public static class ViewHolder {
		ImageView user_img;
		RelativeLayout left_rl;
		TextView name_tv ;
		LinearLayout company_ll;
		TextView subcompany_tv;
		TextView office_tv;
		TextView jobTitle_tv;
		TextView num1_tv;
		TextView num2_tv;
		TextView num3_tv;
	}
	/**
	 * Reads the uuid from the clicked view's tag. A null or empty tag does nothing; otherwise
	 * MyTerminalDetailActivity starts with the tag as the "id" extra.
	 */
	View.OnClickListener terminalOnclickLister=new View.OnClickListener() {

		@Override
		public void onClick(View v){
			if(!TextUtils.isEmpty((String)v.getTag())){
				Intent intent=new Intent(mContext,MyTerminalDetailActivity.class);
				intent.putExtra("id",(String)v.getTag());
				mContext.startActivity(intent);
			}
		}
	};
	/**
	 * Reads the user id from the clicked view's tag. A null or empty tag does nothing; otherwise
	 * MemberDetailActivity starts with the tag as the "id" extra.
	 */
	View.OnClickListener myOnclickLister=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if(!TextUtils.isEmpty((String)v.getTag())){
				Intent intent=new Intent(mContext,MemberDetailActivity.class);
				intent.putExtra("id",(String)v.getTag());
				mContext.startActivity(intent);
			}
			
		}
	};

}
