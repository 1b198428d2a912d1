/*
 * Callbacks for taps and long presses on a single calendar date.
 */
package com.fenvelin.cal.widget;

import com.fenvelin.cal.data.CalendarItem;

public interface OnCalendarDateSelectedListener {
    void onCalendarDateSelected(CalendarItem item, boolean isSameBlock);
    void onCalendarDateLongPressed(CalendarItem item);
}
