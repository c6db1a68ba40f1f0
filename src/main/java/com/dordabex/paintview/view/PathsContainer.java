/*
 * Holds the strokes for one page-sized slice of the canvas and drives their recognition. Strokes
 * enter either as start paths, which are sorted, queued as TaskInfo jobs and handed to the
 * recognize listener, or as related paths, whose y values are tallied into a per-row counter array
 * for the rows this container covers. Queued jobs run one at a time: enqueueTask merges or appends
 * under lock, goRecognize dispatches the head job when idle, and recognizeFinish must be called
 * after each job so the next one is dispatched or the busy flag is cleared. restore and doClear
 * rebuild or reset the row counters.
 */
package com.dordabex.paintview.view;

import android.graphics.RectF;

import com.dordabex.paintview.utils.LogUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PathsContainer {

	//书写起始笔迹列表
	public List<SerPath> startPathList;
	//缩放旋转笔迹列表
	public List<SerPath> relatedPathList;

	//记录当前容器索引
	public int index;

	public final String filePath;
    /**
     * Guards pendingTasks and recognizing inside enqueueTask, goRecognize and recognizeFinish, so
     * dispatch and completion see one consistent queue.
     */
    public final Object lock = new Object();

	public PathInfoIndex pathInfoIndex;

    /**
     * True from the moment a job is handed to the listener until recognizeFinish finds the queue
     * empty, which keeps at most one job in flight.
     */
    public boolean recognizing = false;
	public List<TaskInfo> pendingTasks = new ArrayList<>();


	//----------------点阵定位索引----------------
	public int[] flagArr;

	/**
	 * 容器行数
	 */
	public int rowCount;

	public int flagOffset;
	public int flagLimit;
	public int pointCount = 0;
	//----------------点阵定位索引----------------;

	public PathsContainer(int index, float left, float offsetY, int top, int rowCount, PathInfoIndex pathInfoIndex, String serFileName){


		this.index = index;

		this.rowCount = rowCount;

		startPathList = new ArrayList<>();
		relatedPathList = new ArrayList<>();

		this.pathInfoIndex = pathInfoIndex;
		this.filePath = serFileName;

		flagArr = new int[this.rowCount];
		// Containers tile rows back to back: with index 2 and rowCount 100 this one owns rows 200
		// to 299, so flagOffset is 200 and flagLimit is 300.
		flagOffset = index * rowCount;
		flagLimit = (flagOffset + rowCount);
	}

	/**
	 * 添加点阵定位索引
	 *
	 * @param y
	 */
	public final void addPoint(float y) {
		// Values outside this container's rows are ignored rather than clamped, and the cast
		// truncates, so y = 250.7 with flagOffset 200 increments flagArr[50].
		if (y < flagLimit && y >= flagOffset) {
			flagArr[(int) (y - flagOffset)]++;
            pointCount++;
		}
	}

    public final void removePoint(float y) {
        // Must be given the same y values that were added, or the counters and pointCount drift;
        // removeRelatedPoints mirrors addRelatedSerPathList for this reason.
        if (y < flagLimit && y >= flagOffset) {
            flagArr[(int) (y - flagOffset)]--;
            pointCount--;
        }
    }

	public int getPointCount() {
		return pointCount;
	}

	/**
	 * 添加绘制笔迹
	 *
	 * @param serPaths
	 */
	public void addStartPaths(List<SerPath> serPaths) {

		if(serPaths != null && serPaths.size() > 0){

			// Removing before adding keeps a re-submitted path from appearing twice.
			startPathList.removeAll(serPaths);

			startPathList.addAll(serPaths);
			Collections.sort(startPathList,PathComparator.getInstance());

			// A flag 0 job that carries only the newly added paths; the empty flag is computed
			// after they have joined the list.
			enqueueTask(new TaskInfo(serPaths,isAllHidden(),0, false, filePath, getVersionCode(), index));
			goRecognize();
		}
	}

    public final boolean isAllHidden() {
        for (SerPath serPath : startPathList) {
            if (serPath.isVisible()) {
                return false;
            }
        }
        return true;
    }

	public void addRelatedSerPath(SerPath path){

		if(path != null){

			if(!relatedPathList.contains(path)){

				relatedPathList.add(path);
				Collections.sort(relatedPathList,PathComparator.getInstance());
			}

			// Pen shape 1 tallies every saved point; any other shape tallies only the top and
			// bottom of its saved-points bounding box.
			if (path.getPenShape() == 1) {
				for (SerPoint point : path.mSavePoints) {
					addPoint(point.y);
				}
			} else {
				RectF rectF = path.getSavePointsRect();
				addPoint(rectF.top);
				addPoint(rectF.bottom);
			}

		}
	}

	public void addRelatedSerPathList(List<SerPath> relatedSerPaths){

		if(relatedSerPaths != null && relatedSerPaths.size() > 0){

			relatedPathList.removeAll(relatedSerPaths);
			relatedPathList.addAll(relatedSerPaths);

			for (SerPath path : relatedSerPaths) {
				// Off-screen paths stay in the list but are not counted.
				if (!path.isOutScreen){
					if (path.getPenShape() == 1) {
						for (SerPoint point : path.mSavePoints) {
							addPoint(point.y);
						}
					} else {
						RectF rectF = path.getSavePointsRect();
						addPoint(rectF.top);
						addPoint(rectF.bottom);
					}
				}
			}

			Collections.sort(relatedPathList,PathComparator.getInstance());
		}
	}

	/**
	 * Works like addRelatedSerPathList, except that off-screen paths are counted too.
	 */
	public void addRelatedSerPathListFirst(List<SerPath> relatedSerPaths){

		if(relatedSerPaths != null && relatedSerPaths.size() > 0){

			relatedPathList.removeAll(relatedSerPaths);
			relatedPathList.addAll(relatedSerPaths);

			for (SerPath path : relatedSerPaths) {
				if (path.getPenShape() == 1) {
					for (SerPoint point : path.mSavePoints) {
						addPoint(point.y);
					}
				} else {
					RectF rectF = path.getSavePointsRect();
					addPoint(rectF.top);
					addPoint(rectF.bottom);
				}
			}

			Collections.sort(relatedPathList,PathComparator.getInstance());
		}
	}

	public void eraseStartPaths(List<SerPath> serPaths) {
		if(serPaths != null && serPaths.size() > 0){

			startPathList.removeAll(serPaths);
			// Erased paths stay in startPathList; the erase reaches the listener only through a
			// flag 2 job.
			startPathList.addAll(serPaths);
			Collections.sort(startPathList,PathComparator.getInstance());

			enqueueTask(new TaskInfo(serPaths,isAllHidden(),2, false, filePath, getVersionCode(), index));
			goRecognize();
		}
	}

	/**
	 * 刷新笔迹
     *
	 * @param serPaths 相关笔迹
	 */
	public void refreshPaths(List<SerPath> serPaths) {
		if(serPaths != null){

			// A flag 1 job; unlike add and erase, an empty list is still queued.
			enqueueTask(new TaskInfo(serPaths,isAllHidden(),1, false, filePath, getVersionCode(), index));
			goRecognize();
		}
	}

	/**
	 * 清空
	 */
	public void clear() {
		startPathList.clear();
		relatedPathList.clear();

		flagArr = null;
        pendingTasks.clear();
	}

	/**
	 * Reverses the tally made by addRelatedSerPathList; each path's isOutScreen state must be the
	 * same as when it was added for the counts to balance.
	 */
	public void removeRelatedPoints(List<SerPath> relatedSerPaths) {
		if(relatedSerPaths != null){

			for (SerPath path : relatedSerPaths) {
				if (!path.isOutScreen){
					if (path.getPenShape() == 1) {
						for (SerPoint point : path.mSavePoints) {
							removePoint(point.y);
						}
					} else {
						RectF rectF = path.getSavePointsRect();
						removePoint(rectF.top);
						removePoint(rectF.bottom);
					}
				}
			}
		}
	}

	public void doSave() {
		// Queues an empty save job; if any job is still pending, enqueueTask marks the last one as
		// save and drops this one instead.
		enqueueTask(new TaskInfo(new ArrayList<SerPath>(),isAllHidden(),0, true, filePath, getVersionCode(), index));
		goRecognize();
	}

	/**
	 * 清空笔迹
	 */
	public void doClear() {

		// Visible start paths are sent as a flag 1 job; the path lists themselves are not emptied
		// here.
		if (startPathList.size() > 0) {
			List<SerPath> list = new ArrayList<>();
			for (SerPath serPath : startPathList) {
				if (serPath.isVisible()) {
					list.add(serPath);
				}
			}
			enqueueTask(new TaskInfo(list,isAllHidden(),1, false, filePath, getVersionCode(), index));
			goRecognize();
		}

		//重置定位索引
		pointCount = 0;
		// A fresh zeroed array replaces the counters; any caller still holding the result of
		// getFlagArr keeps the old array.
		flagArr = new int[rowCount];
	}

	public int[] getFlagArr() {
		return flagArr;
	}

	public int getIndex() {
		return index;
	}

	public List<SerPath> getRelatedPathList() {
		return relatedPathList;
	}

	public List<SerPath> getStartPathList() {
		return startPathList;
	}

    public int getVersionCode() {
        return pathInfoIndex.getVersionCode();
    }

    public void goRecognize() {
        synchronized (lock) {
            // While a job is running the new one waits in the queue, and recognizeFinish picks it
            // up.
            if (!recognizing) {
                if (pendingTasks.size() > 0) {
                    if (LogUtil.canLogD()) {
                        LogUtil.d("PathsContainer", "goRecognize:" + index);
                    }
                    recognizing = true;
                    TaskInfo taskInfo = pendingTasks.get(0);
                    pendingTasks.remove(0);
                    PathInfoIndex.OnPathChangeRecognizeListener listener = pathInfoIndex.getRecognizeListener();
                    // Without a listener the dequeued job is dropped and the container returns to
                    // idle.
                    if (listener != null) {
                        listener.pathChangeRecognize(taskInfo);
                        pathInfoIndex.increaseOpenCount();
                    } else {
                        recognizing = false;
                        if (LogUtil.canLogD()) {
                            LogUtil.d("PathsContainer", "recognizeFinish:" + index);
                        }
                    }
                }
            } else if (LogUtil.canLogD()) {
                LogUtil.d("PathsContainer", index + " isRecognizing:" + recognizing);
            }
        }
    }

    /**
     * Must be called once per dispatched job; it chains the next queued job directly while keeping
     * recognizing true, so jobs run strictly in order.
     */
    public void recognizeFinish() {
        synchronized (lock) {
            if (LogUtil.canLogD()) {
                LogUtil.d("PathsContainer", "recognizeFinish:" + index);
            }
            if (pendingTasks.size() > 0) {
                if (LogUtil.canLogD()) {
                    LogUtil.d("PathsContainer", "goRecognize:" + index);
                }
                TaskInfo taskInfo = pendingTasks.get(0);
                pendingTasks.remove(taskInfo);
                pathInfoIndex.getRecognizeListener().pathChangeRecognize(taskInfo);
            } else {
                recognizing = false;
                pathInfoIndex.decreaseOpenCount();
            }
        }
    }

    /**
     * Merges the new job into the tail job when both are plain jobs with the same flag: flags 0 and
     * 2 union the path lists, flag 1 replaces the tail's list with the newer one, and any other
     * flag leaves the tail unchanged. A save job only sets save on the tail, and nothing merges
     * into a tail that is already marked save. Merging edits the tail's list in place, which may
     * be the list a caller passed in, and the new job's empty flag is discarded.
     */
    public final void enqueueTask(TaskInfo taskInfo) {
        synchronized (lock) {
            int size = pendingTasks.size();
            if (size == 0) {
                pendingTasks.add(taskInfo);
            } else {
                TaskInfo lastTask = pendingTasks.get(size - 1);
                if (taskInfo.isSave()) {
                    lastTask.setSave(true);
                } else if (lastTask.isSave()) {
                    pendingTasks.add(taskInfo);
                } else {
                    if (lastTask.getTaskFlag() == taskInfo.getTaskFlag()) {
                        //同类型任务合并到上一个任务
                        List<SerPath> recognizeSerPaths = lastTask.getRecognizeSerPaths();
                        switch (taskInfo.getTaskFlag()) {
                            case 0:
                            case 2:
                                // Example: the tail holds [A, B] and the new job holds [B, C];
                                // after removeAll and addAll the tail holds [A, B, C].
                                recognizeSerPaths.removeAll(taskInfo.getRecognizeSerPaths());
                                recognizeSerPaths.addAll(taskInfo.getRecognizeSerPaths());
                                break;
                            case 1:
                                recognizeSerPaths.clear();
                                recognizeSerPaths.addAll(taskInfo.getRecognizeSerPaths());
                                break;
                            default:
                                break;
                        }
                    } else {
                        pendingTasks.add(taskInfo);
                    }
                }
            }
        }
    }

    /**
     * Rebuilds the counters from related paths alone, skipping off-screen paths and those with
     * mStatus 4.
     */
    public void restore() {
        pointCount = 0;
        flagArr = new int[rowCount];
        for (SerPath path : relatedPathList) {
            if (!path.isOutScreen && path.mStatus != 4) {
                if (path.getPenShape() == 1) {
                    for (SerPoint point : path.mSavePoints) {
                        addPoint(point.y);
                    }
                } else {
                    RectF rectF = path.getSavePointsRect();
                    addPoint(rectF.top);
                    addPoint(rectF.bottom);
                }
            }
        }
    }
}
