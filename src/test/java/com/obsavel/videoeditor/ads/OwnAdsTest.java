package com.obsavel.videoeditor.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.obsavel.AppTestBase;
import com.obsavel.videoeditor.AppSettings;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

public class OwnAdsTest extends AppTestBase {

    @After
    public void leaveAdActivity() {
        AdMySelfControl.getInstace().mIsMySelfActivity = false;
    }

    private List<?> homeApps() {
        return VideoEditorApplication.getAppInstance().homeAppList;
    }

    /**
     * Joins every message logged under the tag, one per line, so a contains check can match any
     * single log entry.
     */
    private String logged(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    /**
     * The list is cleared first so its size counts only this request. Waiting for the
     * end-of-filtering log line too ensures the install marks are set before they are asserted.
     */
    private void requestAndAwait(final int appCount) throws Exception {
        homeApps().clear();
        AdMySelfControl.getInstace().getRequestData(app, new Handler(Looper.getMainLooper()));
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return homeApps().size() == appCount && logged(AdConfig.AD_TAG).contains("过滤是否以安装结束");
            }
        });
    }

    @Test
    public void appListIsFetchedKeptAndMarked() throws Exception {
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.installed";
        // The installed package must come back with install_app 1 and the other with 0. Only the
        // uninstalled one is preloaded, and the raw answer is saved.
        shadowOf(app.getPackageManager()).installPackage(installed);
        server.addApp("com.example.installed", "http://127.0.0.1:9/installed.png", 1);
        server.addApp("com.example.preload", "http://127.0.0.1:9/preload.png", 1);
        requestAndAwait(2);
        String apps = new Gson().toJson(homeApps());
        assertTrue(apps.contains("\"package_name\":\"com.example.installed\",\"icon_url\":\"http://127.0.0.1:9/installed.png\",\"is_preload\":1,\"install_app\":1"));
        assertTrue(apps.contains("\"package_name\":\"com.example.preload\",\"icon_url\":\"http://127.0.0.1:9/preload.png\",\"is_preload\":1,\"install_app\":0"));
        assertTrue(AppSettings.getMySelfAdData(app).contains("com.example.preload"));
        String log = logged(AdConfig.AD_TAG);
        assertTrue(log.contains("预加载package_name =com.example.preload"));
        assertTrue(log.contains("获取首页自己广告图片预加载开始"));
        assertTrue(!log.contains("预加载package_name =com.example.installed"));

        // With the flag set, the call logs its line synchronously, so the log is checked without
        // waiting.
        AdMySelfControl.getInstace().mIsMySelfActivity = true;
        AdMySelfControl.getInstace().getRequestData(app, new Handler(Looper.getMainLooper()));
        assertTrue(logged(AdConfig.AD_TAG).contains("首页请求获取自己广告进入广告页"));
    }

    @Test
    public void failedRequestFallsBackToTheKeptCopyOnce() throws Exception {
        // With the server down, the saved JSON fills the list once and is then cleared to "". The
        // second request therefore has nothing to fall back on and yields no apps.
        StandInServer.stop();
        AppSettings.setMySelfAdData(app, "{\"retCode\":1,\"homeAppList\":[{\"package_name\":\"com.example.kept\"}]}");
        requestAndAwait(1);
        assertTrue(new Gson().toJson(homeApps()).contains("com.example.kept"));
        assertEquals("", AppSettings.getMySelfAdData(app));

        requestAndAwait(0);
    }

    @Test
    public void adTitlesKeepTheRealTitle() {
        // A non-null title comes back unchanged, and a null title gives "" rather than null.
        assertEquals("title", AdUtil.showAdNametitle(app, "title", "facebook", "main_ad_1234"));
        assertEquals("", AdUtil.showAdNametitle(app, null, "admob", "main_ad"));
    }
}
