/*
 * Stand-in for the im.amomo.leveldb Android wrapper (not served by any registry):
 * opens one key/value database in the app's files dir, handing on to org.iq80.leveldb.
 */
package im.amomo.leveldb;

import android.content.Context;

import java.io.File;
import java.io.IOException;

import org.iq80.leveldb.Options;
import org.iq80.leveldb.impl.Iq80DBFactory;

public class DBFactory {

    public static LevelDB open(Context context, String name) {
        try {
            File dir = new File(context.getFilesDir(), name);
            return new LevelDB(Iq80DBFactory.factory.open(dir, new Options().createIfMissing(true)));
        } catch (IOException e) {
            throw new IllegalStateException("cannot open " + name, e);
        }
    }
}
