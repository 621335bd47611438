package com.lanvotec.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.lanvotec.MainLooper;
import com.lanvotec.notification.Notification;
import com.lanvotec.notification.NotificationCenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueTest {
    private final CountDownLatch release = new CountDownLatch(1);
    private final AtomicInteger running = new AtomicInteger();
    private final AtomicInteger mostRunning = new AtomicInteger();
    private final AtomicInteger started = new AtomicInteger();

    /** Runs until released, then finishes with its result; like a publish task it drops its tag. */
    private class HeldTask extends Task {
        final int result;

        HeldTask(int result) {
            this.result = result;
            tag = "topic";
        }

        @Override
        protected void onRun() {
            started.incrementAndGet();
            mostRunning.accumulateAndGet(running.incrementAndGet(), Math::max);
            try {
                release.await();
            } catch (InterruptedException e) {
                return;
            }
            running.decrementAndGet();
            finish(result, null);
        }

        @Override
        protected void onSucceeded(Object data) {
            tag = null;
        }
    }

    @Test
    public void runsAtMostItsLimitAndPostsOneNoticeWithTheKeptTag() throws Exception {
        List<Notification> notices = new ArrayList<Notification>();
        Observer observer = (o, data) -> notices.add((Notification) data);
        NotificationCenter.addObserver(observer, "kt.queuedtask.execute.complete");
        TaskQueue queue = new TaskQueue();
        queue.setMaxConcurrent(2);
        HeldTask first = new HeldTask(2);
        HeldTask second = new HeldTask(3);
        HeldTask third = new HeldTask(2);
        queue.addTask(first);
        queue.addTask(second);
        queue.addTask(third);

        MainLooper.runUntil(() -> started.get() == 2);
        MainLooper.runFor(100);
        assertEquals(2, started.get());
        assertEquals(0, third.state);
        assertEquals(3, queue.getTasks().size());
        assertTrue(notices.isEmpty());

        release.countDown();
        MainLooper.runUntil(() -> !notices.isEmpty());
        MainLooper.runFor(50);

        assertEquals(2, mostRunning.get());
        assertEquals(1, notices.size());
        assertEquals("topic", notices.get(0).obj);
        assertNull(first.tag);
        List<?> batch = (List<?>) notices.get(0).extra;
        assertEquals(3, batch.size());
        assertEquals(2, first.state);
        assertEquals(3, second.state);
        assertEquals(2, third.state);
        assertTrue(queue.getTasks().isEmpty());
        NotificationCenter.removeObserverFromAll(observer);
    }
}
