package dradazo.itaffy.me.dradazo.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

import dradazo.itaffy.me.dradazo.MainApplication;

public class DensityUtil {

    public static int dpToPx(Context context, float dp) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (dp * density + 0.5f);
    }

    /** The device being set up (KEY_CACHE_DEVICE), or null. */
    private static Map<String, Object> getCacheDeviceMap(Context context) {
        String json = new DataCache(context).getString("KEY_CACHE_DEVICE");
        if (json == null) return null;
        try {
            return new Gson().fromJson(json, Map.class);
        } catch (Exception e) {
            return null;
        }
    }

    private static Map<String, Object> getCurrentDeviceMap(Context context) {
        try {
            return DeviceUtils.getCurrentDeviceMap(new DataCache(context));
        } catch (Exception e) {
            return null;
        }
    }

    public static String getDevicePwd(Context context) {
        Map<String, Object> device = getCurrentDeviceMap(context);
        if (device == null) return "";
        return getString(device, "pwd", "");
    }

    public static String getPhone(Context context) {
        Map<String, Object> device = getCacheDeviceMap(context);
        if (device == null || device.get("phone") == null) device = getCurrentDeviceMap(context);
        if (device == null) return "";
        return getString(device, "phone", "");
    }

    public static String getSystemNumber(Context context) {
        Map<String, Object> device = getCacheDeviceMap(context);
        if (device == null) device = getCurrentDeviceMap(context);
        if (device == null) return "";
        return getString(device, "country_code", "") + getString(device, "phone", "");
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** The first installed package whose name contains the given text (the supplier's IPC app), or null. */
    public static PackageInfo findInstalledPackage(Context context, String name) {
        if (name == null) return null;
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        for (PackageInfo info : packages) {
            if (info.packageName != null && info.packageName.contains(name)
                    && !info.packageName.equals(context.getPackageName())) {
                return info;
            }
        }
        return null;
    }

    /** Copies a native library from the app's native library dir (or java.library.path) to destPath. */
    public static boolean extractLib(Context context, String libName, String destPath) {
        String dirs = context.getApplicationInfo().nativeLibraryDir;
        String libraryPath = System.getProperty("java.library.path");
        if (libraryPath != null) dirs = (dirs == null ? "" : dirs) + File.pathSeparator + libraryPath;
        if (dirs == null) return false;
        for (String dir : dirs.split(File.pathSeparator)) {
            if (dir.isEmpty()) continue;
            File src = new File(dir, libName);
            if (!src.isFile()) continue;
            File dest = new File(destPath);
            if (src.getAbsoluteFile().equals(dest.getAbsoluteFile())) return true;
            File parent = dest.getParentFile();
            if (parent != null && !parent.exists()) parent.mkdirs();
            InputStream in = null;
            OutputStream out = null;
            try {
                in = new FileInputStream(src);
                out = new FileOutputStream(dest);
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try { if (in != null) in.close(); } catch (Exception e) { }
                try { if (out != null) out.close(); } catch (Exception e) { }
            }
        }
        return false;
    }

    public static void callPhone(Activity activity, String number) {
        Uri uri = Uri.parse("tel:" + number);
        try {
            activity.startActivity(new Intent(Intent.ACTION_CALL, uri));
        } catch (SecurityException e) {
            activity.startActivity(new Intent(Intent.ACTION_DIAL, uri));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void openWebPage(Activity activity, String url, String title) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Intent.EXTRA_TITLE, title);
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    public static Drawable loadDrawable(String source) {
        Drawable drawable = null;
        MainApplication app = MainApplication.share();
        if (app != null && source != null) {
            int id = app.getResources().getIdentifier(source, "drawable", app.getPackageName());
            if (id != 0) {
                try {
                    drawable = app.getResources().getDrawable(id, null);
                } catch (Exception e) {
                    drawable = null;
                }
            }
        }
        if (drawable == null) drawable = new ColorDrawable(Color.TRANSPARENT);
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
        drawable.setBounds(0, 0, w, h);
        return drawable;
    }

    public static String getCurrentSsid(Context context) {
        WifiManager manager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (manager == null) return "";
        WifiInfo info = manager.getConnectionInfo();
        if (info == null || info.getSSID() == null) return "";
        String ssid = info.getSSID();
        if ("<unknown ssid>".equals(ssid)) return "";
        if (ssid.length() >= 2 && ssid.startsWith("\"") && ssid.endsWith("\"")) {
            ssid = ssid.substring(1, ssid.length() - 1);
        }
        return ssid;
    }

    public static double getDouble(Map<String, Object> map, String key, double def) {
        if (map == null) return def;
        Object value = map.get(key);
        if (value instanceof Number) return ((Number) value).doubleValue();
        if (value instanceof String) {
            try {
                return Double.parseDouble(((String) value).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }
        return def;
    }

    public static String getString(Map<String, Object> map, String key, String def) {
        if (map == null) return def;
        Object value = map.get(key);
        if (value == null) return def;
        if (value instanceof String) return (String) value;
        if (value instanceof Double || value instanceof Float) {
            double d = ((Number) value).doubleValue();
            if (d == Math.rint(d) && !Double.isInfinite(d)) return String.valueOf((long) d);
        }
        return String.valueOf(value);
    }

    public static int indexOf(String[] array, String value) {
        if (array == null) return -1;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == null ? value == null : array[i].equals(value)) return i;
        }
        return -1;
    }

    public static int findIndex(int[] array, int value) {
        if (array == null) return 0;
        for (int i = 0; i < array.length; i++) {
            if (array[i] == value) return i;
        }
        return 0;
    }

    public static boolean intToBoolean(int value) {
        return value != 0;
    }

    public static int booleanToInt(boolean value) {
        return value ? 1 : 0;
    }
}
