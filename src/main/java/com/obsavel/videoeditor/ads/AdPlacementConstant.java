/*
 * Integer codes 1 to 6 for the screens where an ad click can happen. A shared mutable placement
 * field starts at the main-page code.
 */
package com.obsavel.videoeditor.ads;

/**
 * 广告点击位置常量类
 */

public class AdPlacementConstant {
    public final static int PLACEMNET_CLICK_MAINPAGE = 1;// 主页
    public final static int PLACEMNET_CLICK_SHAREPAGE = 2;// 分享页
    public final static int PLACEMNET_CLICK_MATERIALDETAILPAGE = 3;// 素材详情页
    public final static int PLACEMNET_CLICK_CHOOSER_PAGE = 4;//文件选择页面
    public final static int PLACEMNET_CLICK_MAIN_EDITOR_PAGE = 5;//主编辑页面
    public final static int PLACEMNET_CLICK_APPWALL = 6;//AppWall
    /**
     * Any class can reassign this value. It starts as PLACEMNET_CLICK_MAINPAGE.
     */
    public static int placement = PLACEMNET_CLICK_MAINPAGE;
}
