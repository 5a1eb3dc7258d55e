package zaltano.gui;

import android.graphics.Bitmap;

import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLegacyBitmap;

/**
 * The host's part: Robolectric's Java bitmaps fill only 4-byte pixels, and its native graphics are not built for
 * Linux on Arm. The HSL screen turns each frame into an RGB_565 bitmap, as a phone does; this fills it.
 */
@Implements(value = Bitmap.class, isInAndroidSdk = false)
public class Rgb565Bitmap extends ShadowLegacyBitmap {
    @RealObject Bitmap bitmap;

    @Override
    @Implementation
    protected void copyPixelsFromBuffer(Buffer src) {
        if (bitmap.getConfig() != Bitmap.Config.RGB_565) {
            super.copyPixelsFromBuffer(src);
            return;
        }
        ByteBuffer in = ((ByteBuffer) src).duplicate().order(ByteOrder.LITTLE_ENDIAN);
        int[] argb = new int[bitmap.getWidth() * bitmap.getHeight()];
        for (int i = 0; i < argb.length; i++) {
            int p = in.getShort() & 0xffff;
            argb[i] = 0xff000000 | (p >> 11) << 19 | ((p >> 5) & 0x3f) << 10 | (p & 0x1f) << 3;
        }
        bitmap.setPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
    }
}
