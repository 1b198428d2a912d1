/*
 * Footer row made of a small progress spinner and a text line, whose look follows a State value.
 * setState records the state and then shows, hides or relabels the parts. The constructor ends in
 * Normal, so a new footer starts hidden.
 */
package com.quadania.tw.recycler;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 列表底部的加载条: 正常(隐藏)、加载中、没有更多、网络错误(点击重试)
 */
public class LoadingFooter extends LinearLayout {

    public enum State {
        Normal, TheEnd, Loading, NetWorkError
    }

    private State mState = State.Normal;
    private final ProgressBar mProgress;
    private final TextView mText;

    public LoadingFooter(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // Converts 12 dp to pixels, e.g. 24 px at density 2.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        mProgress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        mText = new TextView(context);
        mText.setPadding(padding, 0, 0, 0);
        addView(mProgress);
        addView(mText);
        // RecyclerView layout params set here are kept by the adapter's holder, which adds its own
        // params only when none exist.
        setLayoutParams(new android.support.v7.widget.RecyclerView.LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setState(State.Normal);
    }

    public State getState() {
        return mState;
    }

    public void setState(State state) {
        mState = state;
        // Normal reaches the default branch and hides the whole row. The other states show it,
        // with the spinner visible only for Loading.
        switch (state) {
            case Loading:
                setVisibility(VISIBLE);
                mProgress.setVisibility(VISIBLE);
                mText.setText("正在加载...");
                break;
            case TheEnd:
                setVisibility(VISIBLE);
                mProgress.setVisibility(GONE);
                mText.setText("没有更多了");
                break;
            case NetWorkError:
                setVisibility(VISIBLE);
                mProgress.setVisibility(GONE);
                mText.setText("网络不给力, 点击重试");
                break;
            default:
                setVisibility(GONE);
                break;
        }
    }
}
