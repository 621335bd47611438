/*
 * A task is driven by its TaskQueue. The queue sets state 1 and calls run on a worker thread, run
 * calls onRun, and the task ends later through finish or cancel. Both ending paths check isDone
 * under the task's own lock, so only the first of them takes effect. That path then calls done,
 * which tells the queue to drop the task and start others. The hooks onCancel, onSucceeded,
 * onFailed and onError run outside the lock, on whichever thread ended the task.
 */
package com.lanvotec.util;

/**
 * A unit of work that a TaskQueue runs. onRun starts it on a worker thread; it stays running until
 * finish() is called, from any thread. States: 0 waiting, 1 running, 2 succeeded, 3 failed,
 * 4 error (onRun threw, or finish gave another state).
 */
public abstract class Task
{
    public String tag;
    public volatile int state;
    private volatile boolean cancelled;
    TaskQueue queue;

    public boolean isCancelled()
    {
        return cancelled;
    }

    /**
     * Finished, failed or cancelled.
     */
    public boolean isDone()
    {
        return cancelled || state >= 2;
    }

    /**
     * Stops the task if it isn't done: onCancel hears the state it had (1 when it was running),
     * and the queue drops it.
     */
    public void cancel()
    {
        int prevState;
        synchronized (this)
        {
            if (isDone())
            {
                return;
            }
            cancelled = true;
            prevState = state;
        }
        onCancel(prevState);
        done();
    }

    /**
     * Ends the task once: state 2 calls onSucceeded(data), 3 onFailed(data), any other onError
     * with data as the code (an Integer, else -1).
     */
    protected void finish(int state, Object data)
    {
        synchronized (this)
        {
            if (isDone())
            {
                return;
            }
            // Example: finish(5, x) stores state 4. Since 5 is neither 2 nor 3, it then calls
            // onError with x when x is an Integer, else with -1.
            this.state = state >= 2 && state <= 3 ? state : 4;
        }
        if (state == 2)
        {
            onSucceeded(data);
        }
        else if (state == 3)
        {
            onFailed(data);
        }
        else
        {
            onError(data instanceof Integer ? (Integer) data : -1);
        }
        done();
    }

    /**
     * Runs on the queue's worker thread.
     */
    void run()
    {
        try
        {
            onRun();
        }
        catch (RuntimeException e)
        {
            KTLog.e("KTTask", "task failed: " + this, e);
            // Only RuntimeException is caught here. If onRun returns normally, the task stays in
            // state 1 until something calls finish.
            finish(4, -1);
        }
    }

    private void done()
    {
        TaskQueue q = queue;
        if (q != null)
        {
            q.onTaskDone(this);
        }
    }

    protected void onRun()
    {
    }

    protected void onCancel(int prevState)
    {
    }

    protected void onSucceeded(Object data)
    {
    }

    protected void onFailed(Object data)
    {
    }

    protected void onError(int error)
    {
    }
}
