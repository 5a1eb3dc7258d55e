// Stand-in for the ZBar Android binding (net.sourceforge.zbar): the configuration constants ScanActivity
// passes to ImageScanner.setConfig.
package net.sourceforge.zbar;

public class Config {

    public static final int X_DENSITY = 256;
    public static final int Y_DENSITY = 257;
}
