package com.quadania.component.utils;

import android.content.Context;

/**
 * dp to px conversion for the widgets.
 */
public class PxUtils {

    /**
     * 根据手机的分辨率从 dp 转成 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }
}
