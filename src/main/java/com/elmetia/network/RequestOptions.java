/*
 * Describes how one request is sent, and obtain gives fresh options on each call.
 */
package com.elmetia.network;

/**
 * How one request is sent.
 */
public class RequestOptions {
    /** A request that fails to reach the server is sent once more. */
    public boolean allowRetry;
    /** Connect and read timeout in milliseconds; 0 or less is the default. */
    public int timeout;
    public int flags;

    public static RequestOptions obtain() {
        return new RequestOptions();
    }

    public void addFlags(int flags) {
        // The flags are OR-ed in, so they add up over calls and this method clears none of them.
        this.flags |= flags;
    }
}
