/*
 * A lazily created singleton queues every request on one daemon thread, so requests run one at a
 * time in the order they were sent. Each task fetches the URL, stores the trimmed body or null in
 * the request, and then calls the request's callback on that same worker thread. A callback that
 * touches views must therefore move back to the UI thread itself.
 */
package com.raldador.http;

import com.raldador.tools.Debug;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Sends requests one after another on its own worker thread, off the UI thread, and calls each
 * request's callback on that thread when it has finished.
 */
public class HttpClient {

	private static HttpClient instance = null;

	public static synchronized HttpClient instance() {
		if (instance == null) {
			instance = new HttpClient();
		}
		return instance;
	}

	/**
	 * With a single thread, a slow request delays every request queued after it. The daemon flag
	 * keeps this thread from holding the process open.
	 */
	private final ExecutorService worker = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "race-http");
		t.setDaemon(true);
		return t;
	});

	public void sendHttpResquest(final HttpRequest request) {
		worker.execute(() -> {
			// Content is written before the callback runs, so the callback always sees the final
			// value, including null after a failure.
			request.content = fetch(request.url);
			if (request.callback != null) {
				request.callback.httpCallback(request);
			}
		});
	}

	private static String fetch(String url) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			// Any status outside 200–299 returns null without reading the body. For example, 304 /
			// 100 = 3 and 404 / 100 = 4, and both are rejected.
			if (conn.getResponseCode() / 100 != 2) {
				return null;
			}
			try (InputStream in = conn.getInputStream()) {
				// The whole body is read into memory, decoded as UTF-8, and trimmed of leading and
				// trailing whitespace.
				return new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
			}
		} catch (Exception e) {
			// A bad address, a refused connection or a timeout: the callback gets no content.
			Debug.loge("RACE_HTTP", "request failed: " + url);
			// The exception is logged and swallowed, so callers learn of the failure only through
			// a null content.
			return null;
		} finally {
			// conn is still null when the URL constructor or openConnection throws, so disconnect
			// is skipped in that case.
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
