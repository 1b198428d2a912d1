/*
 * Callbacks for calendar expansion state and for changes to the selected date.
 */
package com.fenvelin.cal.widget;

import com.fenvelin.cal.data.CalendarItem;

public interface OnCalendarChangeListener {
	void onExpanded();
	void onUnExpanded();
	void onSelectChanged(final  CalendarItem preItem, boolean hasScroll);
}
