/*
 * Checks RequestHelper against the "report" endpoint of a CommunityServer started for each test.
 * Outcome records what the adapter is told, and send runs a request and waits on MainLooper until
 * the completion callback has come. The tests cover the server's answer, its error, an unreachable
 * host, cancelling, a cache key and upload progress.
 */
package com.elmetia.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.elmetia.stub.server.CommunityServer;
import com.lanvotec.MainLooper;
import com.elmetia.open.KTError;
import com.lanvotec.net.KTHttpRequest;
import com.lanvotec.net.KTNetRequest;
import com.lanvotec.net.KTNetRequestAdapter;
import com.lanvotec.util.KTCacheUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RequestHelperTest {
    private CommunityServer server;

    /** Keeps what the adapter is told. */
    private static class Outcome extends KTNetRequestAdapter {
        /**
         * Each callback overwrites these fields, so progress holds only the last report; done is
         * set by completion alone.
         */
        boolean done;
        KTNetRequest request;
        boolean success;
        Object data;
        Object error;
        int[] progress;

        @Override
        public void onNetRequestComplete(KTNetRequest request, boolean success, Object data, Object error) {
            this.done = true;
            this.request = request;
            this.success = success;
            this.data = data;
            this.error = error;
        }

        @Override
        public void onNetRequestProgress(KTNetRequest request, int totalSize, int currentSize, int total, int current) {
            progress = new int[] {totalSize, currentSize, total, current};
        }
    }

    @Before
    public void setUp() throws Exception {
        server = CommunityServer.start();
        RequestHelper.setServerUrl(server.getUrl());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The assertion's message marks a wait that ended without the callback.
     */
    private static Outcome send(KTHttpRequest request, Outcome outcome) throws Exception {
        RequestHelper.run(request);
        MainLooper.runUntil(() -> outcome.done);
        assertTrue("the adapter was told", outcome.done);
        return outcome;
    }

    private Outcome report(String category, String cacheKey) throws Exception {
        Outcome outcome = new Outcome();
        return send(new KTHttpRequest("report", null, outcome).addParam("category", category).setCacheKey(cacheKey), outcome);
    }

    @Test
    public void successHandsOnTheServersAnswer() throws Exception {
        Outcome outcome = report("Bitmap", null);
        assertTrue(outcome.success);
        assertNull(outcome.error);
        assertEquals(1, ((JSONObject) outcome.data).getInt("id"));
        assertEquals("Bitmap", server.data.table("reports").get(0).getString("category"));
    }

    @Test
    public void failureHandsOnTheServersCodeAndMessage() throws Exception {
        // Without a category the server answers 400 with its message, both passed on in a KTError.
        Outcome outcome = new Outcome();
        send(new KTHttpRequest("report", null, outcome), outcome);
        assertFalse(outcome.success);
        assertEquals(400, ((KTError) outcome.error).code);
        assertEquals("missing parameter: category", ((KTError) outcome.error).description);

        // Starting a server and stopping it at once yields a URL with nothing listening; that
        // failure comes back with code -1.
        Outcome unreachable = new Outcome();
        CommunityServer stopped = CommunityServer.start();
        stopped.stop();
        RequestHelper.setServerUrl(stopped.getUrl());
        send(new KTHttpRequest("report", null, unreachable).addParam("category", "x"), unreachable);
        assertFalse(unreachable.success);
        assertEquals(-1, ((KTError) unreachable.error).code);
    }

    @Test
    public void cancelledRequestTellsNothing() throws Exception {
        // The second request completes and 300 ms more pass, so a late callback to the cancelled
        // one would have arrived by then.
        Outcome cancelled = new Outcome();
        RequestHelper.cancel(RequestHelper.run(new KTHttpRequest("report", null, cancelled).addParam("category", "a")));
        report("b", null);
        MainLooper.runFor(300);
        assertFalse(cancelled.done);
    }

    @Test
    public void cachedAnswerServesUntilCleared() throws Exception {
        // The second call with key "topics" is served from the cache: no new report row and id 1
        // again. After clearing, the third reaches the server and gets id 2. The last clear keeps
        // the entry from reaching other tests.
        Outcome first = report("cached", "topics");
        Outcome second = report("cached", "topics");
        assertEquals(1, server.data.table("reports").size());
        assertEquals(1, ((JSONObject) second.data).getInt("id"));
        assertTrue(second.success);
        assertTrue(((KTHttpRequest) second.request).isFromCache() && !((KTHttpRequest) first.request).isFromCache());
        KTCacheUtil.clear("topics");
        Outcome third = report("cached", "topics");
        assertEquals(2, server.data.table("reports").size());
        assertEquals(2, ((JSONObject) third.data).getInt("id"));
        KTCacheUtil.clear("topics");
    }

    @Test
    public void uploadReportsProgressToTheEnd() throws Exception {
        // The last progress call has to carry the full 20000 bytes as both size and position, with
        // a positive total equal to its current count.
        Outcome outcome = new Outcome();
        send(new KTHttpRequest("report", null, outcome).addParam("category", "upload").addFile("image", new byte[20000]), outcome);
        assertTrue(outcome.success);
        assertEquals("upload", server.data.table("reports").get(0).getString("category"));
        assertEquals(20000, outcome.progress[0]);
        assertEquals(20000, outcome.progress[1]);
        assertEquals(outcome.progress[2], outcome.progress[3]);
        assertTrue(outcome.progress[2] > 0);
    }
}
