/*
 * Posts each toast to the main looper, so any thread may call it; the toast uses the application
 * context kept by VideoEditorApplication.
 */
package com.obsavel.videoeditor.tool;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.obsavel.videoeditor.VideoEditorApplication;

/**
 * 可在任意线程调用, 在主线程显示
 */
public class ToastUtil {

    public static void showToast(final String text) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(VideoEditorApplication.appContext, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * The string is resolved on the calling thread, then shown as in showToast.
     */
    public static void showToastRes(int resId) {
        showToast(VideoEditorApplication.appContext.getString(resId));
    }
}
