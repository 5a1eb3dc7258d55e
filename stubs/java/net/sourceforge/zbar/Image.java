// Stand-in for the ZBar Android binding (net.sourceforge.zbar): a camera frame, width × height in the
// given format ("Y800": the luminance plane first, as NV21 preview frames are).
package net.sourceforge.zbar;

public class Image {

    final int width;
    final int height;
    final String format;
    byte[] data;

    public Image(int width, int height, String format) {
        this.width = width;
        this.height = height;
        this.format = format;
    }

    public void setData(byte[] data) {
        this.data = data;
    }
}
