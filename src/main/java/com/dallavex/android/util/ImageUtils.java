package com.dallavex.android.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片工具类.
 *
 */
public final class ImageUtils {

	// 压缩后图片的最大边长
	private static final int MAX_SIDE = 1280;

	/**
	 * Writes a JPEG copy of the image into the cache folder, scaled down by a power of two until
	 * its longer side is at most 1280 pixels, e.g. 4000x3000 is decoded at 1000x750.
	 *
	 * @param context
	 *            Context whose cache folder takes the copy
	 * @param path
	 *            path of the source image
	 * @param quality
	 *            JPEG quality, 0-100
	 * @return path of the copy, or the source path when it cannot be decoded or written
	 */
	public static String compressImage(Context context, String path, int quality) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int maxSide = Math.max(options.outWidth, options.outHeight);
		int sampleSize = 1;
		while (maxSide / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return path;
		}

		String result = path;
		FileOutputStream outputStream = null;
		try {
			File file = File.createTempFile("compress_", ".jpg", context.getCacheDir());
			outputStream = new FileOutputStream(file);
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream)) {
				result = file.getAbsolutePath();
			}
		} catch (IOException e) {
			// result stays the source path
		} finally {
			if (outputStream != null) {
				try {
					outputStream.close();
				} catch (IOException e) {
					// nothing more to do
				}
			}
			bitmap.recycle();
		}
		return result;
	}

}
