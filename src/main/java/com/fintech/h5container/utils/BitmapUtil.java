/*
 * Static bitmap helpers: PNG encoding to bytes or files, file deletion, scaling, recycling and
 * downsampled loading. Loading reads the image bounds from one stream, then decodes from a fresh
 * stream with a power-of-two sample size that keeps the pixel count under a limit. Failures in
 * loading and saving are swallowed and show up only as a null or false result.
 */
package com.fintech.h5container.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

	/**
	 * Default pixel budget for loadImage(path), compared with width times height rather than with
	 * bytes.
	 */
	private static final int BITMAP_SIZE_LIMIT = 100 * 1024 * 4;

	private BitmapUtil() {
	}

	/**
	 * Bitmap转成byte[]
	 * @param bitmap 待转化的Bitmap
	 * @param needRecycler 转化bitmap后立即回收bitmap
	 * @return Bitmap转化后的byte[]
	 */
	public static byte[] bmpToByteArray(Bitmap bitmap, boolean needRecycler) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycler) {
			bitmap.recycle();
		}

		byte[] result = output.toByteArray();
		try {
			output.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 删除图片文件
	 */
	public static void deleteImgFile(String path) {
		if (path != null && new File(path).exists()) {
			File delFile = new File(path);
			// Only regular files are removed; a directory at the path is left alone, and the
			// result of delete is ignored.
			if (delFile.isFile()) {
				delFile.delete();
			}
		}
	}

	public static Bitmap loadImage(String path) {
		return loadImage(path, BITMAP_SIZE_LIMIT, null);
	}

	/**
	 * 从本地文件中获得Bitmap对象
	 * 
	 * @param path 文件路径
	 * @param maxPixels 图像存储最大空间限制
	 * @param bitmapConfig 图像配置
	 */
	public static Bitmap loadImage(String path, int maxPixels, Bitmap.Config bitmapConfig) {
		Bitmap bitmap = null;
		if (path != null && new File(path).exists()) {
			InputStream is = null;
			InputStream boundsStream = null;

			try {
				boundsStream = new FileInputStream(path);
				final BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				// Only the size is decoded here; this stream is then spent, so a new one is opened
				// for the pixel decode.
				BitmapFactory.decodeStream(boundsStream, null, options);

				try {
					boundsStream.close();
				} catch (Exception e) {
				}

				// A width or height of zero or less means the file could not be read as an image,
				// so null is returned.
				if (options.outWidth > 0 && options.outHeight > 0) {
					options.inJustDecodeBounds = false;
					options.inSampleSize = 1;

					// 每次采样率翻倍，像素数减为四分之一
					int actualPixels = options.outWidth * options.outHeight;
					// Example: 2000x1500 is 3000000 pixels; sample size 2 gives 750000 and size 4
					// gives 187500, which is within 409600, so the image decodes at about 500x375.
					while (actualPixels > maxPixels) {
						options.inSampleSize <<= 1;
						actualPixels >>= 2;
					}

					if (bitmapConfig != null) {
						options.inPreferredConfig = bitmapConfig;
					}

					is = new FileInputStream(path);
					bitmap = BitmapFactory.decodeStream(is, null, options);
				}
			} catch (Exception e) {

			} finally {

				if (boundsStream != null) {
					try {
						boundsStream.close();
					} catch (IOException e) {
					}
				}

				// 每个有close方法的Stream，在用完后都必须close，必要时就用finally
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
					}
				}
			}

		}

		return bitmap;
	}

	/**
	 * 释放bitmap
	 */
	public static void recycleBitmap(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/**
	 * 保存Bitmap到图片文件中
	 * 
	 * @param bitmap 要保存的bitmap
	 * @param path 保存路径
	 * @return 是否保存成功
	 */
	public static boolean save(Bitmap bitmap, String path) {
		return save(bitmap, path, 100);
	}

	/**
	 * 保存Bitmap到图片文件中
	 * 
	 * @param bitmap 要保存的bitmap
	 * @param path 保存路径
	 * @param quality 图片压缩质量
	 * @return 是否保存成功
	 */
	public static boolean save(Bitmap bitmap, String path, int quality) {
		boolean isSuccess = false;
		if (bitmap != null && path != null && StorageUtils.checkExternalStorage()
				&& StorageUtils.getAvailableSize() >= 10 * 1024) {
			// 创建文件夹
			int index = path.lastIndexOf("/");
			if (index > 0) {
				String filePath = path.substring(0, index);
				new File(filePath).mkdirs();
			}

			File file = new File(path);
			if (file.exists()) {
				// An existing file that cannot be deleted aborts the save with false instead of
				// writing over it.
				boolean isDeleted = file.delete();
				if (!isDeleted) {
					return false;
				}
			}

			FileOutputStream fos = null;
			try {
				fos = new FileOutputStream(file);
				// PNG is lossless, so Android ignores the quality argument here; the result is
				// whatever compress reports, or false on an exception.
				isSuccess = bitmap.compress(Bitmap.CompressFormat.PNG, quality, fos);
			} catch (Exception e) {
				isSuccess = false;
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (IOException e) {
				}
			}

		}
		return isSuccess;
	}

	public static Bitmap scale(Bitmap bitmap, float scaled) {
		Bitmap result = null;
		// A null bitmap or a factor of zero or less yields null; for example 200x100 at 0.5 gives
		// a filtered 100x50 copy.
		if (bitmap != null && !(scaled <= 0)) {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			Matrix matrix = new Matrix();
			matrix.setScale(scaled, scaled);
			result = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
		}
		return result;
	}

}
