/*
 * Runs queued Runnables on a small, growing pool of worker threads according to a due time.
 * schedule inserts a PoolableTask into a time-ordered linked list under one fair lock. A single
 * timer thread, started on first use, waits for the head's time, hands the task to an idle worker,
 * and starts new workers when all are busy, up to fixed limits. Workers run the task outside the
 * lock, then wake the timer and return the task to PoolableTask's pool. head, workerCount and the
 * workers list are changed under lock, and every Condition comes from it.
 */
package com.dordabex.globalwrite.local;

import android.os.SystemClock;

import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class TaskScheduler {

    public final List<WorkerThread> workers = new LinkedList<>();
    public final Lock lock = new ReentrantLock(true);

    public TimerThread timerThread;
    public PoolableTask head;
    public int workerCount;

    /**
     * Never retires the last worker: with workerCount at 1 it returns false, so one thread always
     * stays.
     */
    public static boolean retireWorker(TaskScheduler scheduler, WorkerThread worker) {
        if (scheduler.workerCount > 1) {
            --scheduler.workerCount;
            scheduler.workers.remove(worker);
            return true;
        }
        return false;
    }

    public final WorkerThread addWorker() {
        WorkerThread workerThread = new WorkerThread();
        ++workerCount;
        workers.add(workerThread);
        workerThread.start();
        return workerThread;
    }

    /**
     * First drops queued tasks that the filter's canMerge matches against the new task, then
     * inserts by time. A time of 0, or one earlier than the head, goes to the front; otherwise the
     * task goes after every task whose time is not greater. For example, times 10, 20, 20, 30 plus
     * a new 20 gives 10, 20, 20, new 20, 30, so equal times run in arrival order.
     */
    public void schedule(PoolableTask poolableTask, long when, TaskFilter removeTask) {
        lock.lock();
        try {
            poolableTask.time = when;
            if (removeTask != null && head != null) {
                PoolableTask prev = null;
                PoolableTask node = head;
                while (node != null) {
                    // The filter decides which queued tasks the new one replaces.
                    boolean remove = removeTask.canMerge(node, poolableTask);
                    if (remove) {
                        if (prev == null) {
                            head = node.nextTask;
                        } else {
                            prev.nextTask = node.nextTask;
                        }
                        // prev does not move on a removal, so consecutive matches are all
                        // unlinked.
                        node = node.nextTask;
                    } else {
                        prev = node;
                        node = node.nextTask;
                    }
                }
            }

            PoolableTask p = head;
            if (p == null || when == 0 || when < p.time) {
                poolableTask.nextTask = p;
                head = poolableTask;
            } else {

                PoolableTask prev;
                for (;;) {
                    prev = p;
                    p = p.nextTask;
                    if (p == null || when < p.time) {
                        break;
                    }
                }

                poolableTask.nextTask = p;
                prev.nextTask = poolableTask;
            }

            if (timerThread == null) {
                timerThread = new TimerThread();
                timerThread.start();
            }

            // The timer is signalled when it has no recorded wake time or the new task is due
            // before it, so it re-reads head and recomputes its wait.
            if (timerThread.nextWakeTime == 0 || poolableTask.time < timerThread.nextWakeTime) {
                timerThread.wakeCondition.signal();
            }

        } finally {
            lock.unlock();
        }

    }

    public class WorkerThread extends Thread {

        public PoolableTask currentTask;
        public Condition wakeCondition = lock.newCondition();
        public boolean exiting;
        public long idleTime;

        public WorkerThread() {
            super("worker");
        }

        /**
         * Returns false when the worker is retiring or already holds a task. Must be called with
         * lock held, since signal requires it.
         */
        public boolean offer(PoolableTask task) {
            if (exiting) {
                return false;
            }
            if (currentTask != null) {
                return false;
            }
            currentTask = task;
            wakeCondition.signal();
            return true;
        }

        @Override
        public void run() {
            //noinspection InfiniteLoopStatement
            for (; ; ) {
                PoolableTask task = null;
                lock.lock();
                try {
                    if (currentTask == null) {
                        // Idle time accumulates across wake-ups until a task arrives. Once 30,000
                        // ms is used up, the worker tries to retire; the last remaining worker
                        // instead starts another full 30,000 ms wait.
                        long timeout = 30000L - idleTime;
                        if (timeout <= 0 && retireWorker(TaskScheduler.this, this)) {
                            exiting = true;
                        } else {
                            if (timeout <= 0) {
                                timeout = 30000L;
                            }

                            long startTime = SystemClock.uptimeMillis();
                            try {
                                wakeCondition.await(timeout, TimeUnit.MILLISECONDS);
                            } catch (InterruptedException e) {
                                //do nothing
                            }
                            // await releases lock while waiting, which lets the timer thread call
                            // offer and signal this worker.
                            idleTime += SystemClock.uptimeMillis() - startTime;
                        }
                    }

                    task = currentTask;
                } finally {
                    lock.unlock();
                }

                if (exiting) {
                    return;
                }

                if (task != null) {
                    idleTime = 0;
                    // The task runs without the lock, so the timer and other workers keep going
                    // meanwhile.
                    task.runnable.run();
                    lock.lock();
                    try {
                        currentTask = null;
                        // Waking the timer after clearing currentTask lets a due task that found
                        // every worker busy be offered to this one.
                        timerThread.wakeUp();
                    } finally {
                        lock.unlock();
                    }
                    // Recycled last, once neither currentTask nor the queue refers to it.
                    task.recycle();
                }
            }
        }
    }

    public class TimerThread extends Thread {

        public long nextWakeTime;
        public Condition wakeCondition = lock.newCondition();

        public TimerThread() {
            super("mdt");
        }

        public void sleepIdle() {
            // Records a far-future wake time, so any newly scheduled task counts as earlier and
            // makes schedule signal.
            nextWakeTime = SystemClock.uptimeMillis() + 31536000000L;
            try {
                wakeCondition.await(31536000000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                //do nothing
            }
        }

        /**
         * Returns at once if when has passed. Otherwise it records when and waits, possibly waking
         * early on a signal, after which run re-reads head.
         */
        public void waitUntil(long when) {
            long timeout = when - SystemClock.uptimeMillis();
            if (timeout <= 0) {
                return;
            }
            nextWakeTime = when;
            try {
                wakeCondition.await(timeout, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                //do nothing
            }
        }

        public void wakeUp() {
            wakeCondition.signal();
        }

        @Override
        public void run() {
            // The lock is held for the whole loop and released only inside the awaits, so head and
            // the workers list are read consistently.
            lock.lock();
            try {
                //noinspection InfiniteLoopStatement
                for (; ; ) {
                    long now = SystemClock.uptimeMillis();
                    PoolableTask p = head;
                    if (p != null) {
                        PoolableTask next = p.nextTask;
                        long when = p.time;

                        // Not yet due: sleep until its time or an earlier signal.
                        if (now < when) {
                            waitUntil(when);
                            continue;
                        }

                        boolean available = false;
                        for (WorkerThread worker : workers) {
                            if (worker.offer(p)) {
                                available = true;
                                break;
                            }
                        }

                        if (available) {
                            head = next;
                            continue;
                        }

                        // With no idle worker, new threads are started freely while fewer than 4
                        // exist.
                        if (workerCount < 4) {
                            WorkerThread offer = addWorker();
                            offer.offer(p);
                            head = next;
                            continue;
                        }

                        // A 5th or 6th worker is started only for a task at least 1500 ms overdue.
                        // At 6 workers, control falls through to sleepIdle until a finishing
                        // worker calls wakeUp.
                        if (workerCount < 6) {
                            long past = now - p.time;
                            if (past >= 1500L) {
                                WorkerThread workerThread = addWorker();
                                workerThread.offer(p);
                                head = next;
                                continue;
                            } else {
                                long waitTime = p.time + 1500L;
                                waitUntil(waitTime);
                                continue;
                            }

                        }
                    }

                    // Reached with an empty queue or when no worker can take the head. Waits until
                    // schedule or a worker signals.
                    sleepIdle();
                }
            } finally {
                lock.unlock();
            }

        }
    }

    public interface TaskFilter {
        boolean canMerge(PoolableTask first, PoolableTask second);
    }
}
