/*
 * Derives a single flag from two values stored in AppSettings.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.text.TextUtils;

import com.obsavel.videoeditor.AppSettings;

public class AppStateUtil {

    /**
     * 是否有未确认的微信支付订单: 支付中且保存了订单号
     */
    public static boolean hasPendingOrder(Context context) {
        // Pay state 1 on its own gives false when the stored order number is null or empty.
        return AppSettings.getPayState(context) == 1 && !TextUtils.isEmpty(AppSettings.getOutTradeNo(context));
    }
}
