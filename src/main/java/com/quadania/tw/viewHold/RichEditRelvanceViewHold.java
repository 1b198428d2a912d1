/*
 * Fills one row of a collected-items list from a CollectModel. initView inflates the row and
 * caches its views, so it must run before initData. For INDIVIDUAL and GROUP_SHARE categories the
 * head image is loaded from the avatar URL; other categories get a bundled drawable chosen by
 * theme type.
 */
package com.quadania.tw.viewHold;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.MyBorderImageView;

public class RichEditRelvanceViewHold {

	private ImageView ivHead;
	private TextView tvName;
	private TextView tvTitle;
	private TextView tvTime;
	private TextView tvContent;
	private TextView tvContent1;
	private MyBorderImageView ivImage;
	
	public View initView(LayoutInflater mInflater){
		// Inflated with a null parent; unlike MassViewHold, the holder is not stored as the view's
		// tag here.
		View view = mInflater.inflate(R.layout.list_item_collect , null);
		
		ivHead = (ImageView) view.findViewById(R.id.ivHead);
		ivImage = (MyBorderImageView) view.findViewById(R.id.ivImage);
		tvName= (TextView) view.findViewById(R.id.tvName);
		tvTime= (TextView) view.findViewById(R.id.tvTime);
		tvTitle= (TextView) view.findViewById(R.id.tvTitle);
		tvContent = (TextView) view.findViewById(R.id.tvContent);
		tvContent1 = (TextView) view.findViewById(R.id.tvContent1);
		
		return view;
	}
	
	/**
	 * Unrecognised theme types fall back to default_logo. Every call shows only tvContent1, which
	 * holds the title, and hides tvTitle, tvContent and ivImage, so a recycled row always ends up
	 * with the same set of visible views.
	 */
	public void initData(Context mContext, CollectModel model , DisplayImageOptions options ){
		if("INDIVIDUAL".equals(model.getCategory()) || 
				"GROUP_SHARE".equals(model.getCategory())){
			ImageLoader.getInstance().displayImage(
					model.getAvatar(), ivHead, options);
		}else{
			if("ACTIVITY".equals(model.getThemeType())){
				ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.square_activitybg)));
			}else if("ARTICLE".equals(model.getThemeType())){
				ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.square_articlebg)));
			}else if("ANNOUNMNT".equals(model.getThemeType())){
				ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.square_announmentbg)));
			}else if("SURVEY".equals(model.getThemeType())){
				ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.square_surveybg)));
			}else {
				ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(
						mContext.getResources(), R.drawable.default_logo)));
			}
		}
		tvName.setText(model.getuName());
		long time = model.getCreateTime();
		// The creation time is formatted relative to the current time when the row is bound, so
		// the text only updates when the row is bound again.
		String genTime = TimeUtils.genTimeList(time , System.currentTimeMillis());
		tvTime.setText(genTime);
		
		tvContent1.setVisibility(View.VISIBLE);
		tvTitle.setVisibility(View.GONE);
		tvContent.setVisibility(View.GONE);
		ivImage.setVisibility(View.GONE);
		
		tvContent1.setText(model.getTitle());
		
	}
	
}
