package com.fenvelin.cal.util;

import com.fenvelin.cal.data.CalendarItem;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class SelectDateManager {

	private static SelectDateManager mSelectDateManager = new SelectDateManager();
	private CalendarItem selectItem;
	private boolean isMonthChange;
	public static CalendarItem[] currentMonthData;

	public static SelectDateManager getInstance() {
		return mSelectDateManager;
	}

	/**
	 * Provide a way to set the date selected
	 * 
	 * @param item the selected date item
	 */
	public void setSelecteItem(CalendarItem item) {
		selectItem = item;
	}

	/**
	 * To obtain the currently selected item
	 * 
	 * @return the currently selected date item
	 */
	public CalendarItem getSelecteItem() {
		return selectItem;
	}

	/**
	 * Determines if the current month and swiping left or right the corresponding month has changed
	 * @return returns true if changed, false otherwise
	 */
	public boolean isMonthChange() {
		return isMonthChange;
	}

	/**
	 * Set whether to change the month
	 * @param isMonthChange needs to be set to true, reset to false if not changed
	 */
	public void setIsMonthChange(boolean isMonthChange) {
		this.isMonthChange = isMonthChange;
	}

	/**
	 * Builds the grid data for the given month and stores it as the current month data.
	 * @param year the year
	 * @param month the month (Calendar.MONTH, 0-based)
	 * @return CalendarItem [] Note: the grid includes the leading and trailing days of the neighbouring months
	 */
	public static CalendarItem[] setCurrentMonthData(int year,int month){

		final int COLUMN_COUNT = 7;

		CalendarItem[] caItems = new CalendarItem[COLUMN_COUNT * 6];

		Calendar cal = new GregorianCalendar();
		cal.set(Calendar.YEAR,year);
		cal.set(Calendar.MONTH,month);
		cal.set(Calendar.DAY_OF_MONTH,1);	//first day of the month

		int week = cal.get(Calendar.DAY_OF_WEEK);

		//Fill the cells before the first day with the last days of the previous month

		int caI=0;
		// DAY_OF_WEEK numbers Sunday as 1, so the grid starts on Sunday. A month starting on
		// Sunday gets no leading cells.
		for(caI=1;caI<week;caI++){	//Calendar.DAY_OF_WEEK starts from 1 for the first day of the week

			Calendar calendar = new GregorianCalendar(year, month, 1);
			// Counting back from the 1st lets the Calendar cross month and year boundaries. With
			// week 4, cells 0 to 2 get offsets -3 to -1.
			calendar.add(Calendar.DAY_OF_MONTH, caI-week);
			caItems[caI-1] = new CalendarItem(calendar.get(Calendar.YEAR),calendar.get(Calendar.MONTH),calendar.get(Calendar.DATE));

		}

		//Fill the rest of the 7-column grid, at most 6 rows
		for(int a=caI-1;a<caItems.length;a++){
			CalendarItem mCalendarItem = new CalendarItem(cal.get(Calendar.YEAR),cal.get(Calendar.MONTH),cal.get(Calendar.DATE));
			caItems[a] = mCalendarItem;
			cal.add(Calendar.DAY_OF_MONTH,1);
		}


		/**
		 * The grid has 6 rows, but not every month needs six rows
		 * Therefore, trim the unused rows
		 */
		if(caItems[35].month==month){	//The month reaches the 6th row, keep all 6 rows
			// This static field is overwritten on every call, so callers share the last month
			// built.
			currentMonthData = caItems;
		}else{

			int rows = 4;	//set row default 4
			if(caItems[28].month==month){
				rows = 5;
			}
			CalendarItem[] cis = new CalendarItem[COLUMN_COUNT * rows];
			for(int f=0;f<COLUMN_COUNT * rows;f++){
				cis[f]=caItems[f];
			}
			currentMonthData = cis;
			caItems = cis;
		}
		return caItems;
	}
}
