/*
 * A one-method listener that HttpClient calls on its worker thread once a request's content field
 * has been set.
 */
package com.raldador.http;

/**
 * Told when a request has finished. On failure the request's content is null.
 */
public interface HttpCallback {
	/**
	 * HttpClient ignores the boolean this returns.
	 */
	public boolean httpCallback(HttpRequest httpRequest);
}
