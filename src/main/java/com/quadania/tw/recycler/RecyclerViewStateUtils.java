/*
 * Reads and changes the state of a LoadingFooter that is the first footer of an
 * HFRecyclerViewAdapter, found through RecyclerViewUtils. The Activity overload can also create
 * and add that footer and wire a retry click. The other two methods act only when a LoadingFooter
 * is already in place.
 */
package com.quadania.tw.recycler;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表底部加载条(LoadingFooter)的状态
 */
public class RecyclerViewStateUtils {

    /**
     * 设置底部状态, 需要时先加上底部加载条; 网络错误时点击加载条执行 errorListener
     */
    public static void setFooterViewState(Activity activity, RecyclerView recyclerView, LoadingFooter.State state,
                                          View.OnClickListener errorListener) {
        // Nothing happens when the activity is missing or finishing, or when the list uses another
        // adapter type.
        if (activity == null || activity.isFinishing() || !(recyclerView.getAdapter() instanceof HFRecyclerViewAdapter)) {
            return;
        }
        View footer = RecyclerViewUtils.getFooterView(recyclerView);
        LoadingFooter loadingFooter;
        if (footer instanceof LoadingFooter) {
            loadingFooter = (LoadingFooter) footer;
        } else {
            loadingFooter = new LoadingFooter(activity);
            // setFooterView adds the new footer only when the adapter has no footer yet.
            RecyclerViewUtils.setFooterView(recyclerView, loadingFooter);
        }
        loadingFooter.setState(state);
        // The listener is set only in the error state and cleared in every other state, so taps
        // while loading or at the end run no retry.
        loadingFooter.setOnClickListener(state == LoadingFooter.State.NetWorkError ? errorListener : null);
        // Scrolling to the last position, which is the footer, brings the new state into view.
        recyclerView.scrollToPosition(recyclerView.getAdapter().getItemCount() - 1);
    }

    /** 已有底部加载条时改变其状态 **/
    public static void setFooterViewState(RecyclerView recyclerView, LoadingFooter.State state) {
        View footer = RecyclerViewUtils.getFooterView(recyclerView);
        if (footer instanceof LoadingFooter) {
            ((LoadingFooter) footer).setState(state);
        }
    }

    /** 底部加载条的状态, 没有加载条时为 Normal **/
    public static LoadingFooter.State getFooterViewState(RecyclerView recyclerView) {
        View footer = RecyclerViewUtils.getFooterView(recyclerView);
        return footer instanceof LoadingFooter ? ((LoadingFooter) footer).getState() : LoadingFooter.State.Normal;
    }
}
