/*
 * Builds one list row for a system mass message and fills it in according to the message's type
 * string. initMassView must be called first: it inflates the layout, stores the context and caches
 * every sub-view in fields. initMassDate then calls reset to hide all type-specific sections and
 * shows only the one that matches the type. TEXT and IMAGE use a chat-bubble layout, S_SQUARE,
 * S_NEWS and REMIND use a single news card, and M_SQUARE uses a card with several entries. Two
 * image-loading listeners resize the image views once the bitmaps arrive. Clickable views carry
 * the row position as their tag, so one shared click listener can tell which item was touched.
 */
package com.quadania.tw.viewHold;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.helper.MessageHelper;
import com.quadania.tw.model.CardSquare;
import com.quadania.tw.model.ChatCardModel;
import com.quadania.tw.model.MassMessageModel;
import com.quadania.tw.model.MassNewsModel;
import com.quadania.tw.model.MassSquareModel;
import com.quadania.tw.persistent.obj.SysMessageModel;
import com.quadania.tw.utils.BitmapSize;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.LogUtils;
import com.quadania.tw.utils.PxUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.utils.ToastUtils;
import com.quadania.tw.view.CustomTextView;

import java.util.List;

public class MassViewHold {

	public static final float IMAGE_LENGTH = 80.0f;
	
	/**
	 * Set by initMassView and read later by the image listeners and the forward dialog, so it
	 * stays null until that call.
	 */
	private Context context;
	
	private TextView mTimeShow;
	private LinearLayout mNewsRoot;
	private TextView mNewsTitle;
	private ImageView mNewsImg;
	private TextView mMoreNewsTitle;
	private ImageView mMoreNewsImg;
	private LinearLayout mMoreFirstRoot;
	private LinearLayout mMoreNewsRoot;
	private LinearLayout mMoreRoot;
	
	/**
	 * Visibility is controlled only through showHintView; reset leaves it alone.
	 */
	private View newHintView ;
	
	//new model---------------------------------
	private View mLayoutChatFrom;
	private ImageView mFromAvatar;
	private CustomTextView mFromMsg;
	private ImageView mFromImg;
	private View mFromCard;
	private View mFromRemind;

	/**
	 * Inflates with a null parent and tags the root with this holder, so an adapter can get the
	 * holder back from a recycled row with getTag. Every other method uses the fields set here, so
	 * this must run before any of them.
	 */
	public View initMassView(Context mContext) {
		
		context = mContext;
		
		View view = View.inflate(mContext, R.layout.list_item_mass_message, null);
		mTimeShow = (TextView) view.findViewById(R.id.tv_time) ;
		mNewsRoot = (LinearLayout) view.findViewById(R.id.root_s_news) ;
		mNewsTitle = (TextView)view.findViewById(R.id.s_news_title);
		mNewsImg = (ImageView)view.findViewById(R.id.s_news_image);
		
		mMoreNewsTitle = (TextView)view.findViewById(R.id.m_news_title);
		mMoreNewsImg = (ImageView)view.findViewById(R.id.m_news_image);
		mMoreNewsRoot = (LinearLayout) view.findViewById(R.id.root_m_news);
		mMoreRoot = (LinearLayout) view.findViewById(R.id.lin_m);
		mMoreFirstRoot = (LinearLayout) view.findViewById(R.id.lin_m_first);
		
		newHintView = view.findViewById(R.id.new_hint_root) ;
		
		//new model---------------------------------
		mLayoutChatFrom = view.findViewById(R.id.layout_chat_from);
		// These sub-views are looked up inside the bubble layout, not across the whole row.
		mFromAvatar = (ImageView) mLayoutChatFrom.findViewById(R.id.iv_from_avatar);
		mFromMsg = (CustomTextView) mLayoutChatFrom.findViewById(R.id.tv_from_msg);
		mFromImg = (ImageView) mLayoutChatFrom.findViewById(R.id.from_img);
		mFromCard = mLayoutChatFrom.findViewById(R.id.from_card);
		mFromRemind = mLayoutChatFrom.findViewById(R.id.from_remind);
		mFromMsg.setSelfLinkMask(Linkify.ALL);
		
		view.setTag(this);
		return view;
	}

	
	/**
	 * Hides every type-specific section and removes the bubble's click listener, so a recycled row
	 * shows nothing from its previous message until initMassDate turns on the matching section.
	 * The time label and the new-message hint are not touched; showTime and showHintView control
	 * them.
	 */
	public void reset() {
		mNewsRoot.setVisibility(View.GONE);
		mMoreNewsRoot.setVisibility(View.GONE);
		
		mLayoutChatFrom.setVisibility(View.GONE);
		mFromRemind.setVisibility(View.GONE);
		mLayoutChatFrom.setOnClickListener(null);
	}

	/**
	 * Hides all five card variants, then shows only the square card and fills its title, content
	 * and cover image. With a null square, all five stay hidden.
	 */
	private void genCardView(View view, MassSquareModel square,
			DisplayImageOptions mOptions) {
		View cardMember = view.findViewById(R.id.card_member);
		View cardGroup = view.findViewById(R.id.card_group);
		View cardTask = view.findViewById(R.id.card_task);
		View cardSquare = view.findViewById(R.id.card_square);
		View cardLocation = view.findViewById(R.id.card_location);

		cardMember.setVisibility(View.GONE);
		cardGroup.setVisibility(View.GONE);
		cardTask.setVisibility(View.GONE);
		cardSquare.setVisibility(View.GONE);
		cardLocation.setVisibility(View.GONE);

		if(square != null){
			cardSquare.setVisibility(View.VISIBLE);
			ImageView cardImg = (ImageView)cardSquare.findViewById(R.id.card_img);
			TextView cardTitle = (TextView)cardSquare.findViewById(R.id.card_title);
			TextView cardContent = (TextView)cardSquare.findViewById(R.id.card_content);
			
			cardTitle.setText(square.getTitle());
			cardContent.setText(square.getContent());
			ImageLoader.getInstance().displayImage(
					square.getCoverPicUrl(), cardImg,mOptions);
		}
	}

	/**
	 * The argument goes straight to setVisibility, so it must be View.VISIBLE, View.INVISIBLE or
	 * View.GONE.
	 */
	public void showHintView(int i) {
		newHintView.setVisibility(i) ;
	}

	
	public void showTime(boolean isShow , String time){
		if(isShow){
			mTimeShow.setVisibility(View.VISIBLE);
			mTimeShow.setText(time);
		}else {
			mTimeShow.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Binds one message to this row. A null mass model, an empty type or an unrecognised type
	 * leaves every section hidden, because reset runs first. The position is stored as a tag on
	 * each clickable view, so the shared listeners can look the item up in the adapter.
	 */
	public void initMassDate(Context mContext,int position, SysMessageModel messageModel,DisplayImageOptions options,View.OnClickListener mOnClickListener,View.OnLongClickListener longClickListener) {
		reset();
		MassMessageModel model =  messageModel.getMassModel();
		if(null != model) {
			String type = model.getMsgType();
			if(!TextUtils.isEmpty(type)){
				// For every non-empty type these listeners go on the bubble before the type is
				// checked, but the bubble is only made visible for TEXT and IMAGE.
				mLayoutChatFrom.setTag(position) ;
				mLayoutChatFrom.setOnLongClickListener(longClickListener);
				mLayoutChatFrom.setOnClickListener(mOnClickListener);
				String time;
				if("TEXT".equals(type)){
					
					mLayoutChatFrom.setVisibility(View.VISIBLE);
					mFromImg.setVisibility(View.GONE);
					mFromCard.setVisibility(View.GONE);
					mFromMsg.setVisibility(View.VISIBLE);
					mFromMsg.setText(model.getContent());
					// The text view gets the same tag and long-click listener, so a long press on
					// the text still reports this row's position.
					mFromMsg.setTag(position) ;
					mFromMsg.setOnLongClickListener(longClickListener);
					
					mFromAvatar.setImageResource(R.drawable.msg_system_icon);
					
				}else if("S_SQUARE".equals(type)){
					mNewsRoot.setVisibility(View.VISIBLE);
					// S_SQUARE messages are expected to carry a square payload; its title is read
					// without a null check.
					MassSquareModel newsModel = model.getMassSquareModel() ;
					mNewsTitle.setText(newsModel.getTitle());
					
					String nowTime = TimeUtils.genTimeDetail(model.getCreateTime() , System.currentTimeMillis());
					String FromUserName = model.getFromUsername();
					time = nowTime ;
					if(!TextUtils.isEmpty(time) && !TextUtils.isEmpty(FromUserName)){
						time = FromUserName + "  " + nowTime ;
					}
					if(!TextUtils.isEmpty(newsModel.getCoverPicUrl())){
						mNewsImg.setVisibility(View.VISIBLE);
						// Sets a provisional width of device width minus 40dp, for example 1080px
						// minus 120px at 3x density, which gives 960px. imageLoadingListener later
						// replaces both width and height once the bitmap has loaded.
						mNewsImg.getLayoutParams().width = PxUtils.getDeviceWidth()- PxUtils.dip2px(mContext, 10 * 2 + 10  * 2) ;
						ImageLoader.getInstance().displayImage(StringUtils.getFormatUrl(newsModel.getCoverPicUrl()),
								mNewsImg, options , imageLoadingListener);
					} else {
						mNewsImg.setVisibility(View.GONE);
					}
					
					mNewsRoot.setTag(position) ;
					mNewsRoot.setOnClickListener(mOnClickListener);
					mNewsRoot.setOnLongClickListener(longClickListener);
				}else if("M_SQUARE".equals(type)){
					mMoreNewsRoot.setVisibility(View.VISIBLE);

					//初始化更多里面所有的图文列表
					List<MassSquareModel> squareModelList = model.getMultiSquareMsg();
					if(null != squareModelList && !squareModelList.isEmpty()){
						MassSquareModel temp_Square = squareModelList.get(0) ;
						mMoreNewsTitle.setText(temp_Square.getTitle());
						if(!TextUtils.isEmpty(temp_Square.getCoverPicUrl())){
							mMoreNewsImg.setVisibility(View.VISIBLE);
							mMoreNewsImg.getLayoutParams().width = PxUtils.getDeviceWidth()- PxUtils.dip2px(mContext, 10 * 2 + 10  * 2) ;
							ImageLoader.getInstance().displayImage(StringUtils.getFormatUrl(temp_Square.getCoverPicUrl()),
									mMoreNewsImg, options , imageLoadingListener);
						} else {
							mMoreNewsImg.setVisibility(View.GONE);
						}
						// Clears the rows added by the previous bind; without this, a recycled row
						// would keep growing.
						mMoreRoot.removeAllViews();
						for(int k = 1 ; k < squareModelList.size() ; k++){
							MassSquareModel squareTemp = squareModelList.get(k) ;
							
							View view = View.inflate(mContext, R.layout.view_item_more_square, null);
				            
				            RelativeLayout linearLayout = (RelativeLayout) view.findViewById(R.id.lin_more_item) ;
				            TextView textView = (TextView) view.findViewById(R.id.text_more_content) ;
				            ImageView imageView = (ImageView) view.findViewById(R.id.image_more) ;
				            
				            // The row container holds the row position, and the entry itself is
				            // stored on the text view's tag, so a click handler needs both to know
				            // which entry was chosen.
				            linearLayout.setTag(position) ;
				            textView.setTag(squareTemp) ;
				            linearLayout.setOnClickListener(mOnClickListener);
				            textView.setText(squareTemp.getTitle()) ;
				            // No listener is passed here, so these thumbnails keep the size they
				            // have in the layout.
				            ImageLoader.getInstance().displayImage(StringUtils.getFormatUrl(squareTemp.getCoverPicUrl()),
									imageView, options , null);
			            
							mMoreRoot.addView(view);
						}

						// The header only becomes clickable when the list has at least one entry.
						mMoreNewsRoot.setTag(position);
						mMoreNewsRoot.setOnClickListener(mOnClickListener);
					}
				}else if("IMAGE".equals(type)){
					mLayoutChatFrom.setVisibility(View.VISIBLE);
					mFromImg.setVisibility(View.VISIBLE);
					mFromMsg.setVisibility(View.GONE);
					mFromCard.setVisibility(View.GONE);
					
					mFromAvatar.setImageResource(R.drawable.msg_system_icon);
					
					// The dimension is expected in the form "WxH", for example "800x600", which
					// splits into 800 and 600. The thumbnail size comes from MessageHelper, and
					// the image view is sized to it before loading. If the split does not give
					// exactly two parts, thumbUrl stays null. Parts that are not numbers make
					// parseInt throw.
					String dimension = model.getDimension() ;
					String thumbUrl = null ;
					if(!TextUtils.isEmpty(dimension)){
						String[] tempArray = dimension.split("x");
						if(tempArray != null && tempArray.length == 2){
							BitmapSize mBitmapSize = MessageHelper.getMessageBitmapThumbnailSize(context,Integer.parseInt(tempArray[0]),Integer.parseInt(tempArray[1]) );
							thumbUrl = ImageUtils.genUrl(model.getPicUrl(), mBitmapSize.getWidth(), mBitmapSize.getHeight());
							
							ViewGroup.LayoutParams mParams = mFromImg.getLayoutParams();
							mParams.width = mBitmapSize.getWidth();
							mParams.height = mBitmapSize.getHeight();
							mFromImg.requestLayout();
						}
					}else{
						// Without a dimension, the URL is built from a single 120dp size, and the
						// image is sized later by smallImageLoadingListener.
						int longImageSize = PxUtils.dip2px(context, 120);
						thumbUrl = ImageUtils.genUrl(model.getPicUrl(), longImageSize);
					}
					
					LogUtils.d("mass_debug", "thumbUrl : " + thumbUrl);
					ImageLoader.getInstance().displayImage(thumbUrl, mFromImg, options , smallImageLoadingListener);
					
				}else if("S_NEWS".equals(type)){
					mNewsRoot.setVisibility(View.VISIBLE);
					// Same layout as S_SQUARE, but the title and cover come from the news payload.
					MassNewsModel newsModel = model.getMassNewsModel() ;
					mNewsTitle.setText(newsModel.getTitle());
					
					String nowTime = TimeUtils.genTimeDetail(model.getCreateTime() , System.currentTimeMillis());
					String FromUserName = model.getFromUsername();
					time = nowTime ;
					if(!TextUtils.isEmpty(time) && !TextUtils.isEmpty(FromUserName)){
						time = FromUserName + "  " + nowTime ;
					}
					if(!TextUtils.isEmpty(newsModel.getCoverPicUrl())){
						mNewsImg.setVisibility(View.VISIBLE);
						mNewsImg.getLayoutParams().width = PxUtils.getDeviceWidth()- PxUtils.dip2px(mContext, 10 * 2 + 10  * 2) ;
						ImageLoader.getInstance().displayImage(StringUtils.getFormatUrl(newsModel.getCoverPicUrl()),
								mNewsImg, options , imageLoadingListener);
					} else {
						mNewsImg.setVisibility(View.GONE);
					}
					
					mNewsRoot.setTag(position) ;
					mNewsRoot.setOnClickListener(mOnClickListener);
					mNewsRoot.setOnLongClickListener(longClickListener);
				}else if("REMIND".equals(type)){
					// REMIND uses the message's own title and picture URL instead of a nested
					// payload.
					mNewsRoot.setVisibility(View.VISIBLE);
					mNewsTitle.setText(model.getTitle());
					if(!TextUtils.isEmpty(model.getPicUrl())){
						mNewsImg.setVisibility(View.VISIBLE);
						mNewsImg.getLayoutParams().width = PxUtils.getDeviceWidth()- PxUtils.dip2px(mContext, 10 * 2 + 10  * 2) ;
						ImageLoader.getInstance().displayImage(StringUtils.getFormatUrl(model.getPicUrl()),
								mNewsImg, options , imageLoadingListener);
					} else {
						mNewsImg.setVisibility(View.GONE);
					}
					
					mNewsRoot.setTag(position) ;
					mNewsRoot.setOnClickListener(mOnClickListener);
					mNewsRoot.setOnLongClickListener(longClickListener);
				}
				
			}
		}	
	}
	
	/**
	 * When a load completes with a null bitmap, it shows the error drawable. Otherwise it sets the
	 * width to device width minus 20dp and scales the height to keep the bitmap's aspect ratio.
	 * For example, with a width of 1020px and a 600x300 bitmap, the height is 300*1020/600 = 510.
	 * Started, failed and cancelled loads do nothing here.
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			if(null == bitmap){
				((ImageView)view).setImageResource(R.drawable.default_error_logo);
				return ;
			}
			
			ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
			layoutParams.width = PxUtils.getDeviceWidth()- PxUtils.dip2px(context, 10 * 2 );
			// The float cast keeps the ratio from being truncated by integer division before the
			// final conversion to int.
			layoutParams.height = (int) ((float)bitmap.getHeight() * layoutParams.width / bitmap.getWidth());
			view.requestLayout();
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	/**
	 * Resizes the bubble image to the thumbnail size that MessageHelper computes from the decoded
	 * bitmap's real dimensions. A null bitmap shows the error drawable instead.
	 */
	ImageLoadingListener smallImageLoadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}
		
		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
			if(null == bitmap){
				((ImageView)view).setImageResource(R.drawable.default_error_logo);
				return ;
			}else{
				
				BitmapSize mBitmapSize = MessageHelper.getMessageBitmapThumbnailSize(context,bitmap.getWidth(),bitmap.getHeight());
				// Changes the holder's mFromImg field, not the view passed to the callback, so it
				// always affects this row's bubble image.
				ViewGroup.LayoutParams mParams =  mFromImg.getLayoutParams();
				mParams.width = mBitmapSize.getWidth();
				mParams.height = mBitmapSize.getHeight();
				mFromImg.requestLayout();
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
	
	/**
	 * Shows a list dialog with a single forward option. When that option is chosen, the square's
	 * theme type selects a card title and a type label; ANNOUNMNT leaves the title empty, and
	 * unknown types use the article title. If sharing is not allowed, a toast with the label is
	 * shown. Otherwise the square's fields are copied into a CardSquare, wrapped in a square-type
	 * ChatCardModel, and sent as JSON text to SendToActivity through an ACTION_SEND intent.
	 */
	private  void injectMassMoreLongClick(final MassSquareModel model){
				String[] listViewItem = new String[1];
				listViewItem[0] = context.getString(R.string.chat_msg_option_menu_transpond);

				DialogUtils.createListDialog(context, -1, "", listViewItem, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						CardSquare square = new CardSquare();
						String title = "";
						String showType = "";
						if("ACTIVITY".equals(model.getSquareThemeType())){
							title = context.getResources().getString(R.string.chat_msg_card_activity_title);
							showType = "活动";
						}else if("ARTICLE".equals(model.getSquareThemeType())){
							title = context.getResources().getString(R.string.chat_msg_card_article_title);
							showType = "文章";
						}else if("SURVEY".equals(model.getSquareThemeType())){
							title = context.getResources().getString(R.string.chat_msg_card_vote_title);
							showType = "投票";
						}else if("ANNOUNMNT".equals(model.getSquareThemeType())){
							showType = "公告";
						}else {
							title = context.getResources().getString(R.string.chat_msg_card_article_title);
							showType = "文章";
						}
						if(!model.isAllowShare()){
							ToastUtils.show(context, "该" + showType + "不允许转发!", Toast.LENGTH_LONG);
						}else {
							square.setId(model.getId());
							square.setSquareCategory(model.getSquareCategory());
							square.setSquareThemeType(model.getSquareThemeType());
							square.setContent(model.getTitle());
							square.setTitle(title);
							square.setImgUrl(model.getCoverPicUrl());
							square.setCompanyId(model.getCompanyId());

							ChatCardModel cardModel = new ChatCardModel();
							cardModel.setType(ChatCardModel.TYPE_SQUARE);
							cardModel.setSquare(square);
							
							// No new-task flag is added, so context is expected to be an Activity
							// when startActivity is called.
							Intent intent = new Intent(context, SendToActivity.class);
							intent.setAction(android.content.Intent.ACTION_SEND);
							intent.setType("text/plain");//设置分享内容的类型
							intent.putExtra(android.content.Intent.EXTRA_TEXT, cardModel.toJsonString());
							intent.putExtra("type", 5);
							intent.putExtra("comeFrom", 4097);
							context.startActivity(intent);
						}
						
					}
				}).show();
	}
}
