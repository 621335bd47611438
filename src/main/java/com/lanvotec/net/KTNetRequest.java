/*
 * Gives each request a unique tag from a shared counter when it is built. RequestRunner calls
 * markStarted and then execute on a worker thread. execute reports through complete and progress,
 * which post the adapter calls to the main looper. Each posted call checks cancelled again on the
 * main thread, so a cancel made on the main thread before the post runs still keeps the adapter
 * silent. complete sets finished on the worker thread, and isFinished reads it together with
 * cancelled.
 */
package com.lanvotec.net;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A request that RequestRunner runs once on a worker thread. Each has its own tag, by which it can
 * be cancelled; a cancelled request tells its adapter nothing more.
 */
public abstract class KTNetRequest
{
    private static final AtomicInteger lastTag = new AtomicInteger();
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Tags start at 1 and stay distinct across threads, because the shared counter is atomic.
     */
    private final int tag = lastTag.incrementAndGet();
    protected final KTNetRequestAdapter adapter;
    /**
     * Not volatile, because it is read and written only inside the synchronized markStarted.
     */
    private boolean started;
    private volatile boolean cancelled;
    private volatile boolean finished;

    protected KTNetRequest(KTNetRequestAdapter adapter)
    {
        this.adapter = adapter;
    }

    public int getTag()
    {
        return tag;
    }

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Whether the request has been answered or cancelled.
     */
    public boolean isFinished()
    {
        return finished || cancelled;
    }

    public void cancel()
    {
        cancelled = true;
    }

    /**
     * @return true only the first time, so that a request runs once
     */
    synchronized boolean markStarted()
    {
        boolean first = !started;
        started = true;
        return first;
    }

    /**
     * Does the work on a worker thread and ends in complete().
     */
    protected abstract void execute();

    protected void complete(final boolean success, final Object data, final Object error)
    {
        // Set before posting, so isFinished turns true as soon as execute has answered, even while
        // the adapter call still waits in the main queue.
        finished = true;
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!cancelled && adapter != null)
                {
                    adapter.onNetRequestComplete(KTNetRequest.this, success, data, error);
                }
            }
        });
    }

    protected void progress(final int totalSize, final int currentSize, final int total, final int current)
    {
        mainHandler.post(new Runnable()
        {
            @Override
            public void run()
            {
                if (!cancelled && adapter != null)
                {
                    adapter.onNetRequestProgress(KTNetRequest.this, totalSize, currentSize, total, current);
                }
            }
        });
    }
}
