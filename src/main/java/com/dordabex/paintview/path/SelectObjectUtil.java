/*
 * Wraps one selected PathAction and converts between caller coordinates and the object's own,
 * which are larger by the factor scale: positions and offsets passed in are multiplied by scale,
 * while rectangles and paths handed out are divided by it. Table, text and audio calls reach the
 * object only when it is the matching subtype, and otherwise fall back to -1, 0, null, false or
 * doing nothing. startAction, cancelAction and setting a listener notify with isRelease false,
 * while stopAction and release notify with true, always after the object has acted.
 */
package com.dordabex.paintview.path;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;

import com.dordabex.GDII.IInkCanvas;
import com.dordabex.paintview.command.ShapeTableUtils;
import com.dordabex.paintview.global.EditData;
import com.dordabex.paintview.view.SerPath;

import java.util.List;

/**
 * object frame operation auxiliary class
 *
 */
public class SelectObjectUtil {

	public static final int ACTION_NULL = 1 << 17;

	/**
	 * Action codes are single bits from 1 << 17 to 1 << 24, and ACTION_NULL shares its bit with
	 * ACTION_START; the STYLE_ values at the end use bits 0 to 4.
	 */
	public static final int ACTION_START = 1 << 17;
	public static final int ACTION_MOVE = 1 << 18;
	public static final int ACTION_SCALE = 1 << 19;
	public static final int ACTION_ROTATE = 1 << 20;
	
	//CAUTION: TABLE EXCLUSIVE
	public static final int ACTION_TABLE_ROW_OFFSET = 1 << 21;
	public static final int ACTION_TABLE_COLUMN_OFFSET = 1 << 22;
	//CAUTION: TABLE EXCLUSIVE
	
	public static final int ACTION_TABLE_CELL_EDIT = 1 << 23;
	public static final int ACTION_TEXT_EDIT = 1 << 24;
	
	/**
	 * Every method reads this without a null check, and the constructor already calls reset on it,
	 * so it must not be null.
	 */
	public PathAction selectObject;
	public IObjectDrawChangedListener listener;
	/**
	 * Ratio of object units to caller units; it must be non-zero, since the getters divide by it
	 * and getPath builds a 1/scale matrix.
	 */
	public float scale;
	
	/**
	 * constructor
	 */
	public SelectObjectUtil(PathAction selectObject, float scale) {
		this.selectObject = selectObject;
		this.scale = scale;
		// Same reset-then-rasterize order as reset(), so a new wrapper starts in the state that
		// reset() produces.
		selectObject.reset();
		selectObject.rasterize();
	}

	/**
	 * Converts a caller value to object units, e.g. with scale 2 an x of 10 becomes 20.
	 */
	public float scaleUp(float value){
		return value * scale;
	}
	
	/**
	 * Divides the given rectangle in place, the inverse of scaleUp: with scale 2, left 40 becomes
	 * 20.
	 */
	public void scaleDownRect(RectF rectF){
		rectF.left /= scale;
		rectF.right /= scale;
		rectF.top /= scale;
		rectF.bottom /= scale;
	}
	
	public void addColumn(int position) {
		if(selectObject instanceof TableExSelectObject){
			TableExSelectObject tableObject = (TableExSelectObject)selectObject;
			tableObject.addColumn(position);
		}
	}

	/**
	 * Passes on the table's own answer; any object that is not a table gives false.
	 */
	public boolean addColumnCheckWidth(int position) {
		if(selectObject instanceof TableExSelectObject){
			TableExSelectObject tableObject = (TableExSelectObject)selectObject;
			return tableObject.addColumnCheckWidth(position);
		}
		return false;
	}

	public void addRow(int position) {
		if(selectObject instanceof TableExSelectObject){
			TableExSelectObject tableObject = (TableExSelectObject)selectObject;
			tableObject.addRow(position);
		}
	}

	public boolean addRowCheckHeight(int position) {
		if(selectObject instanceof TableExSelectObject){
			TableExSelectObject tableObject = (TableExSelectObject)selectObject;
			return tableObject.addRowCheckHeight(position);
		}
		return false;
	}
	
	/**
	 * The object cancels first and only then is the listener called, with isRelease false and the
	 * object's id.
	 */
	public void cancelAction() {
		selectObject.cancelAction();
		if (listener != null) {
			listener.onSelectObjDrawChanged(false, selectObject.getObjectId());
		}
	}

	public byte[] copy() {
		return selectObject.copy();
	}

	public void delete() {
		selectObject.delete();
	}

	public void deleteColumn(int index) {
		if (selectObject instanceof TableExSelectObject) {
			TableExSelectObject tableObject = (TableExSelectObject) selectObject;
			tableObject.deleteColumn(index);
		}
	}

	public void deleteRow(int index) {
		if (selectObject instanceof TableExSelectObject) {
			TableExSelectObject tableObject = (TableExSelectObject) selectObject;
			tableObject.deleteRow(index);
		}
	}

	public String getAudioPath() {
		if(selectObject instanceof AudioSelectObject){
			return ((AudioSelectObject) selectObject).getLabel();
		}
		return null;
	}
	
	public String getBitmapPath() {
		if(selectObject instanceof StrokePathAction){
			return ((StrokePathAction) selectObject).getLabel();
		}
		return null;
	}
	
	public int getObjectId() {
		return selectObject.getObjectId();
	}

	public int getObjectType() {
		return selectObject.getObjectType();
	}
	
	/**
	 * The path is copied before the transform, so the object's own path stays in object units; the
	 * matrix scales about the origin (0, 0).
	 */
	public Path getPath() {
		Path path = new Path(selectObject.getPath());
		Matrix matrix = new Matrix();
		matrix.setScale(1f / scale, 1f / scale, 0, 0);
		path.transform(matrix);
		return path;
	}

	/**
	 * The form rectangle is copied, then divided by scale: with scale 2, (20, 40, 100, 80) gives
	 * (10, 20, 50, 40).
	 */
	public RectF getRect() {
		RectF rectF = new RectF(selectObject.getFormRectF());
		rectF.left /= scale;
		rectF.top /= scale;
		rectF.right /= scale;
		rectF.bottom /= scale;
		return rectF;
	}
	
	public RectF getRectWithoutRotation() {
		RectF rectF = new RectF(selectObject.getRectWithoutRotate());
		rectF.left /= scale;
		rectF.top /= scale;
		rectF.right /= scale;
		rectF.bottom /= scale;
		return rectF;
	}
	
	public float getRotateAngle() {
		return selectObject.getRotate();
	}

	public Bitmap getSelectBitmap() {
		return selectObject.getBitmap();
	}

	/**
	 * Touch coordinates are scaled up before the hit test; a non-table object gives -1.
	 */
	public int getSelectedCellIndex(float X, float Y) {
		if(selectObject instanceof TableExSelectObject){
			TableExSelectObject tableObject = (TableExSelectObject)selectObject;
			return tableObject.getSelectedCellIndex(scaleUp(X), scaleUp(Y));
		}
		return -1;
	}
	
	/**
	 * Non-table objects get an empty rectangle; for a table, the cell rectangle the object returns
	 * is scaled down in place.
	 */
	public RectF getSelectedCellRect(int index) {
		RectF rectF = new RectF();
		if(selectObject instanceof TableExSelectObject){
			TableExSelectObject tableObject = (TableExSelectObject)selectObject;
			rectF = tableObject.getSelectedCellIRect(index);
			scaleDownRect(rectF);
		}
		return rectF;
	}

	public int getSelectedColumnsIndex(float x, float y, float threshold) {
		if(selectObject instanceof TableExSelectObject){
			TableExSelectObject tableObject = (TableExSelectObject)selectObject;
			return tableObject.getSelectedColumnsIndex(scaleUp(x), scaleUp(y), threshold);
		}
		return -1;
	}

	public int getSelectedRowIndex(float x, float y, float threshold) {
		if(selectObject instanceof TableExSelectObject){
			TableExSelectObject tableObject = (TableExSelectObject)selectObject;
			return tableObject.getSelectedRowIndex(scaleUp(x), scaleUp(y), threshold);
		}
		return -1;
	}
	
	/**
	 * Converts the rectangle from the object's getRect, whereas getRect here uses getFormRectF.
	 */
	public RectF getSerPathRectF() {
		RectF rectF = new RectF(selectObject.getRect());
		rectF.left /= scale;
		rectF.top /= scale;
		rectF.right /= scale;
		rectF.bottom /= scale;
		return rectF;
	}
	
	public List<SerPath> getSerPaths() {
		return selectObject.getSerPaths();
	}

	/**
	 * Gives 0 once the column count reaches ShapeTableUtils.maxVerticalLines: with a limit of 10,
	 * 9 columns give 9 but 10 give 0; getTableMaxColumnSizeReal returns the count without this
	 * cut.
	 */
	public int getTableColumnSize() {
		int columnSize = 0;
		if (selectObject instanceof TableExSelectObject) {
			TableExSelectObject tableObject = (TableExSelectObject) selectObject;
			columnSize = tableObject.getColumnSize();
		}
		return columnSize < ShapeTableUtils.maxVerticalLines ? columnSize : 0;
	}

	public int getTableMaxColumnSize() {
		return ShapeTableUtils.maxVerticalLines;
	}
	
	public int getTableMaxColumnSizeReal() {
		if (selectObject instanceof TableExSelectObject) {
			TableExSelectObject tableObject = (TableExSelectObject) selectObject;
			return tableObject.getColumnSize();
		}
		return 0;
	}
	
	public int getTableMaxRowSize() {
		return ShapeTableUtils.maxHorizontalLines;
	}

	public int getTableMaxRowSizeReal() {
		if (selectObject instanceof TableExSelectObject) {
			TableExSelectObject tableObject = (TableExSelectObject) selectObject;
			return tableObject.getRowSize();
		}
		return 0;
	}
	
	/**
	 * Same cut as getTableColumnSize, applied against maxHorizontalLines; non-table objects give
	 * 0.
	 */
	public int getTableRowSize() {
		int rowSize = 0;
		if (selectObject instanceof TableExSelectObject) {
			TableExSelectObject tableObject = (TableExSelectObject) selectObject;
			rowSize = tableObject.getRowSize();
		}
		return rowSize < ShapeTableUtils.maxHorizontalLines ? rowSize : 0;
	}

	public EditData getText(){
		if(selectObject instanceof TextEditAction){
			TextEditAction textSelectObject = (TextEditAction) selectObject;
			return textSelectObject.createEditData();
		}
		return null;
	}
	
	public int getTimeDur() {
		if(selectObject instanceof AudioSelectObject){
			return ((AudioSelectObject) selectObject).getKind();
		}
		return 0;
	}
	
	/**
	 * Offsets arrive in caller units and are scaled up, so with scale 2 a move of (5, -3) shifts
	 * the object by (10, -6).
	 */
	public void offset(float x, float y) {
		selectObject.offset(scaleUp(x), scaleUp(y));
	}

	public void offsetColumn(int index, float offset) {
		if (selectObject instanceof TableExSelectObject) {
			TableExSelectObject tableObject = (TableExSelectObject) selectObject;
			tableObject.offsetColumn(index, scaleUp(offset));
		}
	}

	public void offsetRow(int index, float offset) {
		if (selectObject instanceof TableExSelectObject) {
			TableExSelectObject tableObject = (TableExSelectObject) selectObject;
			tableObject.offsetRow(index, scaleUp(offset));
		}
	}

	public void onDraw(IInkCanvas canvas) {
		selectObject.onDraw(canvas);
	}

	public void release() {
		selectObject.release();
		if (listener != null) {
			listener.onSelectObjDrawChanged(true, selectObject.getObjectId());
		}
	}

	public void reset() {
		selectObject.reset();
		selectObject.rasterize();
	}

	public void rotate(float angle) {
		selectObject.rotate(angle);
	}

	/**
	 * X and Y are passed unchanged, unlike the values given to offset.
	 */
	public void scale(float X, float Y) {
		selectObject.scale(X, Y);
	}

	/**
	 * The new listener is notified at once with isRelease false and the current id; passing null
	 * clears the listener without any call.
	 */
	public void setObjectDrawChangedListener(IObjectDrawChangedListener listener){
		this.listener = listener;
		if(listener != null){
			listener.onSelectObjDrawChanged(false, getObjectId());
		}
	}

	public void setText(EditData data){
		if(selectObject instanceof TextEditAction){
			TextEditAction textSelectObject = (TextEditAction) selectObject;
			textSelectObject.setEditData(data);
		}
	}
	
	public void startAction(int action) {
		selectObject.startAction(action);
		if(listener != null){
			listener.onSelectObjDrawChanged(false, selectObject.getObjectId());
		}
	}

	public void stopAction() {
		selectObject.stopAction();
		if (listener != null) {
			listener.onSelectObjDrawChanged(true, selectObject.getObjectId());
		}
	}
	
	/**
	 * Object kinds as single bits 0 to 4, with STYLE_UNKNOWN as 0, which matches none of them;
	 * STYLE_CURV equals the objectType 1 that CurvSelectObject sets.
	 */
	public static final int STYLE_BITMAP = 1 << 1;
	public static final int STYLE_CURV = 1 << 0;
    public static final int STYLE_TEXT = 1 << 2;
    public static final int STYLE_AUDIO = 1 << 3;
    public static final int STYLE_TABLE = 1 << 4;
    
    public static final int STYLE_UNKNOWN = 0;
	
}
