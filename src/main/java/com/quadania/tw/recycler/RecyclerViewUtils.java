/*
 * Helpers that reach the HFRecyclerViewAdapter on a RecyclerView and keep at most one header and
 * one footer through it. Every method does nothing, or returns null, when the adapter is missing
 * or of another type.
 */
package com.quadania.tw.recycler;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 头部、底部视图的设置; 要求 RecyclerView 的 adapter 是 HFRecyclerViewAdapter
 */
public class RecyclerViewUtils {

    /**
     * Returns null for a missing adapter or for any other adapter class, and each caller checks
     * for that null.
     */
    private static HFRecyclerViewAdapter adapter(RecyclerView recyclerView) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        return adapter instanceof HFRecyclerViewAdapter ? (HFRecyclerViewAdapter) adapter : null;
    }

    /** 设置唯一的头部视图(已有时不再添加) **/
    public static void setHeaderView(RecyclerView recyclerView, View view) {
        HFRecyclerViewAdapter adapter = adapter(recyclerView);
        // The count check keeps a single header even when this method is called again.
        if (adapter != null && adapter.getHeaderViewsCount() == 0) {
            adapter.addHeaderView(view);
        }
    }

    /** 设置唯一的底部视图(已有时不再添加) **/
    public static void setFooterView(RecyclerView recyclerView, View view) {
        HFRecyclerViewAdapter adapter = adapter(recyclerView);
        if (adapter != null && adapter.getFooterViewsCount() == 0) {
            adapter.addFooterView(view);
        }
    }

    public static void removeFooterView(RecyclerView recyclerView) {
        HFRecyclerViewAdapter adapter = adapter(recyclerView);
        // Removes only the first footer, the same view that getFooterView returns.
        if (adapter != null && adapter.getFooterView() != null) {
            adapter.removeFooterView(adapter.getFooterView());
        }
    }

    public static View getFooterView(RecyclerView recyclerView) {
        HFRecyclerViewAdapter adapter = adapter(recyclerView);
        return adapter == null ? null : adapter.getFooterView();
    }
}
