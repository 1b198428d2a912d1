/*
 * Lays out a list of views as equal-weight items in a LinearLayout along its current orientation,
 * with optional one-pixel dividers between neighbours.
 */
package com.quadania.tw.view.chatmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.List;

public class MenuListLayout extends LinearLayout {
    public MenuListLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public MenuListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MenuListLayout(Context context) {
        super(context);
        initView();
    }

    private void initView(){

    }

    /**
     * Replaces all existing children. Items get zero size along the orientation and weight 1, so
     * they split the space equally. Three items get a third each and two dividers, since no
     * divider follows the last item. A dividerRes of 0 adds no dividers.
     */
    public void addMenuViews(List<View> views, int dividerRes){
        removeAllViews();
        final LinearLayout.LayoutParams itemLp;
        final LinearLayout.LayoutParams dividerLp;
        // Set the orientation before this call, because it decides which axis the items share and
        // which axis the dividers span.
        if (getOrientation() == LinearLayout.HORIZONTAL) {
            itemLp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
            dividerLp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
        } else {
            itemLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0);
            dividerLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
        }
        itemLp.weight = 1;

        int size = views.size();
        for (int i = 0; i < size; i++) {
            View v = views.get(i);
            addView(v, itemLp);
            if (i < size - 1) {
                if (dividerRes != 0) {
                    View v1 = new View(getContext());
                    ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT);
                    v1.setLayoutParams(layoutParams);
                    v1.setBackgroundResource(dividerRes);
                    this.addView(v1, dividerLp);
                }
            }
        }
        requestLayout();
    }
}
