/*
 * Tracks the last visible adapter position as the list scrolls and, when scrolling comes to rest
 * with that position on the final item, calls onLoadNextPage, which is empty here for subclasses
 * to override. The idle check uses the position stored by the latest onScrolled call.
 */
package com.quadania.tw.recycler;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 滚动停止且最后一项已经可见时, 调用 onLoadNextPage 加载下一页
 */
public class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener implements OnListLoadNextPageListener {

    private int lastVisibleItemPosition;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // GridLayoutManager extends LinearLayoutManager, so one cast covers both; any other layout
        // manager leaves the stored position unchanged.
        if (layoutManager instanceof GridLayoutManager || layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemPosition = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            // One position per span, and the largest is kept: spans ending at 18 and 19 give 19.
            int[] last = ((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null);
            lastVisibleItemPosition = 0;
            for (int p : last) {
                lastVisibleItemPosition = Math.max(lastVisibleItemPosition, p);
            }
        }
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With 20 items it fires when the last visible position is at least 19; an empty list has
        // no children and never fires, and stopping at the bottom again fires again.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager != null
                && layoutManager.getChildCount() > 0
                && lastVisibleItemPosition >= layoutManager.getItemCount() - 1) {
            onLoadNextPage(recyclerView);
        }
    }

    @Override
    public void onLoadNextPage(View view) {
    }
}
