/*
 * Lazily created shared instance that, on Android M and later, checks the camera, read-storage and
 * write-storage permissions and requests all three together if any is missing. The user's answer
 * goes to the activity's onRequestPermissionsResult under request code 2. Below M these
 * permissions are granted at install time, so initialize does nothing there.
 */
package torbelor.scangrid.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;

import java.io.File;

public class PermissionUtils {
    private static PermissionUtils permissionUtils;
    private static String[] PERMISSIONS_REQ = {
            Manifest.permission.CAMERA,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };
    private static final int REQUEST_CODE_PERMISSION = 2;
    private static final int CODE_DRAW_OVER_OTHER_APP_PERMISSION = 2084;
    public File writableDir;
    /**
     * The first call creates the instance; later calls return that same object.
     */
    public static PermissionUtils getInstance(){
        if(PermissionUtils.permissionUtils==null) {
            permissionUtils = new PermissionUtils();
        }
        return permissionUtils;
    }

    private boolean verifyPermissions(Activity context) {
        // Check if we have camera and storage permissions
        int permission1 = ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA);
        int permission2 = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE);
        int permission3 = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // One missing permission is enough to request the whole set, and the method then returns
        // false.
        if (permission1 != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED ||permission3 != PackageManager.PERMISSION_GRANTED ) {
            // We don't have permission so prompt the user
            ActivityCompat.requestPermissions(
                    context,
                    PERMISSIONS_REQ,
                    REQUEST_CODE_PERMISSION
            );
            return false;
        }
        return true;
    }
    public void initialize(Activity context){
        // Runtime permission prompts exist only from API 23 (M).
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){

            verifyPermissions(context);
        }

    }
}
