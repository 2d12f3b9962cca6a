/*
 * Mirrors the app's logcat output into a text file on device storage, prefixing each line with a
 * local timestamp. getInstance builds one helper per process, and its constructor picks a new
 * timestamped folder on external storage or in the app's files directory. startLogging opens a new
 * file in that folder and hands it to a background thread that runs the logcat command. The thread
 * first truncates the file and writes the block built by getDeviceInfo as a header. It then
 * appends log lines until stopLogging clears its running flag or logcat's output ends.
 */
package com.obsavel.logcat;

import android.content.Context;
import android.os.Environment;

import com.obsavel.videoeditor.VideoEditorApplication;
import com.obsavel.videoeditor.activity.Tools;
import com.obsavel.videoeditor.util.DeviceInfo;
import com.obsavel.videoeditor.util.ConfigUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;

public class LogCatHelper {
    private static LogCatHelper instance = null;
    private static String logPath = null;
    private final String tag = "Logcat";
    private final String filterKeyword = "";
    private int pid;
    private static Context appContext = null;

    private LogWriterThread writerThread = null;

    /**
     * Returns false for a null context; otherwise true when any of the three debug or test checks
     * holds.
     */
    public static boolean isLogEnabled(Context context) {
        if (context == null)
            return false;
        else
            return Tools.isDebugMode(context) || VideoEditorApplication.isDebugBuild() || VideoEditorApplication.isTestBuild();
    }

    /**
     * Stores the context in the static appContext, which the writer thread later reads for the
     * device info header, and fixes logPath before any file is opened.
     */
    private LogCatHelper(Context context) {
        appContext = context;
        initLogDir(context);
        pid = android.os.Process.myPid();
    }

    /**
     * Null until the first instance is built; after that it is the per-run folder, ending in a
     * separator, that startLogging writes new files into.
     */
    public static String getLogPath() {
        return logPath;
    }

    /**
     * Uses shared external storage when it is mounted and the app-private files directory
     * otherwise, then appends a folder named with the yyyyMMdd-HHmmssSSS pattern so each run's
     * logs get a folder of their own. If mkdirs cannot create the folder, the failure shows up
     * later, when startLogging's FileOutputStream throws and logging does not start.
     */
    public void initLogDir(Context context) {
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            logPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    File.separator + "VideoShowLogPack";
        } else {
            logPath = context.getFilesDir().getAbsolutePath() + File.separator + "VideoShowLogPack";
        }

        // a new timestamped folder for every run of the app
        logPath += File.separator + LogTimeFormat.getFileTimestamp() + File.separator;
        File f = new File(logPath);

        if (!f.exists()) {
            f.mkdirs();
        }
    }

    /**
     * Creates the instance lazily; later calls return that same instance and ignore their context
     * argument.
     */
    public static LogCatHelper getInstance(Context context) {
        if (instance == null) {
            instance = new LogCatHelper(context);
        }
        return instance;
    }

    /**
     * Starts writing the app's log (logcat) to a new file under getLogPath(), behind the device info.
     */
    public void startLogging() {
        // Only one writer thread runs at a time, so a second call while logging returns without
        // creating a new file.
        if (writerThread != null) {
            return;
        }
        LogWriterThread thread = new LogWriterThread();
        // -v time makes logcat print its own date and time on each entry, in addition to the
        // timestamp this class prefixes.
        thread.command = "logcat -v time";
        thread.keyword = filterKeyword;
        // The file name uses the same millisecond pattern as the folder,
        // log_<yyyyMMdd-HHmmssSSS>.txt, so each start and stop cycle within one run gets its own
        // file.
        thread.logFile = new File(logPath, "log_" + LogTimeFormat.getFileTimestamp() + ".txt");
        // If the file cannot be opened, logging is abandoned and writerThread stays null, so a
        // later startLogging call can try again.
        try {
            thread.output = new FileOutputStream(thread.logFile);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        // Makes the thread write the device info header before it copies any log line.
        thread.rotatePending = true;
        thread.running = true;
        writerThread = thread;
        thread.start();
    }

    public void stopLogging() {
        if (writerThread != null) {
            // Only clears the flag. The thread sees it after its blocking readLine returns the
            // next line, so it can keep running briefly and still write that line.
            writerThread.requestStop();
            // Dropping the reference lets startLogging begin a new thread and file even while the
            // old thread is still finishing.
            writerThread = null;
        }
    }

    /**
     * Owns the logcat process, its reader and the output stream for one log file, and releases all
     * three in the finally block of run. startLogging sets the fields before calling start(),
     * which makes them visible to the new thread.
     */
    private class LogWriterThread extends Thread {
        String command;
        private Process process;
        private FileOutputStream output;
        private BufferedReader reader;
        /**
         * volatile because requestStop writes it from another thread while run reads it in its
         * loop.
         */
        private volatile boolean running;
        private File logFile;
        private String keyword;
        private boolean rotatePending;

        public void requestStop() {
            running = false;
        }

        /**
         * Closes the stream opened in startLogging and reopens the same file with append false,
         * which truncates it, then writes the getDeviceInfo text as the header. Exceptions are
         * only printed, and rotatePending is cleared either way, so the header is attempted once.
         */
        public void rotateLogFile() {
            if (output != null && logFile != null) {
                try {
                    output.close();
                    output = new FileOutputStream(logFile, false);
                    if (output != null) {
                        // On failure getDeviceInfo returns a fixed error line, which is then
                        // written in place of the header.
                        String deviceInfo = getDeviceInfo(appContext);
                        if (deviceInfo != null && deviceInfo.length() > 0) {
                            output.write(deviceInfo.getBytes());
                        }
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            rotatePending = false;
        }

        @Override
        public void run() {
            try {
                process = Runtime.getRuntime().exec(command);

                // readLine blocks until logcat emits a line, which is why a stop request does not
                // take effect immediately.
                reader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);

                while (running) {
                    if (rotatePending) {
                        rotateLogFile();
                    }
                    String line = reader.readLine();
                    // Null means logcat's output has ended, which ends the thread just as a stop
                    // request does.
                    if (line == null) {
                        break;
                    }
                    if (line.length() == 0) {
                        continue;
                    }
                    // Each line that contains keyword is written as the local time in yyyy-MM-dd
                    // HH:mm:ss:SSS, two spaces, the logcat line and a newline. The flush after
                    // every line keeps the file current if the app dies.
                    if (output != null && line.contains(keyword)) {
                        output.write(LogTimeFormat.getLogTimestamp().
                                        getBytes());
                        output.write("  ".getBytes());
                        output.write(line.getBytes());
                        output.write("\n".getBytes());
                        output.flush();
                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                // The process is destroyed first, so logcat stops even when the loop ended by
                // exception; the reader and stream are then closed, and any close failure is only
                // printed.
                if (process != null) {
                    process.destroy();
                    process = null;
                }
                if (reader != null) {
                    try {
                        reader.close();
                        reader = null;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (output != null) {
                    try {
                        output.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    output = null;
                }
            }
        }
    }

    /**
     * Reports total and available RAM as raw numbers, plus the app's maximum heap and total and
     * free storage, each of these three passed to ConfigUtil.formatSize with 1024*1024*1024. The
     * storage figures use type 2 when the app uses external storage and type 1 otherwise, matching
     * the RomType line. The text starts with a newline so getDeviceInfo can append it after the
     * CPU line.
     */
    public static String getMemoryInfo(Context context) {
        String info = "";
        long memAll = DeviceInfo.getTotalRam(context);
        long memFree = DeviceInfo.getAvailableRam(context);
        info = info + "\nRamAllMem:" + memAll;
        info = info + " --- RamAvaiMem:" + memFree;
        long maxMemory = Runtime.getRuntime().maxMemory();
        info = info + " --- AppMaxRam:" + ConfigUtil.formatSize(maxMemory, (1024 * 1024 * 1024));
        int romType = 1;
        if (VideoEditorApplication.isExternalStorage()) {
            romType = 2;
            info = info + "\nRomType:External Storage";
        } else {
            info = info + "\nRomType:Internal Storage";
        }
        long romFreeSize = Tools.getRomFreeSize(romType);
        long romTotalSize = Tools.getRomTotalSize(romType);
        info = info + " --- RomTotalSize:" + ConfigUtil.formatSize(romTotalSize, (1024 * 1024 * 1024));
        info = info + " --- RomFreeSize:" + ConfigUtil.formatSize(romFreeSize, (1024 * 1024 * 1024));
        return info;
    }

    /**
     * Builds a multi-line block framed by star lines, covering OS, app version, model, language,
     * screen, CPU, memory and network type. Any exception drops the partial text and returns a
     * fixed error line instead.
     */
    public static String getDeviceInfo(Context context) {
        try {
            String info = "";
            info = info + "\n*************************************************************";
            info = info + "\nCurrent device info:";
            info = info + "\n";

            info = info + "\nosVer:" + DeviceInfo.getOsVersion();
            info = info + "(" + DeviceInfo.getOsApiLevel() + ")";
            info = info + "\nappVer:" + DeviceInfo.getAppVersionName(context);
            info = info + "(" + DeviceInfo.getAppVersionCode(context) + ")";
            info = info + "\nphoneModel:" + DeviceInfo.getPhoneModel();
            info = info + "(" + DeviceInfo.getPhoneBrand() + ")";
            info = info + "\nlanguage:" + DeviceInfo.getLanguage();
            info = info + "\nscreen w*h:[" + DeviceInfo.getScreenWidth(context);
            info = info + "*" + DeviceInfo.getScreenHeight(context) + "]";
            info = info + "\ncurCpuName:" + DeviceInfo.getCpuName();
            info = info + "\ncommand:" + DeviceInfo.getCpuCommand();
            info = info + "\nmaxCpu:" + DeviceInfo.getMaxCpuFreq();
            info = info + "(" + DeviceInfo.getCpuCoreCount() + " cores)";
            info = info + " --- minCpu:" + DeviceInfo.getMinCpuFreq();
            info = info + " --- curCpu:" + DeviceInfo.getCurCpuFreq();

            info = info + getMemoryInfo(context);

            int currentNetMode = DeviceInfo.getNetworkType(context);
            info = info + "\nphoneNet=" + currentNetMode + "\n";
            info = info + "\n*************************************************************\n";
            return info;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "LogCatHelper.getDevicesInfo has exception.";
    }

    /**
     * Creates a new SimpleDateFormat on every call, because that class is not thread-safe and
     * these methods are called from the writer thread as well as from initLogDir and startLogging.
     */
    static class LogTimeFormat {
        public static String getLogTimestamp() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss:SSS");
            return formatter.format(new Date(System.currentTimeMillis()));
        }

        /**
         * Pattern without spaces or colons so it can be used in folder and file names; the
         * milliseconds keep names made within the same second apart.
         */
        public static String getFileTimestamp() {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd-HHmmssSSS");
            return formatter.format(new Date(System.currentTimeMillis()));
        }
    }
}
