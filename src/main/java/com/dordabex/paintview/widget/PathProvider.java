/*
 * Declares access to the path being drawn and to the list of all paths.
 */
package com.dordabex.paintview.widget;

import com.dordabex.paintview.view.SerPath;

import java.util.List;

public interface PathProvider {
    public SerPath getCurrentPath();
    public List<SerPath> getPaths();
}
