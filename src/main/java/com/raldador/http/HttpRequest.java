/*
 * Pairs a fixed address and callback with a mutable content field that HttpClient fills on its
 * worker thread. The private constructor leaves create as the only way to build one.
 */
package com.raldador.http;

/**
 * One GET request: its address, its callback and, once it has finished, the response body.
 */
public class HttpRequest {

	public final String url;
	public final HttpCallback callback;
	/** The response body; null until it arrives, and after a failure. */
	public String content = null;

	private HttpRequest(String url, HttpCallback callback) {
		this.url = url;
		this.callback = callback;
	}

	/**
	 * Both values are stored as given. A null callback is accepted, because HttpClient checks for
	 * it before calling.
	 */
	public static HttpRequest create(String url, HttpCallback callback) {
		return new HttpRequest(url, callback);
	}
}
