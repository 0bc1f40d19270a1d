/*
 * Converts a JSONObject or a Map into a Bundle by switching on each value's runtime class simple
 * name, recursing into nested JSONObjects. A value of any other type is stored as a string holding
 * its class's simple name, not the value itself. It also caches the app's version code and name in
 * static fields after the first lookup.
 */
package torbelor.scangrid.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Utils {

    /**
     * Empty means not yet looked up.
     */
    private static String appVersionName = "";
    /**
     * -1 means not yet looked up.
     */
    private static int appVersionCode = -1;

    public static Bundle convertJsonToBundle(JSONObject jsonData) {
        Bundle bundle = new Bundle();
        try {
            Iterator<?> iterator = jsonData.keys();
            while (iterator.hasNext()) {
                String key = (String) iterator.next();
                Object object = jsonData.get(key);
                // For example {"a":1,"b":"x","c":[1]} gives putInt("a",1), putString("b","x") and
                // putString("c","JSONArray"), since org.json parses 1 as an Integer and [1] as a
                // JSONArray.
                switch (object.getClass().getSimpleName()) {
                    case "String":
                        bundle.putString(key, (String) object);
                        break;
                    case "Integer":
                        bundle.putInt(key, (int) object);
                        break;
                    case "Long":
                        bundle.putLong(key, (long) object);
                        break;
                    case "Boolean":
                        bundle.putBoolean(key, (boolean) object);
                        break;
                    case "JSONObject":
                        // Nested objects become nested Bundles under the same key.
                        bundle.putBundle(key, Utils.convertJsonToBundle((JSONObject) object));
                        break;
                    case "Float":
                        bundle.putFloat(key, (float) object);
                        break;
                    case "Double":
                        bundle.putDouble(key, (double) object);
                        break;
                    default:
                        bundle.putString(key, object.getClass().getSimpleName());
                }
            }
        } catch (JSONException e) {
            // Keys already copied stay in the returned bundle; the rest are skipped.
            e.printStackTrace();
        }
        return bundle;
    }

    /**
     * Same type mapping as convertJsonToBundle, but values must be non-null, because a null value
     * throws NullPointerException at getClass, which is not caught here.
     */
    public static Bundle convertMapToBundle(Map<String, ?> object) {
        Bundle bundle = new Bundle();

        Set keys = object.keySet();
        Iterator iterator = keys.iterator();

        while (iterator.hasNext()) {
            String key = (String) iterator.next();
            Object value = object.get(key);
            switch (value.getClass().getSimpleName()) {
                case "String":
                    bundle.putString(key, (String) value);
                    break;
                case "Integer":
                    bundle.putInt(key, (int) value);
                    break;
                case "Long":
                    bundle.putLong(key, (long) value);
                    break;
                case "Boolean":
                    bundle.putBoolean(key, (boolean) value);
                    break;
                case "JSONObject":
                    // A nested JSONObject goes through the JSON converter; a nested Map falls to
                    // the default branch and is stored as its class name.
                    bundle.putBundle(key, Utils.convertJsonToBundle((JSONObject) value));
                    break;
                case "Float":
                    bundle.putFloat(key, (float) value);
                    break;
                case "Double":
                    bundle.putDouble(key, (double) value);
                    break;
                default:
                    bundle.putString(key, value.getClass().getSimpleName());
            }
        }
        return bundle;
    }

    /**
     * Always false; no build setting is consulted.
     */
    public static boolean inDebugMode() {
        return false;
    }

    public static int getAppVersionCode(Activity context) {
        // After the first call the cached code is returned; a lookup failure caches 0, so it is
        // not retried.
        if (appVersionCode == -1) {
            try {
                appVersionCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appVersionCode = 0;
            }
        }
        return appVersionCode;
    }

    public static String getAppVersionName(Context context) {
        // Reference comparison with the literal matches only the initial value, so after the first
        // call (a real name or "N/A") the cached name is returned without another lookup.
        if (appVersionName == "") {
            try {
                appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                appVersionName = "N/A";
            }
        }
        return appVersionName;
    }
}
