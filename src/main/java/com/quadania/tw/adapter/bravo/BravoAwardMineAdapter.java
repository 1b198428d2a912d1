/*
 * Lists the user's medals with image, name, awarded count and remaining count, and lets a row that
 * still has some remaining open BravoAwardActivity for that medal. getView reuses rows through a
 * ViewHolder kept in the view tag and rebinds all fields on each call, including the click
 * listener on the layoutCanAchieve area. The companyId given to the constructor is forwarded
 * unchanged to each launched activity. Zero counters are grayed out and nonzero ones are black,
 * with the tvAchieve label following the remaining count. Loaded images go through
 * imageLoadListener, which shows the ImageUtils.getTWSmallDrawable version instead of the raw
 * bitmap.
 */
package com.quadania.tw.adapter.bravo;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.R;
import com.quadania.tw.activity.bravo.BravoAwardActivity;
import com.quadania.tw.model.BravoAwardModel;
import com.quadania.tw.utils.ImageUtils;

import java.util.List;

/**
 * 我的勋章-可领取Adapter
 */
public class BravoAwardMineAdapter extends BaseAdapter {

	private Context mContext;
	private List<BravoAwardModel> mListModel;
	private LayoutInflater mLayoutInflater;
	private DisplayImageOptions options;
	/**
	 * Passed as the "companyId" extra when BravoAwardActivity is opened.
	 */
	private String companyId;

	public BravoAwardMineAdapter(Context context, List<BravoAwardModel> mListModel, String companyId) {
		this.mContext = context;
		this.mListModel = mListModel;
		this.companyId = companyId;
		mLayoutInflater = LayoutInflater.from(mContext);
		// Placeholder on loading or empty URL, and a reset before loading so a recycled row never
		// shows the previous medal.
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.default_logo)
				.showImageForEmptyUri(R.drawable.default_logo)
				.resetViewBeforeLoading(true).cacheInMemory(true)
				.cacheOnDisk(true)
				.build();
	}

	@Override
	public int getCount() {
		// A null list counts as empty, giving no rows.
		return mListModel == null ? 0 : mListModel.size();
	}

	@Override
	public Object getItem(int position) {
		return mListModel.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;

		// Child views are looked up once per inflated row; recycled rows reuse them from the tag.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(
					R.layout.list_item_bravo_mine, null);
			viewHolder = new ViewHolder();
			viewHolder.ivBravoImage = (ImageView) convertView.findViewById(R.id.ivBravoLogo);
			viewHolder.tvBravoName = (TextView) convertView.findViewById(R.id.tvBravoName);
			viewHolder.tvGetCount = (TextView) convertView.findViewById(R.id.tvGetCount);
			viewHolder.tvAchieveCount = (TextView) convertView.findViewById(R.id.tvAchieveCount);
			viewHolder.tvAchieve = (TextView) convertView.findViewById(R.id.tvAchieve);
			viewHolder.layoutCanAchieve = (LinearLayout) convertView.findViewById(R.id.layoutCanAchieve);

			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// Final so the click listener created below can capture the item bound in this call.
		final BravoAwardModel model = mListModel.get(position);

		ImageLoader.getInstance().displayImage(model.getMedalImageUrl(),
				viewHolder.ivBravoImage, options, imageLoadListener);
		viewHolder.tvBravoName.setText(model.getMedalName());
		// "" + int yields a String; the raw int would select setText(int) and be read as a
		// resource id.
		viewHolder.tvGetCount.setText("" + model.getAwardSum());
		viewHolder.tvAchieveCount.setText("" + model.getRemain());

		if (model.getAwardSum() == 0)
			viewHolder.tvGetCount.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
		else
			viewHolder.tvGetCount.setTextColor(mContext.getResources().getColor(R.color.tw_black));

		// The tvAchieve label grays out together with the remaining count; both branches set
		// colors because a recycled row keeps its old colors.
		if (model.getRemain() == 0){
			viewHolder.tvAchieveCount.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
			viewHolder.tvAchieve.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
			
		} else {
			viewHolder.tvAchieveCount.setTextColor(mContext.getResources().getColor(R.color.tw_black));
			viewHolder.tvAchieve.setTextColor(mContext.getResources().getColor(R.color.tw_black));
		}
		
		// A new listener replaces the one from the row's previous item on every bind, so a
		// recycled row never opens the wrong medal.
		viewHolder.layoutCanAchieve.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// With nothing remaining the tap does nothing; the check reads the captured model
				// at click time. The model travels under "mBravoAwardModel", which putExtra only
				// accepts because the type is Serializable or Parcelable.
				if (model.getRemain() > 0){
					Intent intent = new Intent(mContext, BravoAwardActivity.class);
					intent.putExtra("mBravoAwardModel", model);
					intent.putExtra("companyId", companyId);
					mContext.startActivity(intent);
				}
			}
		});

		return convertView;
	}

	static class ViewHolder {
		ImageView ivBravoImage;
		TextView tvBravoName;
		TextView tvGetCount;
		TextView tvAchieveCount;
		TextView tvAchieve;
		LinearLayout layoutCanAchieve;
	}

	ImageLoadingListener imageLoadListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String arg0, View arg1) {
		}

		@Override
		public void onLoadingFailed(String arg0, View arg1, FailReason arg2) {
		}

		@Override
		public void onLoadingComplete(String arg0, View arg1, Bitmap arg2) {
			((ImageView) arg1).setImageDrawable(ImageUtils
					.getTWSmallDrawable(arg2));
		}

		@Override
		public void onLoadingCancelled(String arg0, View arg1) {
		}

	};

}
