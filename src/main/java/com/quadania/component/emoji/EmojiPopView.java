/*
 * Shows an EmojiView inside a PopupWindow anchored to the bottom of a window and forwards item
 * selection to it. Construction builds the view and the popup once, with the given size or full
 * width and wrap-content height, a dialog frame background, and no focus. An optional back-brace
 * view is resized along with the popup: set to the stored height when shown and to 0 when
 * dismissed, so layout below the content can make room for the panel.
 */
package com.quadania.component.emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.quadania.component.emoji.EmojiWidget.OnEmojiItemSelectListener;

public class EmojiPopView {
    private final Context mContext;
    private int mWidth;
    /**
     * Set only at construction; setHeight changes the popup but not this value, so the back-brace
     * view keeps the original height.
     */
    private int mHeight;
    private PopupWindow mPopWindow;
    private EmojiView mEmojiView;
    private View mBackBraceView;

    public EmojiPopView(Context context, int pWidth, int pHeight) {
        mContext = context;
        initView(pWidth, pHeight);
    }

    public EmojiPopView(Context context) {
        mContext = context;
        initView(WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT);
    }

    public View getBackBraceView() {
        return mBackBraceView;
    }

    public void setBackBraceView(View mBackBraceView) {
        this.mBackBraceView = mBackBraceView;
    }

    private void initView(int pWidth, int pHeight) {
        this.mWidth = pWidth;
        this.mHeight = pHeight;
        mEmojiView = new EmojiView(mContext);
        LinearLayout.LayoutParams emojiParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        emojiParams.gravity = Gravity.CENTER;
        mEmojiView.setLayoutParams(emojiParams);
        // The false argument creates the popup without focus, so the window underneath keeps
        // keyboard focus.
        mPopWindow = new PopupWindow(mEmojiView, mWidth, mHeight, false);
        Drawable dw = mContext.getResources().getDrawable(
                android.R.drawable.dialog_frame);
        mPopWindow.setBackgroundDrawable(dw);
    }

    public void setHeight(int height) {
        mPopWindow.setHeight(height);
    }

    public int getHeight() {
        return mPopWindow.getHeight();
    }

    public void setBackgroundDrawable(Drawable background) {
        mPopWindow.setBackgroundDrawable(background);
    }

    public void setOnDismissListener(OnDismissListener onDismissListener) {
        mPopWindow.setOnDismissListener(onDismissListener);
    }

    public void setOnEmojiItemSelectListener(
            OnEmojiItemSelectListener pOnItemSelectListener) {
        mEmojiView.setOnEmojiItemSelectListener(pOnItemSelectListener);
    }

    public boolean isShowing() {
        return mPopWindow.isShowing();
    }

    public void dismiss() {
        if (mBackBraceView != null) {
            // Only the layout-params height field is changed; the brace collapses to zero when the
            // popup closes.
            mBackBraceView.getLayoutParams().height = 0;
        }
        mPopWindow.dismiss();
    }

    public void showAtLocation(View pViewGroup) {
        if (mBackBraceView != null) {
            // With the one-argument constructor this is WRAP_CONTENT, so the brace wraps its
            // content instead of taking a pixel height.
            mBackBraceView.getLayoutParams().height = mHeight;
        }
        // Anchors to the bottom of the window that holds pViewGroup, with no x or y offset.
        mPopWindow.showAtLocation(pViewGroup, Gravity.BOTTOM, 0, 0);
    }

}
