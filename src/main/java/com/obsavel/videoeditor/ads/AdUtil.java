/*
 * Builds the title shown for an ad. Depending on a compile-time switch, it either keeps the given
 * title or replaces it with the network and ad names.
 */
package com.obsavel.videoeditor.ads;

import android.content.Context;

import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.AppSettings;

public class AdUtil {
    /**
     * Set to false, so the first test in showAdNametitle is true, and a given title is returned
     * unchanged (null becomes "").
     */
    private static final boolean isShowAdName = false;//是否显示广告名称

    /**
     * 获取广告显示的标题
     *
     * @param context 上下文
     * @param title 原名称
     * @param adType adType
     * @param adDetailName 具体的adName
     * @return 最终的title
     */
    public static String showAdNametitle(Context context, String title, String adType, String adDetailName) {
        // In the other branch, adType "facebook" with adDetailName "a_b_123" keeps the text after
        // the last underscore and gives "facebook==123". Any other adType uses adDetailName whole.
        if (!isShowAdName || (!Tools.isNetworkAvailable(context) && AppSettings.isAdEnabled(context))) {
            if (title == null || title.equals("")) {
                title = "";
            }
        } else {
            String curAdName = adDetailName;
            if (adType.equals("facebook")) {
                curAdName = adDetailName.substring(adDetailName.lastIndexOf("_") + 1, adDetailName.length());
            }
            title = adType + "==" + curAdName;
        }
        return title;
    }
}
