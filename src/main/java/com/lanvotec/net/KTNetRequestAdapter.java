package com.lanvotec.net;

/**
 * Told on the main thread how a request goes; both methods do nothing unless overridden.
 */
public class KTNetRequestAdapter
{
    /**
     * @param success whether the server answered the request
     * @param data    the answer, as the request parsed it (on success)
     * @param error   the error (on failure)
     */
    public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error)
    {
    }

    /**
     * Upload progress in bytes: of the files (totalSize, currentSize) and of the other parts
     * (total, current).
     */
    public void onNetRequestProgress(KTNetRequest request, int totalSize, int currentSize, int total, int current)
    {
    }
}
