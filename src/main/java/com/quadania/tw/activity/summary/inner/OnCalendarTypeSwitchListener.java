package com.quadania.tw.activity.summary.inner;

/**
 * Callback for a switch of calendar type.
 */
public interface OnCalendarTypeSwitchListener {

    /**
     *
     * @param date 日历选中的日期
     * @param after 当前跳转到的页面
     */
    void onSwitch(int date, String after);
}
