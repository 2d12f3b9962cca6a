/*
 * Keeps one random identifier per installation in the default shared preferences under the key
 * uuid.
 */
package com.obsavel.videoeditor.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

public class UuidHelper {

    /**
     * 首次调用时生成并保存在设置中, 之后一直相同
     */
    public static String getUuid(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String uuid = prefs.getString("uuid", "");
        if (uuid.length() == 0) {
            uuid = UUID.randomUUID().toString();
            // apply writes asynchronously, but the in-memory value is visible at once, so a call
            // made right afterwards returns the same id.
            prefs.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}
