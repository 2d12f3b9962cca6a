/*
 * Holds two static helpers: one reads application meta-data through the package manager, the other
 * formats a byte count with two decimals.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.Locale;

public class ConfigUtil {

    /**
     * 读取 AndroidManifest.xml 中 application 的 meta-data
     */
    public static String getString(Context context, String key, String defValue) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A key that maps to null counts as absent. Non-string values, such as integers,
            // become text through String.valueOf.
            if (info.metaData != null && info.metaData.get(key) != null) {
                return String.valueOf(info.metaData.get(key));
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defValue;
    }

    /**
     * 以 unit 为单位格式化大小, 如 formatSize(size, 1024 * 1024) 为 "12.50MB"
     */
    public static String formatSize(long size, long unit) {
        // The suffix depends only on unit, not on size: 1024 gives KB, 1048576 gives MB, and any
        // unit below 1024 gives B.
        String suffix = unit >= 1024L * 1024 * 1024 ? "GB" : unit >= 1024L * 1024 ? "MB" : unit >= 1024L ? "KB" : "B";
        // Locale.US keeps a dot as the decimal mark. For example, 13107200 / 1048576 = 12.5, which
        // prints as 12.50MB.
        return String.format(Locale.US, "%.2f%s", (double) size / unit, suffix);
    }
}
