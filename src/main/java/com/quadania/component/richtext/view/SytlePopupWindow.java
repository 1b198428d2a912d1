/*
 * A popup holding one RichStyleSpanMenuView built with the given flag. It is as wide as its
 * content and 48dp tall, closes on an outside touch, and passes listener and selection calls on to
 * the menu view.
 */
package com.quadania.component.richtext.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.quadania.component.R;
import com.quadania.component.utils.PxUtils;

public class SytlePopupWindow extends PopupWindow {


    private final RichStyleSpanMenuView richStyleSpanMenuView;

    public SytlePopupWindow(Context context, int flag) {
        super(context);
        richStyleSpanMenuView = new RichStyleSpanMenuView(context, flag);
        setContentView(richStyleSpanMenuView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 48dp fits a 32dp icon plus 7dp margins above and below, since 32 + 7 + 7 = 46.
        setHeight(PxUtils.dip2px(context, 48));
        this.setAnimationStyle(R.style.rich_popup_anim);
        this.setOutsideTouchable(true);
        setBackgroundDrawable(context.getResources().getDrawable(R.drawable.ic_richtext_pop_bg));
    }

    public void setOnEditorMenuItemClickListener(OnEditorMenuItemClickListener onEditorMenuItemClickListener) {
        // A null listener is ignored, so any listener set earlier stays in place.
        if (onEditorMenuItemClickListener != null) {
            richStyleSpanMenuView.setOnEditorMenuItemClickListener(onEditorMenuItemClickListener);
        }
    }


    public void setMenuItemSelect(int styleSpanType, int status) {
        if (richStyleSpanMenuView != null) {
            richStyleSpanMenuView.setMenuItemSelect(styleSpanType, status);
        }
    }


}
