/*
 * Publishes a draft as a topic or a reply. It sends a video, JPEG-encoded images or text alone,
 * and reports progress and outcome through NotificationCenter and DraftManager. onRun picks the
 * path: a video draft registers the video with PublishApi, uploads the file through VideoManager
 * and reports the upload result with handleVideoResult, while other drafts go through
 * uploadAndPublish. Every request from any instance waits behind a shared 10 second gap kept in
 * lastRequestTime. The draft's status is 2 while sending and 3 after success, when the draft is
 * removed; after cancel, error or failure it is 0 and the draft is saved again. After success or
 * failure reset detaches the draft, so notifyProgress posts nothing afterwards.
 */
package com.elmetia.draft;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.lanvotec.error.LanvotecError;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.Task;
import com.lanvotec.util.bitmap.BitmapUtil;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Config;
import com.elmetia.core.ImageSize;
import com.elmetia.draft.api.PublishApi;
import com.elmetia.model.DraftImage;
import com.elmetia.model.VideoModel;
import com.elmetia.open.KTError;
import com.elmetia.res.Resources2;
import com.elmetia.tools.ImageUrlBuilder;
import com.elmetia.topic.entity.ReplyEntity;
import com.elmetia.account.UserManager;
import com.elmetia.video.VideoManager;
import com.elmetia.video.VideoPaths;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * A task which publishes topics and replies to ElmeTia.
 */
public class PublishTask extends Task {

    /**
     * Start time of the latest publish request, shared by all tasks; volatile because it is read
     * under the class lock but also written from network callbacks outside it.
     */
    private static volatile long lastRequestTime;

    /**
     * Last progress as a percentage, set by updateProgress and by ProgressCell's handleEvent;
     * ProgressCell reads it to restore the bar when a row is rebound.
     */
    public int                progress;
    /**
     * The draft being published; every step reads it, and reset sets it to null after success or
     * failure.
     */
    public Draft          publishData;

    public PublishTask() {
        tag = "topic";
    }

    // Image upload counts for 80% (large uploads) or 50% of the progress, the rest for the other part.
    private void updateProgress(int total, int current, int totalExt, int currentExt) {
        // Example: total 10000 bytes (above 5120) gives weight 80, so current 5000 yields 40; with
        // totalExt 100 and currentExt 50 the rest adds 50 * 20 / 100 = 10, giving 50. With total 0
        // the second part gets the full 100.
        int imageProgressWeight = total > (1024 * 5) ? 80 : 50;
        progress = 0;
        if (total > 0) {
            progress = current * imageProgressWeight / total;
        }
        if (totalExt > 0) {
            progress += currentExt * (100 - (total == 0 ? 0 : imageProgressWeight)) / totalExt;
        }
        notifyProgress(progress);
    }

    private void notifyProgress(int progress) {
        // Posts only while a draft is attached; obj carries the task itself so listeners can tell
        // which task reported.
        if (publishData != null) {
            Notification notification = new Notification("kt.createtopic.progress");
            notification.arg1 = progress;
            notification.obj = this;
            NotificationCenter.postNotification(notification);
            KTLog.d("KTTopicPublishTask", "dbg.postNotification:arg1=" + notification.arg1 + ",obj=" + notification.obj);
        }
    }

    private void reset() {
        tag = null;
        publishData = null;
    }
    
    @Override
    protected void onRun() {
        super.onRun();
        final List<DraftImage> images = publishData.images;
        // The video path is taken only when video upload is enabled and the draft has a video; the
        // draft's images are then not sent.
        if (Config.videoUpload.isEnabled() && publishData.video != null) {
            int[] size = publishData.video.extractVideoSize();
            // extractVideoSize may return null, in which case 0 x 0 is sent.
            int width = size!=null ? size[0] : 0;
            int height = size!=null ? size[1] : 0;
            PublishApi.createVideoTopic(publishData.video.duration, publishData.video.size, publishData.category, width, height, publishData.title, publishData.content, publishData.video.signType, new KTNetRequestAdapter() {
                @Override
                public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                    if(result){
                        VideoModel video = (VideoModel) data;
                        // The server's id, token and key are stored on the draft's video so the
                        // draft save and handleVideoResult can use them.
                        PublishTask.this.publishData.video.videoId = video.videoId;
                        PublishTask.this.publishData.video.token = video.token;
                        PublishTask.this.publishData.video.key = video.key;
                        
                        // The handler runs on the main looper, so upload callbacks and the draft
                        // save in case 1 run on the main thread.
                        VideoManager.upload(AppContext.get(), VideoPaths.getDefault(), PublishTask.this.publishData.video.path, video.token, video.key, new Handler(Looper.getMainLooper(), new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                // 1: upload succeeded, 2: upload failed, 3: progress update
                                switch(msg.what){
                                case 1:
                                    // The upload result is saved into the draft before the status
                                    // is reported, so it is stored even if the status update
                                    // fails.
                                    PublishTask.this.publishData.video.sourceData = (JSONObject) msg.obj;
                                    DraftManager.saveDraft(AppContext.get(), PublishTask.this.publishData);
                                    PublishTask.this.handleVideoResult(PublishTask.this.publishData.video, 1, msg.obj);
                                    break;
                                case 2:
                                    PublishTask.this.handleVideoResult(PublishTask.this.publishData.video, -1, msg.obj);
                                    break;
                                case 3:
                                    // Video upload progress goes straight to notifyProgress,
                                    // without updateProgress's weighting.
                                    PublishTask.this.notifyProgress((Integer)msg.obj);
                                    break;
                                default:
                                    break;
                                }
                                // Returning false lets the Handler's own handleMessage run as
                                // well, per the Handler.Callback contract.
                                return false;
                            }
                        }));
                    }else{
                        // Registering the video failed, so the task finishes with code 3 and the
                        // request error and nothing is uploaded.
                        PublishTask.this.finish(3, error);
                    }
                    
                }
            });
            
        } else if (images != null && !images.isEmpty()) {
            BitmapUtil.getThreadPool().execute(new Runnable() {
                @Override
                public void run() {
                    ArrayList<byte[]> bytes = new ArrayList<byte[]>();
                    // Only the first ImageSize.maxCount images are used, each scaled to fit 1024 x
                    // 1024 and encoded as JPEG. An image that fails to decode or encode is
                    // skipped, so 5 images with one unreadable give 4 byte arrays.
                    int count = Math.min(images.size(), ImageSize.maxCount);
                    for (int i = 0; i < count; ++i) {
                        String path = images.get(i).path;
                        Bitmap bitmap = BitmapUtil.optimizeBitmap(path, 1024, 1024);
                        if (bitmap != null) {
                            byte[] b = BitmapUtil.bitmapToJpeg(bitmap, ImageSize.jpegQuality);
                            if (b != null) {
                                bytes.add(b);
                            }
                        }
                    }
                    // A list where every image failed becomes null and is then treated like a
                    // text-only draft; this call runs on the BitmapUtil pool thread, so the
                    // throttle wait holds that thread.
                    uploadAndPublish(bytes.isEmpty() ? null : bytes);
                }
            });
        } else {
            uploadAndPublish((ArrayList<byte[]>)null);
        }
    }
    
    @Override
    protected void onCancel(int prevState) {
        super.onCancel(prevState);
        // prevState 1 is the running state; only a video upload that was running is stopped and
        // reported to the server with result 0.
        if(prevState == 1 && Config.videoUpload.isEnabled() && publishData.video!=null){
            VideoManager.cancelUpload(AppContext.get(), VideoPaths.getDefault());
            handleVideoResult(publishData.video, 0, null);
        }
        // Status 0 keeps the draft stored as unpublished.
        publishData.status = 0;
        DraftManager.saveDraft(AppContext.get(), publishData);
    }
    
    // result: 1 uploaded, -1 failed, 0 cancelled
    protected void handleVideoResult(VideoModel video, final int result, final Object data){
        // The upload outcome goes to the server first, and the task finishes from its reply. On
        // success, result 1 finishes with code 2, sets badge 1024 and, with video signatures
        // enabled, posts a notification named with the current user's id; result -1 finishes with
        // code 3 and the upload's data. A failed request finishes with code 3 and the request
        // error unless result is 0. Result 0, from onCancel, never finishes the task.
        PublishApi.updateVideoStatus(video.videoId, result, new KTNetRequestAdapter() {
            @Override
            public void onNetRequestComplete(KTNetRequest request, boolean success, Object response, Object error) {
                if(success){
                    if(result==1){
                        PublishTask.this.finish(2, null);
                        BadgeManager.setBadge(1024, true);
                        if(Config.videoSignature.isEnabled()){
                            NotificationCenter.postNotificationByName("kt_video_signature_tryout_"+UserManager.getCurrentUser().userId);
                        }
                    }else if(result==-1){
                        PublishTask.this.finish(3, data);
                    }
                }else if(result!=0){
                    PublishTask.this.finish(3, error);
                }
            }
        });
    }
    
    @Override
    protected void onSucceeded(Object data) {
        super.onSucceeded(data);
        // Both type 0 and type 1 add one to the logged-in user's local post count; only a reply
        // posts the result data.
        switch (publishData.type) {
            case 0: // topic
                if (UserManager.isLoggedIn()) {
                    UserManager.getCurrentUser().postCount=UserManager.getCurrentUser().postCount+1;
                }
                NotificationCenter.postNotificationByName("kt.createdtopic");
                break;

            case 1: // reply
                if (UserManager.isLoggedIn()) {
                    UserManager.getCurrentUser().postCount=UserManager.getCurrentUser().postCount+1;
                }
                // For a reply, data must be a ReplyEntity or the cast throws.
                ReplyEntity reply = (ReplyEntity) data;
                Notification n = new Notification("kt.createdreply");
                n.obj = reply;
                NotificationCenter.postNotification(n);
                break;
            default:
                break;
        }
        // Status 3 marks success; the stored draft is removed and reset detaches it from the task.
        publishData.status=3;
        DraftManager.removeDraft(AppContext.get(), publishData.id);
        reset();
    }

    protected void uploadAndPublish(final ArrayList<byte[]> images) {
        // A draft with no images, content or title fails at once with code 3 and a KTError of -1,
        // without touching the request throttle.
        if (images == null && TextUtils.isEmpty(publishData.content) && TextUtils.isEmpty(publishData.title)) {
            finish(3, new KTError(-1, AppContext.get().getString(Resources2.Strings.publishEmptyError)));
        } else {
            // keep at least 10 seconds between two publish requests; one task at a time waits and
            // takes its turn, so two tasks can't both pass the check
            synchronized (PublishTask.class) {
                // Example: if the last request started at 0 ms and this task arrives at 4000 ms,
                // it sleeps in 200 ms steps about 30 times until 10000 ms. An interrupt is only
                // logged, so the wait goes on.
                while (System.currentTimeMillis() < (lastRequestTime + 10000L)) {
                    try {
                        Thread.sleep(200);
                    } catch (InterruptedException e) {
                        KTLog.d("KTTopicPublishTask", "", e);
                    }
                }
                // A task cancelled while it waited sends nothing.
                if (isCancelled()) {
                    return;
                }
                // Stamping inside the lock lets the next waiting task see the new time before its
                // own check.
                lastRequestTime = System.currentTimeMillis();
            }
            // Status 2 marks the draft as being sent.
            publishData.status=2;
            switch (publishData.type) {
                case 0: // topic
                    // lastRequestTime is renewed again before sending and when the response
                    // arrives, so the next task's 10 second gap counts from the response.
                    lastRequestTime = System.currentTimeMillis();
                    PublishApi.createTopic(publishData.title, publishData.content, publishData.category, images, new KTNetRequestAdapter() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                            lastRequestTime = System.currentTimeMillis();
                            if (result) {
                                // Success finishes with code 2 and the server data, failure with
                                // code 3 and the request error.
                                PublishTask.this.finish(2, data);
                            } else {
                                PublishTask.this.finish(3, error);
                            }
                        }

                        @Override
                        public void onNetRequestProgress(KTNetRequest request, int totalSize, int currentSize, int total, int current) {
                            // totalSize and currentSize feed the weighted image share, total and
                            // current the remaining share.
                            updateProgress(totalSize, currentSize, total, current);
                        }
                    });
                    break;

                case 1: // reply
                    lastRequestTime = System.currentTimeMillis();
                    // A reply is sent against the original topic's id, so originalTopic must be
                    // set for type 1; the title is not sent.
                    PublishApi.createReply(publishData.content, images, publishData.originalTopic.topicId, new KTNetRequestAdapter() {
                        @Override
                        public void onNetRequestComplete(KTNetRequest request, boolean result, Object data, Object error) {
                            lastRequestTime = System.currentTimeMillis();
                            if (result) {
                                PublishTask.this.finish(2, data);
                            } else {
                                PublishTask.this.finish(3, error);
                            }
                        }

                        @Override
                        public void onNetRequestProgress(KTNetRequest request, int totalSize, int currentSize, int total, int current) {
                            updateProgress(totalSize, currentSize, total, current);
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    @Override
    protected void onError(int error) {
        super.onError(error);
        // Unlike onFailed, this keeps the draft attached (no reset) after saving it with status 0
        // and showing the formatted error code.
        publishData.status=0;
        DraftManager.saveDraft(AppContext.get(), publishData);
        ImageUrlBuilder.show(ImageUrlBuilder.format(AppContext.get().getString(Resources2.Strings.publishErrorFormat), new Object[]{error}));
    }

    @Override
    protected void onFailed(Object data) {
        super.onFailed(data);
        publishData.status=0;
        if(data!=null){
            // Assumes the failure data is a LanvotecError. Its description becomes
            // failureReason, which PublishCell shows.
            LanvotecError error = (LanvotecError) data;
            publishData.failureReason = error.description;
        }
        DraftManager.saveDraft(AppContext.get(), publishData);
        // The draft is saved with its failureReason before reset detaches it from the task.
        reset();
    }
}
