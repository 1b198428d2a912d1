/*
 * Wraps another RecyclerView adapter so the list shows the header views first, then the inner
 * adapter's items, then the footer views. Each added view gets its own view type in a range far
 * below zero, and onCreateViewHolder turns that type back into an index in its list. All other
 * types, and all binding, go to the inner adapter with the position shifted back by the header
 * count. An observer registered in the constructor forwards the inner adapter's change events with
 * the same shift. Adding a header or footer, or removing a footer, refreshes the whole list.
 */
package com.quadania.tw.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 给 RecyclerView 的 adapter 加上头部和底部视图: 位置依次为头部、内部 adapter 的条目、底部
 */
public class HFRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** 头部、底部的 viewType 从这两个值开始, 避开内部 adapter 的类型 **/
    private static final int TYPE_HEADER = Integer.MIN_VALUE;
    /**
     * Footer types start halfway between Integer.MIN_VALUE and zero, so header types and footer
     * types each get a large range of their own.
     */
    private static final int TYPE_FOOTER = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter<RecyclerView.ViewHolder> mInnerAdapter;
    private final List<View> mHeaderViews = new ArrayList<View>();
    private final List<View> mFooterViews = new ArrayList<View>();

    /**
     * Inner positions become outer positions by adding the header count: with two headers, an
     * insert at inner position 0 is reported at position 2.
     */
    private final RecyclerView.AdapterDataObserver mObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            notifyItemRangeChanged(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            notifyItemRangeInserted(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            notifyItemRangeRemoved(positionStart + getHeaderViewsCount(), itemCount);
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // A move is reported as a full data change instead of translating the two positions.
            notifyDataSetChanged();
        }
    };

    @SuppressWarnings("unchecked")
    public HFRecyclerViewAdapter(RecyclerView.Adapter<? extends RecyclerView.ViewHolder> innerAdapter) {
        // The unchecked cast lets holders made by the inner adapter be passed back to it as plain
        // ViewHolder.
        mInnerAdapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) innerAdapter;
        // Without this registration, changes made in the inner adapter would not reach the
        // RecyclerView that shows this wrapper.
        mInnerAdapter.registerAdapterDataObserver(mObserver);
    }

    public void addHeaderView(View view) {
        mHeaderViews.add(view);
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        mFooterViews.add(view);
        notifyDataSetChanged();
    }

    public void removeFooterView(View view) {
        if (mFooterViews.remove(view)) {
            notifyDataSetChanged();
        }
    }

    /**
     * Only the first footer is returned, or null when there is none.
     */
    public View getFooterView() {
        return mFooterViews.isEmpty() ? null : mFooterViews.get(0);
    }

    public View getHeaderView() {
        return mHeaderViews.isEmpty() ? null : mHeaderViews.get(0);
    }

    public int getHeaderViewsCount() {
        return mHeaderViews.size();
    }

    public int getFooterViewsCount() {
        return mFooterViews.size();
    }

    public boolean isHeader(int position) {
        return position < getHeaderViewsCount();
    }

    public boolean isFooter(int position) {
        // Positions at or past headers plus inner items are footers: with 2 headers and 5 items,
        // that is position 7 and up.
        return position >= getHeaderViewsCount() + mInnerAdapter.getItemCount();
    }

    @Override
    public int getItemCount() {
        return getHeaderViewsCount() + mInnerAdapter.getItemCount() + getFooterViewsCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeader(position)) {
            // With two headers, five inner items and one footer, positions 0 and 1 give
            // TYPE_HEADER and TYPE_HEADER + 1. Positions 2 to 6 ask the inner adapter about its
            // positions 0 to 4, and position 7 gives TYPE_FOOTER. A separate type per fixed view
            // stops one view's holder from being reused for another view.
            return TYPE_HEADER + position;
        }
        if (isFooter(position)) {
            return TYPE_FOOTER + position - getHeaderViewsCount() - mInnerAdapter.getItemCount();
        }
        return mInnerAdapter.getItemViewType(position - getHeaderViewsCount());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Subtracting the range start gives back the list index, e.g. TYPE_HEADER + 1 selects the
        // second header.
        if (viewType >= TYPE_HEADER && viewType < TYPE_HEADER + mHeaderViews.size()) {
            return new FixedHolder(mHeaderViews.get(viewType - TYPE_HEADER));
        }
        if (viewType >= TYPE_FOOTER && viewType < TYPE_FOOTER + mFooterViews.size()) {
            return new FixedHolder(mFooterViews.get(viewType - TYPE_FOOTER));
        }
        return mInnerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap a fixed view, so they need no binding.
        if (!isHeader(position) && !isFooter(position)) {
            mInnerAdapter.onBindViewHolder(holder, position - getHeaderViewsCount());
        }
    }

    /**
     * Holder whose item view is one of the added header or footer views.
     */
    private static class FixedHolder extends RecyclerView.ViewHolder {
        FixedHolder(View view) {
            super(detach(view));
        }

        private static View detach(View view) {
            // A View can have only one parent, and adding a view that is still attached to another
            // parent throws. So the view leaves any old parent before the holder takes it.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
            // A view without layout params gets full width and wrapped height; params it already
            // has are kept.
            if (view.getLayoutParams() == null) {
                view.setLayoutParams(new RecyclerView.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT));
            }
            return view;
        }
    }
}
