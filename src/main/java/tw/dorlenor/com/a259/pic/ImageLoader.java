/*
 * Serves a picture by its address: getPicBitmap answers at once from the memory cache, or hands
 * the fetch to a pool of three threads that runs load, caches a decoded bitmap and then calls back
 * on the main thread. The cache, pool and handler are static, so every caller shares them. An
 * empty address or a cache hit calls back synchronously on the caller's thread, before
 * getPicBitmap returns.
 */
package tw.dorlenor.com.a259.pic;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import tw.dorlenor.com.a259.tool.Utility;
import tw.dorlenor.com.a259.tool.YoliBLog;

/**
 * Fetches pictures from the server by their address, off the main thread, and keeps them in a
 * memory cache. An address without a scheme is taken relative to the server's base address.
 */
public class ImageLoader {
	/**
	 * Measured in bytes through sizeOf, so the 4 MiB budget holds, for example, four 512x512
	 * ARGB_8888 bitmaps of 1 MiB each before the least recently used is evicted.
	 */
	private static final LruCache<String, Bitmap> mCache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};
	private static final ExecutorService mPool = Executors.newFixedThreadPool(3);
	private static final Handler mMainHandler = new Handler(Looper.getMainLooper());

	public static void getPicBitmap(Context context, final String url, final LoadCallback callback) {
		if (url == null || url.trim().equals("")) {
			callback.result(LoadCallback.LOAD_FAIL, url, null);
			return;
		}
		Bitmap cached = mCache.get(url);
		if (cached != null) {
			callback.result(LoadCallback.LOAD_SUCCESS, url, cached);
			return;
		}
		mPool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				// Only successes are cached, so a failed address is fetched again on the next
				// request.
				if (bitmap != null)
					mCache.put(url, bitmap);
				mMainHandler.post(new Runnable() {
					@Override
					public void run() {
						callback.result(bitmap != null ? LoadCallback.LOAD_SUCCESS : LoadCallback.LOAD_FAIL, url, bitmap);
					}
				});
			}
		});
	}

	private static Bitmap load(String url) {
		String address = url.contains("://") ? url : Utility.getAPIURL() + url.replaceFirst("^/", "");
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(address).openConnection();
			connection.setConnectTimeout(5000);
			connection.setReadTimeout(5000);
			// Any status but 200 gives null without reading the body; finally still disconnects.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK)
				return null;
			InputStream in = connection.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			return bitmap;
		} catch (Exception e) {
			YoliBLog.e("picture " + address + ": " + e);
			return null;
		} finally {
			if (connection != null)
				connection.disconnect();
		}
	}
}
