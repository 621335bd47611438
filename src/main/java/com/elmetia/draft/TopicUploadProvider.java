/*
 * Supplies list rows for publish tasks that are still running and keeps their progress bars
 * current. loadItems takes the unfinished tasks from TopicActions' queue, remembers the list view
 * and subscribes to progress notifications. update finds the row for a task by its draft id and
 * passes the progress on. onStop forgets the view and unsubscribes.
 */
package com.elmetia.draft;

import android.widget.AbsListView;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;
import com.lanvotec.util.KTLog;
import com.lanvotec.util.Task;
import com.lanvotec.util.TaskQueue;
import com.elmetia.core.BaseListProvider;
import com.elmetia.core.ListItem;
import com.elmetia.core.ui.UiHelper;
import com.elmetia.feed.cell.ProgressCell;
import com.elmetia.topic.TopicActions;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

public class TopicUploadProvider extends BaseListProvider implements Observer {
    
    /**
     * Single shared instance, created lazily under the class lock.
     */
    private static TopicUploadProvider instance;
    
    private AbsListView listView;
    
    private TopicUploadProvider() {}
    
    public static TopicUploadProvider getInstance() {
        synchronized (TopicUploadProvider.class) {
            if (null == instance) {
                instance = new TopicUploadProvider();
            }
            return instance;
        }
    }
    
    @Override
    public void onStart() {
    }
    
    @Override
    public void onStop() {
        listView = null;
        NotificationCenter.removeObserverFromAll(this);
    }
    
    @Override
    public List<ListItem> loadItems(AbsListView listView) {
        this.listView = listView;
        
        List<Task> tasks = getManager().getTasks();
        List<ListItem> items = new ArrayList<ListItem>();
        for (Task task : tasks) {
            if (!task.isDone()) {
                // Every task in the queue is cast to PublishTask.
                items.add(new ProgressCell(null, (PublishTask) task));
            }
        }
        NotificationCenter.addObserver(this, "kt.createtopic.progress");
        return items;
    }
    
    @Override
    public TaskQueue getManager() {
        return TopicActions.getTaskQueue();
    }
    
    @Override
    public void update(Observable observable, Object data) {
        if (null == data || !(data instanceof Notification)) {
            return;
        }
        
        Notification notification = (Notification) data;
        if (notification.matchesName("kt.createtopic.progress")
                && listView != null) {
            PublishTask task = (PublishTask) notification.obj;
            if (task.isDone()) {
                return;
            }

            // Rows are found by the draft id as text; a task with no matching row is skipped, and
            // arg1 is passed on as the progress value.
            String uniqueId = String.valueOf(task.publishData.id);
            ProgressCell cell = (ProgressCell) UiHelper.findCellById(listView,
                    uniqueId);
            if (cell != null) {
                KTLog.d("", "dbg.update:arg1=" + notification.arg1 + ",obj="
                        + notification.obj);
                cell.updateProgress(1,
                        notification.arg1,
                        UiHelper.findCellPosition(listView, cell));
            }
        }
    }
    
}
