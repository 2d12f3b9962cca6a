/*
 * A single static helper over the notification service; any Context can supply it.
 */
package com.obsavel.videoeditor.util;

import android.app.NotificationManager;
import android.content.Context;

public class BadgeHelper {

    /**
     * 清除桌面角标: 取消本应用的全部通知
     */
    public static void clearBadge(Context context) {
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancelAll();
    }
}
