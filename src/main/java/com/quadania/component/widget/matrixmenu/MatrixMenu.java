/*
 * Builds its three children in code, stacked in the order they are added: a full-size background
 * view, a full-size MatrixLayout holding the menu items, and a 56 dp switch button on top at the
 * bottom centre. The switch button, the background and each item added with closeOnClick call
 * switchState. That method toggles the MatrixLayout and then shows the background only while the
 * layout reports itself expanded. The spacing and child-size setters pass straight through to the
 * MatrixLayout.
 */
package com.quadania.component.widget.matrixmenu;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.quadania.component.R;

/**
 * Floating menu: a switch button at the bottom that expands a MatrixLayout of items above it over
 * a background. A click on the background, or on the switch button again, collapses it.
 */
public class MatrixMenu extends FrameLayout {

    private View mBackground;
    private MatrixLayout mMatrixLayout;
    private TextView mSwitchButton;

    public MatrixMenu(Context context) {
        super(context);
        init();
    }

    public MatrixMenu(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        OnClickListener switchListener = new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchState();
            }
        };
        mBackground = new View(getContext());
        // Hidden while collapsed, so its click listener only takes effect once switchState shows
        // it.
        mBackground.setVisibility(GONE);
        mBackground.setOnClickListener(switchListener);
        addView(mBackground, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mMatrixLayout = new MatrixLayout(getContext());
        addView(mMatrixLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        mSwitchButton = new TextView(getContext());
        mSwitchButton.setText(R.string.matrix_menu_switch);
        mSwitchButton.setGravity(Gravity.CENTER);
        mSwitchButton.setTextColor(0xFFFFFFFF);
        mSwitchButton.setBackgroundResource(R.drawable.matrix_menu_switch_bg);
        mSwitchButton.setOnClickListener(switchListener);
        // 56 dp converted to px with the display density; the bottom margin of half the size, 28
        // dp, lifts the button off the bottom edge.
        int size = (int) (56 * getResources().getDisplayMetrics().density);
        LayoutParams lp = new LayoutParams(size, size, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        lp.bottomMargin = size / 2;
        addView(mSwitchButton, lp);
    }

    /**
     * @param colorRes colour resource shown behind the expanded items
     */
    public void setMenuExpandBackground(int colorRes) {
        mBackground.setBackgroundResource(colorRes);
    }

    public void setMenuItemHorizontalSpacing(int spacing) {
        mMatrixLayout.setHorizontalSpacing(spacing);
    }

    public void setMenuItemVerticalSpacing(int spacing) {
        mMatrixLayout.setVerticalSpacing(spacing);
    }

    public void setMenuChildSize(int size) {
        mMatrixLayout.setChildSize(size);
    }

    /**
     * @param closeOnClick whether a click on the item also collapses the menu
     */
    public void addItem(View item, final boolean closeOnClick, final OnMatrixMenuItemClickListener listener) {
        item.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The listener runs before the collapse, so it sees the menu still expanded.
                    listener.onItemClick(v);
                }
                if (closeOnClick) {
                    switchState();
                }
            }
        });
        mMatrixLayout.addView(item);
    }

    /**
     * 展开/收起
     */
    public void switchState() {
        // The background's visibility is read from the layout after the toggle, so it always
        // matches the new state.
        mMatrixLayout.switchState(true);
        mBackground.setVisibility(mMatrixLayout.isExpanded() ? VISIBLE : GONE);
    }
}
