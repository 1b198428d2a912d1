/*
 * Provides a panel of web page actions: copy, collect, share, refresh and cancel. The panel layout
 * is inflated once and added as a child of this view. Every interactive view shares one click
 * handler, which maps the clicked view's id to one OnPageControlListener call. With no listener
 * set, clicks do nothing.
 */
package com.quadania.tw.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadania.tw.R;

public class WebPageControlView extends RelativeLayout implements View.OnClickListener{

    private RelativeLayout mainLayout;

    private LinearLayout mCollectionLayout;
    private TextView bottomCanclebtn;
    private ImageView mBtnRefresh;
    public ImageView btnCollect;
    private ImageView btnShare;
    private ImageView btnCopy;

    private OnPageControlListener onPageControlListener;

    public ImageView getBtnCollect() {
        return btnCollect;
    }
    public LinearLayout getCollectionLayout() {
        return mCollectionLayout;
    }
    /**
     * Replaces only the stored reference returned by getBtnCollect; the inflated button stays in
     * the layout with its click listener.
     */
    public void setBtnCollect(ImageView btnCollect) {
        this.btnCollect = btnCollect;
    }


    public WebPageControlView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }
    public WebPageControlView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public WebPageControlView(Context context) {
        super(context);
        initView();
    }

    private void initView(){
        // Inflated with no parent, so the root's XML layout params are dropped; addView below
        // supplies full width and wrapped height instead.
        View view = View.inflate(getContext(), R.layout.view_webpage_control, null);
        mCollectionLayout = (LinearLayout) view.findViewById(R.id.collect_layout);
        bottomCanclebtn = (TextView) view.findViewById(R.id.bottom_cancle_btn);
        mBtnRefresh = (ImageView) view.findViewById(R.id.btn_viewpage_refresh);
        btnCollect = (ImageView) view.findViewById(R.id.btnCollect);
        btnShare = (ImageView) view.findViewById(R.id.btnShare);
        btnCopy = (ImageView) view.findViewById(R.id.btnCopy);
        mainLayout = (RelativeLayout) view.findViewById(R.id.mainLayout);

        // A tap on the main layout is reported as a cancel, the same as the cancel button.
        mainLayout.setOnClickListener(this);
        bottomCanclebtn.setOnClickListener(this);
        mBtnRefresh.setOnClickListener(this);
        btnCollect.setOnClickListener(this);
        btnShare.setOnClickListener(this);
        btnCopy.setOnClickListener(this);

        addView(view, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onClick(View v) {
        // Each case forwards to exactly one listener method; ids not listed here are ignored.
        switch (v.getId()){
            case R.id.mainLayout:
                if (onPageControlListener != null){
                    onPageControlListener.onCancle();
                }
                break;
            case R.id.bottom_cancle_btn:
                if (onPageControlListener != null)onPageControlListener.onCancle();
                break;
            case R.id.btnCopy:
                if (onPageControlListener != null)onPageControlListener.onCopy();
                break;
            case R.id.btnCollect:
                if (onPageControlListener != null)onPageControlListener.onCollect();
                break;
            case R.id.btnShare:
                if (onPageControlListener != null)onPageControlListener.onShare();
                break;
            case R.id.btn_viewpage_refresh:
                if (onPageControlListener != null)onPageControlListener.onRefresh();
                break;
        }
    }

    /**
     * A disabled refresh button does not dispatch clicks, so onRefresh is not called while refresh
     * is off.
     */
    public void setRefreshEnable(boolean enable){
        mBtnRefresh.setEnabled(enable);
    }

    public OnPageControlListener getOnPageControlListener() {
        return onPageControlListener;
    }

    public void setOnPageControlListener(OnPageControlListener onPageControlListener) {
        this.onPageControlListener = onPageControlListener;
    }

    /**
     * Implemented by the page host; onCancle fires for both the cancel button and the main layout.
     */
    public interface OnPageControlListener{
        void onCopy();
        void onCollect();
        void onShare();
        void onCancle();
        void onRefresh();
    }

}
