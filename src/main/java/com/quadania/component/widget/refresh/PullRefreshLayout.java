package com.quadania.component.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Pull-to-refresh frame of the lists, with the classic header (arrow, hint text, last update
 * time). Callers set a PtrHandler and call refreshComplete when their data has loaded.
 */
public class PullRefreshLayout extends PtrClassicFrameLayout {

    public PullRefreshLayout(Context context) {
        super(context);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PullRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
