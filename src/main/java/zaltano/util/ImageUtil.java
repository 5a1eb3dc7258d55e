/*
 * Turns text into a 300 by 300 QR code bitmap and takes snapshots of views. createQrCode returns
 * null for null or empty text and when encoding throws. captureView draws the view at its current
 * size.
 */
package zaltano.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.Hashtable;

public class ImageUtil {
	/**
	 * Sets both the encoded matrix size and the bitmap size, so each matrix cell maps to exactly
	 * one pixel.
	 */
	private static int qrWidth = 300, qrHeight = 300;

	public static Bitmap createQrCode(String resultcode) {
		Bitmap bitmap = null;
		try {

			if (resultcode != null && !"".equals(resultcode)) {
				if (resultcode.length() < 1) {
				} else {
					Hashtable<EncodeHintType, Object> hst = new Hashtable<EncodeHintType, Object>();
					hst.put(EncodeHintType.CHARACTER_SET, "utf-8"); // 设置字符编码
					// Level Q lets the code be read even when part of it is damaged, at the cost
					// of a denser pattern.
					hst.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.Q);
					BitMatrix matrix = new QRCodeWriter().encode(resultcode, BarcodeFormat.QR_CODE,
							qrWidth, qrHeight, hst);
					Log.i("123", "resultcode" + resultcode);

					// Pixels are stored row by row; for example, x 5 on row 2 lands at index 2 ×
					// 300 + 5 = 605. Set cells become opaque black and the rest opaque white.
					int[] pixels = new int[qrWidth * qrHeight];
					for (int y = 0; y < qrHeight; y++) {
						for (int x = 0; x < qrWidth; x++) {
							if (matrix.get(x, y)) {
								pixels[y * qrWidth + x] = 0xff000000;
							} else {
								pixels[y * qrWidth + x] = 0xffffffff;
							}
						}
					}
					bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
							Bitmap.Config.ARGB_8888);
					bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth,
							qrHeight);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;

	}
	public static Bitmap captureView(View v) {
        Bitmap screenshot;
        // The view must already be laid out, because a width or height of zero makes createBitmap
        // throw.
        screenshot = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        v.draw(c);
        return screenshot;
    }
}
