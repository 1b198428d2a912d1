/*
 * Adapter for a list of terminals that shows each terminal's name and express address, marks the
 * row whose uuid matches selectModel, and can show up to four flag icons. When flags are shown,
 * the constructor measures the terminal_sample drawable once, and getView uses that width to cap
 * the name so it fits beside the visible icons. When hideSampleFlag is true, the address is hidden
 * and the flag logic is skipped, so the icons keep the visibility set in the layout. setIsSelect
 * hides the address in selection mode.
 */
package com.quadania.tw.attendance.terminal;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quadania.tw.R;
import com.quadania.tw.model.attendance.TerminalInfoModel;
import com.quadania.tw.utils.PxUtils;

import java.util.List;

public class CompanyTerminalAdapter extends BaseAdapter {
	private final Context mContext;
	private List<TerminalInfoModel> mDatas;
	private boolean isSelect;//是否选择终端界面，还是终端列表界面
	private TerminalInfoModel selectModel;
	/**
	 * Pixel width of terminal_sample plus 5; every visible flag icon is assumed to have this
	 * width. It is set only when flags are shown.
	 */
	private int sampleFlagImgWidth;
	/**如果为true，则隐藏sampleFlag*/
	private boolean hideSampleFlag;

	public CompanyTerminalAdapter(Context ctx, List<TerminalInfoModel> datas,boolean hideSampleFlag) {
		this.mContext = ctx;
		this.mDatas = datas;
		this.hideSampleFlag=hideSampleFlag;
		if(!hideSampleFlag){//不隐藏sample_img
			// The first decode reads only the bounds; the second decodes fully at sample size 1,
			// and outWidth after it provides the width.
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(mContext.getResources(), R.drawable.terminal_sample, options);
			options.inSampleSize = 1;           
			options.inJustDecodeBounds = false;
			BitmapFactory.decodeResource(mContext.getResources(), R.drawable.terminal_sample, options);
			sampleFlagImgWidth=options.outWidth+5;
		}
		
	}

	/**
	 * Stores the given list reference and redraws.
	 */
	public void updateData(List<TerminalInfoModel> datas) {
		this.mDatas = datas;
		this.notifyDataSetChanged();
	}
	
	public boolean isSelect() {
		return isSelect;
	}

	public void setIsSelect(boolean isSelect) {
		this.isSelect = isSelect;
	}
	

	public TerminalInfoModel getSelectModel() {
		return selectModel;
	}

	public void setSelectModel(TerminalInfoModel selectModel) {
		this.selectModel = selectModel;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem is never reached for it.
		return mDatas == null ? 0 : mDatas.size();
	}

	@Override
	public TerminalInfoModel getItem(int position) {
		return mDatas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached in the holder; in hideSampleFlag
		// mode the address is hidden here once, at inflate time.
		if (convertView == null) {
			convertView = android.view.View.inflate(mContext,R.layout.list_item_my_terminal, null);
			holder = new ViewHolder();
			holder.sample_img = (ImageView)convertView.findViewById(R.id.sample_img);
			holder.compensation_img = (ImageView)convertView.findViewById(R.id.compensation_img);
			holder.long_sale_img = (ImageView)convertView.findViewById(R.id.long_sale_img);
			holder.promote_flag_img = (ImageView)convertView.findViewById(R.id.promote_flag_img);
			
			holder.name = (TextView) convertView.findViewById(R.id.terminal_name_tv);
			holder.rank = (TextView) convertView.findViewById(R.id.terminal_rank_tv);
			holder.address = (TextView) convertView.findViewById(R.id.terminal_address_tv);
			holder.view_select = convertView.findViewById(R.id.terminal_select);
			
			convertView.setTag(holder);
			if(hideSampleFlag){
				holder.address.setVisibility(View.GONE);
			}
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		// The selection mark is reset on each bind because a recycled row may still show it.
		holder.view_select.setVisibility(View.GONE);
		
		TerminalInfoModel mItem = getItem(position);
		if(!TextUtils.isEmpty(mItem.getName())){
			holder.name.setText(mItem.getName());
		}
		// Rank is always hidden and its text is never set here, so the rank width below is added
		// only when the layout supplies text.
		holder.rank.setVisibility(View.GONE);
		int nameRootWidth=0;
		int imgWidth=0;
		int margin=0;
		if(!hideSampleFlag){
			if(mItem.getSampleFlag()==1){
				holder.sample_img.setVisibility(View.VISIBLE);
				imgWidth+=sampleFlagImgWidth;
				margin+=5;
			}else{
				holder.sample_img.setVisibility(View.GONE);
			}
			
			if(mItem.getIsCompensation()==1){
				holder.compensation_img.setVisibility(View.VISIBLE);
				imgWidth+=sampleFlagImgWidth;
				margin+=5;
			}else{
				holder.compensation_img.setVisibility(View.GONE);
			}
			if(mItem.getLongSales()==1){
				holder.long_sale_img.setVisibility(View.VISIBLE);
				imgWidth+=sampleFlagImgWidth;
				margin+=5;
			}else{
				holder.long_sale_img.setVisibility(View.GONE);
			}
			if(mItem.getPromoteFlag()==1){
				holder.promote_flag_img.setVisibility(View.VISIBLE);
				imgWidth+=sampleFlagImgWidth;
				margin+=5;
			}else{
				holder.promote_flag_img.setVisibility(View.GONE);
			}
			if(TextUtils.isEmpty(holder.rank.getText().toString())){
				
			}else{
				imgWidth+=holder.rank.getWidth();
				margin+=10;
			}
			// Example: with a 1080px screen, two flags and a 45px icon width, imgWidth is 90 and
			// margin is 10, so dip2px(40) is 120 at density 3, and the name's maximum width is
			// 1080 - 120 - 90 = 870.
			nameRootWidth=PxUtils.getDeviceWidth()-PxUtils.dip2px(mContext, margin+30)-imgWidth;
			holder.name.setMaxWidth(nameRootWidth);
		}else{
			nameRootWidth=PxUtils.getDeviceWidth()-PxUtils.dip2px(mContext, 30.0f);
			holder.name.setMaxWidth(nameRootWidth);
		}
		// An empty name is cleared so a recycled row does not keep the previous terminal's name.
		if(!TextUtils.isEmpty( mItem.getName())){
			holder.name.setText(mItem.getName());
		}else{
			holder.name.setText("");
		}
		
		if(!TextUtils.isEmpty(mItem.getExpressAddress())){
			holder.address.setText(mItem.getExpressAddress());
		}else{
			holder.address.setText("");
		}
		// In selection mode the address is hidden.
		if(isSelect){
			holder.address.setVisibility(View.GONE);
		}
		//处理选中终端的显示
		if(selectModel!= null && selectModel.getUuid().equals(mItem.getUuid())){
			holder.view_select.setVisibility(View.VISIBLE);
		}
		return convertView;

	}

	class ViewHolder {
		ImageView sample_img;
		ImageView compensation_img;
		ImageView long_sale_img;
		ImageView promote_flag_img;
		TextView name;
		TextView rank;
		TextView address;
		View view_select;
	}
	
}
