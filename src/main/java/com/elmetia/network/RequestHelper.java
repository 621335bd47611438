package com.elmetia.network;

import com.lanvotec.error.LanvotecError;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.RequestRunner;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Runs the SDK's requests and cancels them by tag. Holds the community server's address, a
 * setting that the host (or a run or test) gives; the code names none.
 */
public class RequestHelper {
    private static String serverUrl;
    private static final Map<Integer, KTNetRequest> requests = new HashMap<Integer, KTNetRequest>();

    /**
     * @param url the server's address; a "/" is added when it has none at its end
     */
    public static void setServerUrl(String url) {
        serverUrl = url == null || url.endsWith("/") ? url : url + "/";
    }

    public static String getServerUrl() {
        return serverUrl;
    }

    /**
     * Starts the request (once) and keeps it by tag until it finishes.
     *
     * @return the request's tag
     */
    public static int run(KTNetRequest request) {
        synchronized (requests) {
            for (Iterator<KTNetRequest> it = requests.values().iterator(); it.hasNext();) {
                if (it.next().isFinished()) {
                    it.remove();
                }
            }
            requests.put(request.getTag(), request);
        }
        RequestRunner.run(request);
        return request.getTag();
    }

    /**
     * The request with this tag, if it is still running, tells its adapter nothing more.
     */
    public static void cancel(int tag) {
        KTNetRequest request;
        synchronized (requests) {
            request = requests.remove(tag);
        }
        if (request != null) {
            request.cancel();
        }
    }

    /**
     * The error that a failed request hands to its adapter.
     */
    public static Object createError(int code, String description) {
        return new LanvotecError(code, description);
    }
}
