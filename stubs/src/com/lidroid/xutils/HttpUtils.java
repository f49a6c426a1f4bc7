// Stand-in for xUtils 2's HttpUtils: sends a request with HttpURLConnection on a
// background thread and reports to the RequestCallBack on the UI thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtils {
	private static final int TIMEOUT = 15000;
	private static final int CHUNK = 8192;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	/**
	 * Calls onStart, then onLoading as the body goes up and the answer comes down,
	 * then onSuccess with the answer's body, or onFailure on an error or a status other than 200.
	 */
	public <T> void send(final HttpRequest.HttpMethod method, final String url,
			final RequestParams params, final RequestCallBack<T> callBack) {
		// This stub's send returns nothing and starts one plain thread per call, unlike xUtils 2,
		// whose send returns an HttpHandler that can cancel the request.
		mainHandler.post(callBack::onStart);
		new Thread(() -> {
			try {
				@SuppressWarnings("unchecked")
				final T result = (T) execute(method, url, params, callBack);
				mainHandler.post(() -> callBack.onSuccess(new ResponseInfo<T>(result)));
			} catch (final HttpException e) {
				mainHandler.post(() -> callBack.onFailure(e, e.getMessage()));
			}
		}).start();
	}

	private String execute(HttpRequest.HttpMethod method, String url, RequestParams params,
			RequestCallBack<?> callBack) throws HttpException {
		HttpURLConnection conn = null;
		try {
			byte[] body = null;
			if (params != null) {
				body = params.getBody();
				if (method == HttpRequest.HttpMethod.GET) {
					if (!params.getContentType().startsWith("application/x-www-form-urlencoded")) {
						throw new HttpException("files can only be sent with POST", null);
					}
					if (body.length > 0) {
						url += (url.indexOf('?') < 0 ? "?" : "&") + new String(body, "UTF-8");
					}
					body = null;
				}
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setRequestMethod(method.name());
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", params.getContentType());
				conn.setFixedLengthStreamingMode(body.length);
				try (OutputStream out = conn.getOutputStream()) {
					int written = 0;
					while (written < body.length) {
						int n = Math.min(CHUNK, body.length - written);
						out.write(body, written, n);
						written += n;
						loading(callBack, body.length, written, true);
					}
				}
			}
			int status = conn.getResponseCode();
			// Only 200 counts as success in this stub, unlike xUtils 2, where any status below 300
			// succeeds, so a 201 or 204 answer reaches onFailure here.
			if (status != HttpURLConnection.HTTP_OK) {
				throw new HttpException("HTTP " + status + " " + conn.getResponseMessage(), null);
			}
			long total = conn.getContentLength();
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			try (InputStream in = conn.getInputStream()) {
				byte[] buffer = new byte[CHUNK];
				int n;
				while ((n = in.read(buffer)) != -1) {
					answer.write(buffer, 0, n);
					loading(callBack, total, answer.size(), false);
				}
			}
			return answer.toString("UTF-8");
		} catch (IOException e) {
			throw new HttpException(e.toString(), e);
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private void loading(final RequestCallBack<?> callBack, final long total, final long current,
			final boolean isUploading) {
		mainHandler.post(() -> callBack.onLoading(total, current, isUploading));
	}
}
