/*
 * Downloads an image from the URL passed as the first execute() argument on a background thread
 * and, back on the UI thread, shows it in the ImageView given at construction. Any failure is
 * logged and yields null, which leaves the view's current image unchanged.
 */
package com.lorsalia.whitelabel.carsharing;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.lorsalia.whitelabel.carsharing.util.DebugLog;

import java.io.InputStream;
import java.net.URL;

public class BitmapLoadTask extends AsyncTask<String, String, Bitmap> {

	private ImageView imageView;

	public BitmapLoadTask(ImageView imageView) {
		this.imageView = imageView;
	}

	@Override
	protected Bitmap doInBackground(String... args) {
		try (InputStream in = (InputStream) new URL(args[0])
				.getContent()) {
			return BitmapFactory.decodeStream(in);
		} catch (Exception ex) { //NOSONAR
			DebugLog.error("***",ex.getMessage());
			return null;
		}
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		}
	}
}
