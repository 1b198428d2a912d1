/*
 * Holds one process-wide SelectDate, created when the class loads, whose single mutable field
 * stores a CalendarItem that stays null until setSelecteItem is called.
 */
package com.fenvelin.cal.data;

public class SelectDate {

    private static SelectDate mSelecteDate = new SelectDate();

    public static SelectDate getInstance(){
        return mSelecteDate;
    }

    private CalendarItem selectItem;

    public void setSelecteItem(CalendarItem value){
        selectItem = value;
    }

    public CalendarItem getSelecteItem(){
        return selectItem;
    }
}
