/*
 * Application subclass whose onCreate publishes process-wide values in static fields (context,
 * package name, version, language), starts the image loader, optional logging and ad setup, and
 * requests the own-ad data. The static helpers read those fields, so they work only after onCreate
 * has run. isPremiumUser keeps the premium flag in BillingManager.premiumCache and reads the two
 * purchase flags from AppSettings only while that cache is null.
 */
package com.obsavel.videoeditor;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.obsavel.billing.BillingManager;
import com.obsavel.logcat.LogCatHelper;
import com.obsavel.videoeditor.ads.AdMySelfControl;
import com.obsavel.videoeditor.ads.AdsInitUtil;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用入口
 */
public class VideoEditorApplication extends Application {
    public static Context appContext;
    public static String appPackageName;
    public static int appVersionCode;
    public static String appVersionName;
    public static String lang;
    /** 界面恢复监听 */
    public static ResumeListener resumeListener;

    private static VideoEditorApplication appInstance;

    /** 首页自己广告的应用列表 */
    public List<MySelfAdResponse.HomeApp> homeAppList = new ArrayList<MySelfAdResponse.HomeApp>();

    private Handler handler;

    public interface ResumeListener {
        void onActivityResumed(Activity activity, boolean resumed);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appInstance = this;
        appContext = getApplicationContext();
        appPackageName = getPackageName();
        appVersionCode = DeviceInfo.getAppVersionCode(this);
        appVersionName = DeviceInfo.getAppVersionName(this);
        lang = DeviceInfo.getLanguage();
        // Created in onCreate on the main thread, so it is bound to the main looper; the ad setup
        // and the own-ad request both receive it.
        handler = new Handler();

        // ImageLoader must be initialised before loadImage on this class is called.
        ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        if (LogCatHelper.isLogEnabled(this)) {
            LogCatHelper.getInstance(this).startLogging();
        }
        AdsInitUtil.getInstace().initAllAds(this, handler);
        AdMySelfControl.getInstace().getRequestData(this, handler);
    }

    public static VideoEditorApplication getAppInstance() {
        return appInstance;
    }

    /**
     * 是否为付费用户(购买了VIP或去广告)
     */
    public static boolean isPremiumUser() {
        // The cache is filled once from either purchase flag, for example VIP false and remove-ads
        // true give true; later flag changes are seen only after DataCleaner.clearCache sets it
        // back to null.
        if (BillingManager.premiumCache == null) {
            BillingManager.premiumCache = AppSettings.isVipPurchased(appContext)
                    || AppSettings.isRemoveAdsPurchased(appContext);
        }
        return BillingManager.premiumCache;
    }

    public static boolean isDebugBuild() {
        // True when the installed build has the debuggable flag set in its manifest.
        return (appContext.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isTestBuild() {
        // Compares the configured channel value with TEST; when the key is missing the comparison
        // gives false.
        return "TEST".equals(ConfigUtil.getString(appContext, "UMENG_CHANNEL", ""));
    }

    public static boolean isExternalStorage() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static boolean isAppInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isActivityDestroyed(Activity activity) {
        // Activity.isDestroyed is available from API level 17.
        return activity.isDestroyed();
    }

    /**
     * 屏幕宽度
     *
     * @param inDp true 以dp为单位, false 以像素为单位
     */
    public static int getScreenWidth(Context context, boolean inDp) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The dp value divides pixels by density and truncates; for example 1080 px at density
        // 2.75 gives 392.
        return inDp ? (int) (metrics.widthPixels / metrics.density) : metrics.widthPixels;
    }

    /**
     * 打开应用商店中本应用的页面
     */
    public static void openAppStore(Context context, String referrer) {
        // The referrer is appended to the query unchanged; startActivity throws
        // ActivityNotFoundException when no app handles market URIs.
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName() + "&referrer=" + referrer);
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void loadImage(String url, DisplayImageOptions options, ImageLoadingListener listener) {
        ImageLoader.getInstance().loadImage(url, options, listener);
    }
}
