/*
 * A Runnable that gives a list to the manager's TestView, with the same guard as setEditTextRects:
 * it does so only when LogConfig.maxRetries is positive and the TestView exists, and otherwise
 * logs.
 */
package com.dordabex.globalwrite.local;

import com.dordabex.globalwrite.impl.view.TestView;
import com.dordabex.paintview.utils.LogUtil;

import java.util.List;

public class SetListTask implements Runnable {
    private static final String TAG = "InputInkMode";

    @Override
    public void run() {
        // testView is read when the task runs, not when it is created.
        TestView testView = manager.testView;
        if (LogConfig.maxRetries > 0 && testView != null) {
            testView.setList(list);
        } else if (LogUtil.canLogD()) {
            LogUtil.d(TAG, "setEditTextRectF: " + LogConfig.maxRetries + ", testView is null");
        }
    }

    public final InputInkManager manager;
    public final List list;

    public SetListTask(InputInkManager manager, List list) {
        this.manager = manager;
        this.list = list;
    }
}
