/*
 * Stand-in for the im.amomo.leveldb Android wrapper: string and boolean values over an org.iq80.leveldb database.
 */
package im.amomo.leveldb;

import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.iq80.leveldb.DB;

public class LevelDB {

    private final DB db;

    LevelDB(DB db) {
        this.db = db;
    }

    private static byte[] bytes(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    public boolean exists(String key) {
        return db.get(bytes(key)) != null;
    }

    public String getString(String key) {
        byte[] value = db.get(bytes(key));
        return value == null ? null : new String(value, StandardCharsets.UTF_8);
    }

    public boolean getBoolean(String key) {
        return Boolean.parseBoolean(getString(key));
    }

    public void put(String key, String value) {
        if (value == null) delete(key);
        else db.put(bytes(key), bytes(value));
    }

    public void put(String key, boolean value) {
        put(key, String.valueOf(value));
    }

    public void delete(String key) {
        db.delete(bytes(key));
    }

    public void close() throws IOException {
        db.close();
    }
}
