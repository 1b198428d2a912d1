/*
 * Lists participants as rows, each built from a SquareParticipantsModel in the inherited items
 * list. When from is "activity", a row shows the participant's remark. For the signed-in user's
 * own undeleted entry, it also shows a button to add or edit that remark, which hands off to
 * SquareDetailAttendListActivity. Any other from value shows the chosen option names instead, and
 * only when allowLookDetail is true. Every row shows a floor number, the operation time, a name
 * and an avatar. Tapping the row or the avatar opens MemberDetailActivity for that participant.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.quadania.tw.MyApplication;
import com.quadania.tw.R;
import com.quadania.tw.activity.chat.MemberDetailActivity;
import com.quadania.tw.activity.square.SquareDetailAttendListActivity;
import com.quadania.tw.model.SquareParticipantsModel;
import com.quadania.tw.utils.CommonMethod;
import com.quadania.tw.utils.ImageUtils;
import com.quadania.tw.utils.Utils;

import java.util.ArrayList;

public class SquareAttendPersonAdapter extends MyBaseAdapter {
	private final Context mContext;
	private final LayoutInflater mLInflater;
    private final boolean allowLookDetail;
    /**
     * Id of the signed-in user, compared with each row's user id to decide whether the remark
     * button appears.
     */
    private final String userId;

    /**
     * The value "activity" selects remark mode in getView; any other value, including null,
     * selects option mode.
     */
    private String from;

    private final DisplayImageOptions options;

    ImageLoadingListener imageLoadListener = new ImageLoadingListener() {
        @Override
        public void onLoadingStarted(String s, View view) {
        }

        // On failure, default_logo decoded from resources is shown through getTWSmallDrawable,
        // provided a view is given.
        @Override
        public void onLoadingFailed(String s, View view, FailReason failReason) {
            if (view != null) {
                ((ImageView) view).setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_logo)));
            }

        }

        // Successful loads go through getTWMiddleDrawable, while both fallback paths use
        // getTWSmallDrawable.
        @Override
        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
            ((ImageView) view).setImageDrawable(ImageUtils.getTWMiddleDrawable(bitmap));
        }

        @Override
        public void onLoadingCancelled(String s, View view) {
        }
    };

	public SquareAttendPersonAdapter(Context context, boolean allowLookDetail, String from) {
		mContext = context;
        this.allowLookDetail = allowLookDetail;
		mLInflater = LayoutInflater.from(mContext);
        items = new ArrayList();
        this.from = from;
        this.options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.default_logo) // resource or drawable
                .showImageForEmptyUri(R.drawable.default_logo) // resource or drawable
                .resetViewBeforeLoading(true)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        // getMineModel must return a model when the adapter is constructed, since its id is read
        // immediately.
        userId = MyApplication.getAppInstance().getMineModel(context).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup viewGroup) {
		ViewHolder viewHolder;
        if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = mLInflater.inflate(R.layout.list_item_attend, null);
			viewHolder.tvAttendFloor = (TextView) convertView.findViewById(R.id.tvAttendFloor);
			viewHolder.tvName = (TextView) convertView.findViewById(R.id.tvName);
			viewHolder.ivAvatar = (ImageView) convertView.findViewById(R.id.ivHeadImage);
			viewHolder.tvOption = (TextView) convertView.findViewById(R.id.tvOption);
			viewHolder.add_remark = (TextView) convertView.findViewById(R.id.add_remark);
			viewHolder.tvDate = (TextView) convertView.findViewById(R.id.tvDate);
            convertView.setTag(viewHolder);
        } else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// items must hold SquareParticipantsModel instances, or this cast throws
		// ClassCastException.
		final SquareParticipantsModel model = (SquareParticipantsModel) items.get(position);
        if (null != model) {
            if ("activity".equals(from)) {
                if (!TextUtils.isEmpty(model.getUserId()) && model.getUserId().equals(userId)) {
                    // The click listener is replaced only on the user's own rows. Every other row
                    // hides the button, so a listener left on a recycled view from an earlier bind
                    // cannot be reached.
                    viewHolder.add_remark.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            addRemark(model);
                        }
                    });
                    // An own entry marked deleted (isDeleted == 1) hides the button.
                    if (model.getIsDeleted() != 1) {
                        viewHolder.add_remark.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.add_remark.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.add_remark.setVisibility(View.GONE);
                }
                // With a remark, the text is shown with a trailing space and the button reads
                // edit. A deleted entry's remark is drawn in dark gray, otherwise black.
                if (!TextUtils.isEmpty(model.getRemark())) {
                    viewHolder.tvOption.setText(model.getRemark() + " ");
                    viewHolder.tvOption.setVisibility(View.VISIBLE);
                    viewHolder.add_remark.setText(R.string.edit);
                    if (model.getIsDeleted() == 1) {
                        viewHolder.tvOption.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
                    } else {
                        viewHolder.tvOption.setTextColor(mContext.getResources().getColor(R.color.tw_black));
                    }
                } else {
                    // The own-and-undeleted test is repeated because this branch sets the button's
                    // visibility again. Without a remark, the button reads remark instead.
                    if (model.getIsDeleted() != 1 && !TextUtils.isEmpty(model.getUserId()) && model.getUserId().equals(userId)) {
                        viewHolder.add_remark.setVisibility(View.VISIBLE);
                    } else {
                        viewHolder.add_remark.setVisibility(View.GONE);
                    }
                    viewHolder.tvOption.setVisibility(View.GONE);
                    viewHolder.add_remark.setText(R.string.remark);
                }
            } else {
                // Option mode never shows the remark button. The options line reads the select
                // string, a colon and the names, and is hidden when the names are empty or
                // allowLookDetail is false.
                viewHolder.add_remark.setVisibility(View.GONE);
                if (allowLookDetail) {
                    viewHolder.tvOption.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(model.getOptionNames())) {
                        viewHolder.tvOption.setText(mContext.getResources().getString(R.string.select) + ":" + model.getOptionNames());
                    } else {
                        viewHolder.tvOption.setVisibility(View.GONE);
                    }
                } else {
                    viewHolder.tvOption.setVisibility(View.GONE);
                }
            }
            long createTime = model.getOperateTime();
            viewHolder.tvDate.setText(CommonMethod.longToStringDate(createTime));
            // The floor text is the sort number followed by the floor string. Sort number 2 is
            // drawn in cyan because it is at most 3; sort number 4 is drawn in dark gray.
            viewHolder.tvAttendFloor.setText(String.valueOf(model.getSortNumber()) + mContext.getResources().getString(R.string.floor));

			if (model.getSortNumber() <= 3) {
				viewHolder.tvAttendFloor.setTextColor(mContext.getResources().getColor(R.color.tw_cyan));
			} else{ 
				viewHolder.tvAttendFloor.setTextColor(mContext.getResources().getColor(R.color.tw_dark_gray));
			}
			if (model.getUsername() != null) {
				viewHolder.tvName.setText(model.getUsername());
            } else {
                viewHolder.tvName.setText("");
            }

			// With a null URL nothing is loaded, so the default avatar is shown instead.
			if (model.getUserAvatarUrl() != null) {
                ImageLoader.getInstance().displayImage(model.getUserAvatarUrl(), viewHolder.ivAvatar, options, imageLoadListener);
            } else {
                // Cancelling stops a load started for this recycled view in an earlier bind from
                // overwriting the default image.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.ivAvatar);
                viewHolder.ivAvatar.setImageDrawable(ImageUtils.getTWSmallDrawable(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.default_logo)));
            }
        }
        // Both listeners are set again on every bind so they capture this row's model rather than
        // one from an earlier bind.
        viewHolder.ivAvatar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent intent = new Intent();
	             intent.setClass(mContext, MemberDetailActivity.class);
	             intent.putExtra("id", model.getUserId());
	             mContext.startActivity(intent);
			}
		});
        convertView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
	             intent.setClass(mContext, MemberDetailActivity.class);
	             intent.putExtra("id", model.getUserId());
	             mContext.startActivity(intent);
			}
		});
        return convertView;
	}

    class ViewHolder {
        TextView tvAttendFloor;
        TextView tvName;
        TextView add_remark;
        ImageView ivAvatar;
        TextView tvOption;
        TextView tvDate;
    }

	/**
	 * Does nothing when Utils.isFastDoubleClick reports a rapid repeat. mContext must be a
	 * SquareDetailAttendListActivity, or the cast throws ClassCastException. The row's sort number
	 * and current remark are passed on.
	 */
	private void addRemark(SquareParticipantsModel model) {
		if(!Utils.isFastDoubleClick()){
			((SquareDetailAttendListActivity)mContext).addRemark(model.getSortNumber(),model.getRemark());
		}
	}
}
