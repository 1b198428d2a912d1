/*
 * Backs a draggable grid of topic labels for FindDetailActivity, which the context must be because
 * the click handlers cast to it. getView shows delete buttons in edit mode except on fixed
 * entries, highlights the label whose index matches the ViewPager's current page, and hides the
 * cell being dragged. The drag view calls setHideItem and reorderItems through DragGridBaseAdapter
 * to move topics inside items.
 */
package com.quadania.tw.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.quadania.tw.R;
import com.quadania.tw.activity.find.FindDetailActivity;
import com.quadania.tw.model.TopicModel;
import com.quadania.tw.utils.LogUtils;

import java.util.ArrayList;
import java.util.Collections;

public class FindGridAdapter extends MyBaseAdapter implements
		DragGridBaseAdapter {

	private final LayoutInflater mInflater;

	private final Context context;

    private final LinearLayout llEditTitleView;

    private ViewPager vpMyPage;

	/**
	 * Index of the cell hidden during a drag; -1 matches no position, so every cell is shown.
	 */
	private int mHidePosition = -1;

	// ViewHolder static类使得对象能够独立于其外部类的对象,防止出现内存泄露
	static class ViewHolder {
		Button btnTitle;
		Button btnDelete;
	}

    /**
     * Public, so it can be set directly as well as through setEdit; either way, rows change only
     * on the next getView.
     */
    public boolean isEdit = false;

    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
    }

    public FindGridAdapter(Context context, LinearLayout llEditTitleView, ViewPager vpMyPage) {
		items = new ArrayList<TopicModel>();
		mInflater = LayoutInflater.from(context);
		this.context = context;
        this.llEditTitleView = llEditTitleView;
        this.vpMyPage = vpMyPage;
	}


	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		TopicModel topicModel = (TopicModel) items.get(position);
		LogUtils.i("DragGridView FindGridAdapter getView position:" + position + ",mHidePosition:" + mHidePosition+",topicModel.getName():"+topicModel.getName());
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.find_grid_item, null);
			holder = new ViewHolder();
			holder.btnTitle = (Button) convertView.findViewById(R.id.btnTitle);
			holder.btnDelete = (Button) convertView
					.findViewById(R.id.btnDelete);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
        if(isEdit){
            holder.btnDelete.setVisibility(View.VISIBLE);
        }else{
            holder.btnDelete.setVisibility(View.GONE);
        }

        // Keeps the model on the view under its own key, next to the holder stored in the default
        // tag.
        convertView.setTag(R.id.tag_model_key, topicModel);

        // Entries with id -1 or -2, and recommended topics, never get a delete button even in edit
        // mode and use a transparent background; this overrides the visibility set just above.
        if(topicModel != null && (topicModel.getId() == -1 || topicModel.getId() == -2 || topicModel.isRecommend())){
            holder.btnDelete.setVisibility(View.GONE);
            holder.btnTitle.setBackgroundResource(R.color.transparent);
        } else {
            if(isEdit){
                holder.btnDelete.setVisibility(View.VISIBLE);
            }else{
                holder.btnDelete.setVisibility(View.GONE);
            }
            holder.btnTitle.setBackgroundResource(R.drawable.label_unselected);
        }
		// Only the cell at mHidePosition is made invisible; resetting others to VISIBLE matters
		// because views are recycled.
		if (position == mHidePosition) {
			convertView.setVisibility(View.INVISIBLE);
		} else {
			convertView.setVisibility(View.VISIBLE);
		}
		// Both buttons carry their row position so handlers outside this class can tell which item
		// was tapped.
		holder.btnDelete.setTag(position);
        holder.btnTitle.setTag(position);
        holder.btnTitle.setText(topicModel.getName());
        // The label text turns red when its grid position equals the ViewPager's current page
        // index.
        if(vpMyPage.getCurrentItem() == position) {
            holder.btnTitle.setTextColor(context.getResources().getColor(R.color.tw_red));
        } else {
            holder.btnTitle.setTextColor(context.getResources().getColor(R.color.tw_blacks));
        }
            // New listeners are made on every bind so each captures this row's final position.
            holder.btnTitle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LogUtils.i("DragGridView FindGridAdapter  getView onClick:");
                    ((FindDetailActivity) context).toGoToMainPage(position);
                }
            });
            holder.btnTitle.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                LogUtils.i("DragGridView FindGridAdapter getView onLongClick:");
                    ((FindDetailActivity) context).toEditState();
                    // Returning false leaves the long press unconsumed, so the view's normal click
                    // handling on release is not suppressed.
                    return false;
                }
            });
		return convertView;
	}

    @Override
	public void reorderItems(int oldPosition, int newPosition) {
        if(items == null)
            return;

        if(oldPosition > items.size() || newPosition > items.size() || oldPosition <0 || newPosition < 0)
            return;

        FindDetailActivity.isOperate = true;
		TopicModel temp = (TopicModel) items.get(oldPosition);
		if (oldPosition < newPosition) {
			for (int i = oldPosition; i < newPosition; i++) {
				Collections.swap(items, i, i + 1);
			}
		} else if (oldPosition > newPosition) {
			for (int i = oldPosition; i > newPosition; i--) {
				Collections.swap(items, i, i - 1);
			}
		}
		items.set(newPosition, temp);

	}

	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		notifyDataSetChanged();
	}


}
