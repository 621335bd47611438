/*
 * Checks that NotificationCenter routes notices by name and hands them to the main thread. A
 * shared Observer lambda records each Notification and the thread that delivered it. Posts come
 * from a background thread or from the test thread, and MainLooper drains the queue before the
 * assertions. Registrations are made through static calls and are not tied to this test instance,
 * so each test removes its observer from every name before it ends.
 */
package com.lanvotec.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.lanvotec.MainLooper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Observer;

@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {
    private final List<Notification> heard = new ArrayList<Notification>();
    private final List<Thread> threads = new ArrayList<Thread>();
    /**
     * Keeping the delivering thread next to the payload lets a test check where delivery happened
     * as well as what arrived.
     */
    private final Observer observer = (observable, data) -> {
        heard.add((Notification) data);
        threads.add(Thread.currentThread());
    };

    @Test
    public void postFromAnyThreadReachesObserversOfThatNameOnTheMainThread() throws Exception {
        NotificationCenter.addObserver(observer, "kt.test.delivered");
        Thread poster = new Thread(() -> {
            Notification n = new Notification("kt.test.delivered");
            n.arg1 = 7;
            n.obj = "topic";
            NotificationCenter.postNotification(n);
            NotificationCenter.postNotificationByName("kt.test.other");
        });
        poster.start();
        poster.join();
        // join() has returned, so both posts have been made; an empty list here shows that
        // delivery is queued and not called inline on the posting thread.
        assertTrue("delivery waits for the main looper", heard.isEmpty());

        MainLooper.runFor(50);

        // Only one entry arrives because kt.test.other has no observer, and the arg1 and obj
        // values set on the poster thread arrive unchanged.
        assertEquals(1, heard.size());
        assertEquals("kt.test.delivered", heard.get(0).name);
        assertEquals(7, heard.get(0).arg1);
        assertEquals("topic", heard.get(0).obj);
        assertSame(Looper.getMainLooper().getThread(), threads.get(0));
        NotificationCenter.removeObserverFromAll(observer);
    }

    @Test
    public void removedObserverHearsNoMore() throws Exception {
        NotificationCenter.addObserver(observer, "kt.test.first");
        NotificationCenter.addObserver(observer, "kt.test.second");
        // Removing one name must leave the other registration in place, so only the second post
        // below is heard.
        NotificationCenter.removeObserver(observer, "kt.test.first");
        NotificationCenter.postNotificationByName("kt.test.first");
        NotificationCenter.postNotificationByName("kt.test.second");
        MainLooper.runFor(50);
        assertEquals(1, heard.size());
        assertEquals("kt.test.second", heard.get(0).name);

        NotificationCenter.removeObserverFromAll(observer);
        // After removeObserverFromAll this post is not heard, and the size stays at 1 from the
        // earlier notice.
        NotificationCenter.postNotificationByName("kt.test.second");
        MainLooper.runFor(50);
        assertEquals(1, heard.size());
    }
}
