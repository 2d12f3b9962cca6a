/*
 * Base screen that tracks which activity is current and which one last finished, using two static
 * fields shared across the app. Each instance is registered with ActivityCollector from onCreate
 * until onDestroy. finish() copies the current screen into previousActivity. onResume then makes
 * the resuming screen current and clears a pending badge once.
 */
package com.obsavel.videoeditor.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;

import com.obsavel.videoeditor.ActivityCollector;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.util.BadgeHelper;

public class BaseActivity extends AppCompatActivity {

    /** 前一个activity的窗口 */
    public static Context previousActivity;
    /** 当前窗口 */
    public static Context currentActivity;
    /** 标记是否activity正在finish */
    public boolean finishing;

    /** 加载动画框 */
    private ProgressDialog progressDialog;

    /**
     * 取消 progressDialog 消息处理器
     */
    private Handler dismissHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (progressDialog != null) {
                progressDialog.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ActivityCollector.getInstance().addActivity(this);
        currentActivity = BaseActivity.this;
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
    }

    @Override
    public void finish() {
        super.finish();

        previousActivity = currentActivity;
        finishing = true;
    }

    @Override
    protected void onResume() {
        super.onResume();

        com.umeng.analytics.MobclickAgent.onResume(this);

        currentActivity = BaseActivity.this;
        finishing = false;

        if (VideoEditorApplication.resumeListener != null) {
            VideoEditorApplication.resumeListener.onActivityResumed(null, true);
        }
        // 推送角标清理
        if (AppSettings.isBadgePending(BaseActivity.this)) {
            com.umeng.analytics.MobclickAgent.onEvent(BaseActivity.this, "BGS_BADGED_ONCLICK_APP");
            BadgeHelper.clearBadge(BaseActivity.this);
            // The pending flag is reset after clearing, so the analytics event and the badge clear
            // happen once per pending badge rather than on every resume.
            AppSettings.setBadgePending(BaseActivity.this, false);
        }

        // 从购买界面返回时暂无处理
        if (previousActivity != null && (previousActivity instanceof BuyRemoveAdActivity)) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        ActivityCollector.getInstance().removeActivity(this);
        // Compared by identity, so destroying an older screen does not wipe a newer screen that
        // has already become current or previous.
        if (currentActivity == this) currentActivity = null;
        if (previousActivity == this) previousActivity = null;

    }
}
