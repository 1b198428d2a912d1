/*
 * Binds a swipeable list of saved favourites, one CollectModel per row, and handles the forward
 * and delete actions in each row's swipe menu. getItemView picks the avatar, preview image, title
 * and content text from the favourite type. When the isVisible flag is set, each row shows a
 * selection radio button in place of the avatar. Both menu buttons share clickListener, which
 * finds the row's model through the position stored in the button's tag. Forwarding a media
 * favourite first asks HttpDataHelper for its file id and then opens SendToActivity. Deleting asks
 * for confirmation, posts a cancel request, and removes the item from the shared list once the
 * server accepts it.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.daimajia.swipe.SwipeLayout;
import com.quadania.component.widget.swipe.adapters.BaseSwipeAdapter;
import com.quadania.tw.R;
import com.quadania.tw.URLList;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.common.SendToActivity;
import com.quadania.tw.helper.HttpDataHelper;
import com.quadania.tw.http.XHttpClient;
import com.quadania.tw.http.XHttpHandler;
import com.quadania.tw.http.XHttpHelper;
import com.quadania.tw.http.XHttpParams;
import com.quadania.tw.http.XHttpParamsWithToken;
import com.quadania.tw.model.CollectModel;
import com.quadania.tw.model.SendToModel;
import com.quadania.tw.utils.DialogUtils;
import com.quadania.tw.utils.FileUtils;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.StringUtils;
import com.quadania.tw.utils.TimeUtils;

import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class CollectListAdapter extends BaseSwipeAdapter {

	private final Context mContext;
	private final LayoutInflater mInflater;
	/**
	 * One option set is shared by every image load in this adapter. default_logo is shown while
	 * loading and for an empty URI. Each view is reset before loading so a recycled row never
	 * briefly shows the previous item's picture.
	 */
	private final DisplayImageOptions options;

	/**
	 * The caller's list is kept by reference, not copied, so the removal in deleteModel also
	 * changes the caller's list.
	 */
	private List<CollectModel> mDataList;
	/**
	 * Selection mode flag read in getItemView. Changing it only affects rows bound afterwards, so
	 * callers must refresh the list to see it.
	 */
	private boolean isVisible = false;

	private ListView listView;

	public CollectListAdapter(Context mContext, List<CollectModel> m) {
		this.mContext = mContext;
		this.mDataList = m;
		mInflater = LayoutInflater.from(mContext);

		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo).showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true).cacheOnDisk(true).build();
	}

	/**
	 * Only swaps the reference. The caller must call notifyDataSetChanged for the rows to be
	 * redrawn.
	 */
	public void updateData(List<CollectModel> m) {
		this.mDataList = m;
	}

	@Override
	public int getCount() {
		// A null list counts as zero rows, so getItem and getItemView, which assume a list, are
		// never reached while it is null.
		return mDataList == null ? 0 : mDataList.size();
	}

	@Override
	public Object getItem(int position) {
		return mDataList.get(position);
	}

	public List<CollectModel> getItems() {
		return mDataList;
	}

	public boolean isVisible() {
		return isVisible;
	}

	public void setVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	@Override
	public long getItemId(int position) {
		// The id is the position, so it is not stable: after a deletion every later item's id
		// drops by one.
		return position;
	}

	public ListView getListView() {
		return listView;
	}

	public void setListView(ListView listView) {
		this.listView = listView;
	}

	@Override
	public int getSwipeLayoutResourceId(int position) {
		// Every row uses the same swipe container id, which the base adapter looks up inside each
		// row view.
		return R.id.swipe;
	}

	@Override
	public View getItemView(int position, View convertView, ViewGroup parent) {
		final CollectModel model = mDataList.get(position);
		ViewHolder holder = null;
		// Child lookups, the swipe drag edge and the button listeners are set up once per inflated
		// row, because none of them depend on position. Recycled rows reuse them through the
		// holder.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_collect_view, parent, false);
			holder = new ViewHolder();
			holder.ivHead = (ImageView) convertView.findViewById(R.id.ivHead);
			holder.ivImage = (ImageView) convertView.findViewById(R.id.ivImage);
			holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
			holder.tvContent = (TextView) convertView.findViewById(R.id.tvContent);
			holder.rbIsDelete = (RadioButton) convertView.findViewById(R.id.rbIsDelete);
			holder.ivAudio = (ImageView) convertView.findViewById(R.id.ivAudio);
			holder.llIsDelete = (LinearLayout) convertView.findViewById(R.id.llIsDelete);
			holder.videoRoot = convertView.findViewById(R.id.video_root);
			holder.videoFrame = (ImageView) convertView.findViewById(R.id.video_frame);
			holder.viewMenu = convertView.findViewById(R.id.layout_item_menu);

			holder.swipeLayout = (SwipeLayout) convertView.findViewById(R.id.swipe);
			// The menu is revealed by dragging from the right edge. In LayDown mode the menu stays
			// fixed underneath while the row surface slides off it.
			holder.swipeLayout.addDrag(SwipeLayout.DragEdge.Right, holder.viewMenu);
			holder.swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
			holder.view_forward = (LinearLayout) convertView.findViewById(R.id.view_forward);
			holder.view_del = (LinearLayout) convertView.findViewById(R.id.view_del);
			holder.view_forward.setOnClickListener(clickListener);
			holder.view_del.setOnClickListener(clickListener);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		if (model != null) {

			// The tags must be refreshed on every bind because the view is recycled. For example,
			// a row first bound at position 3 and reused for position 10 must report 10 when
			// clicked.
			holder.view_forward.setTag(position);
			holder.view_del.setTag(position);

			// The row is closed without animation so that a row swiped open for one item does not
			// appear open when reused for another.
			holder.swipeLayout.close(false);

			// The radio is set in both branches because a recycled row may still carry the
			// previous item's checked state.
			if (isVisible()) {
				holder.llIsDelete.setVisibility(View.VISIBLE);
				holder.ivHead.setVisibility(View.GONE);

				if (model.isSelected()) {
					holder.rbIsDelete.setChecked(true);
				} else {
					holder.rbIsDelete.setChecked(false);
				}
			} else {
				holder.rbIsDelete.setChecked(false);
				holder.ivHead.setVisibility(View.VISIBLE);
				holder.llIsDelete.setVisibility(View.GONE);
			}

			// For SQUARE favourites, only the INDIVIDUAL, GROUP_ANNOUNCEMENT and GROUP_SHARE
			// categories load a remote avatar. Other categories get a fixed drawable chosen by
			// theme type.
			if ("SQUARE".equals(model.getFavouriteType())) {
				if ("INDIVIDUAL".equals(model.getCategory()) || "GROUP_ANNOUNCEMENT".equals(model.getCategory()) || "GROUP_SHARE".equals(model.getCategory())) {
					ImageLoader.getInstance().displayImage(model.getAvatar(), holder.ivHead, options, imageLoadListener);
				} else {
					// Cancelling any pending load for this reused view stops an earlier item's
					// avatar from arriving later and overwriting the fixed drawable.
					ImageLoader.getInstance().cancelDisplayTask(holder.ivHead);
					if ("ACTIVITY".equals(model.getThemeType())) {
						// The resource is decoded again on every bind; nothing here caches it.
						holder.ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.square_activitybg)));
					} else if ("ARTICLE".equals(model.getThemeType())) {
						holder.ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.square_articlebg)));
					} else if ("ANNOUNMNT".equals(model.getThemeType())) {
						holder.ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.square_announmentbg)));
					} else if ("SURVEY".equals(model.getThemeType())) {
						holder.ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.square_surveybg)));
					} else {
						holder.ivHead.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_logo)));
					}
				}
				// The SQUARE preview comes from the edge graph URL. When that URL is empty the
				// image view is hidden entirely, not left showing a placeholder.
				if (StringUtils.isEmpty(model.getEdgeGraphUrl())) {
					holder.ivImage.setVisibility(View.GONE);
				} else {
					holder.ivImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.getEdgeGraphUrl(), holder.ivImage, options, imageLoadListener);
				}

			} else if ("NEWS".equals(model.getFavouriteType())) {

				ImageLoader.getInstance().displayImage(model.getAvatar(), holder.ivHead, options, imageLoadListener);

				if (StringUtils.isEmpty(model.getImageUrl())) {
					holder.ivImage.setVisibility(View.GONE);
				} else {
					holder.ivImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.getImageUrl(), holder.ivImage, options, imageLoadListener);
				}
			} else if ("IMAGE".equals(model.getFavouriteType())) {
				ImageLoader.getInstance().displayImage(model.getAvatar(), holder.ivHead, options, imageLoadListener);

				if (StringUtils.isEmpty(model.getImageUrl())) {
					holder.ivImage.setVisibility(View.GONE);
				} else {
					holder.ivImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.getImageUrl(), holder.ivImage, options, imageLoadListener);
				}
			} else if ("FILE".equals(model.getFavouriteType())) {
				ImageLoader.getInstance().displayImage(model.getAvatar(), holder.ivHead, options, imageLoadListener);

				// Picture files show a thumbnail built from imageUrl by ImageUtils.thumUrl. Other
				// files show their icon, or no preview when the icon URL is empty.
				if (FileUtils.isPic(model.getFileName())) {
					holder.ivImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(mContext, model.getImageUrl()), holder.ivImage, options, imageLoadListener);
				} else if (StringUtils.isEmpty(model.getIcon())) {
					holder.ivImage.setVisibility(View.GONE);
				} else {
					holder.ivImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.getIcon(), holder.ivImage, options, imageLoadListener);
				}
			} else if ("VOICE".equals(model.getFavouriteType())) {
				ImageLoader.getInstance().displayImage(model.getAvatar(), holder.ivHead, options, imageLoadListener);

				if (StringUtils.isEmpty(model.getIcon())) {
					holder.ivImage.setVisibility(View.GONE);
				} else {
					holder.ivImage.setVisibility(View.VISIBLE);
					ImageLoader.getInstance().displayImage(model.getIcon(), holder.ivImage, options, imageLoadListener);
				}

			} else if ("VIDEO".equals(model.getFavouriteType())) {
				ImageLoader.getInstance().displayImage(model.getAvatar(), holder.ivHead, options, imageLoadListener);
				holder.ivImage.setVisibility(View.GONE);

				// The "VIDEO" tag marks this view so that onLoadingFailed fills it with gray. No
				// other view loaded here gets a tag from this code.
				holder.videoFrame.setTag("VIDEO");
				ImageLoader.getInstance().displayImage(model.getVideoFirstImage(), holder.videoFrame, options, imageLoadListener);
			}

			// The name falls back from fromWho to uName, and a whitespace-only value counts as
			// missing. The final empty text clears a name left on a recycled row.
			if (model.getFromWho() != null && !"".equals(model.getFromWho().trim())) {
				holder.tvName.setText(model.getFromWho());
			} else if (model.getuName() != null && !"".equals(model.getuName().trim())) {
				holder.tvName.setText(model.getuName());
			} else {
				holder.tvName.setText("");
			}
			// The time is formatted relative to the current clock, so the same item can show
			// different text on later binds.
			holder.tvTime.setText(TimeUtils.genTimeList(model.getCreateTime(), System.currentTimeMillis()));

			// videoRoot is hidden by default and only the VIDEO branch below shows it again, so a
			// recycled row never keeps a stale video frame.
			holder.videoRoot.setVisibility(View.GONE);

			if ("VOICE".equals(model.getFavouriteType())) {
				holder.ivAudio.setVisibility(View.VISIBLE);
				holder.ivAudio.setImageResource(R.drawable.ic_from_audio_normal);

				holder.tvTitle.setText(mContext.getResources().getString(R.string.audio));
				// The duration gets the localized seconds unit appended unless it already ends
				// with it. For example, "12" becomes "12" plus that unit, while a value already
				// ending in the unit is shown unchanged.
				String time = StringUtils.checkNull(model.getAudioTime());
				if (!StringUtils.isEmpty(model.getAudioTime())) {
					if (time.endsWith(mContext.getResources().getString(R.string.second))) {
						holder.tvContent.setText(model.getAudioTime());
					} else {
						holder.tvContent.setText(model.getAudioTime() + mContext.getResources().getString(R.string.second));
					}
				} else {
					holder.tvContent.setText("");
				}
			} else if ("FILE".equals(model.getFavouriteType())) {
				holder.ivAudio.setVisibility(View.GONE);
				holder.tvTitle.setText(StringUtils.checkNull(model.getFileName()));
				holder.tvContent.setText(StringUtils.checkNull(model.getAbstrt()));
			} else if ("VIDEO".equals(model.getFavouriteType())) {
				holder.ivAudio.setVisibility(View.GONE);
				holder.tvTitle.setText("");
				holder.tvContent.setText("");
				holder.videoRoot.setVisibility(View.VISIBLE);
			} else if ("NEWS".equals(model.getFavouriteType())) {
				holder.ivAudio.setVisibility(View.GONE);
				holder.tvTitle.setText(StringUtils.checkNull(model.getTitle()));
				holder.tvContent.setText(StringUtils.checkNull(model.getSummary()));
			} else {
				holder.ivAudio.setVisibility(View.GONE);
				holder.tvTitle.setText(StringUtils.checkNull(model.getTitle()));
				holder.tvContent.setText(StringUtils.checkNull(model.getAbstrt()));
			}

			// A new listener is made on each bind so that it captures this row's model. It opens
			// MemberDetailActivity with the model's uId under "id".
			holder.ivHead.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext, MemberDetailActivity.class);
					intent.putExtra("id", model.getuId());
					mContext.startActivity(intent);
				}
			});

		}
		return convertView;
	}

	/**
	 * Caches one row's child views. It is stored as the row view's tag so that recycled rows skip
	 * the findViewById calls.
	 */
	public class ViewHolder {
		ImageView ivHead;
		ImageView ivImage;
		TextView tvName;
		TextView tvTime;
		TextView tvTitle;
		TextView tvContent;
		RadioButton rbIsDelete;
		ImageView ivAudio;
		LinearLayout llIsDelete;
		View videoRoot;
		ImageView videoFrame;
		LinearLayout view_forward;
		LinearLayout view_del;
		View viewMenu;
		SwipeLayout swipeLayout;
	}

	/**
	 * Shared by every displayImage call in this adapter. Every view passed to those calls is an
	 * ImageView, which the casts below rely on.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
			// Only views tagged "VIDEO" are handled on failure: they are filled with light gray.
			// Other views keep whatever the loader left in them.
			if (arg1 != null) {
				String type = (String) arg1.getTag();
				if (!TextUtils.isEmpty(type)) {
					if (type.equals("VIDEO")) {
						((ImageView) arg1).setImageResource(R.color.tw_light_gray);
					}
				}
			}
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			// A completed load with no bitmap falls back to default_logo. Otherwise the bitmap is
			// shown through ImageUtils.getTWSmallDrawable.
			if (arg2 == null) {
				((ImageView) arg1).setImageResource(R.drawable.default_logo);
			} else {
				((ImageView) arg1).setImageDrawable(ImageUtils.getTWSmallDrawable(arg2));
			}
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}
	};

	View.OnClickListener clickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The position comes from the tag set in getItemView. It stays correct because
			// deleteModel refreshes the list after removing an item, which re-tags every row.
			int position = (Integer) v.getTag();
			final CollectModel model = mDataList.get(position);
			switch (v.getId()) {
			case R.id.view_forward:
				shareModel(model);
				// Refreshing re-binds the rows, and binding closes each swipe layout, so the menu
				// that was swiped open folds away.
				notifyDataSetChanged();
				break;
			case R.id.view_del:
				// Deletion only happens after the user confirms. The cancel button has no
				// listener, so it just closes the dialog.
				DialogUtils.createNormalDialog(mContext, 0, mContext.getResources().getString(R.string.kindly_reminder), mContext
						.getResources().getString(R.string.collect_notice), mContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 执行删除
						deleteModel(model);
						// The dialog is dismissed straight away. The delete request finishes
						// asynchronously and updates the list later.
						dialog.dismiss();
					}
				}, mContext.getResources().getString(R.string.cancel), null).show();
				break;
			}
		}
	};

	// 删除一条收藏记录
	public void deleteModel(final CollectModel collectModel) {
		// The id stays empty when collectModel is null.
		String id = "";
		if (collectModel != null) {
			id = collectModel.getFavouriteId();
		}

		// When checkHttp fails, no request is sent and the list is left untouched.
		if (XHttpHelper.checkHttp(mContext)) {
			XHttpParams params = new XHttpParamsWithToken(mContext);
			String url = URLList.getFullUrl("/rest/favourite/cancel.json");

			params.put("targetId", id);

			XHttpClient.post(url, params, true, true, new XHttpHandler(mContext, false, mContext.getString(R.string.operating), true) {

				@Override
				public void onSuccess(int statusCode, Header[] header, String responseBody) {
					super.onSuccess(statusCode, header, responseBody);
					// checkError returns null for an error response. Only a non-null result
					// removes the item, refreshes the rows and shows the success toast.
					JSONObject jsonobject = XHttpHelper.checkError(mContext, responseBody);
					if (jsonobject != null) {
						// The item is removed by object, not by position, so the right entry goes
						// even if positions shifted while the request was pending.
						mDataList.remove(collectModel);
						notifyDataSetChanged();
						Toast.makeText(mContext, mContext.getResources().getString(R.string.delete_collect_success), Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void shareModel(final CollectModel model) {

		// Voice, video, file and image favourites carry a media id. The server maps that id to a
		// file id before the item can be sent, and every other type is sent directly.
		if ("VOICE".equals(model.getFavouriteType()) || "VIDEO".equals(model.getFavouriteType()) || "FILE".equals(model.getFavouriteType())
				|| "IMAGE".equals(model.getFavouriteType())) {
			HttpDataHelper.httpMediaIds2FileIds(true, new HttpDataHelper.HttpGetDataResponseListener() {

				@Override
				public void getData(JSONObject jsonobject) {
					// 返回的这个json文件取媒体文件的fileId
					JSONObject contentObject = jsonobject.optJSONObject("content");
					// content maps media ids to file ids. optString gives an empty string for an
					// unknown id. doSendTo still runs when content is absent, leaving imFileId
					// unchanged.
					if (contentObject != null) {
						// 找到对应的mediaId
						String mediaId = model.getMediaId();
						// 根据mediaId找到fileId
						model.setImFileId(contentObject.optString(mediaId));

					}
					doSendTo(model);
				}
			}, mContext, model.getMediaId());
		} else {
			doSendTo(model);
		}
	}

	private void doSendTo(CollectModel model) {
		// The send model is built from the favourite and passed to SendToActivity under the
		// "model" extra.
		SendToModel sendToModel = SendToModel.generateSendToModelFromCollect(model, mContext);

		Intent intent = new Intent(mContext, SendToActivity.class);
		intent.putExtra("model", sendToModel);

		mContext.startActivity(intent);
	}
}
