/*
 * Writes each uncaught exception to a text file on external storage, then passes it on to the
 * handler that was installed before. One instance is created when the class loads. init must be
 * called once with a context: it saves the previous handler, installs this one, and keeps the
 * application context that writeDeviceInfo needs. On a crash, uncaughtException saves the log,
 * prints the trace and then delegates, so the platform's normal crash handling still runs.
 */
package dradazo.itaffy.me.dradazo.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

    /**
     * Uncaught exception handler.
     */
    private Thread.UncaughtExceptionHandler defaultHandler;

    /**
     * Application context.
     */
    private Context appContext;

    /**
     * This is computed once when the class loads. The trailing slash is needed because file names
     * are appended to it directly.
     */
    private static final String logDir = Environment.getExternalStorageDirectory().getPath()
            + "/mglog/";

    private CrashHandler() {
    }

    /**
     * Returns the singleton crash handler.
     */
    public static CrashHandler getInstance() {
        // Always returns the single instance that is created eagerly at class load.
        return instance;
    }

    /**
     * Initialize with a specified application context.
     */
    public void init(Context context) {
        // The previous handler must be read before this one is installed. Otherwise delegating
        // would call this handler again.
        defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(this);
        appContext = context.getApplicationContext();
    }

    public void uncaughtException(Thread thread, Throwable ex) {
        try {
            saveCrashLog(ex);
            flush();
        } catch (IOException e) {
            e.printStackTrace();
        }

        ex.printStackTrace();

        // This is null when no handler existed before init. In that case the exception is only
        // saved and printed.
        if (defaultHandler != null) {
            defaultHandler.uncaughtException(thread, ex);
        }
    }

    /**
     * Saves crash log to sdcard.
     */
    private void saveCrashLog(Throwable ex) throws IOException {
        // Check sdcard state
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // When storage is not mounted, no file is written and the crash still goes on to be
            // printed and delegated.
            return;
        }

        File dir = new File(logDir);
        if (!dir.exists()) {
            dir.mkdirs();
        }

        long timestamp = System.currentTimeMillis();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        String time = sdf.format(new Date(timestamp));

        // Colons are replaced, so the name is "crash" + "yyyy-MM-dd HH-mm-ss" + ".txt" and the
        // space is kept. Two crashes in the same second share a name, and FileWriter overwrites
        // the first.
        File file = new File(logDir + "crash" + time.replace(':', '-') + ".txt");

        // Every failure in here is caught and logged, including the NameNotFoundException that
        // writeDeviceInfo can throw.
        try {
            PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));

            writer.println(time);
            writeDeviceInfo(writer);
            writer.println();
            ex.printStackTrace(writer);
            writer.close();
        } catch (Exception e) {
            Log.e("CrashHandler", "dump crash info failed");
        }
    }

    /**
     * Writes device info to the specified print writer.
     */
    private void writeDeviceInfo(PrintWriter writer) throws PackageManager.NameNotFoundException {
        // Reads the version name and code of this app's own package.
        PackageInfo pi = appContext.getPackageManager()
                .getPackageInfo(appContext.getPackageName(), PackageManager.GET_ACTIVITIES);

        writer.print("App Version: ");
        writer.print(pi.versionName);
        writer.print('_');
        writer.println(pi.versionCode);

        writer.print("OS Version: ");
        writer.print(Build.VERSION.RELEASE);
        writer.print("_");
        writer.println(Build.VERSION.SDK_INT);

        writer.print("Vendor: ");
        writer.println(Build.MANUFACTURER);

        writer.print("Model: ");
        writer.println(Build.MODEL);

        writer.print("CPU ABI: ");
        writer.println(Build.CPU_ABI);

    }

    private void flush() {
    }

    private static CrashHandler instance = new CrashHandler();
}
