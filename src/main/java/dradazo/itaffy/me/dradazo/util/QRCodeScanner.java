package dradazo.itaffy.me.dradazo.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.EnumMap;
import java.util.Map;

/** Decodes a QR or bar code from an encoded picture (PNG bytes) with ZXing. */
public class QRCodeScanner {

    /** Returns the code's text, or null when the picture holds no readable code. */
    public String scan(byte[] png, int width, int height) {
        if (png == null) return null;
        Bitmap bitmap = BitmapFactory.decodeByteArray(png, 0, png.length);
        if (bitmap == null) return null;
        int w = width > 0 && width <= bitmap.getWidth() ? width : bitmap.getWidth();
        int h = height > 0 && height <= bitmap.getHeight() ? height : bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        try {
            BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            Result result = new MultiFormatReader().decode(binary, hints);
            return result == null ? null : result.getText();
        } catch (Exception e) {
            return null;
        }
    }
}
