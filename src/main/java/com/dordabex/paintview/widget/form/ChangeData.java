/*
 * Holds one batch of stroke changes as separate add, update and delete lists of SerPath, plus a
 * flag and an untyped extra value, with a readable dump for logging.
 */
package com.dordabex.paintview.widget.form;

import com.dordabex.paintview.view.SerPath;

import java.util.ArrayList;

public class ChangeData {
    public boolean isNewStrokes;
    public ArrayList<SerPath> addSerPaths = new ArrayList<>();
    public ArrayList<SerPath> updateSerPaths = new ArrayList<>();
    public ArrayList<SerPath> deleteSerPaths = new ArrayList<>();
    /**
     * Untyped payload that toString prints through its own toString.
     */
    public Object object;

    @Override
    public String toString() {
        return "ChangeData{" +
                "isNewStrokes=" + isNewStrokes +
                ", addSerPaths=" + addSerPaths +
                ", updateSerPaths=" + updateSerPaths +
                ", deleteSerPaths=" + deleteSerPaths +
                ", object=" + object +
                '}';
    }
}
