/*
 * Declares an empty public class with no fields or methods.
 */
package com.fenvelin.cal.data;

public class CustomEvent {

}
