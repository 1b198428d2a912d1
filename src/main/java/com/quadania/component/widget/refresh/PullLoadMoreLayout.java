/*
 * Extends the pull-to-refresh frame with a header that shows a progress bar. The same header
 * instance is registered as both the header view and the UI handler, so the library's refresh
 * callbacks toggle its spinner. Turning pull-to-refresh off hides the header, collapses it to zero
 * height and unregisters it.
 */
package com.quadania.component.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class PullLoadMoreLayout extends PtrFrameLayout {

    private PullToLoadMoreHeader mPullHeader;

    public PullLoadMoreLayout(Context context) {
        super(context);
        initViews();
    }

    public PullLoadMoreLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public PullLoadMoreLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    private void initViews() {
        mPullHeader = new PullToLoadMoreHeader(getContext());
        setHeaderView(mPullHeader);
        addPtrUIHandler(mPullHeader);
    }

    /**
     * Re-attaches the header created in initViews. It is meant to follow removeUIHandler or a
     * disabled pull-to-refresh.
     */
    public void addUIHandler() {
        setHeaderView(mPullHeader);
        addPtrUIHandler(mPullHeader);
    }

    public void removeUIHandler() {
        removePtrUIHandler(mPullHeader);
    }

    @Override
    public void setPullToRefresh(boolean pullToRefresh) {
        super.setPullToRefresh(pullToRefresh);
        mPullHeader.setVisibility(pullToRefresh ? View.VISIBLE : View.GONE);
        if (!pullToRefresh) {
            // Setting the height to zero and requesting a layout keeps the hidden header from
            // taking space.
            getHeader().getLayoutParams().height = 0;
            getHeader().requestLayout();
            removeUIHandler();
        }
    }

    public PullToLoadMoreHeader getHeader() {
        return mPullHeader;
    }

}
