/*
 * Shows a bottom-anchored PopupWindow holding a paged grid of icon-and-title items, and reports
 * the id of a tapped item to one listener; the subclass supplies the items through initGridDatas.
 * The constructors store the context and row count, then initView builds the grid and wraps it in
 * a popup whose height is computed from the row count unless a fixed height is given. Showing and
 * dismissing also resize an optional caller-supplied view, which takes the popup height while
 * shown and drops to zero on dismiss. notifyData rebuilds the grid and popup, but only while the
 * popup is hidden.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.quadania.component.utils.PxUtils;
import com.quadania.component.widget.gridviewpager.GridViewPager;
import com.quadania.component.widget.indicator.CirclePageIndicator;
import com.quadania.tw.R;

import java.util.List;

public abstract class SendMorePopView {

	/**
	 * Inner, not static, so its grid callbacks can read the outer data source, row count and click
	 * listener; items and grid size come from initGridDatas and initGridMatrixSize.
	 */
	public class MySendMoreGrid extends GridViewPager<SendGridModel> {

		public MySendMoreGrid(Context context) {
			super(context);
		}

		public MySendMoreGrid(Context context, AttributeSet attrs) {
			super(context, attrs);
		}

		@Override
		protected List<SendGridModel> createDatas() {
			return initGridDatas();
		}

		@Override
		protected Point getGridSize() {
			return initGridMatrixSize();
		}

		@Override
		protected void setPageIndicator(CirclePageIndicator indicator) {
			indicator.setFillColor(getContext().getResources().getColor(R.color.gray));
		}

		@Override
		protected void setGridView(GridView gridView) {

		}

		@Override
		protected void setViewPager(ViewPager viewPager) {
			// Gives the pager 10 dp of horizontal padding and 5 dp of vertical padding.
			int left = PxUtils.dip2px(mContext, 10);
			int top = PxUtils.dip2px(mContext, 5);
			int right = PxUtils.dip2px(mContext, 10);
			int bottom = PxUtils.dip2px(mContext, 5);
			viewPager.setPadding(left, top, right, bottom);
		}

		@Override
		protected View getGridView(SendGridModel t, View contentView, ViewGroup parent) {
			ViewHolder holder;
			// Recycled cells keep their ViewHolder in the tag, so inflation and view lookups
			// happen only for new cells.
			if (contentView == null) {
				contentView = View.inflate(mContext, R.layout.view_send_more_grid_item, null);
				holder = new ViewHolder();
				holder.root = contentView.findViewById(R.id.item_root);
				holder.img = (ImageView) contentView.findViewById(R.id.img);
				holder.title = (TextView) contentView.findViewById(R.id.title);
				contentView.setTag(holder);
			} else {
				holder = (ViewHolder) contentView.getTag();
			}

			holder.img.setBackgroundResource(t.imgSrc);
			holder.title.setText(t.titleSrc);
			// The root's tag is rewritten on every bind, so a recycled cell reports the model it
			// currently shows, not the one it was created for.
			holder.root.setTag(t);

			holder.root.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					SendGridModel gridModel = (SendGridModel) v.getTag();
					// The listener is read at click time, so one set after the grid was built
					// still receives clicks; with none set, the tap is ignored.
					if (onSendMoreItemClickListener != null) {
						onSendMoreItemClickListener.onClick(gridModel.id);
					}
				}
			});
			return contentView;
		}

		@Override
		protected int getGridItemHeight() {
			// calcHeight repeats these 74 dp and 15 dp figures, so changing one without the other
			// makes the computed popup height disagree with the grid.
			return PxUtils.dip2px(mContext, 74);
		}

		@Override
		protected int getGridItemVerticalSpace() {
			return PxUtils.dip2px(mContext, 15);
		}

		class ViewHolder {
			View root;
			ImageView img;
			TextView title;
		}

	}

	/**
	 * Full width; the WRAP_CONTENT height is replaced by calcHeight using the default of two rows.
	 */
	public SendMorePopView(Context context) {
		mContext = context;
		initView(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * lines is stored before initView because calcHeight reads it through initGridMatrixSize when
	 * height is WRAP_CONTENT.
	 */
	public SendMorePopView(Context context, int width, int height, int lines) {
		mContext = context;
		this.lines = lines;
		initView(width, height);
	}

	public interface OnSendMoreItemClickListener {
		void onClick(int action);
	}

	public class SendGridModel {

		public SendGridModel(int id, int imgSrc, int titleSrc) {
			this.id = id;
			this.imgSrc = imgSrc;
			this.titleSrc = titleSrc;
		}

		int id;
		int imgSrc;
		int titleSrc;
	}

	private final Context mContext;
	private PopupWindow mPopWindow;
	/**
	 * Number of grid rows; each page is 4 columns by this many rows.
	 */
	private int lines = 2;
	private int mWidth;
	private int mHeight;
	private MySendMoreGrid mSendMoreView;
	private OnSendMoreItemClickListener onSendMoreItemClickListener;
	/**
	 * Optional view resized alongside the popup in showAtLocation and dismiss.
	 */
	private View mBackBraceView;

	/**
	 * Each call replaces mSendMoreView and mPopWindow, so a dismiss listener or background set on
	 * the previous popup is not carried over; the click listener survives because it lives on the
	 * outer object.
	 */
	private void initView(int width, int height) {
		mWidth = width;
		mHeight = height;

		mSendMoreView = new MySendMoreGrid(mContext);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		mSendMoreView.setLayoutParams(lp);
		// Only the WRAP_CONTENT marker is replaced; any other value, including MATCH_PARENT, goes
		// to the popup unchanged.
		if (mHeight == LayoutParams.WRAP_CONTENT) {
			mHeight = calcHeight();
		}

		mPopWindow = new PopupWindow(mSendMoreView, mWidth, mHeight, false);
		mPopWindow.setBackgroundDrawable(mContext.getResources().getDrawable(android.R.drawable.dialog_frame));
	}

	/**
	 * Skipped while showing, because initView would swap out the window that is on screen; callers
	 * must dismiss first to apply new sizes.
	 */
	public void notifyData(int width, int height) {
		if (isShowing()) {
			return;
		}

		initView(width, height);
	}

	public abstract List<SendGridModel> initGridDatas();

	protected Point getGridSize() {
		return new Point(4, 2);
	}

	public View getBackBraceView() {
		return mBackBraceView;
	}

	public void setBackBraceView(View backBraceView) {
		this.mBackBraceView = backBraceView;
	}

	public void setHeight(int height) {
		// Changes only the popup; mHeight, which showAtLocation gives to the back brace view,
		// keeps the value set in initView.
		this.mPopWindow.setHeight(height);
	}

	public int getHeight() {
		return this.mPopWindow.getHeight();
	}

	public void setBackgroundDrawable(Drawable background) {
		mPopWindow.setBackgroundDrawable(background);
	}

	public void setOnDismissListener(OnDismissListener listener) {
		mPopWindow.setOnDismissListener(listener);
	}

	public boolean isShowing() {
		return mPopWindow.isShowing();
	}

	public void dismiss() {
		if (mBackBraceView != null) {
			mBackBraceView.getLayoutParams().height = 0;
		}
		mPopWindow.dismiss();
	}

	public void setOutsideTouchable(boolean flag) {
		mPopWindow.setOutsideTouchable(flag);
	}

	public OnSendMoreItemClickListener getOnSendMoreItemClickListener() {
		return onSendMoreItemClickListener;
	}

	public void setOnSendMoreItemClickListener(OnSendMoreItemClickListener onSendMoreItemClickListener) {
		this.onSendMoreItemClickListener = onSendMoreItemClickListener;
	}

	public void showAtLocation(View parent) {
		if (mBackBraceView != null) {
			// The brace view takes the height chosen in initView, matching the popup's initial
			// height.
			mBackBraceView.getLayoutParams().height = mHeight;
		}
		mPopWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
	}

	protected Point initGridMatrixSize() {
		return new Point(4, lines);
	}

	/**
	 * The height in dp is a fixed 50, plus 74 per row, plus 15 between rows, then converted to
	 * pixels; for the default 2 rows that is 50 + 148 + 15 = 213 dp.
	 */
	public int calcHeight() {

		Point point = initGridMatrixSize();

		int dpH = 20 + 30;
		dpH += (point.y * 74) + (point.y - 1) * 15;
		return PxUtils.dip2px(mContext, dpH);
	}
}
