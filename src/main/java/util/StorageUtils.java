/*
 * Gives the absolute path of the primary external storage directory.
 */
package util;

import android.os.Environment;

public final class StorageUtils {

    /** 外部存储根目录. */
    public static String getRootPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
