package com.elmetia.video;

import android.content.Context;
import android.os.Handler;

import com.elmetia.network.RequestHelper;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the video storage's upload client (the storage is a service outside this project):
 * sends a video file with the token and key that the community server gave to the upload address
 * of the VideoPaths, and tells the handler what happens: message 1 with the storage's answer (a
 * JSONObject) when it is stored, 2 with the error (a KTError) when it fails, 3 with the percent
 * sent (an Integer) as it goes. One upload runs per VideoPaths.
 */
public class VideoManager {
    private static final Map<VideoPaths, KTNetRequest> uploads = new HashMap<VideoPaths, KTNetRequest>();

    public static void upload(Context context, final VideoPaths paths, String path, String token, String key,
            final Handler handler) {
        byte[] video;
        try {
            video = Files.readAllBytes(new File(path).toPath());
        } catch (IOException | RuntimeException e) {
            handler.obtainMessage(2, RequestHelper.createError(-1, String.valueOf(e.getMessage()))).sendToTarget();
            return;
        }
        KTHttpRequest request = new KTHttpRequest(paths.uploadUrl, null, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
                synchronized (uploads) {
                    uploads.remove(paths);
                }
                handler.obtainMessage(success ? 1 : 2, success ? data : error).sendToTarget();
            }

            @Override
            public void onNetRequestProgress(KTNetRequest request, int totalSize, int currentSize, int total, int current) {
                if (totalSize > 0) {
                    handler.obtainMessage(3, (int) (currentSize * 100L / totalSize)).sendToTarget();
                }
            }
        }).addParam("token", token).addParam("key", key).addFile("video", video);
        synchronized (uploads) {
            uploads.put(paths, request);
        }
        RequestHelper.run(request);
    }

    /** Stops the running upload of these paths; its handler hears nothing more. */
    public static void cancelUpload(Context context, VideoPaths paths) {
        KTNetRequest request;
        synchronized (uploads) {
            request = uploads.remove(paths);
        }
        if (request != null) {
            request.cancel();
        }
    }
}
