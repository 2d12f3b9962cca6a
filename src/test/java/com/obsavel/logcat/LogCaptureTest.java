/*
 * Checks that LogCatHelper, in an app whose debug switch is on, copies the process's log lines
 * into files under its log path after a device-info header. Without the switch or without a
 * context, logging stays off.
 */
package com.obsavel.logcat;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;
import android.util.Log;

import com.obsavel.AppTestBase;
import com.obsavel.videoeditor.VideoEditorApplication;

import org.junit.Test;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

public class LogCaptureTest extends AppTestBase {

    /** The app, started with debug mode switched on in its settings. */
    public static class DebugModeApp extends VideoEditorApplication {
        @Override
        public void onCreate() {
            // The switch is committed before super.onCreate, so the app's own start-up already
            // finds it set.
            PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("debug_mode", true).commit();
            super.onCreate();
        }
    }

    private static String captured() throws Exception {
        StringBuilder text = new StringBuilder();
        File[] files = new File(LogCatHelper.getLogPath()).listFiles();
        // listFiles returns null while the log directory does not exist; treating that as no files
        // lets await keep polling instead of failing.
        for (File file : files == null ? new File[0] : files) {
            text.append(new String(Files.readAllBytes(file.toPath()), "UTF-8"));
        }
        return text.toString();
    }

    @Test
    @Config(application = DebugModeApp.class)
    public void appLogReachesTheFileBehindTheDeviceInfo() throws Exception {
        Log.i("CaptureTest", "a line the app logs");
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return captured().contains("I/CaptureTest: a line the app logs");
            }
        });
        String text = captured();
        assertTrue(text.indexOf("Current device info:") < text.indexOf("I/CaptureTest: a line the app logs"));
        assertTrue(text.contains("RomType:"));
        // Every captured line begins with the date, the time and three-digit milliseconds after a
        // colon, then two spaces and the level/tag prefix.
        assertTrue(text.matches("(?s).*\\n\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d:\\d{3}  I/CaptureTest: a line the app logs.*"));
        // Stops the capture this test started.
        LogCatHelper.getInstance(app).stopLogging();
    }

    @Test
    public void loggingIsOffWithoutContextOrSwitch() {
        assertFalse(LogCatHelper.isLogEnabled(null));
        // The default app never sets debug_mode, so logging is off.
        assertFalse(LogCatHelper.isLogEnabled(app));
    }
}
