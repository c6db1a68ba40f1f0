/*
 * Owns the shared search task queue and the rule for merging queued tasks. Callers call
 * ensureQueue before reading queue.
 */
package com.dordabex.globalwrite.local;

public class SearchTaskScheduler {
    public static TaskScheduler queue;
    public static TaskScheduler.TaskFilter mergeCondition = new TaskScheduler.TaskFilter() {
        @Override
        public boolean canMerge(PoolableTask first, PoolableTask second) {
            // Only token 0 tasks merge, and only when they are less than 100 apart: times 1000 and
            // 1099 merge, but 1000 and 1100 do not.
            return first.token == 0 && second.token == 0 && (second.time - first.time < 100);
        }
    };
    public static void ensureQueue() {
        if(queue == null){
            synchronized (SearchTaskScheduler.class){
                if(queue == null){
                    queue = new TaskScheduler();
                }
            }
        }
    }
}
