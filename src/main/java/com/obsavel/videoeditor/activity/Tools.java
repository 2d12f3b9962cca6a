/*
 * Static helpers for the debug setting, network state, and free and total bytes of internal or
 * external storage.
 */
package com.obsavel.videoeditor.activity;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.preference.PreferenceManager;

public class Tools {

    /**
     * 是否调试模式(设置中的开关, 默认关闭)
     */
    public static boolean isDebugMode(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean("debug_mode", false);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // A null active network, as when no network is up, gives false.
        return info != null && info.isConnected();
    }

    /**
     * @param type 1:内部存储 2:外部存储
     * @return 可用字节数
     */
    public static long getRomFreeSize(int type) {
        return romStat(type).getAvailableBytes();
    }

    /**
     * @param type 1:内部存储 2:外部存储
     * @return 总字节数
     */
    public static long getRomTotalSize(int type) {
        return romStat(type).getTotalBytes();
    }

    private static StatFs romStat(int type) {
        // Any type other than 2, including 1, measures the data partition; getAvailableBytes and
        // getTotalBytes need API level 18.
        return new StatFs((type == 2 ? Environment.getExternalStorageDirectory() : Environment.getDataDirectory()).getPath());
    }
}
