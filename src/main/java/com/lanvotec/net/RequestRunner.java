/*
 * Hands each request to a shared cached thread pool, which makes a new thread when none is idle.
 * markStarted keeps a request from being queued twice. isCancelled is read again on the worker, so
 * a cancel between queuing and running skips execute.
 */
package com.lanvotec.net;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs requests on worker threads.
 */
public class RequestRunner
{
    private static final ExecutorService workers = Executors.newCachedThreadPool();

    /**
     * Starts the request unless it has been started before; a request cancelled before its turn
     * does not run.
     */
    public static void run(final KTNetRequest request)
    {
        if (request != null && request.markStarted())
        {
            workers.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!request.isCancelled())
                    {
                        request.execute();
                    }
                }
            });
        }
    }
}
