/*
 * Indexes the strokes (SerPath) of one PathInfo by vertical band and by x column, so drawing code
 * can query strokes in a y range and find the content bounds. Bands are PathsContainer objects,
 * containerHeight tall and at most containerCount of them, created on demand. Every add or remove
 * first builds two maps: start band to paths, and touched bands to paths. It then applies them to
 * the bands, notifies OnPathChangeListener instances for notifying flags, and finally updates the
 * per-column point counts. initPathsContainerArrayList must run before any path is indexed.
 * openCount and closeFlag decide when the close listener fires.
 */
package com.dordabex.paintview.view;

import android.graphics.Path;
import android.graphics.RectF;

import com.dordabex.paintview.widget.PathProvider;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PathInfoIndex {
    public PathInfo pathInfo;

    /**
     * Source-only int constants that select how a batch is applied. ADD and REMOVE change related
     * lists and notify listeners. INIT and the NOT_NOTIFY variants change them silently. NOTIFY
     * lands in applyChangeAndNotify's default branch.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FLAG {
        int ADD = 0;
        int REMOVE = 1;
        int INIT = 2;
        int ADD_MOT_NOTIFY = 3; //只添加，不通知
        int NOTIFY = 4;
        int REMOVE_NOT_NOTIFY = 5;
    }

    @Retention(RetentionPolicy.SOURCE)
    public @interface OPERATION_STATUS {
        int NORMAL = 0;
        int ERASER_SERPOINT = 1;
        int ERASER_SERPATH = 2;
        int ERASER_PIXEL = 3;
        int ERASER_SERPATH_CIRCLE = 4;
    }

    public int containerHeight;
    public int containerCount;
    public String containerTag;
    /**
     * Bands keyed by index. Only getOrCreateContainer adds entries, so getContainer on a missing
     * index returns a band that is not stored here.
     */
    public HashMap<Integer, PathsContainer> containers = new HashMap<>();
    /**
     * When openCount drops to zero while closeFlag is set, the close listener receives pathInfo.
     */
    public boolean closeFlag = false;
    public PathInfoIndex.OnPathInfoCloseListener pathInfoCloseListener;
    public int openCount = 0;
    public int versionCode;

    /**
     * Count of indexed points per whole x column in [0, 1000). getContentLeft and getContentRight
     * scan it for the first and last non-zero column.
     */
    public int[] pointCountByX = new int[1000];
    public List<OnPathChangeListener> pathChangeListeners = new ArrayList<>();
    public OnPathChangeRecognizeListener recognizeListener;

    public static PathInfoIndex newInstance() {
        return new PathInfoIndex();
    }

    public OnPathInfoCloseListener getPathInfoCloseListener() {
        return this.pathInfoCloseListener;
    }

    /**
     * Empties each band but keeps it registered, and resets the column counts by allocating a
     * fresh array.
     */
    public void doClear() {
        for (PathsContainer pathsContainer : containers.values()) {
            pathsContainer.doClear();
        }
        pointCountByX = new int[1000];
    }

    /**
     * 将点擦除后拆分出的新Path插入到原Path之后，并加入相关的容器
     */
    public void refreshPointDeleteObjects(List<PathProvider> providers) {
        if (providers == null || providers.isEmpty()) {
            return;
        }
        // New paths are inserted into the PathInfo's own list right after their origin. If the
        // origin is absent, indexOf returns -1, so they go to index 0.
        List<SerPath> serPaths = pathInfo.getSerPaths();
        for (PathProvider provider : providers) {
            SerPath originPath = provider.getCurrentPath();
            List<SerPath> newPaths = provider.getPaths();
            serPaths.addAll(serPaths.indexOf(originPath) + 1, newPaths);
            for (SerPath newPath : newPaths) {
                List<PathsContainer> containerList = new ArrayList<>();
                // Each new path needs at least one point. Its vertical extent is the min and max
                // point y widened by the pen size; for example, points at y 100 and 140 with pen
                // size 5 give 95 to 145.
                SerPoint firstPoint = newPath.mSavePoints.get(0);
                float top = firstPoint.y - newPath.getPenSize();
                float bottom = newPath.getPenSize() + firstPoint.y;
                for (SerPoint point : newPath.mSavePoints) {
                    float pointTop = point.y - newPath.getPenSize();
                    float pointBottom = point.y + newPath.getPenSize();
                    if (pointTop < top) {
                        top = pointTop;
                    }
                    if (pointBottom > bottom) {
                        bottom = pointBottom;
                    }
                }
                int indexTop = getContainerIndex(top);
                int indexBottom = getContainerIndex(bottom);
                // getContainer never returns null. An index missing from containers gets a new
                // band that is not put into the map.
                for (int index = indexTop; index <= indexBottom; index++) {
                    PathsContainer container = getContainer(index);
                    if (container != null) {
                        containerList.add(container);
                    }
                }
                for (PathsContainer container : containerList) {
                    List<SerPath> relatedPathList = container.getRelatedPathList();
                    // The new path goes right after the origin in the band's related list, or at
                    // the front when the origin is not in that list.
                    relatedPathList.add(relatedPathList.indexOf(originPath) + 1, newPath);
                }
            }
        }
    }

    /**
     * Synchronized like decreaseOpenCount, so paired open and close calls from different threads
     * keep the count consistent.
     */
    public synchronized void increaseOpenCount() {
        ++openCount;
    }

    /**
     * Returns the band for an index, creating and registering it on first use. Its top is
     * containerIndex * containerHeight; for example, index 3 with height 500 starts at y 1500. It
     * uses the same 1000 constant as pointCountByX.
     */
    public final PathsContainer getOrCreateContainer(int containerIndex) {
        PathsContainer c = containers.get(containerIndex);
        if (c == null) {
            c = new PathsContainer(containerIndex, 0, containerIndex * containerHeight, 1000, containerHeight, this, containerTag);
            containers.put(containerIndex, c);
        }
        return c;
    }

    /**
     * Truncates x to a column, so 12.7 counts in column 12. Values below 0, or at 1000 and beyond,
     * are ignored.
     */
    public final void incrementXCount(float left) {
        if (left < 0 || left >= 1000) {
            return;
        }
        int cur = pointCountByX[(int) left];
        if (cur == Integer.MAX_VALUE) {
            cur = 1;
        }
        cur++;
        pointCountByX[(int) left] = cur;
    }

    public final void updateIndexForPath(SerPath serPath, @FLAG int flag) {
        List<SerPath> serPathList = new ArrayList<>();
        serPathList.add(serPath);
        updateIndexForPaths(serPathList, flag);
    }

    /**
     * ADD and INIT both add column counts and REMOVE subtracts them, so a removal must see the
     * path as it was when added. penShape 1 paths count the x of every saved point; other shapes
     * count only the left and right edges of their point bounds. Paths marked isOutScreen are
     * skipped in all three cases, and any other flag changes nothing.
     */
    public final void updateIndexForPaths(List<SerPath> serPathList, @FLAG int flag) {
        if (serPathList == null || serPathList.isEmpty()) {
            return;
        }
        switch (flag) {
            case FLAG.ADD:
                for (SerPath serPath : serPathList) {
                    if (serPath.isOutScreen) {
                        continue;
                    }
                    if (serPath.getPenShape() == 1) {
                        for (SerPoint point : serPath.mSavePoints) {
                            incrementXCount(point.x);
                        }
                    } else {
                        RectF rectF = serPath.getSavePointsRect();
                        incrementXCount(rectF.left);
                        incrementXCount(rectF.right);
                    }
                }
                break;
            case FLAG.REMOVE:
                for (SerPath serPath : serPathList) {
                    if (serPath.isOutScreen) {
                        continue;
                    }
                    if (serPath.getPenShape() == 1) {
                        for (SerPoint point : serPath.mSavePoints) {
                            decreaseXCount(point.x);
                        }
                    } else {
                        RectF rectF = serPath.getSavePointsRect();
                        decreaseXCount(rectF.left);
                        decreaseXCount(rectF.right);
                    }
                }
                break;
            case FLAG.INIT:
                for (SerPath serPath : serPathList) {
                    if (serPath.isOutScreen) {
                        continue;
                    }
                    if (serPath.getPenShape() == 1) {
                        for (SerPoint point : serPath.mSavePoints) {
                            incrementXCount(point.x);
                        }
                    } else {
                        RectF rectF = serPath.getSavePointsRect();
                        incrementXCount(rectF.left);
                        incrementXCount(rectF.right);
                    }
                }
                break;
        }
    }

    /**
     * Applies start-band changes per band. ADD calls addStartPaths, REMOVE calls refreshPaths and
     * INIT calls eraseStartPaths; other flags are ignored.
     */
    public final void applyOperationToContainers(Map<PathsContainer, List<SerPath>> containersWithPaths, @FLAG int flag) {
        for (PathsContainer container : containersWithPaths.keySet()) {
            List<SerPath> paths = containersWithPaths.get(container);
            if (paths == null) {
                continue;
            }

            switch (flag) {
                case FLAG.ADD:
                    container.addStartPaths(paths);
                    break;
                case FLAG.REMOVE:
                    container.refreshPaths(paths);
                    break;
                case FLAG.INIT:
                    container.eraseStartPaths(paths);
                    break;
            }
        }
    }

    /**
     * Uses the same column truncation and range as incrementXCount, and is floored at zero so an
     * unmatched removal never makes a count negative.
     */
    public final void decreaseXCount(float left) {
        if (left < 0 || left >= 1000) {
            return;
        }
        int cur = pointCountByX[(int) left];
        cur = cur > 0 ? cur - 1 : cur;
        pointCountByX[(int) left] = cur;

    }

    /**
     * Records a path under the band holding its first point's y, creating that band if needed.
     * Paths are appended, so each band's list keeps the caller's order.
     */
    public final void addPathToStartContainer(Map<PathsContainer, List<SerPath>> pathsContainersToStartPaths, SerPath path) {
        if (path.mSavePoints.size() == 0) {
            return;
        }
        //只有penShape为1的Path才需要加入开始处的列表
        if (path.getPenShape() != 1) {
            return;
        }
        int index = getContainerIndex(path.mSavePoints.get(0).y);
        PathsContainer container = getOrCreateContainer(index);
        List<SerPath> paths = null;
        if (pathsContainersToStartPaths.containsKey(container)) {
            paths = pathsContainersToStartPaths.get(container);
        }
        if (paths == null) {
            paths = new ArrayList<>();
            pathsContainersToStartPaths.put(container, paths);
        }
        paths.add(path);
    }

    /**
     * 返回top到bottom之间涉及到的所有容器
     */
    public List<PathsContainer> getPathsContaitorByY(float top, float bottom) {
        // When bottom falls in the same band as top, or an earlier one, only top's band is
        // returned. For example, height 500, top 600 and bottom 1400 give bands 1 and 2.
        int indexTop = getContainerIndex(top);
        int indexBottom = getContainerIndex(bottom);
        List<PathsContainer> list = new ArrayList<>();
        if (indexBottom > indexTop) {
            for (int index = indexTop; index <= indexBottom; index++) {
                PathsContainer container = getContainer(index);
                if (container != null) {
                    list.add(container);
                }
            }
        } else {
            PathsContainer container = getContainer(indexTop);
            if (container != null) {
                list.add(container);
            }
        }
        return list;
    }

    /**
     * 存储每个PathsContainer与起点在该Container中的SerPath（penShape为1的path）的映射关系，
     * 以及每个PathsContainer与涉及到它的SerPath的映射关系
     */
    public final void groupPathsByContainer(Map<PathsContainer, List<SerPath>> pathsContainersToStartPaths,
                                       Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths,
                                       List<SerPath> paths) {
        // A path enters at most one band in the start map but may enter several bands in the
        // touched map.
        for (SerPath path : paths) {
            //存储用来计算pathsContainerList
            addPathToStartContainer(pathsContainersToStartPaths, path);

            addPathToTouchedContainers(pathsContainersToSerPaths, path);
        }
    }

    /**
     * Indexes a stroke being drawn. Its start band uses ADD, related lists use INIT so no listener
     * is notified, and column counts use ADD.
     */
    public void addDrawPath(SerPath path) {
        Map<PathsContainer, List<SerPath>> pathsContainersToStartPaths = new HashMap<>();
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        //存储用来计算pathsContainerList
        addPathToStartContainer(pathsContainersToStartPaths, path);

        addPathToTouchedContainers(pathsContainersToSerPaths, path);

        applyOperationToContainers(pathsContainersToStartPaths, FLAG.ADD);

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.INIT);

        updateIndexForPath(path, FLAG.ADD);
    }

    /**
     * Duplicates are not filtered, so a listener added twice is notified twice.
     */
    public void addOnPathChangeListener(OnPathChangeListener listener) {
        if (pathChangeListeners != null) {
            pathChangeListeners.add(listener);
        }
    }

    public void setRecognizeListener(OnPathChangeRecognizeListener recognizeListener) {
        this.recognizeListener = recognizeListener;
    }

    /**
     * Same as addDrawPath except that related lists use ADD, so listeners get onPathsRefresh with
     * this path.
     */
    public void addSerPath(SerPath path) {
        Map<PathsContainer, List<SerPath>> pathsContainersToStartPaths = new HashMap<>();
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        //存储用来计算pathsContainerList
        addPathToStartContainer(pathsContainersToStartPaths, path);

        addPathToTouchedContainers(pathsContainersToSerPaths, path);

        applyOperationToContainers(pathsContainersToStartPaths, FLAG.ADD);

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.ADD);

        updateIndexForPath(path, FLAG.ADD);
    }

    /**
     * Updates only the touched bands' related lists and the column counts; start-band lists stay
     * as they are.
     */
    public void addSerPathNotNotify(SerPath path) {
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        addPathToTouchedContainers(pathsContainersToSerPaths, path);

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.ADD_MOT_NOTIFY);

        updateIndexForPath(path, FLAG.ADD);
    }

    /**
     * Batch form of addSerPath. A path touching several bands appears once in the single
     * onPathsRefresh call.
     */
    public void addSerPaths(List<SerPath> paths) {
        Map<PathsContainer, List<SerPath>> pathsContainersToStartPaths = new HashMap<>();

        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        groupPathsByContainer(pathsContainersToStartPaths, pathsContainersToSerPaths, paths);

        applyOperationToContainers(pathsContainersToStartPaths, FLAG.ADD);

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.ADD);

        updateIndexForPaths(paths, FLAG.ADD);
    }

    public void addSerPathsNotNotify(List<SerPath> paths) {
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        for (SerPath path : paths) {
            addPathToTouchedContainers(pathsContainersToSerPaths, path);
        }

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.ADD_MOT_NOTIFY);

        updateIndexForPaths(paths, FLAG.ADD);
    }

    /**
     * For example, two opens, then setCloseFlag(true), then two closes fire the listener once, on
     * the second close.
     */
    public synchronized void decreaseOpenCount() {
        --openCount;
        if (openCount == 0) {
            if (closeFlag && pathInfoCloseListener != null) {
                pathInfoCloseListener.pathInfoClose(pathInfo);
            }
        }
    }

    /**
     * 根据path的裁减范围，找到所有涉及到的矩阵区域
     * 涉及到的矩阵区域是以range的top和bottom计算的
     */
    public final void addPathToTouchedContainers(Map<PathsContainer, List<SerPath>> pathsContainersToPaths, SerPath path) {
        // Paths with no saved points touch no band.
        if (path.mSavePoints.size() == 0) {
            return;
        }
        // The band range comes from getCheckRectF of the point bounds, not from the raw bounds.
        // Every band from top to bottom inclusive is created if missing and gets the path; for
        // example, height 500 and a range of 480 to 1020 touch bands 0, 1 and 2.
        RectF range = path.getCheckRectF(path.getSavePointsRect(), false);
        int indexTop = getContainerIndex(range.top);
        int indexBottom = getContainerIndex(range.bottom);
        for (int index = indexTop; index <= indexBottom; index++) {
            PathsContainer container = getOrCreateContainer(index);
            List<SerPath> paths = null;
            if (pathsContainersToPaths.containsKey(container)) {
                paths = pathsContainersToPaths.get(container);
            }
            if (paths == null) {
                paths = new ArrayList<>();
                pathsContainersToPaths.put(container, paths);
            }
            paths.add(path);
        }
    }

    /**
     * 按flag更新各容器涉及到的SerPath，ADD和REMOVE时通知监听者
     */
    public final void applyChangeAndNotify(Map<PathsContainer, List<SerPath>> pathsContainersToPaths,
                                      @FLAG int flag) {
        // Only ADD and REMOVE reach the merge below. INIT and the NOT_NOTIFY flags apply and then
        // continue to the next band, and NOTIFY or unknown flags apply nothing.
        Set<PathsContainer> changedQueues = pathsContainersToPaths.keySet();
        List<SerPath> changedSerPaths = new ArrayList<>();
        //通知影响的SerPath
        for (PathsContainer container : changedQueues) {
            List<SerPath> paths = pathsContainersToPaths.get(container);
            if (paths == null) {
                continue;
            }
            switch (flag) {
                case FLAG.ADD:
                    container.addRelatedSerPathList(paths);
                    break;
                case FLAG.REMOVE:
                    container.removeRelatedPoints(paths);
                    break;
                case FLAG.INIT:
                    container.addRelatedSerPathListFirst(paths);
                    continue;
                case FLAG.ADD_MOT_NOTIFY:
                    container.addRelatedSerPathList(paths);
                    continue;
                case FLAG.REMOVE_NOT_NOTIFY:
                    container.removeRelatedPoints(paths);
                    continue;
                default:
                    continue;
            }
            //list是不同queue的合并
            changedSerPaths.removeAll(paths);
            changedSerPaths.addAll(paths);

        }

        // Listeners are called once per batch, and not at all when nothing was collected.
        if (changedSerPaths.size() > 0) {
            for (OnPathChangeListener pathChangeListener : pathChangeListeners) {
                pathChangeListener.onPathsRefresh(changedSerPaths);
            }
        }
    }

    /**
     * 根据y获取容器的索引
     */
    public final int getContainerIndex(float y) {
        // Truncates toward zero and clamps to [0, containerCount - 1]. With height 500 and 10
        // bands, y 1234 gives 2, y -30 gives 0 and y 9999 gives 9.
        int index = (int) (y / containerHeight);
        index = index < 0 ? 0 : index;
        index = index <= containerCount - 1 ? index : containerCount - 1;
        return index;
    }

    /**
     * Unlike doClear, this clears and then drops every band. It leaves the column counts untouched
     * and swallows any exception.
     */
    public void clear() {
        try {
            for (PathsContainer container : containers.values()) {
                if (container != null) {
                    container.clear();
                }
            }
            containers.clear();
        } catch (Exception e) {
        }
    }

    public void doSave() {
        for (PathsContainer container : containers.values()) {
            container.doSave();
        }
    }

    /**
     * Lookups here never grow containers, and the callers' null checks always pass.
     */
    public PathsContainer getContainer(int index) {
        PathsContainer container = containers.get(index);
        if (container == null) {
            container = new PathsContainer(index, 0, index * containerHeight, 1000, containerHeight, this, containerTag);
        }
        return container;
    }

    public int getContainerSize() {
        return containerCount;
    }

    /**
     * Scans bands from the last upward. In the first band with points it takes the last positive
     * entry of the flag array, and returns the band top plus that index; for example, band 2 of
     * height 500 with entry 37 gives 1037. Returns 0 when nothing is found.
     */
    public int getContentBottom() {
        for (int containerIndex = containerCount - 1; containerIndex >= 0; containerIndex--) {
            PathsContainer container = getContainer(containerIndex);
            if (container != null && container.getPointCount() > 0) {
                int[] flagArr = container.getFlagArr();
                for (int flagIndex = flagArr.length - 1; flagIndex >= 0; flagIndex--) {
                    if (flagArr[flagIndex] > 0) {
                        return containerIndex * containerHeight + flagIndex;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Index of the first column with a positive count, or 0 when all columns are empty.
     */
    public int getContentLeft() {
        int length = pointCountByX.length;
        for (int idx = 0; idx < length; idx++) {
            if (pointCountByX[idx] > 0) {
                return idx;
            }
        }
        return 0;
    }

    public int getContentRight() {
        int length = pointCountByX.length;
        // The scan stops before column 0, so an empty index and content only in column 0 both
        // return 0.
        for (int idx = length - 1; idx > 0; idx--) {
            if (pointCountByX[idx] > 0) {
                return idx;
            }
        }
        return 0;
    }

    /**
     * Same scan as getContentBottom but from the first band down, taking the first positive entry.
     */
    public int getContentTop() {
        for (int containerIndex = 0; containerIndex < containerCount; containerIndex++) {
            PathsContainer container = getContainer(containerIndex);
            if (container != null && container.getPointCount() > 0) {
                int[] flagArr = container.getFlagArr();
                for (int flagIndex = 0; flagIndex < flagArr.length; flagIndex++) {
                    if (flagArr[flagIndex] > 0) {
                        return containerIndex * containerHeight + flagIndex;
                    }
                }
            }
        }
        return 0;
    }

    /**
     * Band top in drawing coordinates; for example, index 2, height 500 and ratio 1.5 give 1500.
     */
    public float getIndexTop(int index) {
        return index * containerHeight * pathInfo.getDrawingRatio();
    }

    public List<OnPathChangeListener> getPathChangeListenerList() {
        return pathChangeListeners;
    }

    public PathInfo getPathInfo() {
        return pathInfo;
    }

    public OnPathChangeRecognizeListener getRecognizeListener() {
        return recognizeListener;
    }

    /**
     * Collects visible paths from the related lists of bands in range. It keeps those whose point
     * bounds overlap [top, bottom] widened by the pen size, with a minimum of 4. For example, top
     * 100, bottom 200 and pen size 2 keep a path whose bounds start at 203 but skip one starting
     * at 205.
     */
    public List<SerPath> getSerPathListByY(float top, float bottom) {
        List<PathsContainer> containerList = getPathsContaitorByY(top, bottom);
        List<SerPath> serPaths = new ArrayList<>();
        try {
            for (PathsContainer container : containerList) {
                List<SerPath> list = container.getRelatedPathList();
                // Iterates a copy so that changes to the band's list do not disturb this loop.
                List<SerPath> pathList = new ArrayList<>(list);
                for (SerPath serPath : pathList) {
                    if (!serPath.isVisible()) {
                        continue;
                    }
                    float penSize = serPath.getPenSize() < 4 ? 4 : serPath.getPenSize();
                    float realBottom = bottom + penSize;
                    RectF bound = serPath.getSavePointsRect();
                    if (bound.top > realBottom) {
                        //S1: path的top大于范围的bottom，直接跳过
                        continue;
                    }
                    if (bound.bottom < top - penSize) {
                        //S2: path的bottom小于范围的top，直接跳过
                        continue;
                    }
                    // A path found in several bands is added once.
                    if (!serPaths.contains(serPath)) {
                        serPaths.add(serPath);
                    }
                }
            }
            // Sorted by PathComparator. If anything throws, the paths gathered so far are
            // returned, possibly unsorted.
            Collections.sort(serPaths, PathComparator.getInstance());
        } catch (Exception e) {
        }
        return serPaths;
    }

    public int getVersionCode() {
        return versionCode;
    }

    /**
     * Call this before indexing any path, because getContainerIndex and band creation read these
     * values.
     */
    public void initPathsContainerArrayList(int containerHeight, int containerCount, String containerTag) {
        this.containerHeight = containerHeight;
        this.containerCount = containerCount;
        this.containerTag = containerTag;
    }

    /**
     * Changes the caller's rect in place. It scales each edge by the drawing ratio, then grows the
     * rect on every side by defLineWidth times that ratio; for example, ratio 2, left 10 and width
     * 3 give left 14.
     */
    public void notifySavingRectF(RectF origRectF, float defLineWidth) {
        float curDrawingRatio = getPathInfo().getDrawingRatio();
        float offset = defLineWidth * curDrawingRatio;
        origRectF.left = origRectF.left * curDrawingRatio;
        origRectF.right = origRectF.right * curDrawingRatio;
        origRectF.top = origRectF.top * curDrawingRatio;
        origRectF.bottom = origRectF.bottom * curDrawingRatio;
        origRectF.left -= offset;
        origRectF.right += offset;
        origRectF.top -= offset;
        origRectF.bottom += offset;
        for (OnPathChangeListener pathChangeListener : pathChangeListeners) {
            pathChangeListener.onRectRefresh(origRectF, null);
        }
    }

    /**
     * Creates any missing touched bands, then passes NOTIFY, which takes applyChangeAndNotify's
     * default branch.
     */
    public void notifySerPaths(List<SerPath> paths) {
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        for (SerPath path : paths) {
            addPathToTouchedContainers(pathsContainersToSerPaths, path);
        }

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.NOTIFY);
    }

    public void refreshRect(RectF rect) {
        if (rect != null) {
            // Scales a copy, so the caller's rect is unchanged, and adds no line-width margin,
            // unlike notifySavingRectF.
            rect = new RectF(rect);
            float curDrawingRatio = pathInfo.getDrawingRatio();
            rect.left = rect.left * curDrawingRatio;
            rect.top = rect.top * curDrawingRatio;
            rect.right = rect.right * curDrawingRatio;
            rect.bottom = rect.bottom * curDrawingRatio;
            for (OnPathChangeListener pathChangeListener : pathChangeListeners) {
                pathChangeListener.onRectRefresh(rect, null);
            }
        }
    }

    /**
     * Empty input returns before listeners run, so they never receive a null rect.
     */
    public void refreshSerPoints(List<SerPoint> points, Path path) {
        if (points.size() == 0) {
            return;
        }
        RectF rect = null;
        for (SerPoint point : points) {
            float left = point.x;
            float top = point.y;
            float penSize = point.serPath.getPenSize();
            float ratio = point.serPath.getCurDrawingRatio();
            // Each point adds a square of radius pen size times drawing ratio around its raw x and
            // y. For example, point (50, 80) with pen size 3 and ratio 2 gives 44, 74, 56, 86.
            float radius = penSize * ratio;
            if (rect == null) {
                rect = new RectF(left - radius, top - radius, left + radius, top + radius);
            } else {
                rect.union(left - radius, top - radius, left + radius, top + radius);
            }
        }

        for (OnPathChangeListener pathChangeListener : pathChangeListeners) {
            pathChangeListener.onRectRefresh(rect, path);
        }
    }

    public void removeOnPathChangeListener(OnPathChangeListener listener) {
        if (pathChangeListeners != null) {
            pathChangeListeners.remove(listener);
        }
    }

    /**
     * Reverses addSerPath: start bands are refreshed, related points are removed with
     * notification, and column counts are lowered. The path must still have the shape and points
     * it had when added, or the counts will not match.
     */
    public void removeSerPath(SerPath path) {
        Map<PathsContainer, List<SerPath>> pathsContainersToStartPaths = new HashMap<>();
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        //存储用来计算pathsContainerList
        addPathToStartContainer(pathsContainersToStartPaths, path);

        addPathToTouchedContainers(pathsContainersToSerPaths, path);

        applyOperationToContainers(pathsContainersToStartPaths, FLAG.REMOVE);

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.REMOVE);

        updateIndexForPath(path, FLAG.REMOVE);
    }

    /**
     * Updates only related lists and column counts; start bands stay as they are and no listener
     * is told.
     */
    public void removeSerPathNotNotify(SerPath path) {
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        addPathToTouchedContainers(pathsContainersToSerPaths, path);

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.REMOVE_NOT_NOTIFY);

        updateIndexForPath(path, FLAG.REMOVE);
    }

    public void removeSerPaths(List<SerPath> paths) {
        removeSerPaths(paths, false);
    }

    /**
     * Batch form of removeSerPath, with one merged notification for all bands.
     */
    public void removeSerPaths(List<SerPath> paths, boolean isAsync) {
        Map<PathsContainer, List<SerPath>> pathsContainersToStartPaths = new HashMap<>();
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        groupPathsByContainer(pathsContainersToStartPaths, pathsContainersToSerPaths, paths);

        applyOperationToContainers(pathsContainersToStartPaths, FLAG.REMOVE);

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.REMOVE);

        updateIndexForPaths(paths, FLAG.REMOVE);
    }

    /**
     * Batch form of removeSerPathNotNotify.
     */
    public void removeSerPathsNotNotify(List<SerPath> paths) {
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        for (SerPath path : paths) {
            addPathToTouchedContainers(pathsContainersToSerPaths, path);
        }

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.REMOVE_NOT_NOTIFY);

        updateIndexForPaths(paths, FLAG.REMOVE);
    }

    /**
     * Fires the close listener at once if nothing is open; otherwise decreaseOpenCount fires it
     * when the count reaches zero.
     */
    public synchronized void setCloseFlag(boolean openSaveFlag) {
        closeFlag = openSaveFlag;
        if (openCount == 0) {
            if (closeFlag && pathInfoCloseListener != null) {
                pathInfoCloseListener.pathInfoClose(pathInfo);
            }
        }
    }

    /**
     * Indexes every path of the given PathInfo. Start bands use INIT, related lists use INIT
     * without notification, and column counts use INIT, which adds like ADD. Existing lists and
     * counts are added to, not replaced, and initPathsContainerArrayList must already have run.
     */
    public void setPathInfo(PathInfo pathInfo) {
        this.pathInfo = pathInfo;
        setVersionCode(pathInfo.getSaveVersionCode());

        Map<PathsContainer, List<SerPath>> pathsContainersToStartPaths = new HashMap<>();
        Map<PathsContainer, List<SerPath>> pathsContainersToSerPaths = new HashMap<>();

        //存储用来计算pathsContainerList
        groupPathsByContainer(pathsContainersToStartPaths, pathsContainersToSerPaths, pathInfo.getSerPaths());

        applyOperationToContainers(pathsContainersToStartPaths, FLAG.INIT);

        applyChangeAndNotify(pathsContainersToSerPaths, FLAG.INIT);

        updateIndexForPaths(pathInfo.getSerPaths(), FLAG.INIT);
    }

    public void setPathInfoCloseListener(PathInfoIndex.OnPathInfoCloseListener pathInfoCloseListener) {
        this.pathInfoCloseListener = pathInfoCloseListener;
    }

    public void setVersionCode(int versionCode) {
        this.versionCode = versionCode;
    }

    public interface OnPathInfoCloseListener {
        void pathInfoClose(PathInfo pathInfo);
    }

    public static interface OnPathChangeRecognizeListener {
        boolean pathChangeRecognize(TaskInfo info);
    }

    public static interface OnPathChangeListener {
        /**
         * 笔画有变化
         */
        void onPathsRefresh(List<SerPath> paths);

        /**
         * 图形有变动，需要局部刷新
         */
        void onRectRefresh(RectF rect, Path path);
    }
}
