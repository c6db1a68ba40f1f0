/*
 * Declares the main handwriting engine. It consumes touch and hover MotionEvents and renders page
 * content to a Canvas or Bitmap within a clip rectangle. It loads and saves pages by path, bytes
 * or EntInkPage. PenProp, EstimatedParams or EstimatedCallBack, TableParams and
 * CurveCutOffListener tune brush, prediction, smart tables and stroke interruption. A
 * DrawModelListener gets the area to redraw and the create, undo or redo step with its DataObject.
 * getDataObjects takes a DataObject type constant, and createSpannedData builds the SpannedData
 * that addText consumes.
 */
package com.telsario.penEngine.sdk.draw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.MotionEvent;

import com.dordabex.paintview.widget.BitmapInfo;
import com.telsario.penEngine.sdk.ent.EntInkPage;

import java.util.List;

/**
 * Canvas pointer and touchEvent processor
 */
public interface DrawInterface {
    /******************************
     *
     * @function Painting engine initialization
     */
    void create();
    /*******************************
     *
     * @function Painting engine destruction
     */
    void destroy();
    /*******************************
     *
     * @function Enable or disable trace replenishing
     * @param enable true: enable. false: disable
     * @param windowCount window count
     */
    void enableTraceReplenish(boolean enable, int windowCount);
    /*******************************
     *
     * @function Enable or disable point estimation
     * @param enable true: enable. false: disable
     * @param pointCount number of estimated points
     */
    void enableEstimated(boolean enable, int pointCount);
    /*******************************
     *
     * @function Set a custom point estimation algorithm
     * @param callBack callback method
     */
    void setCustomerEstimatedAlgorithm(EstimatedCallBack callBack);
    /*******************************
     *
     * @function Whether to display predicted traces
     * @param show Whether it is displayed
     */
    void showEstimated(boolean show);
    /*******************************
     *
     * @function Set prediction parameters
     * @param params parameter
     */
    void setEstimatedParams(EstimatedParams params);
    /******************************
     *
     * @function Enable or disable graph recognition
     * @param enable true: Enable. False: Disable.
     * @param mode recognition mode
     * @param standard Standard
     */
    void enableShapeRecognize(boolean enable, int mode, float standard);
    /*******************************
     *
     * @function Enable or disable smart tables
     * @param enable true: Enable. False: Disable
     * @param params parameter
     */
    void enableSmartTable(boolean enable, TableParams params);
    /******************************
     *
     * @function Enable smart table expansion
     * @param enable true: Enable. False: Disable
     */
    void enableSmartTableExpand(boolean enable);
    /*******************************
     *
     * @function Set the minimum length of the graph
     * @param length Minimum length
     */
    void setShapeLineMiniLength(float length);
    /*******************************
     *
     * @function Set visible size (usually the width and height of canvas)
     * @param width width
     * @param height height
     */
    void setVisibleSize(float width, float height);
    /*******************************
     *
     * @function Set the minimum visible coordinate of canvas
     * @param offsetTop minimum
     */
    void setVisibleTop(float offsetTop);
    /*******************************
     *
     * @function Set after how long the curve is cut off
     * @param timeLot Time point
     * @param listener callback
     */
    void enableCurveCutOff(long timeLot, CurveCutOffListener listener);
    /*******************************
     *
     * @function Set maximum page number
     * @param pageMax maximum number
     */
    void setMaxPage(int pageMax);
    /******************************
     *
     * @function Cancel the current touch event
     */
    void cancelTouchEvent();
    /*******************************
     *
     * @function Handle a touch event
     * @param event touchEvent object
     * @return Whether the event was handled
     */
    boolean onTouchEvent(MotionEvent event);
    /******************************
     *
     * @function Handle a hover event
     * @param event hoverEvent object
     * @return Whether the event was handled
     */
    boolean onHoverEvent(MotionEvent event);
    /******************************
     *
     * @function Render the data to the canvas
     * @param canvas drawing canvas
     * @param clipRange crop region
     */
    void rendToCanvas(Canvas canvas, RectF clipRange);
    /******************************
     *
     * @function Output rendering to bitmap
     * @param bitmap target bitmap
     * @param clipRange crop region
     */
    void rendToBitmap(Bitmap bitmap, RectF clipRange);
    /******************************
     *
     * @function A small bitmap showing the style of the pen
     * @param property brush properties
     * @param bitmap bitmap
     */
    void rendSampleToBitmap(PenProp property, Bitmap bitmap);
    /******************************
     *
     * @function Set the current drawing model listener
     * @param listener listener
     */
    void setDrawModelListener(DrawModelListener listener);
    /*******************************
     *
     * @function Undo
     */
    void undo();
    /*******************************
     *
     * @function Redo
     */
    void redo();
    /*******************************
     *
     * @function Clear all data in current page
     */
    void clear();
    /*******************************
     *
     * @function If there is a redo operation
     * @return Status
     */
    boolean canRedo();
    /*******************************
     *
     * @function Whether there is an Undo operation
     * @return Status
     */
    boolean canUndo();
    /*******************************
     *
     * @function Obtain the current page data content range
     * @return range
     */
    RectF getContentRange();
    /*****************************
     *
     * @function load data
     * @param path file path
     * @return Status
     */
    boolean loadPathInfo(String path);
    /******************************
     *
     * @function load data
     * @param path page data
     * @return Status
     */
    boolean loadPathInfo(EntInkPage path);
    /*****************************
     *
     * @function load data
     * @param data File data
     * @return Status
     */
    boolean loadPathInfo(byte[] data);
    /******************************
     *
     * @function save data
     * @param path file path
     * @return Status
     */
    boolean savePathInfo(String path);
    /******************************
     *
     * @function save data
     * @return file data
     */
    byte[] savePathInfo();
    /******************************
     *
     * @function Set the default bitmap
     * @param path file path
     */
    void setDefaultBitmap(String path);
    /*****************************
     *
     * @function Refresh the window forcibly
     */
    void forceRedraw();
    /*********************************
     *
     * @function Get the data objects of the given type
     * @param type refer to DataObject
     * @return Returns a collection of DataObjects
     */
    List<DataObject> getDataObjects(int type);
    /*********************************
     *
     * @function Add a bitmap
     * @param filePath path
     * @param rangeRatio range
     */
    void addBitmap(String filePath, RectF rangeRatio);
    /******************************
     *
     * @function Set default handwritten brush
     * @param property brush properties
     */
    void setPenProp(PenProp property);

    /**************************************
     *
     * @function Add text to the area
     * @param spanned Rich text data created by the createSpannedData method
     */
    void addText(SpannedData spanned);

    /**************************************
     *
     * @function Create vector text data to facilitate addText
     * @param range Bounding box range
     * @return Return to rich text data
     */
    SpannedData createSpannedData(RectF range);

    /********************************
     *
     * @function Determine whether the current drawing engine is idle
     * @return Status
     */
    boolean isIdle();

    /********************************
     *
     * @function Wait for the drawing engine to idle its current task
     */
    void waitForIdle();

    /********************************
     *
     * @function Add a bitmap
     * @param filePath bitmap path
     * @param rangeRatio bitmap information
     */
    void addBitmap(String filePath, BitmapInfo rangeRatio);

    /**
     * Marked deprecated, so callers get a compiler warning. It takes a PenPropConvertInterface,
     * which maps a color to a built-in table index and a pen type to another type code. Those
     * outputs match by name the colorIndex and penTypeIndex fields that a PenProp passed to
     * setPenProp holds directly.
     */
    @Deprecated
    void setPenPropConvertInterface(PenPropConvertInterface convert);

    /*******************************
     *
     * @function Get the visible range of the current screen
     * @return range
     */
    RectF getVisibleRange();

    /*******************************
     *
     * @function Get the maximum page range
     * @return range
     */
    RectF getMaxPageRange();

    /********************************
     *
     * @function Returns the current drawing scale
     * @return scale
     */
    float getDrawScale();

    /****************************
     *
     * @function Determine whether the current drawing data changes
     * @return Status
     */
    boolean isDataChanged();

    /****************************
     *
     * @function Reset the current data change status
     */
    void resetDataChangedState();
}
