/*
 * Holds two public year bounds, START_YEAR and END_YEAR, as shared constants.
 */
package com.fenvelin.cal;

public class Constant {

    public static final int START_YEAR = 1900;
    public static final int END_YEAR = 2100;
}
