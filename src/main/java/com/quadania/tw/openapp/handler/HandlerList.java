/*
 * Holds, as string constants, the bridge action names, such as "chooseImage" or "closeWindow",
 * that match the operations the handlers in this package perform.
 */
package com.quadania.tw.openapp.handler;

public class HandlerList {
    public static String GET_LOCATION = "getLocation";
    public static String START_RECORD = "startRecord";
    public static String CHOOSE_IMAGE = "chooseImage";
    public static String CHOOSE_FILE = "chooseFile";
    public static String CHOOSE_CHECK_BOX_OR_RADIO = "chooseCheckBoxOrRadio";
    public static String CHOOSE_SELECT = "chooseSelect";
    public static String GET_DATE_TIME = "getDateTime";
    public static String HIDE_OPTION_MENU = "hideOptionMenu";
    public static String SHOW_OPTION_MENU = "showOptionMenu";
    /**
     * Field name and value differ here: SCAN holds "scanQRCode", so a search by one will not find
     * the other.
     */
    public static String SCAN = "scanQRCode";
    public static String CLOSE_WINDOW = "closeWindow";
    public static String GET_NETWORKTYPE = "getNetworkType";
    public static String OPEN_LOCATION = "openLocation";
    public static String GET_OPENID = "getOpenId";
    public static String FILE_PREVIEW = "filePreview";
    public static String SHOW_LOADING = "showLoading";
    public static String HIDE_LOADING = "hideLoading";
}
