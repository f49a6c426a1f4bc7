// Stand-in for xUtils 2's BitmapUtils: loads an image from its URL on a
// background thread and shows it on the view on the UI thread (no cache).
package com.lidroid.xutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class BitmapUtils {
	private static final String TAG = "BitmapUtils";
	private static final int TIMEOUT = 15000;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public BitmapUtils(Context context) {
	}

	/** Shows the image at uri: as the bitmap of an ImageView, else as the view's background. */
	public void display(final View container, final String uri) {
		if (container == null || uri == null || uri.length() == 0) {
			return;
		}
		new Thread(() -> {
			final Bitmap bitmap = load(uri);
			if (bitmap != null) {
				mainHandler.post(() -> show(container, bitmap));
			}
		}).start();
	}

	@SuppressWarnings("deprecation")
	private static void show(View container, Bitmap bitmap) {
		if (container instanceof ImageView) {
			((ImageView) container).setImageBitmap(bitmap);
		} else {
			container.setBackgroundDrawable(new BitmapDrawable(container.getResources(), bitmap));
		}
	}

	private static Bitmap load(String uri) {
		URLConnection conn = null;
		try {
			conn = new URL(uri).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			try (InputStream in = conn.getInputStream()) {
				return BitmapFactory.decodeStream(in);
			}
		} catch (IOException e) {
			Log.w(TAG, "could not load " + uri, e);
			return null;
		} finally {
			if (conn instanceof HttpURLConnection) {
				((HttpURLConnection) conn).disconnect();
			}
		}
	}
}
