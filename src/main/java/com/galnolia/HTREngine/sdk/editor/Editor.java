package com.galnolia.HTREngine.sdk.editor;

import com.galnolia.HTREngine.sdk.RecognizePath;
import com.galnolia.HTREngine.sdk.RecognizeListener;

/**
 * A recognition editor: the BaseEditor operations plus listener, association and math calls. The
 * stroke last added is kept in currentPath.
 */
public abstract class Editor implements BaseEditor {

    public RecognizePath currentPath = new RecognizePath();

    public abstract String calculate(String inputExpression);

    public abstract void doAssociate(String labelType);

    public abstract String getMathEngineVersion();

    public abstract String latexToMathML(String latex);

    public abstract String latexToOfficeMathML(String latex);

    public abstract void setRecognizeEngineListener(RecognizeListener listener);

    public abstract void updateRecognizeWord(int offset, String text);
}
