/*
 * Lists companies the user can bind to, one row per entry of the inherited items list. Each row
 * shows a logo, the company name with a verified flag, a bound label and a default marker. Logos
 * go through the shared image loader. The listener below redraws each loaded bitmap through
 * ImageUtils.getTWSmallDrawable, and falls back to default_logo when no bitmap arrives.
 */
package com.quadania.tw.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.CompanyInfoModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.ArrayList;

public class BindingCompanyAdapter extends MyBaseAdapter {

	/**
	 * default_logo covers loading, empty URIs and failures. resetViewBeforeLoading is on, so a
	 * recycled image view is cleared before each new load.
	 */
	private final DisplayImageOptions options;

	private final LayoutInflater lif;

	/** 获取上下文 */
	private Activity mActivity;

	/**
	 * The activity is kept both for the inflater and for reading string resources in getView.
	 * items starts as an empty list.
	 */
	public BindingCompanyAdapter(Activity mContext) {

		lif = LayoutInflater.from(mContext);
		this.items = new ArrayList<Object>();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.showImageOnFail(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true).build();

		mActivity = mContext;

	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = lif.inflate(R.layout.binding_list_item, null);

			holder = new ViewHolder();

			holder.ivBindingLogo = (ImageView) convertView
					.findViewById(R.id.ivBindingLogo);

			holder.tvCompanyName = (TextView) convertView
					.findViewById(R.id.tvCompanyName);

			holder.tvDefault = (TextView) convertView
					.findViewById(R.id.tvDefault);

			holder.tvIsBinding = (TextView) convertView
					.findViewById(R.id.tvIsBinding);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// items holds plain Objects, so each entry must be a CompanyInfoModel or this cast throws
		// ClassCastException. A null entry passes the cast and is handled by the checks below.
		CompanyInfoModel companyInfoModel = (CompanyInfoModel) items
				.get(position);

		// The logo is always handed to the loader. A null URI shows the default logo, so a
		// recycled row does not keep the last row's image.
		if (companyInfoModel != null) {
			// 展示公司Logo
			ImageLoader.getInstance().displayImage(
					companyInfoModel.getOriCompanyLogo(),
					holder.ivBindingLogo, options, imageLoadListener);
		}

		// A null name clears both the text and the flag drawable of the recycled row.
		if (companyInfoModel != null
				&& companyInfoModel.getCompanyName() != null) {
			// 展示公司名称
			 
			holder.tvCompanyName.setText(companyInfoModel.getCompanyName() );
			// 展示公司是否已经认证
			if (3 == companyInfoModel
					.getAuthenticationStatus()) {
				holder.tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_attest_applyed_flag, 0);
			} else {
				holder.tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		} else {
			holder.tvCompanyName.setText("");
			holder.tvCompanyName.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
		}

		// 展示绑定信息
		if (companyInfoModel != null) {
			// An isBind of 1 shows the bind_already string. Any other value clears the label.
			if (companyInfoModel.getIsBind() == 1) {
				holder.tvIsBinding.setText(mActivity.getResources().getString(
						R.string.bind_already));
			} else {
				holder.tvIsBinding.setText("");
			}
		}

		// 展示默认信息
		if (companyInfoModel != null) {
			int isDefault = companyInfoModel.getIsDefault();
			// An isDefault of 1 shows the default marker. Any other value uses GONE, so the marker
			// takes no space in the row.
			if (isDefault == 1) {
				holder.tvDefault.setVisibility(View.VISIBLE);
			} else {
				holder.tvDefault.setVisibility(View.GONE);
			}
		}
		return convertView;
	}

	static class ViewHolder {
		TextView tvCompanyName;
		TextView tvDefault;
		TextView tvIsBinding;
		ImageView ivBindingLogo;
	}

	/**
	 * Only onLoadingComplete acts. Start, failure and cancel do nothing, which leaves whatever
	 * image the options set, such as default_logo on failure.
	 */
	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {

		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		@Override
		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			if (null == loadedImage) {
				((ImageView) view).setImageResource(R.drawable.default_logo);
			} else {
				((ImageView) view).setImageDrawable(ImageUtils
						.getTWSmallDrawable(loadedImage));
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};
}
