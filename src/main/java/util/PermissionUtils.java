/*
 * Tells whether a Context holds a runtime permission by comparing checkSelfPermission with
 * PERMISSION_GRANTED.
 */
package util;

import android.content.Context;
import android.content.pm.PackageManager;

public final class PermissionUtils {

    /** 判断是否已授予权限. */
    public static boolean isGranted(Context context, String permission) {
        return context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }
}
