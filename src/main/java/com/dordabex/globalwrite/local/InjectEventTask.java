/*
 * Wraps an event list so that running it hands the list to the view holder's accessibility service
 * listener, on whatever thread runs the task.
 */
package com.dordabex.globalwrite.local;

import java.util.List;

public class InjectEventTask implements Runnable {
    public final List events;
    public final InkListenerImpl holder;

    public InjectEventTask(InkListenerImpl holder, List events) {
        this.holder = holder;
        this.events = events;
    }

    @Override
    public void run() {
        holder.viewHolder.serviceListener.injectInputEvent(events);
    }
}
