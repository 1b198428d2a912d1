/*
 * Shows customers as rows with a thumbnail, a name and an optional check mark. The mark appears
 * only when the adapter is built with CUSTOMER_SELECT_TYPE, and then only on the row whose uuid
 * equals the stored checked uuid. setItemChecked moves the mark and updateData replaces the list.
 * Each call redraws the list. Thumbnails load through a shared image loader; failed or null loads
 * fall back to the default customer image, drawn through the same ImageUtils helper as loaded
 * ones.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.crm.CustomerModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;

public class CustomerListAdapter extends BaseAdapter {
	/**
	 * Passing this as the type turns on the check mark for the selected customer; any other type
	 * hides it on every row.
	 */
	public static final int CUSTOMER_SELECT_TYPE = 0x1001;
	private List<CustomerModel> mModels;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions options;
	/**
	 * At most one customer is marked; a null or empty value marks none.
	 */
	private String mCheckedUuid;
	private int mType;
	private Context mContext;

	public CustomerListAdapter(Context context, List<CustomerModel> list, int type, String checkedUuid) {
		this.mContext = context;
		this.mModels = list;
		this.mType = type;
		this.mCheckedUuid = checkedUuid;
		mLayoutInflater = LayoutInflater.from(mContext);
		// The default image covers loading, empty URIs and failures, and EXACTLY scales the
		// decoded image to the view size.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.customer_default)
				.showImageForEmptyUri(R.drawable.customer_default)
				.showImageOnFail(R.drawable.customer_default)
				.resetViewBeforeLoading(true)
				.cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.cacheOnDisk(true).build();
	}

	public void updateData(List<CustomerModel> list) {
		mModels = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mModels == null ? 0 : mModels.size();
	}

	@Override
	public CustomerModel getItem(int position) {
		return mModels.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLayoutInflater.inflate(R.layout.list_item_customer, null);
			viewHolder.customerIcon = (ImageView) convertView.findViewById(R.id.customer_icon);
			viewHolder.customerName = (TextView) convertView.findViewById(R.id.customer_name);
			viewHolder.rightImg = (ImageView) convertView.findViewById(R.id.right_img);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		CustomerModel model = mModels.get(position);
		if (model != null) {
			ImageLoader.getInstance().displayImage(model.getThumbImageUrl(), viewHolder.customerIcon, options, imageLoadListener);
			// An empty name is set to "" explicitly, so a recycled row never keeps the previous
			// customer's name.
			if (!TextUtils.isEmpty(model.getName()))
				viewHolder.customerName.setText(model.getName());
			else
				viewHolder.customerName.setText("");
			if (mType == CUSTOMER_SELECT_TYPE) {
				// The isEmpty test comes first, so a null checked uuid never reaches equals.
				if (!TextUtils.isEmpty(mCheckedUuid) && mCheckedUuid.equals(model.getUuid())) {
					viewHolder.rightImg.setBackgroundResource(R.drawable.icon_gou_press);
					viewHolder.rightImg.setVisibility(View.VISIBLE);
				} else {
					viewHolder.rightImg.setVisibility(View.GONE);
				}
			} else {
				viewHolder.rightImg.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	/**
	 * Replaces the one marked uuid and redraws, so the old row loses its mark in the same pass.
	 */
	public void setItemChecked(String uuid) {
		mCheckedUuid = uuid;
		notifyDataSetChanged();
	}

	/**
	 * Decodes the default resource and passes it through ImageUtils.getTWSmallDrawable on failure,
	 * so fallback icons are drawn like loaded ones.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String s, View view) {
		}

		@Override
		public void onLoadingFailed(String s, View view, FailReason failReason) {
			((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.customer_default)));
		}

		@Override
		public void onLoadingComplete(String s, View view, Bitmap bitmap) {
			// A completed load can still deliver a null bitmap, so it takes the same default icon
			// as a failure.
			if (bitmap == null) {
				((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.customer_default)));
			} else {
				((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(bitmap));
			}
		}

		@Override
		public void onLoadingCancelled(String s, View view) {
		}
	};


	class ViewHolder {
		ImageView customerIcon;
		TextView customerName;
		ImageView rightImg;
	}

}
