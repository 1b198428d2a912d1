/*
 * Binds label detail items into list rows and handles two row actions: opening a detail screen and
 * deleting an item from the label. The module string decides the row layout, the screen a tap
 * opens and is sent with every delete request. In delete mode each row shows a delete icon.
 * Tapping it opens a confirmation dialog, then deleteLabel posts to the server. On success the row
 * is removed from the shared list, the optional ChangeItemDataListener is told and a label refresh
 * broadcast is sent.
 */
package com.quadania.tw.adapter;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyBroadcastIntent;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.GroupChatDetailActivity;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.square.SquareDetailActivity;
import com.quadania.tw.activity.square.SquareDetailArticleActivity;
import com.quadania.tw.activity.square.SquareDetailNoticeActivity;
import com.quadania.tw.activity.square.VoteDisplayDetailActivity;
import com.quadania.tw.activity.task.TaskDetailActivity;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.LabelDetailModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.Utils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 标签一览列表
 */
public class LabelListAdapter extends BaseAdapter {

	private LayoutInflater mLayoutInflater;
	private Context mContext;
	private List<LabelDetailModel> mListLabel;
	/**
	 * Toggled through setDelete, which redraws every row so the delete icons appear or hide
	 * together.
	 */
	private boolean isDelete = false;
	private DisplayImageOptions options;
	/**
	 * labelId, labelName and module are sent as parameters of every delete request.
	 */
	private String labelId;
	private String labelName;
	private String module;
	/**
	 * Optional; when set, it is called only after a delete succeeds and the row is gone.
	 */
	private ChangeItemDataListener mChangeItemDataListener;
	public LabelListAdapter(Context context, List<LabelDetailModel> listLabel,
			String labelId,String labelName,String module) {
		mContext = context;
		// The caller's list is kept by reference, not copied, so a successful delete also removes
		// the item from the caller's list.
		mListLabel = listLabel;
		this.labelId = labelId;
		this.labelName = labelName;
		this.module = module;
		mLayoutInflater = LayoutInflater.from(mContext);
		// default_logo shows while loading and for an empty URI. resetViewBeforeLoading clears a
		// recycled row's old picture before the new one arrives.
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
		this.notifyDataSetChanged();
	}
	
	public String getLabelName() {
		return labelName;
	}

	/**
	 * Changes only the labelName sent with later delete requests and triggers no redraw.
	 */
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}

	@Override
	public int getCount() {
		// A null list is shown as zero rows rather than failing.
		return mListLabel == null ? 0 : mListLabel.size();
	}

	@Override
	public Object getItem(int position) {
		return mListLabel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder viewHolder = null;
		// Rows are recycled, so the child views are looked up once and cached in the row's tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_label_detail, null);
			viewHolder = new ViewHolder();
			viewHolder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			viewHolder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			viewHolder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final LabelDetailModel model = mListLabel.get(position);
		System.out.println(model.toString());
		// Loads the thumbnail of the avatar URL; imageLoadListener then swaps the loaded bitmap
		// for a small drawable.
		ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(model.getAvatar()), viewHolder.ivImage, options,imageLoadListener);
		// Recomputed on every bind because a recycled row may come from the other mode.
		if (isDelete) {
			viewHolder.ivDelete.setVisibility(View.VISIBLE);
		} else {
			viewHolder.ivDelete.setVisibility(View.GONE);
		}
		// USER rows show only the title text; other modules put the title in tvName and getAbstrt
		// in tvContent.
		if("USER".equals(module)){//用户标签
			viewHolder.tvName.setVisibility(View.GONE);
			viewHolder.tvContent.setVisibility(View.GONE);
			viewHolder.tvTitle.setVisibility(View.VISIBLE);
			viewHolder.tvTitle.setText(model.getTitle());
		}else{
			viewHolder.tvName.setText(model.getTitle());
			viewHolder.tvContent.setText(model.getAbstrt());
		}

		// Deletion uses the item's data id, not the id used for navigation, and the row position
		// to remove on success.
		viewHolder.ivDelete.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				isToContinue(position, model.getDataId());
			}
		});

		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The isFastDoubleClick guard skips rapid repeat taps so the detail screen is not
				// opened twice.
				if (!Utils.isFastDoubleClick()) {
					Intent intent = new Intent();
					if ("USER".equals(module)) {
						intent.setClass(mContext,MemberDetailActivity.class);
						intent.putExtra("id", model.getId());
					}else if("SQUARE".equals(module)){
						// For SQUARE rows the theme type picks the screen; for example "SURVEY"
						// opens VoteDisplayDetailActivity, while a null or unlisted type falls
						// back to the article screen.
						if (model.getThemeType() != null && "ACTIVITY".equals(model.getThemeType())) {
							intent.setClass(mContext, SquareDetailActivity.class);
						}else if (model.getThemeType() != null && "ARTICLE".equals(model.getThemeType())) {
							intent.setClass(mContext, SquareDetailArticleActivity.class);
						}else if (model.getThemeType() != null && "ANNOUNMNT".equals(model.getThemeType())) {
							intent.setClass(mContext, SquareDetailNoticeActivity.class);
						}else if (model.getThemeType() != null && "SURVEY".equals(model.getThemeType())) {
							intent.setClass(mContext, VoteDisplayDetailActivity.class);
						}else {
							intent.setClass(mContext, SquareDetailArticleActivity.class);
						}
						// Square screens read the id under "squareId" and also receive the theme
						// type and category.
						intent.putExtra("type", model.getThemeType());
						intent.putExtra("squareId", model.getId());
						intent.putExtra("category", model.getCategory());
					}else if("TASK".equals(module)){
						intent.setClass(mContext, TaskDetailActivity.class);
						intent.putExtra("id", model.getId());
					}else if("GROUP".equals(module)){
						intent = new Intent(mContext,
								GroupChatDetailActivity.class);
						intent.putExtra("id", model.getId());
					}
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	/**
	 * 删除单个标签
	 */
	private void deleteLabel(final int position,String deleteItemId) {
		// Nothing is sent when XHttpHelper.checkHttp fails.
		if (XHttpHelper.checkHttp(mContext)) {
			String url = URLList.getFullUrl("/rest/label/save-detail.json");
			XHttpParams params = new XHttpParamsWithToken(mContext);
			params.put("labelId", labelId);
			params.put("labelName", labelName);
			// The same save-detail endpoint is used with a single id in deleteItemIds, so one call
			// deletes one item.
			params.put("deleteItemIds", deleteItemId);
			params.put("module", module);
			// The handler is built with the "operating" string as its progress message.
			XHttpHandler handlerReq = new XHttpHandler(mContext, true, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// Only a non-null result from checkError is treated as success; otherwise the
					// list is left as it was.
					JSONObject jobject = XHttpHelper.checkError(mContext, responseBody);
					if (jobject != null) {
						// The row is removed before the redraw so the list shrinks at once.
						mListLabel.remove(position);
						LabelListAdapter.this.notifyDataSetChanged();
						if(null!=mChangeItemDataListener){
							mChangeItemDataListener.delete();
						}
						
					
						// Broadcasts BROADCAST_LABEL_REFLUSH so receivers elsewhere can reload
						// their label data.
						Intent intent = new Intent(MyBroadcastIntent.BROADCAST_LABEL_REFLUSH);
						mContext.sendBroadcast(intent);
						
						
					}
				}

				// Both overrides only defer to the base handler.
				@Override
				public void onFinish() {
					super.onFinish();
				}

				@Override
				public void onFailure(int statusCode, Header[] header, String responseBody, Throwable throwable) {
					super.onFailure(statusCode, header, responseBody, throwable);
				}

			};

			XHttpClient.post(url, params, true, true, handlerReq);
		}
	}

	/**
	 * 删除前弹出确认框
	 */
	private void isToContinue(final int position,final String deleteItemId) {
		// Only the confirm button triggers the request. The cancel button gets a null listener, so
		// it just closes the dialog.
		DialogInterface.OnClickListener dialogListenerCancel = new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				deleteLabel(position,deleteItemId);
			}
		};

		Dialog dialogCancel = DialogUtils.createNormalDialog(mContext, 0,
				mContext.getResources().getString(R.string.hint),
				mContext.getResources().getString(R.string.label_is_delete),
				mContext.getResources().getString(R.string.sure), dialogListenerCancel,
				mContext.getResources().getString(R.string.cancel), null);
		dialogCancel.show();
	}

	/**
	 * Only onLoadingComplete acts: it replaces the loaded bitmap with
	 * ImageUtils.getTWSmallDrawable of it. The other callbacks do nothing.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			ImageView imageView = (ImageView) view;
			imageView.setImageDrawable(ImageUtils.getTWSmallDrawable(loadedImage));
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	static class ViewHolder {

		ImageView ivImage;// 用放头像
		ImageView ivDelete;// 删除按钮
		TextView tvName;// 名称
		TextView tvTitle;//标题
		TextView tvContent;//内容
	}
	public ChangeItemDataListener getmChangeItemDataListener() {
		return mChangeItemDataListener;
	}

	public void setmChangeItemData(ChangeItemDataListener mChangeItemData) {
		this.mChangeItemDataListener = mChangeItemData;
	}

	/**
	 * Callback fired after a successful delete, once the row is removed and the list redrawn.
	 */
	public interface ChangeItemDataListener {
		public void delete();
	}
}
