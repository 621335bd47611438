/*
 * Drives a TaskQueue that allows two tasks at once with three HeldTask instances sharing one tag.
 * The queue calls onRun on worker threads, but a task holds its slot until the test calls finish,
 * which frees the slot for the next queued task. Only after the last task with the tag has ended
 * does the queue post a single kt.queuedtask.execute.complete notice on the main looper. That
 * notice carries the tag as obj and the ended tasks as extra.
 */
package com.lanvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanvotec.MainLooper;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    /**
     * Worker threads add to this list while the polling lambda reads it on the test thread, so a
     * copy-on-write list is used.
     */
    private final List<Thread> runThreads = new CopyOnWriteArrayList<Thread>();

    /** Starts and returns at once, running on until finish(); like a publish task it drops its tag. */
    private class HeldTask extends Task {
        HeldTask() {
            tag = "topic";
        }

        @Override
        protected void onRun() {
            runThreads.add(Thread.currentThread());
        }

        @Override
        protected void onSucceeded(Object data) {
            // Clearing the tag lets the test show that the notice still carries "topic", so the
            // queue must read the tag before it calls onSucceeded.
            tag = null;
        }
    }

    @Test
    public void runsAtMostItsLimitUntilFinishAndPostsOneNoticeWithTheKeptTag() throws Exception {
        List<Notification> notices = new ArrayList<Notification>();
        Observer observer = (o, data) -> notices.add((Notification) data);
        NotificationCenter.addObserver(observer, "kt.queuedtask.execute.complete");
        TaskQueue queue = new TaskQueue();
        queue.setMaxConcurrent(2);
        HeldTask first = new HeldTask();
        HeldTask second = new HeldTask();
        HeldTask third = new HeldTask();
        queue.addTask(first);
        queue.addTask(second);
        queue.addTask(third);

        MainLooper.runUntil(() -> runThreads.size() == 2);
        // The extra 100 ms shows that the third task stays queued while the first two are
        // unfinished, and has not merely failed to start yet.
        MainLooper.runFor(100);
        assertEquals("the first two run on after onRun returned", 2, runThreads.size());
        // An unstarted task holds state 0; finish later sets the state to the code it is given, as
        // second.state == 3 shows.
        assertEquals(0, third.state);
        assertEquals(3, queue.getTasks().size());

        // Finishing one running task frees a slot, so the queued third task starts on a worker
        // thread.
        first.finish(2, null);
        MainLooper.runUntil(() -> runThreads.size() == 3);
        assertEquals(3, runThreads.size());
        assertTrue("onRun runs on worker threads", !runThreads.contains(Looper.getMainLooper().getThread()));
        second.finish(3, null);
        MainLooper.runFor(50);
        // The tasks share one tag, and one of them is still running, so the queue holds back the
        // notice.
        assertTrue("no notice while a task of the tag runs", notices.isEmpty());

        third.finish(2, null);
        MainLooper.runUntil(() -> !notices.isEmpty());
        MainLooper.runFor(50);
        assertEquals(1, notices.size());
        assertEquals("topic", notices.get(0).obj);
        assertNull(first.tag);
        // The single notice lists all three tasks of the tag, and the queue is empty once they
        // have ended.
        assertEquals(List.of(first, second, third), notices.get(0).extra);
        assertEquals(3, second.state);
        assertTrue(queue.getTasks().isEmpty());
        NotificationCenter.removeObserverFromAll(observer);
    }
}
