/*
 * Owns one PathInfo and runs undo and redo over its two step lists. The PathInfo comes either from
 * the caller or from a file, which is created empty when absent. If the file can neither be found
 * nor created, or creating it throws IOException, a fresh PathInfo is used instead.
 */
package com.dordabex.paintview.widget;

import com.dordabex.paintview.stack.Step;
import com.dordabex.paintview.view.PathInfo;

import java.io.File;
import java.io.IOException;

public class PathInfoEngine {
    public PathInfoEngine(String pathInfoFullName) {
        File f = new File(pathInfoFullName);
        try {
            if (f.exists() || f.createNewFile()) {
                //文件存在或者创建成功时从文件加载
                pathInfo = PathInfo.loadPathsEnt(pathInfoFullName);
            } else {
                pathInfo = new PathInfo();
            }
        } catch (IOException e) {
            pathInfo = new PathInfo();
        }
    }


    /**
     * Loads the same way as the single-argument constructor, but the given view size is applied
     * only to the fallback PathInfo, never to data loaded from the file.
     */
    public PathInfoEngine(String pathInfoFullName, int viewWidth, int viewHeight) {
        File f = new File(pathInfoFullName);
        try {
            if (f.exists() || f.createNewFile()) {
                //文件存在或者创建成功时从文件加载
                pathInfo = PathInfo.loadPathsEnt(pathInfoFullName);
            } else {
                pathInfo = new PathInfo();
                pathInfo.setViewWidth(viewWidth);
                pathInfo.setViewHeight(viewHeight);
            }
        } catch (IOException e) {
            pathInfo = new PathInfo();
            pathInfo.setViewWidth(viewWidth);
            pathInfo.setViewHeight(viewHeight);
        }
    }


    public PathInfoEngine(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }

    public PathInfo pathInfo;

    public void redo() {
        // The newest step is at the end of redoList; it moves to undoList before its redo() runs,
        // so a later undo() picks it up again.
        if (pathInfo != null && pathInfo.redoList != null && pathInfo.redoList.size() > 0) {
            int tag = pathInfo.redoList.size() - 1;
            Step step = pathInfo.redoList.get(tag);
            pathInfo.redoList.remove(step);
            pathInfo.undoList.add(step);
            step.redo();
        }
    }

    public void undo() {
        // Mirror of redo: the last undo step moves to redoList, then step.undo() reverses it.
        if (pathInfo != null && pathInfo.undoList != null && pathInfo.undoList.size() > 0) {
            int tag = pathInfo.undoList.size() - 1;
            Step step = pathInfo.undoList.get(tag);
            pathInfo.undoList.remove(step);
            pathInfo.redoList.add(step);
            step.undo();
        }
    }

    public boolean canUndo() {
        return pathInfo != null && pathInfo.undoList != null && pathInfo.undoList.size() > 0;
    }

    public boolean canRedo() {
        return pathInfo != null && pathInfo.redoList != null && pathInfo.redoList.size() > 0;
    }

    /**
     * Requires pathInfo to be non-null and returns whatever savePathsEnt reports.
     */
    public boolean savePathInfo(String saveToFilePath) {
        return pathInfo.savePathsEnt(saveToFilePath);
    }
}
