/*
 * Shared string constants for the ad code. They name each ad network, list the networks tried for
 * each ad placement, and hold action strings that other classes use when sending broadcasts. Most
 * fields are final. incentiveADType is the one mutable static, and any class can change it.
 */
package com.obsavel.videoeditor.ads;

/**
 * 广告配置类
 */

public class AdConfig
{
    public static final String INCENTIVE_AD_CONVERT_VIDEO_NAME = "download_convert_video";
    /**
     * Mutable and shared by the whole process. It starts as an empty string and is not final, so
     * any class can reassign it.
     */
    public static String incentiveADType = "";
    /**
     * Tag that AdMySelfControl passes to DebugLog for each of its log lines.
     */
    public static final String AD_TAG = "video_show_ad_log";
    /**
     * Network names like this one are the elements of the per-placement arrays below, so the
     * arrays must hold these exact strings.
     */
    public static final String AD_FACEBOOK = "FACEBOOK";
    public static final String AD_BAIDU = "BAIDU";
    public static final String AD_GLISPA = "GLISPANEWAPI";
    public static final String AD_MOBILECORE = "MOBILECORE";
    public static final String AD_PINGSTART = "PINGSTART";
    public static final String AD_BATMOBI = "BATMOBI";
    public static final String AD_MOBVISTA = "MOBVISTA";
    public static final String AD_MOBPOWER = "MOBPOWER";
    public static final String AD_ADMOB = "ADMOB";


    //下载更多满屏广告
    public static final String[] SHUFFLE_ADS = {AD_PINGSTART, AD_GLISPA, AD_FACEBOOK};
    //下载更多App墙广告
    public static final String[] APPWALL_ADS = {AD_GLISPA};
    /**
     * Plain string values with no link to the placement arrays.
     */
    public static final String APPWALL_CHANNEL = "channel";
    public static final String APPWALL_SYSTEM = "system";
    //下载更多列表广告
    public static final String[] APPBANNER_ADS = {AD_PINGSTART, AD_GLISPA, AD_MOBILECORE};
    //退出广告
    public static final String[] EXITAPP_ADS = {AD_BAIDU, AD_BATMOBI};
    //首页分享页广告
    public static final String[] SHARE_ADS = {AD_FACEBOOK, AD_PINGSTART, AD_BAIDU, AD_BATMOBI};
    //首页顶部广告条
    public static final String[] APPSTICKER_ADS = {AD_PINGSTART, AD_FACEBOOK, AD_MOBVISTA};
    //素材单页广告
    public static final String[] MATERIAL_ADS = {AD_FACEBOOK, AD_PINGSTART, AD_BAIDU, AD_MOBVISTA};
    //激励视频广告
    public static final String[] INCENTIVE_CHANNEL_ADS = {AD_BAIDU, AD_PINGSTART, AD_FACEBOOK};
    //激励视频广告
    public static final String[] INCENTIVE_MATERIAL_ADS = {AD_BAIDU, AD_PINGSTART, AD_FACEBOOK};

    //列表广告
    public static final String[] MATERIAL_LIST_ADS = {AD_BAIDU, AD_FACEBOOK, AD_PINGSTART, AD_MOBVISTA};

    //首页应用推荐ad
    public static final String[] MySTUDIO_ADS = {AD_FACEBOOK, AD_ADMOB, AD_BAIDU, AD_BATMOBI};


    //首页应用推荐appwall广告
    public static final String[] MAIN_APP_WALL_ADS = {AD_MOBVISTA, AD_MOBPOWER};

    //首页大卡和小卡广告
    public static final String[] MAIN_ADS = {AD_FACEBOOK, AD_ADMOB, AD_BATMOBI};

    //压缩视频广告
    public static final String[] VIDEO_COMPRESS_ADS = {AD_FACEBOOK, AD_ADMOB, AD_BATMOBI};

    //导出视频广告
    public static final String[] EXPORTING_ADS = {AD_FACEBOOK, AD_ADMOB, AD_BAIDU, AD_BATMOBI};

    //转换视频结果页
    public static final String[] CONVERT_VIDEO_CHANNEL_ADS = {AD_BAIDU, AD_BATMOBI};





    /**
     * Action-style strings. They are kept apart from the network names, and none of them appears
     * in the placement arrays.
     */
    public static final String PURCHASE_CLOSE_DIALOG = "purchase_close_dialog";
    public static final String AD_DOWNLOAD_TO_GP = "ad_download_to_gp";

    /**
     * AdsInitUtil broadcasts this as an Intent action once a pending WeChat Pay order is confirmed
     * as paid.
     */
    public static final String PURCHASE_REFRESH_VIP_VIEW = "purchase_refresh_vip_view";
    public static final String AD_INSTALL_MATERIAL = "ad_install_material";
    public static final String AD_INSTALL_WATERMARK = "ad_install_watermark";
    /**
     * Also broadcast by AdsInitUtil after a confirmed purchase, just before
     * PURCHASE_REFRESH_VIP_VIEW.
     */
    public static final String AD_INSTALL_PRO = "ad_install_PRO";
}
