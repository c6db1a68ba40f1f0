/*
 * Selects drawn paths by tap, lasso, polygon or wrapped object, and runs transform gestures, cut,
 * copy, paste and batch operations on them. A lasso drawn through onTouch gathers paths from the
 * PathInfoIndex and marks them with a status. A ViewLayerDrawTask then renders them on a
 * background HandlerThread, and onActionClick builds a move, scale, rotate or rotate-plus-scale
 * overlay that the next touch sequence drives until ACTION_UP commits the change to PathInfo and
 * the undo list. Screen Y becomes selection Y by subtracting visibleOffset, and stored path
 * coordinates by adding it back and multiplying by the saving ratio. selecting, selectView and
 * viewLayerTask are the shared state; doSelectFinish or cancelSelectStatus puts the paths back
 * into the index and resets it, and setPathInfo has to run before any selection call because
 * pathInfo and pathInfoIndex are used unchecked.
 */
package com.dordabex.paintview.widget;

import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.MotionEvent;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.command.PathTable;
import com.dordabex.paintview.interfaces.DrawCallback;
import com.dordabex.paintview.painttools.AbstractPen;
import com.dordabex.paintview.path.AudioSelectObject;
import com.dordabex.paintview.path.CurvSelectObject;
import com.dordabex.paintview.path.MultiPathAction;
import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.path.PathAction;
import com.dordabex.paintview.path.SelectObjectUtil;
import com.dordabex.paintview.path.StrokePathAction;
import com.dordabex.paintview.path.TableExSelectObject;
import com.dordabex.paintview.path.TextEditAction;
import com.dordabex.paintview.stack.CreateStep;
import com.dordabex.paintview.stack.DeleteStep;
import com.dordabex.paintview.stack.MoveStep;
import com.dordabex.paintview.stack.PathRotateAllCommand;
import com.dordabex.paintview.stack.PathScaleCommand;
import com.dordabex.paintview.stack.Step;
import com.dordabex.paintview.stack.TransformStep;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.BaseViewLayer;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.PathInfoIndex;
import com.dordabex.paintview.view.RotateScaleLayer;
import com.dordabex.paintview.view.RotateViewLayer;
import com.dordabex.paintview.view.ScaleViewLayer;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.TranslateLayer;
import com.dordabex.paintview.view.ViewLayerDrawTask;
import com.dordabex.paintview.widget.form.ChangeData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectHelper {
	public DrawController engine;
	public DrawCallback        selectListener;

	public IInkCanvas canvas;
	/**
	 * Paths of the held lasso or paste selection; tap, polygon and object selections fill it only
	 * briefly and leave it empty once their result is handed to a SelectObjectUtil.
	 */
	public ArrayList<SerPath>  selectedPaths = new ArrayList<SerPath>();
	/**
	 * Bounds of selectPath in selection coordinates (screen Y minus visibleOffset), recomputed or
	 * moved in step with selectPath after every transform, paste and scroll.
	 */
	public RectF               selectRect             = new RectF();
	/**
	 * Lasso outline in selection coordinates; each committed transform is applied to it as well,
	 * so the overlay and listener callbacks follow the selected content.
	 */
	public RecordedPath        selectPath;
	public PathInfo  			pathInfo;
	public PathInfoIndex       pathInfoIndex;

	public String logTag = "SelectHelper";
	/**
	 * True while a lasso or pasteSelectionAt result is held; onTouch then feeds the overlay
	 * instead of drawing a new lasso, and the tap, polygon, object and version-based paste
	 * selections return null.
	 */
	public boolean    			selecting        = false;
	/**
	 * Set by ACTION_DOWN, or by a MOVE that had no DOWN, while a lasso is being drawn; cleared
	 * when the lasso closes or the selection ends.
	 */
	public boolean   			touchHeld      = false;
	/**
	 * Set by cancelSelectStatus so the rest of the current gesture adds no points and closes no
	 * lasso; the next DOWN or fresh MOVE clears it.
	 */
	public boolean   			cancelled      = false;
	/**
	 * Renders the selected paths into a bitmap on viewHandler's thread; startViewLayerTask always
	 * replaces it with a new instance rather than reusing it.
	 */
	public ViewLayerDrawTask 	viewLayerTask = null;
	/**
	 * Transform overlay built by createSelectOverlay; null when no transform is waiting for
	 * touches.
	 */
	public BaseViewLayer       selectView;
	/**
	 * While true and nothing is held, onTouch ignores input; onActionClick sets it false for any
	 * non-zero action.
	 */
	public boolean    			idle                   = true;
	public PathAction   		selectObject     = null;
	/**
	 * Bits choose which kinds a selection may pick: 2 shape-7 strokes, 4 shape-11 text, 8 shape-17
	 * audio, 16 tables, 32 free shape-1 paths in doPathSelect. The default 30 is 2+4+8+16, so bit
	 * 32 is off until setClickContent sets it.
	 */
	public int        			clickMask           = 30;
	public boolean     		limitScale           = false;
	/**
	 * Per pen type, index 0 is the largest and index 1 the smallest pen size allowed after
	 * scaling; computeScaleLimit reads it only when limitScale is true.
	 */
	public Map<Integer, Float[]> scaleLimits;

	/**
	 * Vertical offset subtracted from screen Y to get selection coordinates; setVisibleParams
	 * replaces it.
	 */
	public float      visibleOffset;
	public boolean tableSelected = false;


	public Handler viewHandler;
	/**
	 * Handed to each new overlay as its snap threshold.
	 */
	public float   reviseAngle   = 0;
	/**
	 * Sum of the rotation deltas committed since the selection began; new overlays start from it,
	 * and it is reset when the selection ends.
	 */
	public double     totalRotation = 0;
	/**
	 * Delta of the last committed rotation, passed to the next ViewLayerDrawTask; a scale-only
	 * commit resets it to 0.
	 */
	public float lastRotation = 0;
	/**
	 * Last value given to onActionClick, including bit 0x10000, which onTouch checks at ACTION_UP
	 * to merge undo steps.
	 */
	public int lastAction;

	/**
	 * Pastes deserialized paths as one clickable object rather than a held lasso selection. Each
	 * path is recreated with a pen tool for the current drawing ratio, and one failure returns
	 * null at once. The paths are moved into place, indexed and recorded as one CreateStep, then
	 * data.version picks the object kind; finally they are marked 128 and taken out of the index,
	 * as the click selections do.
	 */
	public final SelectObjectUtil pasteSelection(DrawingState data, RectF first) {
		if (selecting) {
			return null;
		}
		selectedPaths.clear();
		for (SerPath sp : data.paths) {
			AbstractPen p = StrokeDrawController.createPenTool(sp.getPenProp(), pathInfo.getDrawingRatio(), true);
			sp = pathInfo.pasteSerPath(sp, p, 8);
			if(sp != null){
				selectedPaths.add(sp);
			}else{
				return null;
			}
		}
		if(selectedPaths.size() <= 0){
			return null;
		}
		float ratio = pathInfo.getSavingRatio();
		float zoom = data.penWidth * ratio;
		float dx = first.left - data.bounds.left / zoom;
		float dy = first.top - data.bounds.top / zoom;
		pathInfo.addPasteList(selectedPaths);
		// The shift is taken to stored coordinates by the saving ratio; the vertical part also
		// adds the current offset and subtracts data.drawingRatio, which a copy filled with its
		// own offset times saving ratio. Example: copied at offset 100, pasted at 300, ratio 1, so
		// 200 is added to dy.
		pathInfo.updateMove(dx * ratio, dy * ratio + visibleOffset * pathInfo.getSavingRatio() - data.drawingRatio);
		// The paths become live with status 1, get regenerated draw points and join the index
		// before the CreateStep is recorded.
		setSerPathStatus(1, selectedPaths);
		DrawPointsRegenTask.regenerateAllByIndex(selectedPaths, pathInfoIndex);
		pathInfoIndex.addSerPaths(selectedPaths);
		pushUndoAction(new CreateStep(pathInfo, selectedPaths));
		// 2 stroke, 4 text, 8 audio, 16 table, 32 a multi-path group whose outline is rebuilt from
		// the copied lasso; any other version returns null with the pasted paths left live and
		// indexed.
		switch (data.version) {
			case 2: {
				selectObject = new StrokePathAction(selectedPaths.get(0), engine);
				break;
			}
			case 4: {
				selectObject = new TextEditAction(selectedPaths.get(0), engine);
				break;
			}
			case 8: {
				selectObject = new AudioSelectObject(selectedPaths.get(0), engine);
				break;
			}
			case 16: {
				// Every pasted path with a table type goes into one new PathTable, whose id comes
				// from incrementing the shared PathTable.nextTableId counter.
				PathTable table = null;
				for (SerPath sp : selectedPaths) {
					if (sp.getPenProp().getTableType() > 0) {
						if (table == null) {
							PathTable.nextTableId++;
							int tableId = PathTable.nextTableId;
							table = new PathTable(tableId);
							table.setPathInfo(pathInfo);
						}
						table.placePath(sp);
					}
				}
				if (table != null) {
					pathInfo.tableManage.addLayer(table);
				}
				selectObject = new TableExSelectObject(table, engine);
				break;
			}
			case 32: {
				// The copied outline is shifted like the paths and then scaled by the saving ratio
				// about the origin, which puts it in stored coordinates for MultiPathAction.
				RecordedPath pp = new RecordedPath();
				pp.copyFrom(data.pointData);
				pp.offset(dx, dy + visibleOffset);
				pp.scale(0, 0, ratio, ratio);
				selectObject = new MultiPathAction(pp, selectedPaths, engine, limitScale, scaleLimits);
				break;
			}
			default: {
				return null;
			}
		}
		// Marked 128 and removed from the index, the paths are carried by the returned object, and
		// selectedPaths is left empty so no lasso selection is held.
		setSerPathStatus(128, selectedPaths);
		pathInfo.getPathInfoIndex().removeSerPaths(selectedPaths);
		selectedPaths.clear();
		return new SelectObjectUtil(selectObject, engine.getDrawEngine().getEngineBaseScale());
	}

	/**
	 * Aborts the current selection. Held paths go back into the index with status 1, the bitmap is
	 * hidden, any overlay is released, the listener gets the flag turned off, and the canvas is
	 * cleared. Unlike doSelectFinish it leaves idle unchanged and sets cancelled, so the rest of
	 * the current gesture is ignored.
	 */
	public void cancelSelectStatus() {
		cancelled = true;
		if (touchHeld) {
			touchHeld = false;
		}
		if (viewLayerTask != null) {
			setSerPathStatus(1, selectedPaths);
			// A copy is indexed because selectedPaths is cleared a few steps later.
			pathInfoIndex.addSerPaths(new ArrayList<>(selectedPaths));
			if (viewLayerTask.isVisible()) {
				viewLayerTask.setVisible(false);
			}
		}
		if (selectView != null) {
			selectView.release();
			selectView = null;
		}
		if (selectListener != null) {
			selectListener.onFlagChanged(false);
			selectListener.onPathAdded(0, selectRect, selectPath.getPath(), new PointF(), 1, 0);
		}
		canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		selecting = false;
		tableSelected = false;
		selectPath.reset();
		selectedPaths.clear();
		selectRect.set(0, 0, 0, 0);
		totalRotation = 0;
		lastRotation = 0;
		if (LogUtil.canLogD()) {
			LogUtil.d(logTag, "selectFinish end");
		}
	}

	/**
	 * Perform a single-tap object selection at the given screen coordinates.
	 * Iterates over paths at the tapped Y position and checks bounding boxes
	 * with optional rotation support.
	 *
	 * @param tapX The x-coordinate of the tap
	 * @param tapY The y-coordinate of the tap
	 * @return A SelectObjectUtil if an object was selected, null otherwise
	 */
	public SelectObjectUtil doClickSelect(float tapX, float tapY) {
		if (selecting) {
			return null;
		}
		selectedPaths.clear();
		selectObject = null;
		// Only the index lookup uses the saving ratio; the bounds tests below use the raw tap
		// coordinates.
		float mappedY = tapY * pathInfo.getSavingRatio();
		List<SerPath> candidates = pathInfoIndex.getSerPathListByY(mappedY, mappedY);
		// Tested from the end of the returned list, so when several paths overlap, the one latest
		// in that order wins.
		Collections.reverse(candidates);
		Matrix rotMatrix = new Matrix();
		for (SerPath sp : candidates) {
			if (!sp.isVisible()) {
				continue;
			}
			if (sp.getPenShape() == 1) {
				// A shape-1 path counts only as a type-1 table cell with bit 16 set, and only if
				// its table has more than one active row or column; then every path of that table
				// is taken.
				if (sp.getPenProp().getTableID() > 0 && sp.getPenProp().getTableType() == 1
					&& (clickMask & 16) != 0) {
					if (sp.getDrawPointsRectF().contains(tapX, tapY)) {
						PathTable table = pathInfo.tableManage.getLayerById(sp.getPenProp().getTableID());
						if ((table != null && table.getActiveRows().size() > 1)
							|| (table != null && table.getActiveColumns().size() > 1)) {
							if ((clickMask & 16) != 0) {
								selectObject = new TableExSelectObject(table, engine);
								List<SerPath> tableCells = table.getAllPaths();
								selectedPaths.addAll(tableCells);
							}
							break;
						} else {
							continue;
						}
					} else {
						continue;
					}
				} else {
					continue;
				}
			} else {
				RectF bounds = sp.getDrawRectWithoutRotate();
				float[] point = {tapX, tapY};
				// The tap is rotated by the path's angle about the centre of its unrotated bounds,
				// so a single axis-aligned test covers a rotated path; with angle 0 this is a
				// plain bounds check.
				rotMatrix.setRotate(sp.getPenProp().getRotateAngle(), bounds.centerX(), bounds.centerY());
				rotMatrix.mapPoints(point);
				//inside the unrotated bounds of the path
				if (bounds.contains(point[0], point[1])) {
					// Shapes 7, 11 and 17 become stroke, text and audio objects when bits 2, 4 and
					// 8 allow; otherwise sp is nulled so nothing is added, yet the loop still
					// stops at this first hit.
					switch (sp.getPenProp().getShape()) {
						case 7:
							if ((clickMask & 2) == 0) {
								sp = null;
								break;
							}
							selectObject = new StrokePathAction(sp, engine);
							break;
						case 11:
							if ((clickMask & 4) == 0) {
								sp = null;
								break;
							}
							selectObject = new TextEditAction(sp, engine);
							break;
						case 17:
							if ((clickMask & 8) == 0) {
								sp = null;
								break;
							}
							selectObject = new AudioSelectObject(sp, engine);
							break;
						default:
							sp = null;
					}
					if (sp != null) {
						selectedPaths.add(sp);
					}
					break;
				}
			}
		}
		// Whatever was picked leaves the index with status 128, and selectedPaths is emptied
		// because the result object carries the selection.
		setSerPathStatus(128, selectedPaths);
		pathInfo.getPathInfoIndex().removeSerPaths(selectedPaths);
		selectedPaths.clear();
		if (selectObject != null) {
			return new SelectObjectUtil(selectObject, engine.getDrawEngine().getEngineBaseScale());
		} else {
			return null;
		}
	}

	/**
	 * Select the object wrapped by the given ObjectData.
	 *
	 * @param clone The ObjectData to select
	 * @return A SelectObjectUtil wrapping the selected action, or null
	 */
	public SelectObjectUtil doObjectSelect(ObjectData clone) {
		if (selecting) {
			return null;
		}
		selectedPaths.clear();
		// The paths of the wrapped object are marked 128 and removed from the index, as a tap
		// selection would do.
		selectObject = clone.getSelectObject();
		selectedPaths.addAll(selectObject.getSerPaths());
		setSerPathStatus(128, selectedPaths);
		pathInfo.getPathInfoIndex().removeSerPaths(selectedPaths);
		selectedPaths.clear();
		if (selectObject != null) {
			return new SelectObjectUtil(selectObject, engine.getDrawEngine().getEngineBaseScale());
		} else {
			return null;
		}
	}

	/**
	 * Selects by a polygon given in screen coordinates; fewer than two points return null. The
	 * first table, shape-7 or shape-11 path crossing it ends the search as a single object.
	 * Crossing free shape-1 paths are gathered and, if no single object was found, become one
	 * MultiPathAction whose outline is the polygon in stored coordinates.
	 */
	public SelectObjectUtil doPathSelect(List<PointF> points) {
		if (selecting) {
			return null;
		}
		if (points.size() < 2) {
			return null;
		}
		selectedPaths.clear();
		RectF rect = new RectF();
		RecordedPath p0 = new RecordedPath();
		PointF pf = points.get(0);
		p0.moveTo(pf.x, pf.y - visibleOffset);
		for (int i = 1; i < points.size(); i++) {
			pf = points.get(i);
			p0.lineTo(pf.x, pf.y - visibleOffset);
		}
		p0.close();
		p0.computeBounds(rect, true);
		float ratio = pathInfo.getSavingRatio();
		float ratio2 = visibleOffset * pathInfo.getSavingRatio();
		// Polygon bounds are taken to stored Y by the saving ratio plus visibleOffset times that
		// ratio. Example: ratio 2, offset 100, top 50 queries from 300.
		List<SerPath> candidates = pathInfoIndex.getSerPathListByY(rect.top * ratio + ratio2, rect.bottom * ratio + ratio2);
		Region finalRegion = new Region();
		// Clipped by the polygon's integer bounds, the region holds the filled polygon that
		// isCrossRegion tests against.
		finalRegion.setPath(p0.getPath(), new Region((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom));
		selectObject = null;
		for (SerPath sp : candidates) {
			if (!sp.isVisible()) {
				continue;
			}
			int tableId = sp.getPenProp().getTableID();
			// Table id -1 marks a free path, and bit 32 is needed for such paths to be gathered.
			if (tableId == -1 && sp.getPenShape() == 1 && (clickMask & 32) != 0) {
				if (sp.isCrossRegion(finalRegion, 0, visibleOffset)) {
					selectedPaths.add(sp);
				}
			} else if (tableId >= 0 && sp.getPenProp().getTableType() == 1 && (clickMask & 16) != 0) {
				if (!sp.isCrossRegion(finalRegion, 0, visibleOffset)) {
					continue;
				}
				PathTable table = pathInfo.tableManage.getLayerById(tableId);
				if (table == null) {
					continue;
				}
				selectObject = new TableExSelectObject(table, engine);
				break;
			} else if (sp.getPenShape() == 7 && (clickMask & 2) != 0) {
				if (!sp.isCrossRegion(finalRegion, 0, visibleOffset)) {
					continue;
				}
				selectObject = new StrokePathAction(sp, engine);
				break;
			} else if (sp.getPenShape() == 11 && (clickMask & 4) != 0) {
				if (!sp.isCrossRegion(finalRegion, 0, visibleOffset)) {
					continue;
				}
				selectObject = new TextEditAction(sp, engine);
				break;
			}
		}
		if (selectObject == null && selectedPaths.size() > 0) {
			// Adds back the visibleOffset removed earlier and scales about the origin, so the
			// outline matches stored coordinates.
			p0.offset(0, visibleOffset);
			p0.scale(0, 0, ratio, ratio);
			selectObject = new MultiPathAction(p0, selectedPaths, engine, limitScale, scaleLimits);
		}
		setSerPathStatus(128, selectedPaths);
		pathInfo.getPathInfoIndex().removeSerPaths(selectedPaths);
		selectedPaths.clear();
		if (selectObject != null) {
			return new SelectObjectUtil(selectObject, engine.getDrawEngine().getEngineBaseScale());
		}
		return null;
	}

	/**
	 * Ends a held selection. The paths go back into the index with status 1, the bitmap is hidden,
	 * any overlay is released and all selection state, idle included, is reset before the listener
	 * is told. The view is invalidated here only when no overlay existed.
	 */
	public void doSelectFinish() {
		if (viewLayerTask != null) {
			setSerPathStatus(1, selectedPaths);
			pathInfoIndex.addSerPaths(new ArrayList<>(selectedPaths));
			if (selectView != null || viewLayerTask.isVisible()) {
				viewLayerTask.setVisible(false);
			}
		}
		if (selectView != null) {
			selectView.release();
		}
		idle = true;
		selecting = false;
		tableSelected = false;
		touchHeld = false;
		selectPath.reset();
		selectedPaths.clear();
		selectRect.set(0, 0, 0, 0);
		totalRotation = 0;
		lastRotation = 0;
		if (selectListener != null) {
			selectListener.onFlagChanged(false);
			// selectRect and selectPath are already reset, so the listener receives an empty
			// rectangle and path.
			selectListener.onPathAdded(0, selectRect, selectPath.getPath(), new PointF(0, 0), 1, 0);
		}
		if (selectView != null) {
			selectView = null;
		} else {
			engine.invalidateView();
		}
	}

	/**
	 * Applies an action to the held lasso selection: 1 deletes; 2, 4, 8 and 14 open rotate, move,
	 * scale and rotate-plus-scale overlays; 16 copies; 64 cuts; any other value republishes the
	 * selection as ObjectData. Bit 0x10000 is stripped for the switch but kept in lastAction.
	 * While a move overlay is open, further calls are refused, and with nothing selected only idle
	 * and lastAction change.
	 */
	public void onActionClick(int actionType) {
		if (selectView != null && selectView instanceof TranslateLayer) {
			if (LogUtil.canLogE()) {
				LogUtil.e(logTag, "select action Move repeat");
			}
			return;
		}
		if (actionType == 0) {
			idle = true;
		} else {
			idle = false;
		}
		lastAction = actionType;
		if(selectedPaths.size() > 0){
			switch(actionType & ~0x10000){
			case 1:
				setSerPathStatus(4, selectedPaths);
				if (!viewLayerTask.isVisible()) {
					pathInfoIndex.removeSerPaths(selectedPaths);
				}
				pushUndoAction(new DeleteStep(pathInfo, new ArrayList<>(selectedPaths)));
				selectedPaths.clear();
				break;
			case 2:
				// Each transform sets its own status before its overlay is built: 16 for rotate
				// and for rotate-plus-scale, 8 for move, 32 for scale.
				setSerPathStatus(16, selectedPaths);
				createSelectOverlay(2);
				if(!viewLayerTask.isVisible()){
					pathInfoIndex.removeSerPaths(selectedPaths);
				}
				break;
			case 4:
				setSerPathStatus(8, selectedPaths);
				createSelectOverlay(4);
				if(!viewLayerTask.isVisible()){
					pathInfoIndex.removeSerPaths(selectedPaths);
				}
				break;
			case 8:
				setSerPathStatus(32, selectedPaths);
				createSelectOverlay(8);
				if (!viewLayerTask.isVisible()) {
					pathInfoIndex.removeSerPaths(selectedPaths);
				}
				break;
			case 14:
				setSerPathStatus(16, selectedPaths);
				createSelectOverlay(14);
				if (!viewLayerTask.isVisible()) {
					pathInfoIndex.removeSerPaths(selectedPaths);
				}
				break;
			case 16: {
				// The copy holds the outline, its bounds, the drawing ratio as penWidth and
				// visibleOffset times saving ratio; the paste methods use these to rescale and
				// reposition. Paths that fail to clone are logged and skipped.
				DrawingState ds = new DrawingState();
				ds.penWidth = pathInfo.getDrawingRatio();
				ds.pointData.copyFrom(selectPath);
				ds.bounds.set(selectRect);
				ds.drawingRatio = visibleOffset * pathInfo.getSavingRatio();
				for (SerPath sp : selectedPaths) {
					try {
						ds.paths.add((SerPath) sp.clone());
					} catch (CloneNotSupportedException e) {
						if (LogUtil.canLogE()) {
							LogUtil.e(logTag, "" + e);
						}
					}
				}
				if (selectListener != null) {
					try {
						selectListener.onDataReceived(DrawingState.serialize(ds));
					} catch (IOException e) {
						if (LogUtil.canLogE()) {
							LogUtil.e(logTag, "" + e);
						}
					}
				}
				if (viewLayerTask != null) {
					// Tags the layer with the copy's timestamp, so pasteSelectionAt can reuse its
					// bitmap when isStale reports no change.
					viewLayerTask.setVersion(ds.getTimestamp());
				}
				break;
			}
			case 64: {
				//情形A：剪切
				DrawingState ds = new DrawingState();
				ds.penWidth = pathInfo.getDrawingRatio();
				ds.pointData.copyFrom(selectPath);
				ds.bounds.set(selectRect);
				ds.drawingRatio = visibleOffset * pathInfo.getSavingRatio();
				for (SerPath sp : selectedPaths) {
					try {
						ds.paths.add((SerPath) sp.clone());
					} catch (CloneNotSupportedException e) {
						if (LogUtil.canLogE()) {
							LogUtil.e(logTag, "" + e);
						}
					}
				}
				if (selectListener != null) {
					try {
						selectListener.onDataReceived(DrawingState.serialize(ds));
					} catch (IOException e) {
						if (LogUtil.canLogE()) {
							LogUtil.e(logTag, "" + e);
						}
					}
				}
				// After the data is sent, the cut removes the paths exactly as action 1 does.
				setSerPathStatus(4, selectedPaths);
				if (!viewLayerTask.isVisible()) {
					pathInfoIndex.removeSerPaths(selectedPaths);
				}
				pushUndoAction(new DeleteStep(pathInfo, new ArrayList<>(selectedPaths)));
				selectedPaths.clear();
				if (viewLayerTask != null) {
					viewLayerTask.setVersion(ds.getTimestamp());
				}
				break;
			}
			default:
				if(selectListener != null){
					RectF dummy = new RectF(selectRect);
					dummy.offset(0, visibleOffset);
					Path dummy2 = new Path(selectPath.getPath());
					dummy2.offset(0, visibleOffset);
					List<SerPath> list = new ArrayList<SerPath>(selectedPaths);
					ObjectData od = createObjectData();
					if(od != null){
						selectListener.onObjectDrawn(od, selectRect, selectPath.getPath());
					}
				}
				break;
			}//end switch
			engine.invalidateView();
		}//end if(selectedPaths.size() > 0)
		engine.invalidateView();
	}//end method

	/**
	 * Process a touch event during selection mode.
	 *
	 * @param touchX The x-coordinate of the touch
	 * @param touchY The y-coordinate of the touch (original, with visibleOffset)
	 * @param eventType MotionEvent action code
	 */
	public void onTouch(float touchX, float touchY, int eventType) {
		// Selection coordinates: every lasso point and overlay call uses Y minus visibleOffset.
		float adjustedY = touchY - visibleOffset;
		if (selecting) {
			if (selectView == null) {
				return;
			}
			switch (eventType) {
				case MotionEvent.ACTION_DOWN:
					selectView.begin(touchX, adjustedY);
					break;
				case MotionEvent.ACTION_MOVE:
					selectView.move(touchX, adjustedY);
					break;
				case MotionEvent.ACTION_UP:
					selectView.finish(touchX, adjustedY);
					if (selectView != null) {
						float refRatio = pathInfo.getSavingRatio();
						int undoCount = engine.getUndoList().size();
						if (selectView instanceof ScaleViewLayer) {
							PointF pivot = selectView.getPivot();
							// The pivot goes to stored coordinates by adding visibleOffset and
							// multiplying by the saving ratio. Example: pivot (50, 20), offset
							// 100, ratio 2 gives (100, 240).
							PointF pivot2 = new PointF(pivot.x * refRatio, (pivot.y + visibleOffset) * refRatio);
							PointF scale = ((ScaleViewLayer) selectView).getScaleFactor();
							float oldValue = scale.x;
							if (limitScale) {
								// With limits on, the factor becomes uniform and is clamped so
								// that no pen size leaves its allowed range.
								float value = computeScaleLimit(scale, selectedPaths);
								scale.set(value, value);
							}
							pathInfo.updateScale(pivot2.x, pivot2.y, scale.x, scale.y);
							pushUndoAction(new PathScaleCommand(pathInfo, selectedPaths, pivot2, scale));
							((ScaleViewLayer) selectView).commit();
							lastRotation = 0;
							selectPath.scale(pivot.x, pivot.y, scale.x, scale.y);
							startViewLayerTask(selectedPaths, true, false);
							// State 10 is reported when the limit lowered the factor and 11 when
							// it raised it; an unchanged factor reports nothing.
							if (scale.x < oldValue) {
								engine.getDrawListener().onStateChanged(0, 0, 10);
							} else if (scale.x > oldValue) {
								engine.getDrawListener().onStateChanged(0, 0, 11);
							}
						} else if (selectView instanceof RotateViewLayer) {
							PointF pivot = selectView.getPivot();
							PointF pivot2 = new PointF(pivot.x * refRatio, (pivot.y + visibleOffset) * refRatio);
							double angle = ((RotateViewLayer) selectView).getDeltaAngle();
							lastRotation = (float) angle;
							totalRotation += angle;
							// Only a rotation that updateRotate reports as a change gets an undo
							// step, but the layer and outline are rotated either way.
							boolean changed = pathInfo.updateRotate(pivot2.x, pivot2.y, angle);
							if (changed) {
								pushUndoAction(new PathRotateAllCommand(pathInfo, selectedPaths, pivot2, angle));
							}
							((RotateViewLayer) selectView).commit();
							selectPath.rotate(angle, pivot.x, pivot.y);
							startViewLayerTask(selectedPaths, true, false);
						} else if (selectView instanceof RotateScaleLayer) {
							PointF pivot = selectView.getPivot();
							PointF pivot2 = new PointF(pivot.x * refRatio, (pivot.y + visibleOffset) * refRatio);
							double angle = ((RotateScaleLayer) selectView).getDeltaAngle();
							totalRotation += angle;
							// Status 16 during the rotate update and 32 during the scale update; a
							// single TransformStep then records angle and scale together.
							setSerPathStatus(16, selectedPaths);
							pathInfo.updateRotate(pivot2.x, pivot2.y, angle);
							PointF scale = ((RotateScaleLayer) selectView).getScaleRatio();
							setSerPathStatus(32, selectedPaths);
							float oldValue = scale.x;
							if (limitScale) {
								float value = computeScaleLimit(scale, selectedPaths);
								scale.set(value, value);
							}
							pathInfo.updateScale(pivot2.x, pivot2.y, scale.x, scale.y);
							pushUndoAction(new TransformStep(pathInfo, selectedPaths, pivot2, angle, scale, new PointF(0, 0)));
							((RotateScaleLayer) selectView).commit();
							selectPath.rotate(angle, pivot.x, pivot.y);
							selectPath.scale(pivot.x, pivot.y, scale.x, scale.y);
							lastRotation = (float) angle;
							startViewLayerTask(selectedPaths, true, false);
							if (scale.x < oldValue) {
								engine.getDrawListener().onStateChanged(0, 0, 10);
							} else if (scale.x > oldValue) {
								engine.getDrawListener().onStateChanged(0, 0, 11);
							}
						} else if (selectView instanceof TranslateLayer) {
							PointF delta = new PointF(((TranslateLayer)selectView).getDeltaX() * refRatio, ((TranslateLayer) selectView).getDeltaY() * refRatio);
							// dy is the scroll since the overlay was created or last committed,
							// because alpha holds visibleOffset from that time; adding it ties the
							// stored move to the content. Example: a drag of 10 down while
							// scrolling from 100 to 130, ratio 1, gives a stored move of 40.
							float dy = (visibleOffset - ((TranslateLayer) selectView).getAlpha()) * refRatio;
							delta.offset(0, dy);
							pathInfo.updateMove(delta.x, delta.y);
							pushUndoAction(new MoveStep(pathInfo, selectedPaths, delta));
							// The outline gets only the drag delta because selection coordinates
							// already exclude visibleOffset, while the layer position gets the
							// full delta; alpha is then reset to the current offset.
							selectPath.offset(delta.x / refRatio, (delta.y - dy) / refRatio);
							viewLayerTask.getPosition().offset(delta.x / refRatio, delta.y / refRatio);
							((TranslateLayer) selectView).setAlpha(visibleOffset);
							((TranslateLayer) selectView).commit();
							viewLayerTask.setVisible(true);
						}
						// a finger-triggered action merges its undo step with the previous one
						if ((lastAction & 0x10000) == 0x10000 && engine.getUndoList().size() > undoCount && undoCount > 0) {
							// The step just pushed stays in the list, the one before it is removed
							// from the list and chained as the new step's next.
							int last = engine.getUndoList().size() - 1;
							Step s1 = engine.getUndoList().get(last);
							Step s2 = engine.getUndoList().get(last - 1);
							engine.getUndoList().remove(s2);
							s1.setNext(s2);
						}
						if (!(selectView instanceof TranslateLayer)) {
							// For rotate and scale, bounds are recomputed from the transformed
							// outline and shifted back to keep the old centre. Example: centre
							// (100, 100) before and (103, 98) after gives an offset of (-3, +2).
							PointF p0 = new PointF(selectRect.centerX(), selectRect.centerY());
							selectPath.computeBounds(selectRect, true);
							PointF p1 = new PointF(selectRect.centerX(), selectRect.centerY());
							if (p0.x != p1.x || p0.y != p1.y) {
								selectRect.offset(p0.x - p1.x, p0.y - p1.y);
							}
						} else {
							selectPath.computeBounds(selectRect, true);
						}
						// Each overlay serves one gesture; another transform needs a new
						// onActionClick.
						selectView.release();
						selectView = null;
						if (selectListener != null) {
							selectListener.onPathAdded(32, selectRect, selectPath.getPath(), new PointF(0, 0), 1, 0);
							ObjectData od = createObjectData();
							if (od != null) {
								selectListener.onObjectDrawn(od, selectRect, selectPath.getPath());
							}
						}
						if (engine.getOperationListener() != null) {
							engine.getOperationListener().onOperation(engine, 0);
						}
					}//End (selectView != null)
					break;
				}//End switch
				engine.invalidateView();
				touchHeld = false;
				cancelled = false;
		} else {
			// Lasso drawing only starts once a non-zero onActionClick has cleared idle.
			if (idle) {
				return;
			}
			switch (eventType) {
				case MotionEvent.ACTION_DOWN:
					touchHeld = true;
					cancelled = false;
					selectPath.reset();
					selectPath.moveTo(touchX, adjustedY);
					break;
				case MotionEvent.ACTION_MOVE:
					if (!(touchHeld)) {
						// a move without a preceding down starts a new lasso
						touchHeld = true;
						cancelled = false;
						selectPath.reset();
						selectPath.moveTo(touchX, adjustedY);
					} else if (!cancelled) {
						selectPath.lineTo(touchX, adjustedY);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// UP or CANCEL with no lasso in progress, or after a cancel, does nothing.
					if (!(touchHeld)) {
					} else if (cancelled) {
					} else {
						touchHeld = false;
						selectPath.lineTo(touchX, adjustedY);
						selectPath.close();
						float ratio = pathInfo.getSavingRatio();
						float refRatio = visibleOffset * pathInfo.getSavingRatio();
						selectedPaths.clear();
						selectPath.computeBounds(selectRect, true);
						List<SerPath> candidates = pathInfoIndex.getSerPathListByY(selectRect.top * ratio + refRatio, selectRect.bottom * ratio
								+ refRatio);
						Region finalRegion = new Region();
						finalRegion.setPath(selectPath.getPath(), new Region((int) selectRect.left, (int) selectRect.top, (int) selectRect.right,
								(int) selectRect.bottom));
						Map<Integer, List<SerPath>> tableMap = new HashMap<Integer, List<SerPath>>();
						boolean complete = false;
						// Only visible shape-1 paths crossing the lasso count. The first table
						// cell hit resets any free paths gathered so far to status 1, selects
						// every path of its table and ends the loop; free paths are marked 128 and
						// added.
						for (SerPath sp : candidates) {
							if (sp.isVisible() && sp.getPenShape() == 1 && sp.isCrossRegion(finalRegion, 0, visibleOffset)) {
								if (sp.getPenProp().getTableID() > 0) {
									tableSelected = true;
									int tableId = sp.getPenProp().getTableID();
									if (tableMap.size() == 0 || !tableMap.containsKey(tableId)) {
										for (SerPath p : selectedPaths) {
											p.mStatus = 1;
										}
										selectedPaths.clear();
										List<SerPath> tablePaths = new ArrayList<SerPath>();
										PathTable table = pathInfo.tableManage.getLayerById(tableId);
										if (table != null) {
											tablePaths.addAll(table.getAllPaths());
										}
										selectedPaths.addAll(tablePaths);
										tableMap.put(tableId, tablePaths);
										complete = true;
										break;
									}
								} else {
									sp.mStatus = 128;
									selectedPaths.add(sp);
									complete = true;
								}
							}
						}
						// A hit enters the held state with a hidden, prepared layer task; no hit
						// ends the selection at once.
						if (complete) {
							selecting = true;
							startViewLayerTask(selectedPaths, false, true);
							if (selectListener != null) {
								ObjectData od = createObjectData();
								if (od != null) {
									selectListener.onObjectDrawn(od, selectRect, selectPath.getPath());
								}
							}
						} else {
							doSelectFinish();
						}
						engine.invalidateView();
					}
					break;
			}
			// The listener receives the current outline and bounds after every lasso event.
			if (selectListener != null) {
				selectListener.onPathAdded(32, selectRect, selectPath.getPath(), new PointF(), 1, 0);
			}
			engine.invalidateView();
		}
	}

	/**
	 * Perform a batch operation (delete, rotate, scale, move) on multiple
	 * objects identified by their sub-IDs.
	 *
	 * @param subIds   Array of object sub-IDs to operate on
	 * @param type     Operation type: 1 delete, 2 rotate, 4 move, 8 scale
	 * @param ref      Pivot point, or the offset for move operations
	 * @param dest     Scale factors (for scale operations)
	 * @param value    Rotation angle (for rotate operations)
	 * @return true if at least one object was operated on
	 */
	public boolean operateObjects(int[] subIds, int type, PointF ref, PointF dest, float value) {
		List<SerPath> arrays = new ArrayList<SerPath>();
		for (SerPath sp : pathInfo.getSerPaths()) {
			for (int id : subIds) {
				if (sp.getSubID() == id) {
					if (!arrays.contains(sp)) {
						// Table cells (table id 0 or above) are never included, and each path is
						// added once even if several ids match.
						if (sp.getPenProp().getTableID() < 0) {
							arrays.add(sp);
						}
					}
				}
			}
		}
		if (arrays.size() == 0) {
			return false;
		}
		// ref is converted to stored coordinates in place, so the caller's point changes.
		ref.x = ref.x * pathInfo.getSavingRatio();
		ref.y = ref.y * pathInfo.getSavingRatio();
		ChangeData data;
		switch (type) {
			case 1:
				// Every branch first removes the paths from the index with status 4; transforms
				// then set their own status, move the paths and index them again.
				setSerPathStatus(4, arrays);
				pathInfo.getPathInfoIndex().removeSerPaths(arrays);
				pushUndoAction(new DeleteStep(pathInfo, arrays));
				// Delete and move send a ChangeData to the draw listener when change notification
				// is on; rotate and scale do not.
				if (engine.getPathDrawer().getChangeNotifyEnabled() && engine.getDrawListener() != null) {
					data = new ChangeData();
					data.isNewStrokes = true;
					data.deleteSerPaths.addAll(arrays);
					data.object = subIds;
					engine.getDrawListener().onDataChanged(data);
				}
				return true;
			case 2:
				setSerPathStatus(4, arrays);
				pathInfo.getPathInfoIndex().removeSerPaths(arrays);
				setSerPathStatus(16, arrays);
				// Rotate and scale leave status 16 or 32 on the paths; only move restores status
				// 1.
				PathTransformer.rotatePaths(ref.x, ref.y, value, pathInfo, arrays);
				pathInfo.getPathInfoIndex().addSerPaths(arrays);
				pushUndoAction(new PathRotateAllCommand(pathInfo, arrays, ref, value));
				return true;
			case 8:
				setSerPathStatus(4, arrays);
				pathInfo.getPathInfoIndex().removeSerPaths(arrays);
				setSerPathStatus(32, arrays);
				PathTransformer.scalePaths(ref.x, ref.y, dest.x, dest.y, pathInfo, arrays);
				pathInfo.getPathInfoIndex().addSerPaths(arrays);
				pushUndoAction(new PathScaleCommand(pathInfo, arrays, ref, dest));
				return true;
			case 4:
				setSerPathStatus(4, arrays);
				pathInfo.getPathInfoIndex().removeSerPaths(arrays);
				setSerPathStatus(8, arrays);
				PathTransformer.translatePaths(ref.x, ref.y, pathInfo, arrays);
				setSerPathStatus(1, arrays);
				pathInfo.getPathInfoIndex().addSerPaths(arrays);
				pushUndoAction(new MoveStep(pathInfo, arrays, ref));
				if (engine.getPathDrawer().getChangeNotifyEnabled() && engine.getDrawListener() != null) {
					data = new ChangeData();
					data.isNewStrokes = true;
					data.updateSerPaths.addAll(arrays);
					data.object = subIds;
					engine.getDrawListener().onDataChanged(data);
				}
				return true;
		}
		return false;
	}

	/**
	 * Paste a SerPath selection into the engine at the specified position
	 * and keep it selected.
	 *
	 * @param first     Target bounding rectangle for the pasted content
	 * @param data The SerPath data to paste
	 * @return true if the paths were pasted
	 */
	public final boolean pasteSelectionAt(RectF first, DrawingState data) {
		selectedPaths.clear();
		for (SerPath sp : data.paths) {
			AbstractPen p = StrokeDrawController.createPenTool(sp.getPenProp(), pathInfo.getDrawingRatio(), true);
			sp = pathInfo.pasteSerPath(sp, p, 8);
			if(sp != null){
				selectedPaths.add(sp);
			}else{
				return false;
			}
		}
		if(selectedPaths.size() <= 0){
			return false;
		}
		selecting = true;
		selectPath.copyFrom(data.pointData);
		selectRect.set(data.bounds);
		float penSize = pathInfo.getDrawingRatio();
		// ratio rescales copied coordinates to the current drawing ratio. Example: copied at 2,
		// now 3, gives 1.5; bounds left 10 becomes 15, and first.left 40 gives dx 25.
		float ratio = penSize / data.penWidth;
		selectPath.scale(0, 0, ratio, ratio);
		selectRect.left = data.bounds.left * ratio;
		selectRect.top = data.bounds.top * ratio;
		selectRect.right = data.bounds.right * ratio;
		selectRect.bottom = data.bounds.bottom * ratio;
		float dx = first.left - data.bounds.left * ratio;
		float dy = first.top - data.bounds.top * ratio;
		selectPath.offset(dx, dy);
		selectRect.offset(dx, dy);
		pathInfo.addPasteList(selectedPaths);
		float ratio2 = pathInfo.getSavingRatio();
		// Same stored-coordinate shift as pasteSelection, with the vertical term moved from the
		// copy's offset to the current one.
		pathInfo.updateMove(dx * ratio2, dy * ratio2 + visibleOffset * pathInfo.getSavingRatio() - data.drawingRatio);
		setSerPathStatus(1, selectedPaths);
		DrawPointsRegenTask.regenerateAllByIndex(selectedPaths, pathInfoIndex);
		pathInfoIndex.addSerPaths(selectedPaths);
		pushUndoAction(new CreateStep(pathInfo, selectedPaths));
		// Unlike pasteSelection, the paths stay indexed with status 128 and selecting is true, so
		// they form a held lasso selection.
		setSerPathStatus(128, selectedPaths);
		boolean needUpdateImage = true;
		if (viewLayerTask != null) {
			// When isStale reports the drawing ratio and copy timestamp unchanged, the existing
			// bitmap is kept; the layer is moved to the new paths' origin and hidden.
			boolean drawingRatioChanged = viewLayerTask.isStale(penSize, data.getTimestamp());
			if (!drawingRatioChanged) {
				needUpdateImage = false;
			}
		}
		if (needUpdateImage) {
			startViewLayerTask(selectedPaths, false, true);
		} else {
			PointF origin = viewLayerTask.computeOrigin(selectedPaths);
			viewLayerTask.getPosition().set(origin);
			viewLayerTask.setVisible(false);
		}
		if (selectView != null) {
			selectView.release();
			selectView = null;
		}
		if (selectListener != null) {
			selectListener.onPathAdded(32, selectRect, selectPath.getPath(), new PointF(), 1, 0);
			ObjectData clone = createObjectData();
			if (clone != null) {
				selectListener.onObjectDrawn(clone, selectRect, selectPath.getPath());
			}
		}
		engine.invalidateView();
		return true;
	}

	/**
	 * Starts the background thread that runs every ViewLayerDrawTask; close stops it.
	 */
	public SelectHelper(DrawController engine, IInkCanvas canvas) {
		super();
		this.engine = engine;
		this.canvas = canvas;
		this.selectPath = new RecordedPath();
		visibleOffset = 0;
        HandlerThread thread = new HandlerThread("ViewLayerDrawThread");
        thread.start();
        viewHandler = new Handler(thread.getLooper());
	}

	/**
	 * Compute scale limits based on pen size constraints.
	 * Ensures scaled pen size stays within configured limits.
	 *
	 * @param review The scale factors of the gesture
	 * @param selectedPaths The paths being scaled
	 * @return The adjusted scale factor
	 */
	public final float computeScaleLimit(PointF review, List<SerPath> selectedPaths) {
		float scale = Math.min(review.x, review.y);
		// Shrinking uses the smaller factor and index 1 as the minimum; the factor is raised to
		// the largest minWidth/penSize of paths that would fall below it. Example: review (0.5,
		// 0.6), pen size 4, minimum 3: 4*0.5 = 2 < 3, so 0.75.
		if (scale < 1) {
			float min = scale;
			for (SerPath sp : selectedPaths) {
				if (scaleLimits != null && scaleLimits.containsKey(sp.getPenType()) && scaleLimits.get(sp.getPenType()) != null) {
					float minWidth = scaleLimits.get(sp.getPenType())[1];
					if (sp.getPenSize() * min < minWidth) {
						if (scale < minWidth / sp.getPenSize()) {
							scale = minWidth / sp.getPenSize();
						}
					}
				}
			}
		} else {
			// Otherwise the larger factor is lowered against index 0 as the maximum. Example:
			// review (2, 1.5), pen size 4, maximum 6: 8 > 6, so 1.5. A factor of exactly 1 is
			// returned unchanged.
			scale = Math.max(review.x, review.y);
			if (scale > 1) {
				float max = scale;
				for (SerPath sp : selectedPaths) {
					if (scaleLimits != null && scaleLimits.containsKey(sp.getPenType()) && scaleLimits.get(sp.getPenType()) != null) {
						float maxWidth = scaleLimits.get(sp.getPenType())[0];
						if (sp.getPenSize() * max > maxWidth) {
							if (scale > maxWidth / sp.getPenSize()) {
								scale = maxWidth / sp.getPenSize();
							}
						}
					}
				}
			}
		}
		return scale;
	}

	/**
	 * Create an ObjectData wrapper for the current selection.
	 * Handles both table and curve selections.
	 *
	 * @return An ObjectData for the current selection, or null
	 */
	public final ObjectData createObjectData() {
		if (selectedPaths.isEmpty()) {
			return null;
		}
		ObjectData data;
		if (tableSelected) {
			// The table is looked up from the first path's table id, since a table selection holds
			// only that table's paths.
			int tableId = selectedPaths.get(0).getPenProp().getTableID();
			PathTable table = pathInfo.tableManage.getLayerById(tableId);
			TableExSelectObject action = new TableExSelectObject(table, engine);
			data = new ObjectData(action);
		} else {
			CurvSelectObject action = new CurvSelectObject(selectedPaths.get(0), selectedPaths, engine);
			data = new ObjectData(action);
		}
		return data;
	}

	/**
	 * Create the selection overlay view for transform operations.
	 *
	 * @param operation The operation type (2 rotate, 4 move, 8 scale, 14 rotate and scale)
	 */
	public final void createSelectOverlay(int operation) {
		switch (operation) {
			case 4:
				selectView = new TranslateLayer(viewLayerTask, selectRect, selectPath.getPath());
				break;
			case 8:
				selectView = new ScaleViewLayer(viewLayerTask, selectRect, selectPath.getPath());
				break;
			case 14:
				selectView = new RotateScaleLayer(viewLayerTask, selectRect, selectPath.getPath());
				break;
			case 2:
				selectView = new RotateViewLayer(viewLayerTask, selectRect, selectPath.getPath());
				break;
		}
		selectView.setIndex(operation);
		selectView.setZoom(pathInfo.getDrawingRatio());
		selectView.setOffsetY(visibleOffset);
		// Alpha records visibleOffset at creation, so getContentRect and the move commit can tell
		// how far the view has scrolled since.
		selectView.setAlpha(visibleOffset);
		selectView.prepare(selectedPaths);
		selectView.setListener(selectListener);
		selectView.setSnapThreshold(reviseAngle);
		// Earlier committed rotations are carried in, so a new overlay continues from the
		// accumulated angle.
		selectView.setBaseRotation(totalRotation);
		if (selectListener != null) {
			selectListener.onFlagChanged(true);
		}
	}

	/**
	 * Set the status of all paths in a list.
	 *
	 * @param status The new status
	 * @param paths  The list of paths to update
	 */
	public final void setSerPathStatus(int status, List<SerPath> paths) {
		for (SerPath sp : paths) {
			sp.mStatus = status;
		}
	}

	/**
	 * Push an undo step to the undo stack and notify the operation listener.
	 * Clears the redo stack when a new action is pushed.
	 *
	 * @param step The step to push
	 */
	public final void pushUndoAction(Step step) {
		engine.getRedoList().clear();
		engine.getUndoList().add(step);
		if (engine.getOperationListener() != null) {
			engine.getOperationListener().onOperation(engine, 0);
		}
	}

	/**
	 * Start a new ViewLayerDrawTask asynchronously.
	 *
	 * @param paths The paths for the layer
	 * @param visible Whether the layer should be visible
	 * @param prepared Whether the layer data is already prepared
	 */
	public final void startViewLayerTask(ArrayList<SerPath> paths, boolean visible, boolean prepared) {
		if (viewLayerTask != null) {
			// Any pending run of the old task is cancelled and its resources recycled before the
			// replacement is posted to the background thread.
			viewHandler.removeCallbacks(viewLayerTask);
			viewLayerTask.recycle();
			viewLayerTask = null;
		}
		viewLayerTask = new ViewLayerDrawTask(engine.getDrawConfig(), paths, selectPath.getPath());
		viewLayerTask.setVisible(visible);
		viewLayerTask.setRotateAngle2(lastRotation);
		viewLayerTask.setPrepared(prepared);
		viewHandler.post(viewLayerTask);
	}

	/**
	 * Adds a path to the held selection unless it is already there; its status and index entry are
	 * left untouched.
	 */
	public void addSerPath(SerPath sp){
		if(selectedPaths == null){
			selectedPaths = new ArrayList<SerPath>();
		}
		if(!selectedPaths.contains(sp)){
			selectedPaths.add(sp);
		}
	}

	/**
	 * Quits the background looper first, then drops the engine and the canvas bitmap and recycles
	 * the layer.
	 */
	public void close() {
		viewHandler.getLooper().quit();
		engine = null;
		canvas.setBitmap(null);
		if (viewLayerTask != null) {
			viewHandler.removeCallbacks(viewLayerTask);
			viewLayerTask.recycle();
			viewLayerTask = null;
		}
	}

	/**
	 * Draws the transform overlay while one exists, otherwise the selection bitmap when it is
	 * visible.
	 */
	public void drawSelectPath(IInkCanvas view) {
		if (selectView != null) {
			selectView.draw(view);
		} else if (viewLayerTask != null && viewLayerTask.isVisible()) {
			viewLayerTask.draw(view);
		}
	}

	/**
	 * Bounds of what is on screen: overlay content shifted by the scroll since the overlay was
	 * created, else the layer bounds, else the click-selected object's rect truncated to integers,
	 * else an empty Rect. Example: overlay made at offset 100, now 130, shifts by 30.
	 */
	public Rect getContentRect() {
		if (selectView != null) {
			Rect contentRect = selectView.getContentRect();
			int dy = (int) (visibleOffset - selectView.getAlpha());
			if (dy != 0) {
				contentRect.offset(0, dy);
			}
			return contentRect;
		} else if (viewLayerTask != null && viewLayerTask.isVisible()) {
			if (LogUtil.canLogD()) {
				LogUtil.d(logTag, " getContentRect viewLayerDrawTask :" + viewLayerTask.getBounds());
			}
			return viewLayerTask.getBounds();
		} else if (selectObject != null && selectObject.getRect() != null) {
			RectF content = selectObject.getRect();
			if (LogUtil.canLogD()) {
				LogUtil.d(logTag, " iClickSelectObject.getRect():" + content);
			}
			return new Rect((int)content.left, (int)content.top, (int)content.right, (int)content.bottom);
		} else {
			return new Rect();
		}
	}

	/**
	 * One ObjectData per visible non-table path of the shape chosen by clickContent (shapes 1, 7,
	 * 11, 17 for 1, 2, 4, 8), or per table for 16; other values give an empty list. Shape-1 paths
	 * get a MultiPathAction with an empty outline.
	 */
	public List<ObjectData> getObjectList(int clickContent) {
		List<ObjectData> ret = new ArrayList<ObjectData>();
		switch (clickContent) {
			case 1:
				for (SerPath sp : pathInfo.getSerPaths()) {
					if (sp.isVisible()) {
						if (sp.getPenProp().getTableID() == -1 && sp.getPenProp().getShape() == 1) {
							ArrayList<SerPath> path = new ArrayList<>();
							path.add(sp);
							ret.add(new ObjectData(new MultiPathAction(new RecordedPath(), path, engine, limitScale, scaleLimits)));
						}
					}
				}
				break;
			case 2:
				for (SerPath sp : pathInfo.getSerPaths()) {
					if (sp.isVisible()) {
						if (sp.getPenProp().getTableID() == -1 && sp.getPenProp().getShape() == 7) {
							ret.add(new ObjectData(new StrokePathAction(sp, engine)));
						}
					}
				}
				break;
			case 4:
				for (SerPath sp : pathInfo.getSerPaths()) {
					if (sp.isVisible()) {
						if (sp.getPenProp().getTableID() == -1 && sp.getPenProp().getShape() == 11) {
							ret.add(new ObjectData(new TextEditAction(sp, engine)));
						}
					}
				}
				break;
			case 8:
				for (SerPath sp : pathInfo.getSerPaths()) {
					if (sp.isVisible()) {
						if (sp.getPenProp().getTableID() == -1 && sp.getPenProp().getShape() == 17) {
							ret.add(new ObjectData(new AudioSelectObject(sp, engine)));
						}
					}
				}
				break;
			case 16:
				for (PathTable table : pathInfo.tableManage.getLayers()) {
					ret.add(new ObjectData(new TableExSelectObject(table, engine)));
				}
				break;
			default:
				break;
		}
		return ret;
	}

	public IInkBitmap getSelectBitmap() {
		if (viewLayerTask != null) {
			return viewLayerTask.getBitmap();
		}
		return null;
	}

	public PointF getSelectBitmapSize(){
		if(viewLayerTask != null){
			IInkBitmap temp = viewLayerTask.getBitmap();
			return new PointF(temp.getWidth(), temp.getHeight());
		}
		else{
			return new PointF(0, 0);
		}
	}

	public DrawCallback getPathSelectListener() {
		return selectListener;
	}

	/**
	 * Paste serialized paths centred on the given point. Unless
	 * canChangePosition is set, the point is moved so that the pasted
	 * bounds stay inside the visible area.
	 *
	 * @param data The serialized paths
	 * @param first The centre of the pasted content
	 * @param canChangePosition Whether the point is used as given
	 * @return A SelectObjectUtil for the pasted object, or null
	 */
	public SelectObjectUtil onPathPaste(byte[] data, PointF first, boolean canChangePosition) {
		try {
			DrawingState ds = DrawingState.deserialize(data);
			float penSize = pathInfo.getDrawingRatio();
			// Half sizes of the copied bounds after rescaling to the current drawing ratio.
			float ratio = penSize / ds.penWidth;
			float width = (ds.bounds.width() * ratio) / 2;
			float height = ds.bounds.height() * ratio / 2;
			if (!canChangePosition) {
				// Clamping example: half width 100 and first.x 50 give first.x 100, putting the
				// left edge at 0; the vertical checks work in screen Y with visibleOffset taken
				// out.
				if (first.x - width < 0) {
					first.x = width;
				}
				if (first.x + width > engine.getVisibleWidth()) {
					first.x = engine.getVisibleWidth() - width;
				}
				if (first.y - visibleOffset - height < 0) {
					first.y = visibleOffset + height;
				}
				if (first.y - visibleOffset + height > engine.getVisibleHeight()) {
					first.y = engine.getVisibleHeight() - height + visibleOffset;
				}
			}
			RectF rf = new RectF(first.x - width, first.y - height, first.x + width, first.y + height);
			rf.offset(0, -visibleOffset);
			// Version 1 data becomes a held lasso selection and null is returned; other versions
			// become a click-selected object.
			if (ds.version == 1) {
				pasteSelectionAt(rf, ds);
				return null;
			} else {
				return pasteSelection(ds, rf);
			}
		} catch (IOException e) {
			if (LogUtil.canLogE()) {
				LogUtil.e(logTag, e.getMessage());
			}
		}
		return null;
	}

	/**
	 * Pastes at the given rectangle as a held lasso selection, moving it from screen to selection
	 * Y in place; returns true whenever deserialization succeeds.
	 */
	public boolean onPathPaste(RectF rf, byte[] data) {
		try {
			DrawingState ds = DrawingState.deserialize(data);
			rf.offset(0, -visibleOffset);
			pasteSelectionAt(rf, ds);
			return true;
		} catch (IOException e) {
			if (LogUtil.canLogE()) {
				LogUtil.e(logTag, e.getMessage());
			}
		}
		return false;
	}

	/**
	 * Rescales a held selection by drawingRatio/ratio. Outline and bounds are shifted into content
	 * Y, scaled about the origin, then shifted back, so they scale from the page top. Example:
	 * ratio 1.5, offset 100, top 20 gives 120*1.5-100 = 80. The layer is rebuilt visible and any
	 * overlay recreated with the same operation.
	 */
	public void onWidthChanged(float drawingRatio, float ratio) {
		DrawingState.serialized = false;
		float ratio2 = drawingRatio / ratio;
		if (selecting == true) {
			selectPath.offset(0.0f, visibleOffset);
			selectRect.offset(0.0f, visibleOffset);
			selectPath.scale(0.0f, 0.0f, ratio2, ratio2);
			selectRect.left = selectRect.left * ratio2;
			selectRect.top = selectRect.top * ratio2;
			selectRect.right = selectRect.right * ratio2;
			selectRect.bottom = selectRect.bottom * ratio2;
			selectPath.offset(0.0f, -visibleOffset);
			selectRect.offset(0.0f, -visibleOffset);

			startViewLayerTask(selectedPaths, true, false);
			// 32 means no overlay; in that case the object is republished to the listener as well.
			int index = 32;
			if (selectView != null) {
				index = selectView.getIndex();
				selectView.release();
				createSelectOverlay(index);
			}
			if (selectListener != null) {
				if (index == 32) {
					ObjectData od = createObjectData();
					if (od != null) {
						selectListener.onObjectDrawn(od, selectRect, selectPath.getPath());
					}
				}
				selectListener.onPathAdded(index, selectRect, selectPath.getPath(), new PointF(), 1, 0);
			}
		}
	}

	public void releaseObjectSelect() {
		selectObject = null;
	}

	/**
	 * Replaces the whole clickMask; the field lists its bits.
	 */
	public void setClickContent(int clickContent) {
		clickMask = clickContent;
	}

	/**
	 * Any selection call needs this first; the index of this PathInfo is cached alongside it.
	 */
	public void setPathInfo(PathInfo path) {
		pathInfo = path;
		pathInfoIndex = pathInfo.getPathInfoIndex();
	}

	public void setPathSelectListener(DrawCallback listener) {
		selectListener = listener;
	}

	public void setReviseAngle(float angle) {
		reviseAngle = angle;
	}

	public void setScaleLimit(boolean isLimit, Map<Integer, Float[]> scaleLimits) {
		limitScale = isLimit;
		this.scaleLimits = scaleLimits;
	}

	/**
	 * Records a new scroll offset. While a lasso selection is held without an overlay, outline and
	 * bounds move by old minus new offset to stay over the same content, and the listener is told.
	 * Example: 100 to 150 moves them up 50. A hidden bitmap also gets its index area refreshed in
	 * stored coordinates and the layer rebuilt visible.
	 */
	public void setVisibleParams(float offsetY, float engineHeight) {
		if(selecting && selectView == null){
			//由offset变化引发的绘制矩形位置的相对变化
			float dy = visibleOffset - offsetY;
			selectRect.offset(0, dy);
			selectPath.offset(0, dy);
			if(selectListener != null){
				ObjectData od = createObjectData();
				if(od != null){
					selectListener.onObjectDrawn(od, selectRect, selectPath.getPath());
				}
				selectListener.onPathAdded(32, selectRect, selectPath.getPath(), new PointF(), 1, 0);
			}
			if(visibleOffset != offsetY){
				if(!viewLayerTask.isVisible()){
					Rect interRegion = viewLayerTask.getBounds();
					float ratio = pathInfo.getSavingRatio();
					RectF rectWithRatio = new RectF(interRegion.left * ratio, interRegion.top * ratio, interRegion.right * ratio, interRegion.bottom * ratio);
					pathInfoIndex.refreshRect(rectWithRatio);
					startViewLayerTask(selectedPaths, true, false);
				}
			}
		}
		// Stored last because the branch above needs the old value.
		visibleOffset = offsetY;
	}
}
