/*
 * Integer constants naming four step kinds: create, undo, redo and reset.
 */
package com.dordabex.paintview.stack;

public class StepFlag {

    public static final int CREATE = 0;
    public static final int UNDO = 1;
    public static final int REDO = 2;
    public static final int RESET = 3;

}
