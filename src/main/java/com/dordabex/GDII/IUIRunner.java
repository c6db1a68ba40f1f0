/*
 * Runs drawing work on the thread that owns the drawing context (the GL thread for the OpenGL
 * backend). The host hands an implementation to IDrawFactory.setUIRunner.
 */
package com.dordabex.GDII;

public interface IUIRunner {
    void run(Runnable task);
}
