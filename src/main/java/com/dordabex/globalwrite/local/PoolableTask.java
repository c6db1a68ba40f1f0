/*
 * Task node that doubles as a queue link and a free-list link. nextTask chains it in
 * TaskScheduler's queue while pending and in the static pool after recycle, so a task must leave
 * the queue before recycle is called. obtain reuses a pooled instance when one exists. recycle
 * clears time and runnable and keeps at most 50 spare instances, dropping the rest.
 */
package com.dordabex.globalwrite.local;

public class PoolableTask {

    public long time;
    public int token;
    public Runnable runnable;
    public PoolableTask nextTask;
    public static final Object sPoolLock = new Object();
    public static PoolableTask sPoolHead;
    public static int sPoolSize;

    public PoolableTask(Runnable runnable) {
        this.runnable = runnable;
    }

    public static PoolableTask obtain(Runnable runnable) {
        synchronized (sPoolLock) {
            if (sPoolHead != null) {
                PoolableTask m = sPoolHead;
                sPoolHead = m.nextTask;
                m.nextTask = null;
                sPoolSize--;
                m.runnable = runnable;
                return m;
            }
        }
        return new PoolableTask(runnable);
    }

    public void recycle() {
        this.time = 0L;
        this.runnable = null;
        synchronized (sPoolLock) {
            if (sPoolSize < 50) {
                this.nextTask = sPoolHead;
                sPoolHead = this;
                sPoolSize++;
            }
        }
    }

}
