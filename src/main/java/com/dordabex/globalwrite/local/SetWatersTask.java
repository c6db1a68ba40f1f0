/*
 * Runnable that hands a list to the overlay's test view, but only while LogConfig.maxRetries is
 * positive, which setDebugMode sets in debug mode. A null test view is skipped.
 */
package com.dordabex.globalwrite.local;

import com.dordabex.globalwrite.impl.view.TestView;

import java.util.List;

public class SetWatersTask implements Runnable {
    public final InputInkManager host;
    public final List waters;

    public SetWatersTask(InputInkManager host, List waters) {
        this.host = host;
        this.waters = waters;
    }

    @Override
    public void run() {
        if(LogConfig.maxRetries > 0) {
            TestView testView = host.testView;
            if(testView != null){
                testView.setWaters(waters);
            }
        }
    }
}
