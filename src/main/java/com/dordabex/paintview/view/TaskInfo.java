/*
 * Carries one recognition job from PathsContainer to the recognize listener: the paths to process,
 * a flag for the kind of change, whether every start path was hidden, whether to save, and the
 * file, version code and page index the job belongs to.
 */
package com.dordabex.paintview.view;

import java.util.ArrayList;
import java.util.List;

/**
 * 笔迹识别回调数据实体
 */
public class TaskInfo {

    public int pageIndex;

    public String filePath;

    public int versionCode;

	//待识别笔迹集合
	public List<SerPath> recognizeSerPaths;

	public boolean empty;

	public int taskFlag;

    public boolean save;

	public TaskInfo(SerPath serPath, boolean isAllHidden, int taskFlag, boolean save, String filePath, int versionCode, int pageIndex) {
		recognizeSerPaths = new ArrayList<>();
		// Wraps the single path in a new list, so later merging never touches caller data.
		recognizeSerPaths.add(serPath);
		this.empty = isAllHidden;
		this.taskFlag = taskFlag;
        this.save = save;
        this.filePath = filePath;
        this.versionCode = versionCode;
        this.pageIndex = pageIndex;
    }

	public TaskInfo(List<SerPath> recognizeSerPaths, boolean isAllHidden, int taskFlag, boolean save, String filePath, int versionCode, int pageIndex) {
		// Stores the caller's list itself; PathsContainer.enqueueTask later adds and removes paths
		// in it when it merges jobs.
		this.recognizeSerPaths = recognizeSerPaths;
		this.empty = isAllHidden;
		this.taskFlag = taskFlag;
		this.save = save;
		this.filePath = filePath;
        this.versionCode = versionCode;
        this.pageIndex = pageIndex;
    }

    public String getFilePath() {
		return filePath;
	}

    public int getPageIndex() {
        return pageIndex;
    }

    public List<SerPath> getRecognizeSerPaths() {
		return recognizeSerPaths;
	}

	public boolean isEmpty() {
		return empty;
	}

	public int getTaskFlag() {
		return taskFlag;
	}

    public boolean isSave() {
        return save;
    }

    public void setSave(boolean save) {
        this.save = save;
    }

    public int getVersionCode(){
        return versionCode;
    }
}
