/*
 * A header that the pull-to-refresh frame drives through the PtrUIHandler callbacks. It inflates a
 * layout containing a progress bar into itself. The bar is visible from refresh preparation
 * through the refresh and hidden again on completion or reset.
 */
package com.quadania.component.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.quadania.component.R;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

public class PullToLoadMoreHeader extends FrameLayout implements PtrUIHandler {

    private ProgressBar mProgressBar;

    public PullToLoadMoreHeader(Context context) {
        super(context);
        initView();
    }

    public PullToLoadMoreHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public PullToLoadMoreHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        // Passing this as the root attaches the inflated layout to the frame, so the returned view
        // is the frame itself and the lookup searches its new children.
        View header = LayoutInflater.from(getContext()).inflate(R.layout.view_pull_load_more_header, this);
        mProgressBar = (ProgressBar) header.findViewById(R.id.load_more_progress);
    }

    @Override
    public void onUIReset(PtrFrameLayout frame) {
        // INVISIBLE rather than GONE keeps the bar's space, so the header height does not change
        // between states.
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout frame) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout frame) {
        mProgressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout frame) {
        mProgressBar.setVisibility(View.INVISIBLE);
    }

    /**
     * Pull distance is ignored. The bar changes only on the state callbacks.
     */
    @Override
    public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

}
