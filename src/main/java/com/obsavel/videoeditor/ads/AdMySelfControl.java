/*
 * Fetches the app's own list of promoted apps from a server and feeds it to the home screen. A
 * successful response is saved raw to AppSettings and then parsed. Each entry is marked installed
 * (1) or not installed (0). Icons are preloaded for uninstalled entries flagged for preload, and
 * every entry is appended to the application's shared homeAppList. If the request fails,
 * onCacheData replays the last saved response once. The mIsMySelfActivity flag is checked before
 * sending and again when the reply arrives, so both steps can be skipped.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.View;

import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;
import com.obsavel.VsCommunity.Api.VSApiInterFace;
import com.obsavel.VsCommunity.Api.VSCommunityRequest;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.bean.MySelfAdResponse;
import com.obsavel.videoeditor.bean.MySelfAdsRequestParam;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.tool.DebugLog;
import com.obsavel.videoeditor.tool.ToastUtil;
import com.obsavel.videoeditor.util.DeviceInfo;
import com.obsavel.videoeditor.util.ConfigUtil;
import com.obsavel.videoeditor.util.RequestIdUtil;

public class AdMySelfControl {
    /**
     * When true, getRequestData sends nothing. A reply that arrives after the flag is set is also
     * ignored, so homeAppList is left untouched.
     */
    public boolean mIsMySelfActivity = false;//是否打开的是自身广告Activity



    /**
     * Both package-name fields start as empty strings and are only read and written through the
     * getters and setters below.
     */
    private String mShareClickPackageName = "";//分享页点击的应用包名
    private String mHoemClickPackageName = "";//主页点击的应用包名

    private static AdMySelfControl sAdMySelfControl;

    private static final String TAG = "AdMySelfControl";

    /**
     * Lazily creates the single instance on the first call and returns that same object on every
     * later call.
     */
    public static AdMySelfControl getInstace() {
        if (sAdMySelfControl == null) {
            sAdMySelfControl = new AdMySelfControl();
        }
        return sAdMySelfControl;
    }

    /**
     * Builds the request parameters, registers a callback with putParam, and then calls
     * sendRequest. The action id given to sendRequest is the same one set on the param. The
     * handler is used only to show toasts on its own thread.
     */
    public void getRequestData(final Context mContext, final Handler handler) {

        // Returns early so that no request is sent and no analytics event is logged while the
        // app's own ad page is open.
        if (mIsMySelfActivity) {
            DebugLog.log(AdConfig.AD_TAG, "首页请求获取自己广告进入广告页");
            return;
        }


        MobclickAgent.onEvent(mContext,"ADS_MY_SELF_REQUEST_DATA");

        MySelfAdsRequestParam param = new MySelfAdsRequestParam();
        param.setActionId("/shuffleClient/getAppInfo.htm");
        param.setPkgName(DeviceInfo.getPackageName(mContext));
        // Falls back to "GOOGLEPLAY" when UMENG_CHANNEL is not configured.
        param.setUmengChannel(ConfigUtil.getString(mContext,
                "UMENG_CHANNEL", "GOOGLEPLAY"));
        param.setOsType("1");
        param.setAppVerName(DeviceInfo.getAppVersionName(VideoEditorApplication.appContext));
        param.setAppVerCode(DeviceInfo.getAppVersionCode(VideoEditorApplication.appContext));
        param.setLang(VideoEditorApplication.lang);

        // A new request id is generated on every call.
        param.setRequesId(RequestIdUtil.generate());
        VSCommunityRequest instance = VSCommunityRequest.getInstance();
        instance.putParam(param, mContext, new VSApiInterFace() {
            @Override
            public void VideoShowActionApiCallBake(String actionId, int code, final String result) {

                // The flag is checked again because it may have become true while the request was
                // in flight.
                if (mIsMySelfActivity) {
                    DebugLog.log(AdConfig.AD_TAG, "首页获取自己广告进入广告页");
                    return;
                }


                // Any code other than 1 takes the failure path. That path logs an event, may show
                // a toast, and then loads the cached copy through onCacheData before returning.
                if (code != 1) {
                    DebugLog.log(AdConfig.AD_TAG, "获取自己广告加载失败");
                    MobclickAgent.onEvent(mContext,"ADS_MY_SELF_REQUEST_DATA_FAILD");

                    // The failure toast only appears when the network is up. It is posted to the
                    // handler so it runs on the handler's thread, not the callback's.
                    if (Tools.isNetworkAvailable(
                            VideoEditorApplication.getAppInstance())) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtil.showToast("自己广告加载失败");
                            }
                        });
                    }

                    //本地数据
                    onCacheData(mContext);
                    return;
                }


                DebugLog.log(AdConfig.AD_TAG, "获取自己广告加载成功：" + result);

                // The raw result is stored before it is parsed. A later failed request can
                // therefore rebuild the list from it through onCacheData.
                MobclickAgent.onEvent(mContext,"ADS_MY_SELF_REQUEST_DATA_SUCCESS");
                //存储数据到本地
                AppSettings.setMySelfAdData(mContext, result);

                if (Tools.isNetworkAvailable(
                        VideoEditorApplication.getAppInstance())) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtil.showToast("首页自己广告加载成功");
                        }
                    });

                }

                // Parsed after caching. Only getHomeAppList is read from the parsed object.
                MySelfAdResponse fromJson = new Gson().fromJson(result, MySelfAdResponse.class);
                // Returns only when the home list is absent. An empty list passes and the loop
                // below runs zero times.
                if (fromJson.getHomeAppList() == null || fromJson.getHomeAppList().size() < 0) {

                    return;
                }


                DebugLog.log(AdConfig.AD_TAG, "首页自己广告过滤是否以安装开始 = " + fromJson.getHomeAppList().size());
                for (int i = 0; i < fromJson.getHomeAppList().size(); i++) {
                    // Sets install_app to 1 when the package is already on the device, otherwise
                    // to 0. Preloading is considered only in the uninstalled branch.
                    if (VideoEditorApplication.isAppInstalled(mContext, fromJson.
                            getHomeAppList().get(i).getPackage_name())) {
                        // 已安装
                        fromJson.getHomeAppList().get(i).setInstall_app(1);//0：未安装 1：已安装

                    } else {
                        //未安装
                        fromJson.getHomeAppList().get(i).setInstall_app(0);//0：未安装 1：已安装

                        //如果是预加载 判断是否需要预加载图片
                        if (fromJson.getHomeAppList().get(i).getIs_preload() == 1) {
                            DebugLog.log(AdConfig.AD_TAG, "首页自己广告图片预加载package_name =" + fromJson.getHomeAppList().get(i).getPackage_name());
                            // Runs only for uninstalled entries whose is_preload is 1. For
                            // example, an entry with is_preload 0 is appended below without any
                            // image fetch.
                            onPreloadImage("home", fromJson.getHomeAppList().get(i).getIcon_url());
                        }
                    }
                    // Every entry is appended, installed or not, with no check for entries already
                    // in the list. Each successful call adds its whole list again.
                    VideoEditorApplication.getAppInstance().homeAppList.add(fromJson.getHomeAppList().get(i));
                }
                DebugLog.log(AdConfig.AD_TAG, "首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.getAppInstance().homeAppList.size());



            }
        });
        // Sends the request. The reply comes back later in the callback registered above, not
        // before this method returns.
        instance.sendRequest("/shuffleClient/getAppInfo.htm");

    }


    /**
     * 预加载图片
     *
     * @param type "home":首页 其他:结果页
     */
    private void onPreloadImage(final String type, String url) {
        // Fetches the image with a null target view, only to warm the loader's cache. The
        // callbacks only write log lines. Any type other than "home" logs the result-page wording.
        VideoEditorApplication.getAppInstance().loadImage(url, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                if (type.equals("home")) {
                    DebugLog.log(AdConfig.AD_TAG, "获取首页自己广告图片预加载开始");
                } else {
                    DebugLog.log(AdConfig.AD_TAG, "获取结果页自己广告图片预加载开始");
                }

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (type.equals("home")) {
                    DebugLog.log(AdConfig.AD_TAG, "获取首页自己广告图片预加载结束");
                } else {
                    DebugLog.log(AdConfig.AD_TAG, "获取结果页自己广告图片预加载结束");
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view,
                                          Bitmap loadedImage) {
                if (type.equals("home")) {
                    DebugLog.log(AdConfig.AD_TAG, "获取首页自己广告图片预加载成功");
                } else {
                    DebugLog.log(AdConfig.AD_TAG, "获取结果页自己广告图片预加载成功");
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (type.equals("home")) {
                    DebugLog.log(AdConfig.AD_TAG, "获取首页自己广告图片预加载取消");
                } else {
                    DebugLog.log(AdConfig.AD_TAG, "获取结果页自己广告图片预加载取消");
                }
            }
        });
    }


    public String getShareClickPackageName() {
        return mShareClickPackageName;
    }

    /**
     * Stores the value as given. Null or an empty string is accepted without any check.
     */
    public void setShareClickPackageName(String mShareClickPackageName) {
        this.mShareClickPackageName = mShareClickPackageName;
    }

    public String getHoemClickPackageName() {
        return mHoemClickPackageName;
    }

    public void setHoemClickPackageName(String mHoemClickPackageName) {
        this.mHoemClickPackageName = mHoemClickPackageName;
    }

    /**
     * Replays the last response that getRequestData saved. It returns at once when nothing is
     * stored, meaning null or an empty string.
     */
    private void onCacheData(Context mContext) {
        String myselfData = AppSettings.getMySelfAdData(mContext);
        if (myselfData == null || myselfData.equals("")) {
            return;
        }
        MySelfAdResponse fromJson = new Gson().fromJson(myselfData, MySelfAdResponse.class);
        // The stored copy is cleared before its entries are used, so each saved response is
        // replayed at most once. A second failure in a row then finds nothing to load.
        AppSettings.setMySelfAdData(mContext, "");

        // Proceeds whenever a home list is present. The loop below matches the one in
        // getRequestData, including the install flags and preloading.
        if (fromJson.getHomeAppList() != null && fromJson.getHomeAppList().size() >= 0) {
            DebugLog.log(AdConfig.AD_TAG, "缓存：首页自己广告过滤是否以安装开始 = " + fromJson.getHomeAppList().size());
            for (int i = 0; i < fromJson.getHomeAppList().size(); i++) {
                if (VideoEditorApplication.isAppInstalled(mContext, fromJson.
                        getHomeAppList().get(i).getPackage_name())) {
                    // 已安装
                    fromJson.getHomeAppList().get(i).setInstall_app(1);//0：未安装 1：已安装

                } else {
                    //未安装
                    fromJson.getHomeAppList().get(i).setInstall_app(0);//0：未安装 1：已安装

                    //如果是预加载 判断是否需要预加载图片
                    if (fromJson.getHomeAppList().get(i).getIs_preload() == 1) {
                        DebugLog.log(AdConfig.AD_TAG, "缓存：首页自己广告图片预加载package_name =" + fromJson.getHomeAppList().get(i).getPackage_name());
                        onPreloadImage("home", fromJson.getHomeAppList().get(i).getIcon_url());
                    }
                }
                // Like the live path, this appends without checking for duplicates. Entries
                // already in homeAppList are kept and the cached ones are added after them.
                VideoEditorApplication.getAppInstance().homeAppList.add(fromJson.getHomeAppList().get(i));
            }
            DebugLog.log(AdConfig.AD_TAG, "缓存：首页自己广告过滤是否以安装结束 = " + VideoEditorApplication.getAppInstance().homeAppList.size());
        }

    }


}
