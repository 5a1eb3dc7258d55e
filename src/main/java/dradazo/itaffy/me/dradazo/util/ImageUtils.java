/*
 * Image helpers. createQrCode uses ZXing to render a string as a 300x300 black-and-white QR
 * bitmap. captureView draws a view into a bitmap of the same size. saveScreenshot compresses a
 * bitmap to PNG, writes it under external storage, and tells the media scanner through
 * notifyMediaScanner. createQrCode and saveScreenshot return null on failure instead of throwing.
 */
package dradazo.itaffy.me.dradazo.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.view.View;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;

import config.AppConstants;

/**
 * Image utils.
 */
public class ImageUtils {

    /**
     * The same pair sets both the encoded matrix size and the pixel buffer, so the two always
     * match.
     */
    private static int qrWidth = 300;
    private static int qrHeight = 300;

    public static Bitmap createQrCode(String str) {
        try {
            if (str == null || "".equals(str) || str.length() < 1) {
                return null;
            }

            // generate qrcode
            Hashtable<com.google.zxing.EncodeHintType, Object> hints = new Hashtable<com.google.zxing.EncodeHintType, Object>();
            hints.put(com.google.zxing.EncodeHintType.CHARACTER_SET, "utf-8");
            // Level Q lets a QR code be read with about a quarter of its codewords damaged.
            hints.put(com.google.zxing.EncodeHintType.ERROR_CORRECTION, com.google.zxing.qrcode.decoder.ErrorCorrectionLevel.Q);
            com.google.zxing.common.BitMatrix matrix = new com.google.zxing.qrcode.QRCodeWriter().encode(str,
                    com.google.zxing.BarcodeFormat.QR_CODE, qrWidth, qrHeight, hints);
            Log.i("123", "resultcode" + str);
            // The buffer is stored row by row. For example, pixel x=5, y=2 goes to index 2*300+5 =
            // 605. Set modules become opaque black and all others opaque white.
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

            Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight, Config.ARGB_8888);

            // The stride is qrWidth, so each row of the buffer maps to exactly one bitmap row.
            bitmap.setPixels(pixels, 0, qrWidth, 0, 0, qrWidth, qrHeight);
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap captureView(View view) {
        // The view must already be laid out with a nonzero width and height, because createBitmap
        // rejects sizes of zero or less.
        Bitmap screenshot = Bitmap.createBitmap(view.getWidth(),
                view.getHeight(), Config.ARGB_8888);
        Canvas c = new Canvas(screenshot);
        view.draw(c);
        return screenshot;
    }

    /**
     * Saves screenshot to local device, returns file path.
     */
    public static String saveScreenshot(Activity activity, Bitmap bm) {
        // Check sdcard
        Boolean isSDCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if (!isSDCardExist) {
            // Returns null without touching the bitmap when external storage is not mounted.
            return null;
        }
        Log.i("123", "sdcard_mount");

        // Compresses Bitmap
        byte[] bitmapBytes = compressToPng(bm);

        BufferedOutputStream bos = null;
        String path = null;
        try {
            File sd = Environment.getExternalStorageDirectory();

            // The timestamp has one-second resolution, so two saves in the same second share a
            // name and the second overwrites the first.
            String fileName = AppConstants.SCREENSHOT_NAME + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.ENGLISH).format(new Date()) + ".png";

            String savePath = sd.getCanonicalPath() + "/" + AppConstants.SCREENSHOT_NAME;
            File dir = new File(savePath);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            File file = new File(dir, fileName);
            FileOutputStream fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bitmapBytes);
            notifyMediaScanner(activity, dir, fileName);
            // path is set only after the write and the notification both succeed, so any exception
            // leaves it null.
            path = "file://" + dir.getPath() + "/" + fileName;
            Log.i("123", "filePath1 = " + path);
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("jqd", "保存本地图片异常！！！");
        } finally {
            // Closing the buffered stream flushes the remaining bytes into the file.
            if (bos != null) try {
                bos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return path;
    }

    /**
     * Notifies media center scanner the existence of new files.
     */
    public static void notifyMediaScanner(Activity activity, File path, String fileName) {
        // KITKAT and later get a scan request for the single file. Older versions get a
        // media-mounted broadcast for the same URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + path.getPath() + "/" + fileName)));
        } else {
            activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.parse("file://" + path.getPath() + "/" + fileName)));
        }
    }

    private static byte[] compressToPng(Bitmap bm) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // PNG is lossless, so the quality value of 100 has no effect.
        bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
        return baos.toByteArray();
    }

}
