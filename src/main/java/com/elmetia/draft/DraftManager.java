/*
 * Keeps the app's draft list in memory and on disk, plus a second list of drafts added to it since
 * pendingDrafts was last cleared. Changes run under the DraftManager class lock. saveDraft puts
 * non-empty drafts at the front and removes empty ones, and each change schedules persistDrafts,
 * which writes the whole list on a background executor. loadDrafts reads the file back on that
 * same executor. The publish methods compare draft status 0, 1 or 2 with the tasks in
 * TopicActions' queue to decide what to remove, reset or enqueue. A static observer persists on
 * activity pause and clears pendingDrafts.
 */
package com.elmetia.draft;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.Task;
import com.elmetia.core.AppContext;
import com.elmetia.core.BadgeManager;
import com.elmetia.core.Config;
import com.elmetia.topic.TopicActions;
import com.elmetia.model.FeaturedModel;
import com.elmetia.tools.ImageUrlBuilder;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class DraftManager {
    
    /**
     * Most recently saved first. loadDrafts assigns to this field, but readDrafts returns this
     * same list, so the object stays the one getDrafts handed out.
     */
    private static List<Draft> drafts = Collections
            .synchronizedList(new ArrayList<Draft>());
    
    /**
     * Drafts added to drafts for the first time by saveDraft; it drives badge 512 and is cleared
     * only by the observer in the static block.
     */
    private static List<Draft> pendingDrafts = Collections
            .synchronizedList(new ArrayList<Draft>());
    
    /**
     * The repost draft starts empty, so saveDraft goes to removeDraft, finds nothing and leaves
     * the list alone; the draft joins drafts only when saved again with a title, content or
     * images.
     */
    public static Draft newRepostDraft(Context context, FeaturedModel feature) {
        synchronized (DraftManager.class) {
            Draft draft = new Draft();
            draft.type = 1;
            draft.originalTopic = feature;
            saveDraft(context, draft);
            
            return draft;
        }
        
    }
    
    /**
     * Same path as newRepostDraft: the new draft is empty, so it is not listed until a later
     * saveDraft finds it non-empty; only the badge is refreshed now.
     */
    public static Draft newDraft(Context context) {
        synchronized (DraftManager.class) {
            Draft draft = new Draft();
            draft.type = 0;
            saveDraft(context, draft);
            
            return draft;
        }
    }
    
    public static List<Draft> getDrafts() {
        return drafts;
    }
    
    /**
     * Returns at once; the write happens later on ImageUrlBuilder's executor and uses the list as
     * it is when the task runs, not when it was scheduled. A null context skips the write.
     */
    public static void persistDrafts(final Context context) {
        synchronized (DraftManager.class) {
            if (context != null) {
                ImageUrlBuilder.getExecutor().execute(new Runnable() {
                    @Override
                    public void run() {
                        // One write at a time, each of the list as it is then, so the last write
                        // holds the latest drafts.
                        synchronized (DraftManager.class) {
                            try {
                                for (Draft draft : drafts) {
                                    // Images are saved before the list is written; an IOException
                                    // here skips the file write for this run.
                                    draft.saveImages();
                                }
                                DataOutputStream dos = new DataOutputStream(
                                        context.openFileOutput("elmetia_drafts.tmp",
                                                Context.MODE_PRIVATE));
                                // File layout: int version 1, int count, then count strings written
                                // with writeUTF. Each draft's JSON must stay within 65535 encoded
                                // bytes, or writeUTF throws and the write stops. The file is written
                                // aside and put in place only once whole, so a failed write keeps the
                                // last one.
                                try {
                                    dos.writeInt(1);
                                    dos.writeInt(drafts.size());
                                    for (Draft draft : drafts) {
                                        dos.writeUTF(draft.toJsonString());
                                    }
                                    dos.flush();
                                } finally {
                                    dos.close();
                                }
                                context.getFileStreamPath("elmetia_drafts.tmp").renameTo(
                                        context.getFileStreamPath("elmetia_drafts"));
                            } catch (Exception e) {
                                KTLog.d("KTDraftManager", "", e);
                            }
                        }
                    }
                });
            }
        }
    }
    
    /**
     * Matches by id and removes the first match; with no match nothing is written to disk.
     */
    public static void removeDraft(Context context, long id) {
        synchronized (DraftManager.class) {
            Draft draft = null;
            for (Draft d : drafts) {
                if (d.id == id) {
                    draft = d;
                    break;
                }
            }
            if (draft != null) {
                drafts.remove(draft);
                persistDrafts(context);
            }
        }
    }
    
    /**
     * readDrafts runs on the executor. Then the handler, if one is given, gets a message with what
     * 99000 and the list as obj.
     */
    public static void loadDrafts(final Context context,
            final Handler notifierHandler) {
        ImageUrlBuilder.getExecutor().execute(new Runnable() {
            
            @Override
            public void run() {
                List<Draft> ds = readDrafts(context);
                DraftManager.drafts = ds;
                if (null != notifierHandler) {
                    Message msg = notifierHandler.obtainMessage(99000, ds);
                    msg.sendToTarget();
                }
            }
        });
    }
    
    /**
     * A null draft returns before the badge update; every other path ends by refreshing the badge
     * for drafts in status 0.
     */
    public static void saveDraft(Context context, Draft draft) {
        synchronized (DraftManager.class) {
            if (draft == null) {
                return;
            }
            if (!draft.isEmpty()) {
                boolean exists = false;
                for (Draft d : drafts) {
                    if (d.id == draft.id) {
                        exists = true;
                        break;
                    }
                }
                // A listed draft is taken out and re-added at index 0, so the list stays ordered
                // by last save; a draft not yet listed is also recorded in pendingDrafts.
                if (exists) {
                    drafts.remove(draft);
                } else {
                    pendingDrafts.add(draft);
                }
                
                drafts.add(0, draft);
                persistDrafts(context);
            } else {
                // Saving a draft that has become empty deletes it from the list and from disk.
                removeDraft(context, draft.id);
            }
            updatePendingState(true);
        }
    }
    
    /**
     * With visiblePendingOnly true, only a pending draft in status 0 counts; with false, any
     * pending draft does. Pending drafts in status 1 alone give false for true and true for false.
     * The result also sets badge 512.
     */
    public static boolean updatePendingState(boolean visiblePendingOnly) {
        boolean hasPending = false;
        for (Draft draft : pendingDrafts) {
            if (!visiblePendingOnly
                    || visiblePendingOnly
                    && draft.status == 0) {
                hasPending = true;
                break;
            }
        }
        
        BadgeManager.setBadge(512, hasPending);
        
        return hasPending;
    }
    
    /**
     * Removes drafts in status 2 that have no pending video upload.
     * 
     * @param context
     * @return whether a draft in status 1 or 2 remains
     */
    public static boolean cleanupDrafts(Context context) {
        synchronized (DraftManager.class) {
            // Drafts to drop are gathered first and removed after the scan, since removeDraft
            // changes drafts and would break the iteration.
            List<Draft> removeDrafts = new ArrayList<Draft>();
            for (Draft draft : drafts) {
                if (draft.status == 2) {
                    
                    boolean hasTask = false;
                    // Only the first unfinished task with this draft's id decides. The draft is
                    // kept if that task carries a video, and dropped otherwise or when no such
                    // task exists. Every task is cast to PublishTask.
                    for (Task task : TopicActions.getTaskQueue().getTasks()) {
                        if (task.isDone()
                                || draft.id != ((PublishTask) task).publishData.id) {
                            continue;
                        }
                        // check video publish
                        if (((PublishTask) task).publishData.video != null) {
                            hasTask = true;
                        }
                        break;
                    }
                    
                    if (!hasTask) {
                        removeDrafts.add(draft);
                    }
                }
            }
            for (Draft draft : removeDrafts) {
                // Each removal schedules its own persistDrafts run; the class lock is re-entrant,
                // so the nested synchronized blocks do not deadlock.
                removeDraft(context, draft.id);
            }
            boolean hasDraft = false;
            for (Draft draft : drafts) {
                if (draft.status == 1
                        || draft.status == 2) {
                    hasDraft = true;
                    break;
                }
            }
            return hasDraft;
        }
    }
    
    /**
     * @param context
     */
    public static void resetPublishing(Context context) {
        // Sets drafts in status 1 or 2 back to 0 and clears their failure text. Nothing is
        // persisted or re-badged here, so the change reaches disk with the next persistDrafts.
        synchronized (DraftManager.class) {
            for (Draft draft : drafts) {
                if (draft.status == 1
                        || draft.status == 2) {
                    draft.status = 0;
                    draft.failureReason = null;
                }
            }
        }
    }
    
    /**
     * Enqueues drafts in status 1 or 2.
     * 
     * @param context
     */
    public static void flushPendingUploads(Context context) {
        synchronized (DraftManager.class) {
            // Drafts are collected first and enqueued after the scan, in list order; with an empty
            // queue every draft in status 1 or 2 is taken.
            List<Draft> ds = new ArrayList<Draft>();
            for (Draft draft : drafts) {
                if (draft.status == 1
                        || draft.status == 2) {
                    if (TopicActions.getTaskQueue().getTasks().size() == 0) {
                        ds.add(draft);
                    } else {
                        // Added once, and only when no unfinished task publishes it already.
                        boolean queued = false;
                        for (Task task : TopicActions.getTaskQueue().getTasks()) {
                            if (!task.isDone() && draft.id == ((PublishTask) task).publishData.id) {
                                queued = true;
                            }
                        }
                        if (!queued) {
                            ds.add(draft);
                        }
                    }
                }

            }
            
            for (Draft draft : ds) {
                TopicActions.enqueueDraft(draft);
            }
        }
        
    }
    
    /**
     * Clears the shared list before opening the file, so a missing or unreadable file leaves it
     * empty. A version other than 1 reads nothing, and an error mid-file keeps the drafts read so
     * far. fromJSON sets each draft's hash baseline.
     */
    private static List<Draft> readDrafts(Context context) {
        synchronized (DraftManager.class) {
            try {
                drafts.clear();
                DataInputStream dis = new DataInputStream(
                        context.openFileInput("elmetia_drafts"));
                try {
                    int version = dis.readInt();
                    if (version == 1) {
                        int size = dis.readInt();
                        for (int i = 0; i < size; i++) {
                            Draft draft = new Draft();
                            draft.fromJSON(null, dis.readUTF());
                            drafts.add(draft);
                        }
                    }
                } finally {
                    dis.close();
                }
            } catch (Exception e) {
                KTLog.d("KTDraftManager", "", e);
            }
            return drafts;
        }
    }
    
    static {
        
        // Registered once, when the class loads, for the three names below; it ignores everything
        // while Config.active is false.
        Observer obsv = new Observer() {
            
            @Override
            public void update(Observable observable, Object data) {
                
                if (!Config.active) {
                    return;
                }
                
                if (null == data || !(data instanceof Notification)) {
                    return;
                }
                
                Notification notification = (Notification) data;
                if (notification
                        .matchesName("kt.activity.pause")) {
                    // Pausing an activity writes the drafts to disk.
                    DraftManager.persistDrafts(AppContext.getContext());
                } else if (notification
                        .matchesName("kt.mainwindow.open")) {
                
                } else if (notification
                        .matchesName("kt.newmsgstatus.changed")) {
                    // A status change for 512, the same number as the pending badge, with arg2
                    // zero or below empties pendingDrafts.
                    if (notification.arg1 == 512
                            && notification.arg2 <= 0) {
                        pendingDrafts.clear();
                    }
                }
            }
        };
        
        NotificationCenter.addObserver(obsv,
                "kt.activity.pause");
        NotificationCenter.addObserver(obsv,
                "kt.mainwindow.open");
        NotificationCenter.addObserver(obsv,
                "kt.newmsgstatus.changed");
        
    }
}
