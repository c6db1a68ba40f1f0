/*
 * Plain mutable holder pairing a shape recognition result with a type code, form flag and tag.
 */
package com.dordabex.paintview.widget.form;

import com.dordabex.paintview.core.RecognizeShapeData;

public class FormAndShapeControl {
    public RecognizeShapeData recognizeShapeData;
    public int type;
    public boolean isInForm;
    public Object serPathTag;
}
