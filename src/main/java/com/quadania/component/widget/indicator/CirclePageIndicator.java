/*
 * Draws one small circle per ViewPager page plus a filled circle for the current page, and relays
 * page-change events to an optional listener. setViewPager must come first: it registers the
 * indicator as the pager's page-change listener, and the page count is read from the pager's
 * adapter on every measure and draw. onPageScrolled and onPageSelected update mCurrentPage and
 * mPageOffset, which onDraw turns into the filled circle's position, while setCurrentItem moves
 * both the pager and the indicator.
 */
package com.quadania.component.widget.indicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of circles under a ViewPager, one per page; the current page's circle is filled. With
 * snap on, the filled circle jumps when a page is selected, otherwise it follows the scrolling.
 */
public class CirclePageIndicator extends View implements PageIndicator {

    private final Paint mPaintPage = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float mRadius;
    private ViewPager mViewPager;
    private ViewPager.OnPageChangeListener mListener;
    private int mCurrentPage;
    private float mPageOffset;
    private boolean mSnap;

    public CirclePageIndicator(Context context) {
        this(context, null);
    }

    public CirclePageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Default radius is 3 dp, converted to px with the display density; circle centres sit
        // three radii apart.
        mRadius = 3 * context.getResources().getDisplayMetrics().density;
        mPaintPage.setStyle(Paint.Style.FILL);
        mPaintPage.setColor(0xFFDDDDDD);
        mPaintFill.setStyle(Paint.Style.FILL);
        mPaintFill.setColor(0xFF888888);
    }

    public void setFillColor(int fillColor) {
        mPaintFill.setColor(fillColor);
        invalidate();
    }

    public void setSnap(boolean snap) {
        mSnap = snap;
        invalidate();
    }

    private int getPageCount() {
        if (mViewPager == null) {
            return 0;
        }
        PagerAdapter adapter = mViewPager.getAdapter();
        return adapter == null ? 0 : adapter.getCount();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = getPageCount();
        if (count == 0) {
            return;
        }
        if (mCurrentPage >= count) {
            // After the adapter shrinks, the page is pulled back to the last one and this draw is
            // skipped; setCurrentItem invalidates, so the next draw uses the corrected page.
            setCurrentItem(count - 1);
            return;
        }
        float step = mRadius * 3;
        // Centres the row inside the padding: with width 100, no padding, radius 3 and 5 pages,
        // step is 9, the row is 45 wide, its left edge is 27.5 and the first centre is at 30.5.
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - step * count) / 2f + mRadius;
        float cy = getPaddingTop() + mRadius;
        for (int i = 0; i < count; i++) {
            canvas.drawCircle(left + i * step, cy, mRadius, mPaintPage);
        }
        // Without snap the filled circle slides between pages, e.g. page 1 at offset 0.5 sits
        // halfway between circles 1 and 2; with snap the offset is ignored.
        float cx = left + (mCurrentPage + (mSnap ? 0 : mPageOffset)) * step;
        canvas.drawCircle(cx, cy, mRadius, mPaintFill);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Desired width is the full row and desired height one diameter plus 1 px; resolveSize
        // lets the parent's spec cap or override them.
        int width = getPaddingLeft() + getPaddingRight() + (int) (getPageCount() * mRadius * 3);
        int height = getPaddingTop() + getPaddingBottom() + (int) (mRadius * 2 + 1);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public void setViewPager(ViewPager view) {
        if (mViewPager == view) {
            return;
        }
        if (mViewPager != null) {
            // Detaches from the previous pager so it no longer drives this indicator.
            mViewPager.removeOnPageChangeListener(this);
        }
        if (view.getAdapter() == null) {
            throw new IllegalStateException("ViewPager does not have adapter instance.");
        }
        mViewPager = view;
        mViewPager.addOnPageChangeListener(this);
        invalidate();
    }

    @Override
    public void setViewPager(ViewPager view, int initialPosition) {
        setViewPager(view);
        setCurrentItem(initialPosition);
    }

    @Override
    public void setCurrentItem(int item) {
        if (mViewPager == null) {
            throw new IllegalStateException("ViewPager has not been bound.");
        }
        mViewPager.setCurrentItem(item);
        // Stored here too, so the indicator shows the item at once; mPageOffset keeps its last
        // value.
        mCurrentPage = item;
        invalidate();
    }

    @Override
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        mListener = listener;
    }

    @Override
    public void notifyDataSetChanged() {
        // The page count may have changed, so both the size and the drawing are redone.
        requestLayout();
        invalidate();
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // In snap mode scrolling does not move the filled circle; only onPageSelected does.
        if (!mSnap) {
            mCurrentPage = position;
            mPageOffset = positionOffset;
            invalidate();
        }
        if (mListener != null) {
            mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        // Resetting the offset puts the filled circle exactly on the selected page in both modes.
        mCurrentPage = position;
        mPageOffset = 0;
        invalidate();
        if (mListener != null) {
            mListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Only forwarded; the scroll state does not affect drawing.
        if (mListener != null) {
            mListener.onPageScrollStateChanged(state);
        }
    }

}
