/*
 * Base contract for page objects, reporting a selection flag and an int type code.
 */
package com.telsario.penEngine.sdk.draw;

public interface DataObject {
    /**
     * Each nonzero type is a different single bit, so no two values overlap. TYPE_UNKNOWN is zero
     * and sets no bit.
     */
    public final static int TYPE_UNKNOWN = 0x00;
    public final static int TYPE_BITMAP = 0x02;
    public final static int TYPE_TEXT = 0x04;
    public final static int TYPE_AUDIO = 0x08;
    public final static int TYPE_TABLE = 0x10;
    public final static int TYPE_CURVARR = 0x20;

    /*******************************
     *
     * @function Gets the selected state of the object
     * @return Status
     */
    public boolean isSelected();

    /*******************************
     *
     * @function Get the type of object
     * @return type
     */
    public int getObjectType();
}
