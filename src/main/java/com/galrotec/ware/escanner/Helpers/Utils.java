/*
 * Holds fixed string constants and two mutable static strings that any class can read or assign.
 */
package com.galrotec.ware.escanner.Helpers;

public class Utils {
    /*================= Constants ============*/
    public static final String ERROR_TAG = "Error";
    public static final String INFO_TAG = "Info";
    public static final String APP_URL = "https://play.google.com/store/apps/details?id=com.galrotec.ware.escanner";

    /**
     * Both fields start as null and hold one shared value each.
     */
    public static String TEXT_INPUT;
    public static  String SCAN_RESULT;
}
