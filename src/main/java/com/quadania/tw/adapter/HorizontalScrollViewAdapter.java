/*
 * Adapter that renders each SquareParticipantsModel in the inherited items list as a participant
 * cell with the user name and an avatar image. The avatar is fetched through the shared Universal
 * Image Loader instance, so getView returns before the image arrives.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.quadania.tw.R;
import com.quadania.tw.model.SquareParticipantsModel;

import java.util.ArrayList;

/**
 * 正文详情中横向排列的参与者头像（MyHorizontalScrollView.initDatas 逐项取 getView）
 */
public class HorizontalScrollViewAdapter extends MyBaseAdapter {
	private final Context mContext;

	public HorizontalScrollViewAdapter(Context context) {
		this.mContext = context;
		items = new ArrayList<SquareParticipantsModel>();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.list_item_participant_logo, null);
		}
		SquareParticipantsModel model = (SquareParticipantsModel) items.get(position);
		((TextView) convertView.findViewById(R.id.tvName)).setText(model.getUsername());
		ImageView ivLogo = (ImageView) convertView.findViewById(R.id.ivLogo);
		// No display options are passed, so the loader's global defaults decide caching and
		// placeholders; a new displayImage call on a reused ImageView replaces the earlier request
		// for that view.
		ImageLoader.getInstance().displayImage(model.getUserAvatarUrl(), ivLogo);
		return convertView;
	}
}
