/*
 * Stateless static helpers around ContextCompat and ActivityCompat for the ask-then-continue
 * permission flow.
 */
package jp.co.norlarel.mamedroid.fudemameapp.api.http;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * Run-time permissions: a call answers true when everything is granted already; otherwise it asks
 * for the missing ones and answers false, and the activity's onRequestPermissionsResult goes on
 * with the same request code.
 */
public class PermissionUtils {

    public static boolean requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Only permissions that are not yet granted are asked for, so the dialog never repeats
        // ones already allowed; an empty array answers true without asking.
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return true;
        }
        // The answer comes later in onRequestPermissionsResult, carrying requestCode so the
        // activity can match it to this call.
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /** Same as requestPermissions. */
    public static boolean checkPermissions(Activity activity, String[] permissions, int requestCode) {
        return requestPermissions(activity, permissions, requestCode);
    }

    /** True when there is at least one result and every result is a grant. */
    public static boolean isAllGranted(int[] grantResults) {
        // An empty result array, which the platform sends when the request was interrupted, counts
        // as not granted.
        if (grantResults == null || grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }
}
