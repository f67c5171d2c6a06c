// Stand-in for trinea android-common's ImageSDCardCache (the library is not available here): an image
// cache in a folder on the SD card, keyed by URL. A cached file is handed to the listener at once;
// otherwise the URL is downloaded on a worker thread and the listener is called on the main thread.
package cn.trinea.android.common.service.impl;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

public class ImageSDCardCache {

	private static final String TAG = "ImageSDCardCache";

	private OnImageSDCallbackListener onImageSDCallbackListener;
	private Context context;
	private RemoveTypeEnterTimeFirst<?> cacheFullRemoveType;
	private String cacheFolder;
	private FileNameRuleImageUrl fileNameRule = new FileNameRuleImageUrl();
	private boolean openWaitingQueue;
	/** Milliseconds a cached file stays valid; negative means forever. */
	private long validTime = -1;
	/** URL being downloaded -> the views waiting for it. */
	private final Map<String, List<View>> waiting = new HashMap<String, List<View>>();

	public interface OnImageSDCallbackListener extends Serializable {
		void onImageLoaded(String imageUrl, String imagePath, View view, boolean isInCache);
	}

	/**
	 * Returns true and calls the listener with isInCache=true if the image of imageUrl is in the cache
	 * folder. Otherwise returns false and downloads it; the listener is called on the main thread with
	 * isInCache=false once the file is there. A failed download calls nothing.
	 */
	public boolean get(final String imageUrl, View view) {
		if (imageUrl == null || imageUrl.length() == 0) {
			return false;
		}
		final File file = new File(cacheFolder, fileNameRule.getFileName(imageUrl));
		if (file.exists() && (validTime < 0 || System.currentTimeMillis() - file.lastModified() <= validTime)) {
			onImageSDCallbackListener.onImageLoaded(imageUrl, file.getAbsolutePath(), view, true);
			return true;
		}
		final List<View> views;
		synchronized (waiting) {
			if (openWaitingQueue && waiting.containsKey(imageUrl)) {
				waiting.get(imageUrl).add(view);
				return false;
			}
			views = new ArrayList<View>();
			views.add(view);
			if (openWaitingQueue) {
				waiting.put(imageUrl, views);
			}
		}
		// One new thread per missed URL, unlike the library, which runs downloads on a thread
		// pool.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final boolean loaded = download(imageUrl, file);
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						if (openWaitingQueue) {
							synchronized (waiting) {
								waiting.remove(imageUrl);
							}
						}
						if (loaded) {
							for (View v : views) {
								onImageSDCallbackListener.onImageLoaded(imageUrl, file.getAbsolutePath(), v, false);
							}
						}
					}
				});
			}
		}).start();
		return false;
	}

	/** Saves the body of url into file (through a temporary file, so a broken download leaves nothing behind). */
	private static boolean download(String url, File file) {
		File tmp = null;
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			try {
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					Log.e(TAG, "HTTP " + conn.getResponseCode() + " for " + url);
					return false;
				}
				file.getParentFile().mkdirs();
				tmp = File.createTempFile("download", ".tmp", file.getParentFile());
				InputStream in = conn.getInputStream();
				OutputStream out = new FileOutputStream(tmp);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
					in.close();
				}
			} finally {
				conn.disconnect();
			}
			return tmp.renameTo(file);
		} catch (Exception e) {
			Log.e(TAG, "download failed: " + url, e);
			if (tmp != null) {
				tmp.delete();
			}
			return false;
		}
	}

	public void setOnImageSDCallbackListener(OnImageSDCallbackListener onImageSDCallbackListener) {
		this.onImageSDCallbackListener = onImageSDCallbackListener;
	}

	/** Kept for the callers; this stand-in needs no context. */
	public void setContext(Context context) {
		this.context = context;
	}

	/** Kept for the callers; this stand-in never fills up, so it never evicts. */
	public void setCacheFullRemoveType(RemoveTypeEnterTimeFirst<?> cacheFullRemoveType) {
		this.cacheFullRemoveType = cacheFullRemoveType;
	}

	public void setCacheFolder(String cacheFolder) {
		this.cacheFolder = cacheFolder;
	}

	public void setFileNameRule(FileNameRuleImageUrl fileNameRule) {
		this.fileNameRule = fileNameRule;
	}

	/** With the queue open, requests for a URL already downloading wait for that download. */
	public void setOpenWaitingQueue(boolean openWaitingQueue) {
		this.openWaitingQueue = openWaitingQueue;
	}

	public void setValidTime(long validTime) {
		this.validTime = validTime;
	}
}
