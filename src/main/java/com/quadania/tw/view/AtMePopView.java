/*
 * Builds in code a header with a count title and a close-all button, above a collapsible list of
 * mentions, and adds it to the given root, which must be a ViewGroup. The list is a private copy
 * of the data passed to updateData. After updateData and after every removal, refresh rebuilds all
 * rows from that copy and shows or hides the root according to whether it is empty. Removals
 * happen only when the listener returns true, so the listener decides whether the view changes.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quadania.component.at.OnAtStringMatchingListener;
import com.quadania.tw.R;
import com.quadania.tw.model.GroupAtModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 群聊页顶部“有人@我”的提示：点标题展开列表，点某条交给监听处理，处理过的那条移除
 */
public class AtMePopView implements View.OnClickListener {

	public interface OnAtItemActionListener {
		/** 点某条；返回 true 表示已处理，该条从列表移除 */
		boolean onItemClick(GroupAtModel at);

		/** 关掉某条；返回 true 时该条从列表移除 */
		boolean onItemClose(GroupAtModel at);

		/** 全部关掉；返回 true 时清空列表 */
		boolean onCloseAll();
	}

	private final Context mContext;
	private final View mRoot;
	private final TextView mTitle;
	private final LinearLayout mList;
	/**
	 * Rows are removed from this copy directly, never from the list the caller passed in.
	 */
	private List<GroupAtModel> mData = new ArrayList<GroupAtModel>();
	private OnAtItemActionListener mOnAtItemActionListener;
	/**
	 * Applied to rows only when refresh builds them, so setting it after updateData takes effect
	 * on the next refresh.
	 */
	private OnAtStringMatchingListener mOnAtStringMatchingListener;

	public AtMePopView(Context context, View root) {
		mContext = context;
		mRoot = root;
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		mTitle = new TextView(context);
		mTitle.setBackgroundResource(R.color.tw_at_me_bg);
		int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
		mTitle.setPadding(pad, pad, pad, pad);
		mTitle.setOnClickListener(this);
		TextView closeAll = new TextView(context);
		closeAll.setText(R.string.at_me_close_all);
		closeAll.setPadding(pad, pad, pad, pad);
		closeAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no listener set, close-all does nothing.
				if (mOnAtItemActionListener != null && mOnAtItemActionListener.onCloseAll()) {
					mData.clear();
					shrink();
					refresh();
				}
			}
		});
		LinearLayout header = new LinearLayout(context);
		header.setOrientation(LinearLayout.HORIZONTAL);
		header.addView(mTitle, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		header.addView(closeAll);
		mList = new LinearLayout(context);
		mList.setOrientation(LinearLayout.VERTICAL);
		mList.setVisibility(View.GONE);
		layout.addView(header);
		layout.addView(mList);
		((ViewGroup) root).addView(layout);
		// Stays hidden until updateData supplies at least one item.
		root.setVisibility(View.GONE);
	}

	public void setOnAtItemActionListener(OnAtItemActionListener listener) {
		mOnAtItemActionListener = listener;
	}

	public void setOnAtStringMatchingListener(OnAtStringMatchingListener listener) {
		mOnAtStringMatchingListener = listener;
	}

	public void updateData(List<GroupAtModel> data) {
		// Copying keeps later removals here from changing the caller's list; null is treated as
		// empty.
		mData = data == null ? new ArrayList<GroupAtModel>() : new ArrayList<GroupAtModel>(data);
		refresh();
	}

	/** 收起列表 */
	public void shrink() {
		mList.setVisibility(View.GONE);
	}

	private void refresh() {
		mRoot.setVisibility(mData.isEmpty() ? View.GONE : View.VISIBLE);
		// at_me_count receives the current item count as its format argument.
		mTitle.setText(mContext.getString(R.string.at_me_count, mData.size()));
		// Rows are rebuilt from scratch each time, so no row is left behind for an item that was
		// removed.
		mList.removeAllViews();
		for (final GroupAtModel at : mData) {
			CustomTextView item = new CustomTextView(mContext);
			item.setOnAtStringMatchingListener(mOnAtStringMatchingListener);
			int pad = (int) (8 * mContext.getResources().getDisplayMetrics().density);
			item.setPadding(pad, pad, pad, pad);
			item.setSingleLine(true);
			item.setText(at.getSenderName() + ": " + (at.getContent() == null ? "" : at.getContent()));
			item.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnAtItemActionListener != null && mOnAtItemActionListener.onItemClick(at)) {
						// remove(Object) drops the first element equal to at, so GroupAtModel's
						// equality decides which entry goes.
						mData.remove(at);
						// Opening an item collapses the list, while closing one below leaves the
						// list open.
						shrink();
						refresh();
					}
				}
			});
			TextView close = new TextView(mContext);
			close.setText(R.string.close_x);
			close.setPadding(pad, pad, pad, pad);
			close.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mOnAtItemActionListener != null && mOnAtItemActionListener.onItemClose(at)) {
						mData.remove(at);
						refresh();
					}
				}
			});
			LinearLayout row = new LinearLayout(mContext);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.addView(item, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
			row.addView(close);
			mList.addView(row);
		}
	}

	@Override
	public void onClick(View v) {
		// Tapping the title toggles the list between visible and gone.
		mList.setVisibility(mList.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
	}
}
