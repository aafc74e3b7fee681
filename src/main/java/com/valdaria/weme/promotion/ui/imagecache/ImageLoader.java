/*
 * Gets a bitmap for an image view. It answers from an in-memory LRU cache when it can, and
 * otherwise downloads the image on a pool thread. A successful download is cached under its URL.
 * The handler gets the outcome and the view that was passed in. On a cache hit it is called at
 * once on the caller's thread. After a download it is called on the UI thread.
 */
package com.valdaria.weme.promotion.ui.imagecache;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.LruCache;
import android.widget.ImageView;

import com.valdaria.weme.WmLog;
import com.valdaria.weme.common.HttpManager;
import com.valdaria.weme.common.ThreadPoolManager;
import com.valdaria.weme.common.UiThreadManager;

/**
 * Loads thumbnails off the UI thread and keeps them in memory, so a list row bound again gets its
 * image at once. The handler is called on the UI thread.
 */
public class ImageLoader {
	private static final String TAG = "ImageLoader";
	private static final int CACHE_SIZE = 32;

	private final Context context;
	/**
	 * sizeOf is not overridden, so the cache counts entries, not bytes. At most 32 bitmaps are
	 * kept, and the least recently used one is evicted first.
	 */
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(CACHE_SIZE);

	public ImageLoader(Context context) {
		this.context = context;
	}

	public void loadThumbnailImage(final String url, final ImageView view, final OnImageDownLoadHandler handler) {
		// A null URL skips the cache, since LruCache rejects null keys, and goes straight to the
		// download.
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			handler.onImageDownLoadHandlerComplete(true, url, cached, view);
			return;
		}
		ThreadPoolManager.run(new Runnable() {
			@Override
			public void run() {
				HttpManager.HttpResponseData response = HttpManager.requestGET(context, url, null, HttpManager.HttpResponseType.BITMAP);
				final Bitmap bitmap = response.isSuccess() ? (Bitmap) response.getContent() : null;
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				WmLog.d(TAG, "loadThumbnailImage: " + url + " : " + response.getStatusCode());
				UiThreadManager.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						handler.onImageDownLoadHandlerComplete(bitmap != null, url, bitmap, view);
					}
				});
			}
		});
	}

	public interface OnImageDownLoadHandler {
		void onImageDownLoadHandlerComplete(boolean success, String requestUrl, Bitmap bitmap, ImageView view);
	}
}
