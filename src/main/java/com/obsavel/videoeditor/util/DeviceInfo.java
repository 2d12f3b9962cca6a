/*
 * Gathers device and app facts from Build, system services, the package manager and text files
 * under /proc and /sys. The class caches nothing, so every getter reads its source again on each
 * call. File-based getters return an empty string or "N/A" instead of throwing. getImei lets the
 * system's exception through.
 */
package com.obsavel.videoeditor.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.Locale;

/**
 * 设备与应用信息
 */
public class DeviceInfo {
    /**
     * These files belong to CPU 0 only; the other cores' frequencies are never read.
     */
    private static final String CPU_FREQ_DIR = "/sys/devices/system/cpu/cpu0/cpufreq/";

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    public static int getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        // A package that cannot be found gives 0 here, just as getAppVersionName gives an empty
        // string.
        return info == null ? 0 : info.versionCode;
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // Flag 0 requests no optional package details; only the version fields are used.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** 需要 READ_PHONE_STATE 权限, 没有时抛出 SecurityException */
    public static String getImei(Context context) {
        return ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static int getOsApiLevel() {
        return Build.VERSION.SDK_INT;
    }

    public static String getPhoneModel() {
        return Build.MODEL;
    }

    public static String getPhoneBrand() {
        return Build.BRAND;
    }

    public static String getLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static int getScreenWidth(Context context) {
        // The value is in pixels and comes from the display metrics of the given context's
        // resources.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /** /proc/cpuinfo 中的处理器名称 */
    public static String getCpuName() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"));
            try {
                // Returns the text after the first colon on the first line starting with
                // "Hardware" or "model name"; if neither line exists, the result is an empty
                // string.
                for (String line; (line = reader.readLine()) != null; ) {
                    if (line.startsWith("Hardware") || line.startsWith("model name")) {
                        // With no colon, indexOf returns -1, so substring(0) keeps the whole line,
                        // trimmed.
                        return line.substring(line.indexOf(':') + 1).trim();
                    }
                }
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            // An unreadable file also ends in an empty string.
            e.printStackTrace();
        }
        return "";
    }

    /** 处理器的ABI */
    public static String getCpuCommand() {
        // SUPPORTED_ABIS lists ABIs in order of preference, so element 0 is the primary one, such
        // as arm64-v8a.
        return Build.SUPPORTED_ABIS.length > 0 ? Build.SUPPORTED_ABIS[0] : "";
    }

    public static String getMaxCpuFreq() {
        // cpufreq files hold the frequency in kHz as text; the value is returned without parsing.
        return readLine(CPU_FREQ_DIR + "cpuinfo_max_freq");
    }

    public static String getMinCpuFreq() {
        return readLine(CPU_FREQ_DIR + "cpuinfo_min_freq");
    }

    public static String getCurCpuFreq() {
        return readLine(CPU_FREQ_DIR + "scaling_cur_freq");
    }

    /**
     * Reads only the first line and trims it. A missing or unreadable file, or an empty one, gives
     * "N/A".
     */
    private static String readLine(String path) {
        try {
            BufferedReader reader = new BufferedReader(new FileReader(path));
            try {
                String line = reader.readLine();
                return line == null ? "N/A" : line.trim();
            } finally {
                reader.close();
            }
        } catch (IOException e) {
            return "N/A";
        }
    }

    public static int getCpuCoreCount() {
        // Counts the processors available to the VM at the time of the call, so the result can
        // change between calls.
        return Runtime.getRuntime().availableProcessors();
    }

    public static long getTotalRam(Context context) {
        // Values are in bytes. availMem is the memory the system counts as available, which is not
        // only free memory.
        return memoryInfo(context).totalMem;
    }

    public static long getAvailableRam(Context context) {
        return memoryInfo(context).availMem;
    }

    private static ActivityManager.MemoryInfo memoryInfo(Context context) {
        // getMemoryInfo fills in the object it is given, so a new one is created for each call.
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(info);
        return info;
    }

    /** ConnectivityManager 的网络类型, 无网络时为 -1 */
    public static int getNetworkType(Context context) {
        NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // Otherwise the result is one of the ConnectivityManager TYPE_ constants, such as
        // TYPE_WIFI or TYPE_MOBILE.
        return info == null ? -1 : info.getType();
    }
}
