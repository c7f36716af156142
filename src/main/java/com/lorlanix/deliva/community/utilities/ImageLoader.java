/*
 * Shows remote images in ImageViews. DisplayImage records the URL each view should show and serves
 * it from a shared in-memory cache when present; otherwise it downloads and decodes the image on a
 * five-thread pool. A finished bitmap is cached and posted to the main thread, where it is applied
 * only if the view still wants that URL. The cache, pool and view map are static, so every
 * ImageLoader instance shares them.
 */
package com.lorlanix.deliva.community.utilities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads image URLs into ImageViews off the UI thread and keeps the decoded images in memory.
 */
public class ImageLoader {

	/**
	 * sizeOf is not overridden, so the limit counts entries: at most 50 bitmaps whatever their
	 * byte size, with the least recently used dropped first.
	 */
	private static final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(50);
	private static final ExecutorService executor = Executors.newFixedThreadPool(5);

	/** The URL each view shows last; rows are recycled, so a late image for an old URL is dropped. */
	private static final Map<ImageView, String> imageViews = Collections
			.synchronizedMap(new WeakHashMap<ImageView, String>());

	private final Handler handler;

	public ImageLoader(Context context) {
		handler = new Handler(context.getMainLooper());
	}

	public void DisplayImage(final String url, final ImageView imageView) {
		// Recorded before the empty check, so a null or empty URL still cancels a pending image
		// for this view.
		imageViews.put(imageView, url);
		if (url == null || url.equals(""))
			return;
		Bitmap bitmap = cache.get(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		// On a miss the view keeps whatever image it had until the load finishes. Two requests for
		// the same uncached URL each download it, and the later put replaces the first.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap loaded = download(url);
				// A failed download or undecodable data leaves the view as it was and caches
				// nothing, so the next call retries.
				if (loaded == null)
					return;
				cache.put(url, loaded);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (url.equals(imageViews.get(imageView)))
							imageView.setImageBitmap(loaded);
					}
				});
			}
		});
	}

	private static Bitmap download(String url) {
		try {
			InputStream in = new URL(url).openStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
