/*
 * Loads a bitmap from the app's assets, trying the bare name, then ".png", then ".jpg", and
 * finally the APK expansion zip matching the app's versionCode, where the same three names are
 * tried. The other methods write image data into an "images" folder under the cache directory.
 * saveImage decodes bytes and saves them as PNG, returning a FileProvider URI. compressImage
 * re-encodes an image file as JPEG, lowering quality until it fits 5 MB. getFileSize reports a
 * file's byte count, or 0.
 */
package com.obmevio.android.utility;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import androidx.core.content.FileProvider;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.obmevio.android.WGSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtils {
	
	public static Bitmap loadBitmap(Context context, String fn) {
		Bitmap bitmap = null;
		AssetManager asset = context.getAssets();
		InputStream stream;
		try {
			stream = asset.open(fn);
			bitmap = BitmapFactory.decodeStream(stream);
			stream.close();
		} catch (IOException e) {
			try {
				stream = asset.open(fn + ".png");
				bitmap = BitmapFactory.decodeStream(stream);
				stream.close();
			} catch (IOException e2) {
				try {
					stream = asset.open(fn + ".jpg");
					bitmap = BitmapFactory.decodeStream(stream);
					stream.close();
				} catch (IOException e3) {
					try {
						// Inside the expansion zip the asset is looked up under an "assets/"
						// prefix; any exception there, including a missing file, makes the result
						// null.
						return loadFromExpansion(context, "assets/" + fn);
					} catch (Exception e4) {
						return null;
					}
				}
			}
		}
		return bitmap;
	}
	
	private static Bitmap loadFromExpansion(Context context, String fn) throws Exception {
		try {
			// Probes for the expansion library at runtime so that apps without it log an error and
			// get null instead of a class-loading failure.
			Class.forName("com.android.vending.expansion.zipfile.APKExpansionSupport");
		} catch (ClassNotFoundException e) {
			Log.e(WGSDK.TAG, "Not support background in obb.");
			return null;
		}

		PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		int expansionVersion = packageInfo.versionCode;

		// Opens the main expansion file for the current versionCode, with patch version 0.
		ZipResourceFile expansionFile = APKExpansionSupport.getAPKExpansionZipFile(context, expansionVersion, 0);
		Bitmap bitmap = BitmapFactory.decodeStream(expansionFile.getInputStream(fn));
		// Each fallback runs only while the previous decode gave null.
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeStream(expansionFile.getInputStream(fn + ".png"));
		}
		if (bitmap == null) {
			bitmap = BitmapFactory.decodeStream(expansionFile.getInputStream(fn + ".jpg"));
		}
		return bitmap;
	}

	public static Uri saveImage(Context context, byte[] data) {
		// Undecodable bytes give a null bitmap, so compress below throws inside the try and the
		// method returns Uri.EMPTY.
		Bitmap img = BitmapFactory.decodeByteArray(data, 0, data.length);
		String fileName = System.currentTimeMillis() + ".png";
		File folder = new File(context.getCacheDir(), "images");
		if (!folder.exists()) {
			folder.mkdir();
		}
		File file = new File(folder, fileName);
		try {
			FileOutputStream fos = new FileOutputStream(file);
			img.compress(Bitmap.CompressFormat.PNG, 100, fos);
			fos.flush();
			fos.close();

			// The authority must equal the provider declared as packageName + ".fileprovider"; a
			// mismatch or a file outside its configured paths throws, which is caught below.
			Uri uri  = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);

			Log.d(WGSDK.TAG, "Saved: " + uri.toString());

			return uri;
		} catch (Exception e) {
			Log.e(WGSDK.TAG, e.getMessage(), e);
		}

		// Callers get Uri.EMPTY rather than null on any failure.
		return Uri.EMPTY;
	}
	
	/**
	 * 把图片压缩为JPEG并保存到缓存目录
	 * @param localPath 原图片路径
	 * @return 压缩后文件的路径；无法解码或写入时为原图片路径
	 */
	public static String compressImage(Context context, String localPath) {
		// A file that cannot be decoded is returned unchanged as its original path.
		Bitmap bmp = BitmapFactory.decodeFile(localPath);
		if (bmp == null) {
			return localPath;
		}
		String fileName = System.currentTimeMillis() + ".jpg";
		File folder = new File(context.getCacheDir(), "images");
		if (!folder.exists()) {
			folder.mkdir();
		}
		File file = new File(folder, fileName);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 90;
		try {
			// Quality starts at 90 and drops by 10 while the output exceeds 5,242,880 bytes and
			// quality is above 10. For example, 90, 80, ..., 10 is at most eight re-encodings, and
			// the quality-10 result is kept even if still too large.
			bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
			// 循环判断如果压缩后图片是否大于5M,大于继续压缩
			while (baos.toByteArray().length > 5 * 1024 * 1024 && options > 10) {
				// 重置baos即清空baos
				baos.reset();
				options -= 10;
				// 这里压缩options%，把压缩后的数据存放到baos中
				bmp.compress(Bitmap.CompressFormat.JPEG, options, baos);
			}
			// Only the last encoding in the buffer is written to the file.
			FileOutputStream fos = new FileOutputStream(file);
			baos.writeTo(fos);
			baos.close();
			fos.flush();
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
			return localPath;
		}
		
		return file.getPath();
	}
	
	public static long getFileSize(File file) {
		long size = 0;
		if (file.exists()){
			try {
				FileInputStream fis = new FileInputStream(file);
				// The size comes from available() on a fresh stream; a missing file or an
				// IOException leaves 0.
				size = fis.available();
				fis.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			
			
			// 返回文件的大小(字节数)
		} else {
			Log.e("获取文件大小","文件不存在!");
		}
		return size;
	}
}
