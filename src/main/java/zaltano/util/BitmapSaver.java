/*
 * Writes a bitmap as a PNG under a fixed folder on external storage and announces the new file to
 * the media scanner. saveBitmap compresses the image, creates the folder when it is missing,
 * writes through the outputStream field and closes that stream in finally. It returns the file's
 * absolute path, or null when storage is not mounted or the write fails.
 */
package zaltano.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import config.AppConstants;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class BitmapSaver {
	private Activity activity = null;
	public BitmapSaver(Activity activity){
		this.activity = activity;
	}
	private BufferedOutputStream outputStream;
	@SuppressLint("SimpleDateFormat")
	public String saveBitmap(Bitmap bitmap){
		String absolutePath = null;
		// When storage is not mounted, nothing is written; a toast is shown and null is returned.
		boolean sdmount = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		if (sdmount) {
			Log.i("123", "sdcard_mount");
			// PNG is lossless, so the quality of 100 has no effect on the output.
			byte[] buffer = compressToPng(bitmap);
			try {
				File dir = Environment.getExternalStorageDirectory();
				// Names are only unique to the second, so two saves within the same second write
				// to the same file, and the second one replaces the first.
				String nowTime = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss").format(new Date());
				String fileName = AppConstants.IMAGE_NAME_PREFIX + nowTime + ".png";
				File file = new File(dir.getCanonicalPath()+ "/" + AppConstants.IMAGE_DIR_NAME + "/");
				if (!file.exists())
					file.mkdirs();
				absolutePath = dir.getCanonicalPath() + "/" + AppConstants.IMAGE_DIR_NAME + "/" + fileName;
				File eachFile = new File(file, fileName);
				FileOutputStream fos = new FileOutputStream(eachFile);
				this.outputStream = new BufferedOutputStream(fos);
				/**
				 * image saved
				 */
				this.outputStream.write(buffer);
				/**
				 * broadcast the image to the sd card
				 */
				broadcastMediaScan(file, fileName);
			} catch (Exception e) {
				e.printStackTrace();
				Log.d("BitmapSaver", "保存本地图片异常！！！");
				absolutePath = null; // not saved
			}finally{
				if(this.outputStream != null){
					try {
						this.outputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			} 
		}else{
		    Toast.makeText(this.activity, LocaleStrings.translate("SDCard存储空间不足"),
		    		Toast.LENGTH_SHORT).show();
		}
		return absolutePath;
	} 
	/**
	 * broadcast the image to the sd card
	 */
	public void broadcastMediaScan(File file, String fileName) {

		// API 19 and up get a scan of the single file; older versions are sent a media-mounted
		// broadcast for the same file URI instead.
		if (Build.VERSION.SDK_INT >= 19) {
			this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
					Uri.parse("file://"
							+ file.getPath() + "/" + fileName)));
		}
		else{
			this.activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,
					Uri.parse("file://"
							+ file.getPath() + "/" + fileName)));
		}
	}		
	
	private byte[] compressToPng(Bitmap bitmap)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
		return baos.toByteArray();
	}
}
