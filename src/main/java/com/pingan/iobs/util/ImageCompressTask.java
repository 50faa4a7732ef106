/*
 * Downscales an image file by a ratio on a background thread and writes it as a JPEG at quality
 * 100 to the target path. It reports success, or decode and write failures, to the callback.
 */
package com.pingan.iobs.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.pingan.iobs.callback.RequestCallback;
import com.pingan.iobs.error.IobsError;

import java.io.FileOutputStream;
import java.io.IOException;

final class ImageCompressTask implements Runnable {
	final String srcPath;
	final float comperate_precent;
	final String targetPath;
	final RequestCallback callback;

	ImageCompressTask(String srcPath, float comperate_precent,
			String targetPath, RequestCallback callback) {
		this.srcPath = srcPath;
		this.comperate_precent = comperate_precent;
		this.targetPath = targetPath;
		this.callback = callback;
	}

	@Override
	public final void run() {
		BitmapFactory.Options newOpts = new BitmapFactory.Options();
		newOpts.inJustDecodeBounds = true;
		// With inJustDecodeBounds set, this decode only fills outWidth and outHeight; no pixels
		// are loaded.
		Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		newOpts.inJustDecodeBounds = false;
		float w = newOpts.outWidth;
		float h = newOpts.outHeight;
		float hh = newOpts.outHeight * comperate_precent;
		float ww = newOpts.outWidth * comperate_precent;

		float be;
		// For a non-empty image both branches give 1 / comperate_precent, so 0.5 gives be = 2. A
		// ratio that makes be zero or negative falls back to 1.
		if (w < h && h > hh) {
			be = h / hh;
		} else {
			be = w / ww;
		}
		if (be <= 0)
			be = 1;
		 Log.i("GIovn", hh + "  " + ww +" " + be);
		// inSampleSize keeps only the whole part. A ratio of 0.3 gives be = 3.33, which decodes at
		// one third, and createScaledBitmap then resizes to the original size divided by 3.33.
		newOpts.inSampleSize = (int) be;
		bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
		if (bitmap == null) {
			callback.onError(new IobsError("image decode failed: " + srcPath));
			return;
		}
		Bitmap newBitmap = Bitmap.createScaledBitmap(bitmap, (int) (w / be),
				(int) (h / be), true);
		try {
			FileOutputStream fOut = new FileOutputStream(targetPath);
			if(newBitmap != null )
				newBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
			callback.onError(new IobsError(e.getMessage()));
			return;
		}
		// Success carries an empty string rather than the output path.
		callback.onSuccess("");
	}
}
