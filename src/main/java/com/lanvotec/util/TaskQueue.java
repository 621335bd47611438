/*
 * Adds tasks under the queue's lock. startTasks then counts the tasks in state 1 and moves
 * waiting, uncancelled tasks to state 1, in list order, until maxConcurrent are running. It
 * submits them to a shared cached pool outside the lock. When a task ends, onTaskDone removes it
 * and starts the next ones. If no remaining task shares its tag, onTaskDone posts the completion
 * notice for that tag. tasks, tags and batches are all guarded by the queue's monitor.
 */
package com.lanvotec.util;

import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs its tasks on worker threads, at most maxConcurrent at once, in the order they came. Each
 * task's tag is kept when it is added; once every task of a tag is done, the queue posts
 * "kt.queuedtask.execute.complete" with obj = that tag and extra = the List of those tasks.
 */
public class TaskQueue
{
    private static final ExecutorService workers = Executors.newCachedThreadPool();

    private int maxConcurrent = 1;
    /** Tasks waiting or running. */
    private final List<Task> tasks = new ArrayList<Task>();
    /**
     * Kept beside tasks so that onTaskDone can use containsValue to tell whether any task with the
     * same tag is still waiting or running.
     */
    private final Map<Task, String> tags = new HashMap<Task, String>();
    /**
     * Holds every task added under a tag since that tag's last completion notice, finished ones
     * included. The notice takes the list out of the map, so a later task with the same tag starts
     * a new list.
     */
    private final Map<String, List<Task>> batches = new HashMap<String, List<Task>>();

    public synchronized void setMaxConcurrent(int max)
    {
        maxConcurrent = Math.max(1, max);
    }

    /**
     * The tasks waiting or running.
     */
    public synchronized List<Task> getTasks()
    {
        return new ArrayList<Task>(tasks);
    }

    public void addTask(Task task)
    {
        synchronized (this)
        {
            task.queue = this;
            tasks.add(task);
            tags.put(task, task.tag);
            List<Task> batch = batches.get(task.tag);
            if (batch == null)
            {
                batch = new ArrayList<Task>();
                batches.put(task.tag, batch);
            }
            batch.add(task);
        }
        startTasks();
    }

    void onTaskDone(Task task)
    {
        Notification notification = null;
        synchronized (this)
        {
            // A false remove means the task was already handled, so one task can never trigger the
            // notice twice.
            if (!tasks.remove(task))
            {
                return;
            }
            String tag = tags.remove(task);
            if (!tags.containsValue(tag))
            {
                notification = new Notification("kt.queuedtask.execute.complete");
                notification.obj = tag;
                notification.extra = batches.remove(tag);
            }
        }
        // Starting more tasks and posting the notice both happen after the lock is released, so
        // listeners never run while holding the queue.
        startTasks();
        if (notification != null)
        {
            NotificationCenter.postNotification(notification);
        }
    }

    private void startTasks()
    {
        List<Task> toStart = new ArrayList<Task>();
        synchronized (this)
        {
            int running = 0;
            for (Task t : tasks)
            {
                running += t.state == 1 ? 1 : 0;
            }
            for (Task t : tasks)
            {
                // Example: with maxConcurrent 2 and states [1, 0, 0], running starts at 1. The
                // second task moves to state 1 and the third keeps waiting.
                if (running < maxConcurrent && t.state == 0 && !t.isCancelled())
                {
                    t.state = 1;
                    running++;
                    toStart.add(t);
                }
            }
        }
        for (final Task t : toStart)
        {
            workers.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    t.run();
                }
            });
        }
    }
}
