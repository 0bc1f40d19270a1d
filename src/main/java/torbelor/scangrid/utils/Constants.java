/*
 * Shared keys, actions, request codes and tuning values. LoginRequestCode,
 * playstoreAppUpdateRequestCode and PREFERENCES are not final and can be reassigned at runtime.
 */
package torbelor.scangrid.utils;

public class Constants {
    public static int LoginRequestCode = 1001;
    /**
     * Request code handed to the Play Core update flow in PlayStoreUpdateCheckTask.
     */
    public static int playstoreAppUpdateRequestCode = 2001;

    public static final int IMAGE_COMPRESSION = 5;
    public static final String PICTURE_DIR = "scangrid";

    public static final String X_AUTH_TOKEN = "x-auth-token";
    public static String PREFERENCES = "MyPref";
    public static final String SUBMIT_FAIL_EVENT = "SUBMIT_FAIL";
    public static final String USER_UNAUTHORIZED_EVENT = "USER_UNAUTHORIZED";

    public static final String TAG = "SCANGRID";
    public static final String EBOS_VENDOR_LOGIN = "eBOSVendorLogin";
    public static final String PG_EMPLOYEE = "PG_EMPLOYEE";
    public static final String PG_VENDOR = "PG_VENDOR";
    public static final String EBOS = "eBOS";

    /**
     * Broadcast action that ScannerFragment sends, with the scanned text under the JOB_ID extra.
     */
    public static final String GET_JOB_DATA = "GET_JOB_DATA";
    public static final String JOB_ID = "JOB_ID";
    public static final String UC = "U/C";

    public static final float CHART_VALUE_TEXT_SIZE = 24f;
}
