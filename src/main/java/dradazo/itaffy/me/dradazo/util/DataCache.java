/*
 * Holds one LevelDB store named "db" in a static field and offers typed read and write helpers.
 * Each instance method forwards to a static twin. The first constructor call opens the store, so
 * static calls made before any instance exists find db null. Objects are saved as Gson JSON
 * strings, and longs as decimal strings.
 */
package dradazo.itaffy.me.dradazo.util;

import android.content.Context;

import im.amomo.leveldb.DBFactory;
import im.amomo.leveldb.LevelDB;

public class DataCache {

    public static LevelDB db;

    public DataCache(Context context) {
        if (db == null) {
            // Uses the application context, which lasts as long as the process, not the context
            // passed in.
            db = DBFactory.open(context.getApplicationContext(), "db");
        }
    }

    public boolean keyExists(String key) {
        return db.exists(key);
    }

    public static boolean hasKey(String key) {
        return db.exists(key);
    }

    public String getString(String key) {
        return readString(key);
    }

    public static String readString(String key) {
        // A missing key returns null without calling db.getString.
        if (!db.exists(key))
            return null;
        return db.getString(key);
    }

    public boolean getBoolean(String key) {
        return readBoolean(key);
    }

    public static boolean readBoolean(String key) {
        // A missing key reads as false, so it looks the same as a stored false.
        if (!db.exists(key)) return false;
        return db.getBoolean(key);
    }

    public static long readLong(String key) {
        // A missing key reads as 0. storeLong("k", 42) stores "42", which reads back as 42, but a
        // non-numeric stored string makes parseLong throw NumberFormatException.
        if (!db.exists(key)) return 0;
        return Long.parseLong(readString(key));
    }

    public void putObject(String key, Object object) {
        storeObject(key, object);
    }

    public static void storeObject(String key, Object object) {
        storeString(key, new com.google.gson.Gson().toJson(object));
    }

    public void putString(String key, String string) {
        storeString(key, string);
    }

    public static void storeString(String key, String string) {
        // Null keys are dropped silently, while a null value is still passed to db.put.
        if (key == null) {
            return;
        }
        db.put(key, string);
    }

    public void putBoolean(String key, boolean bool) {
        storeBoolean(key, bool);
    }

    public static void storeBoolean(String key, boolean bool) {
        if (key == null) {
            return;
        }
        db.put(key, bool);
    }

    public static void storeLong(String key, long value) {
        if (key == null) {
            return;
        }
        db.put(key, String.valueOf(value));
    }

    public void remove(String key) {
        deleteKey(key);
    }

    public static void deleteKey(String key) {
        if (key == null) {
            return;
        }
        db.delete(key);
    }
}
