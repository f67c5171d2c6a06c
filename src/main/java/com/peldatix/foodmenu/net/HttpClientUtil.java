/*
 * Runs one HTTP GET on a new thread and passes the UTF-8 body to onSuccess, or a message to
 * onFail, through a Handler on the main looper. The URL goes through HttpPostconn.toServer first.
 * mMethod is stored, but the request is sent as GET whatever its value.
 */
package com.peldatix.foodmenu.net;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * An asynchronous GET of one url (Api.checkUpdate); the answer text reaches the callback on the
 * main thread.
 */
public class HttpClientUtil {

	public static final int METHOD_GET = 1;

	public interface NetClientCallback {
		void onSuccess(String result);

		void onFail(String error);
	}

	private String mUrl;
	private int mMethod;
	private NetClientCallback mCallback;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread built this
	 * object.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public HttpClientUtil(String url, int method, NetClientCallback callback) {
		mUrl = url;
		mMethod = method;
		mCallback = callback;
	}

	public void asyncConnect() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				String result = null;
				String error = null;
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(HttpPostconn.toServer(mUrl)).openConnection();
					conn.setRequestMethod("GET");
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream is = conn.getInputStream();
						ByteArrayOutputStream out = new ByteArrayOutputStream();
						byte[] buf = new byte[1024];
						int n;
						while ((n = is.read(buf)) > 0) {
							out.write(buf, 0, n);
						}
						is.close();
						result = out.toString("UTF-8");
					} else {
						// A non-200 status becomes its text, e.g. 404 gives "HTTP 404". Any
						// exception becomes its toString.
						error = "HTTP " + conn.getResponseCode();
					}
					conn.disconnect();
				} catch (Exception e) {
					error = String.valueOf(e);
				}
				final String fResult = result;
				final String fError = error;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// A null error alone means success, so a 200 answer with an empty body
						// still reaches onSuccess with "".
						if (fError == null) {
							mCallback.onSuccess(fResult);
						} else {
							mCallback.onFail(fError);
						}
					}
				});
			}
		}).start();
	}
}
