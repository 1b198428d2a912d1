/*
 * Dialog holding a single ListView, placed under an anchor view as a drop-down. setItems swaps the
 * backing list and refreshes the inner adapter. The adapter takes its count and items from that
 * list and asks the subclass's getContentView for each row. Row taps are passed to
 * OnPopItemSelectListener with the row's view and position. showAsDropDown places the window at
 * the left edge, just below the anchor and at full width, then shows it.
 */
package com.quadania.tw.view;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.quadania.tw.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 下拉选择列表：显示在锚点视图下方的对话框，每一项由子类的 getContentView 生成
 */
public abstract class CustomPopListDialog<T> extends Dialog {

	/** 选中某一项 */
	public interface OnPopItemSelectListener {
		void onItemClick(View v, int position);
	}

	private final ListView mListView;
	private final PopAdapter mAdapter = new PopAdapter();
	/**
	 * Never null, because setItems replaces a null argument with an empty list; the adapter reads
	 * this list directly.
	 */
	private List<T> mItems = new ArrayList<T>();
	private OnPopItemSelectListener mOnPopItemSelectListener;

	public CustomPopListDialog(Context context) {
		super(context, R.style.PopListDialog);
		// Must come before setContentView, since window features cannot be requested after content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		mListView = new ListView(context);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Taps made before a listener is set are ignored.
				if (mOnPopItemSelectListener != null) {
					mOnPopItemSelectListener.onItemClick(view, position);
				}
			}
		});
		setContentView(mListView);
		setCanceledOnTouchOutside(true);
	}

	protected abstract View getContentView(int position, View convertView, ViewGroup parent);

	public void setItems(List<T> items) {
		// The given list is kept as it is, not copied, so later changes to it appear only after
		// another setItems or a refresh.
		mItems = items == null ? new ArrayList<T>() : items;
		mAdapter.notifyDataSetChanged();
	}

	public void setOnPopItemSelectListener(OnPopItemSelectListener listener) {
		mOnPopItemSelectListener = listener;
	}

	/** 显示在 anchor 下方，与屏幕同宽 */
	public void showAsDropDown(View anchor) {
		int[] location = new int[2];
		anchor.getLocationOnScreen(location);
		Window window = getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = 0;
		// Y is the anchor's bottom in screen coordinates. An anchor at y 200 that is 48 high puts
		// the dialog's top offset at 248.
		lp.y = location[1] + anchor.getHeight();
		lp.width = WindowManager.LayoutParams.MATCH_PARENT;
		lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
		window.setAttributes(lp);
		show();
	}

	private class PopAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mItems.size();
		}

		@Override
		public T getItem(int position) {
			return mItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so an item's id changes when items move.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getContentView(position, convertView, parent);
		}
	}
}
