package com.quadania.tw.activity.summary.inner;

import com.fenvelin.cal.data.CalendarItem;

/**
 * Callback for a switch of summary type.
 */
public interface OnSummaryTypeSwitchListener {

    /**
     *
     * @param before 之前界面
     * @param calendarItem 切换的日期对象
     */
    void onSwitch(String before, CalendarItem calendarItem);
}
