/*
 * Binds SquareRemindModel entries into list_item_square_remind rows. Each row shows the sender's
 * avatar and name, then either a praise icon or the text content, then a relative operation time.
 * It also shows either an edge image of the square post or that post's abstract text. Rows are
 * recycled through a ViewHolder kept in the view tag. Sender avatars pass through
 * imageLoadListener, which converts each loaded bitmap with ImageUtils.getTWSmallDrawable, while
 * edge images are shown as loaded.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.component.at.DefaultAtStringMatchingHandler;
import com.quadania.tw.R;
import com.quadania.tw.model.SquareRemindModel;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.TimeUtils;
import com.quadania.tw.view.CustomTextView;

import java.util.List;

public class SquareRemindListAdapter extends BaseAdapter {

	private final Context mContext;
	private List<SquareRemindModel> mData;
	/**
	 * Shared by avatar and edge-image loads: default_logo shows while loading or for an empty URI,
	 * the view is reset before each load, and results are cached in memory and on disk.
	 */
	private final DisplayImageOptions mOptions;
	
	public SquareRemindListAdapter(final Context context, final List<SquareRemindModel> data) {
	    mContext = context;
	    mData = data;
	    mOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo)
                .showImageForEmptyUri(R.drawable.default_logo).resetViewBeforeLoading(true).cacheInMemory(true)
                .cacheOnDisk(true).build();
	}
	
	/**
	 * Only swaps the list reference; rows redraw once notifyDataSetChanged is called.
	 */
	public void updateData(List<SquareRemindModel> data) {
	    mData = data;
	}
	
	@Override
	public int getCount() {
		return mData.size();
	}

	@Override
	public SquareRemindModel getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(mContext, R.layout.list_item_square_remind, null);
			
			holder.senderImg = (ImageView) convertView.findViewById(R.id.senderImg);
			holder.sendName = (TextView) convertView.findViewById(R.id.senderName);
			holder.content = (CustomTextView) convertView.findViewById(R.id.content);
			holder.time = (TextView) convertView.findViewById(R.id.time);
			holder.praise = (ImageView) convertView.findViewById(R.id.praise);
            holder.squareImg = (ImageView) convertView.findViewById(R.id.edgeImg);
            holder.squareAbstrt = (TextView) convertView.findViewById(R.id.abstrt);
            // Set once when the row is inflated. Recycled rows reuse the same handler, which is
            // given the tw_cyan colour.
            holder.content.setOnAtStringMatchingListener(new DefaultAtStringMatchingHandler(mContext, mContext
                    .getResources().getColor(R.color.tw_cyan)));
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		
		// Uses this adapter's own getItem, which returns the typed model directly.
		SquareRemindModel mModel = getItem(position);
		
		// The avatar URL goes through ImageUtils.thumUrl before loading, and the listener swaps
		// the result for the small drawable.
		ImageLoader.getInstance().displayImage(ImageUtils.thumUrl(mModel.getOperatorAvatar()), holder.senderImg, mOptions, imageLoadListener);
		holder.sendName.setText(mModel.getOperatorName());
		// The praise icon and the text content are mutually exclusive. A praise entry hides the
		// content view and leaves its text unset.
		if(mModel.isPraise()) {
		    holder.praise.setVisibility(View.VISIBLE);
		    holder.content.setVisibility(View.GONE);
		} else {
		    holder.praise.setVisibility(View.GONE);
		    holder.content.setVisibility(View.VISIBLE);
		    holder.content.setText(mModel.getContent(), TextView.BufferType.NORMAL);
		}
		// The relative time is measured against the current clock at bind time.
		holder.time.setText(TimeUtils.genTimeList(mModel.getOperationTime(), System.currentTimeMillis()));
		
		// A null or empty edge graph shows the abstract text. Otherwise the image URL built by
		// ImageUtils.edgeUrl is loaded and the abstract is hidden.
		if (TextUtils.isEmpty(mModel.getSquareEdgeGraph())) {
		    holder.squareImg.setVisibility(View.GONE);
		    holder.squareAbstrt.setVisibility(View.VISIBLE);
            holder.squareAbstrt.setText(mModel.getSquareAbstrt());
		} else {
		    holder.squareImg.setVisibility(View.VISIBLE);
            holder.squareAbstrt.setVisibility(View.GONE);
            String url = ImageUtils.edgeUrl(mModel.getSquareEdgeGraph());
            // No listener is passed here, so the edge image skips the small-drawable conversion
            // applied to avatars.
            ImageLoader.getInstance().displayImage(url, holder.squareImg, mOptions);
		}
		
		return convertView;
	}
	
	class ViewHolder {
	    ImageView senderImg;
	    TextView sendName;
	    CustomTextView content;
	    TextView time;
	    ImageView praise;
	    ImageView squareImg;
	    TextView squareAbstrt;
	}

    /**
     * Only onLoadingComplete acts, wrapping the bitmap with ImageUtils.getTWSmallDrawable.
     * Loading, failure and cancel fall back to the display options.
     */
    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String url, View view) {
        }

        @Override
        public void onLoadingFailed(String url, View view, FailReason failReason) {
        }

        @Override
        public void onLoadingComplete(String url, View view, Bitmap bitmap) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
        }

        @Override
        public void onLoadingCancelled(String url, View view) {
        }
    };
}
