/*
 * Abstract facade for the drawing engine. Both static createEngine overloads return a
 * LocalInkEngine built from the same context, debug directory and tool type. Subclasses supply the
 * lifecycle methods and the getters that hand out the global, draw, edit, canvas, tool, authority,
 * algorithm and recognition interfaces. The pen property converter is static and is not tied to
 * any engine instance.
 */
package com.telsario.penEngine.sdk;

import android.content.Context;

import com.telsario.penEngine.sdk.algorithm.AlgorithmInterface;
import com.telsario.penEngine.sdk.algorithm.RecognizeAlgorithmInterface;
import com.telsario.penEngine.sdk.authority.AuthorityInterface;
import com.telsario.penEngine.sdk.canvas.CanvasInterface;
import com.telsario.penEngine.sdk.draw.DrawInterface;
import com.telsario.penEngine.sdk.draw.PenPropConvertInterface;
import com.telsario.penEngine.sdk.edit.EditInterface;
import com.telsario.penEngine.sdk.global.GlobalInterface;
import com.telsario.penEngine.sdk.local.LocalInkEngine;
import com.telsario.penEngine.sdk.local.EngineRegistry;
import com.telsario.penEngine.sdk.tool.ToolInterface;

/**
 * 绘制引擎
 */
public abstract class AsaInkEngine {

    public static AsaInkEngine createEngine(Context context,
                                            String debugDir,
                                            String toolType) {
        return new LocalInkEngine(context,
                debugDir,
                toolType);
    }

    /**
     * Same as the first overload, except that loadTipModel is also passed through to the
     * LocalInkEngine constructor.
     */
    public static AsaInkEngine createEngine(Context context,
                                            String loadTipModel,
                                            String debugDir,
                                            String toolType) {
        return new LocalInkEngine(context,
                loadTipModel,
                debugDir,
                toolType);
    }

    public abstract void setDebugLevel(int debugLevel) ;

    /**
     * Stores the converter on the object returned by EngineRegistry.getSharedColorStack(), and
     * getPenPropConvertInterface reads it back from that same object.
     */
    public static void setPenPropConvertInterface(PenPropConvertInterface impl) {
        EngineRegistry.getSharedColorStack().setPenOverride(impl);
    }

    public static PenPropConvertInterface getPenPropConvertInterface() {
        return EngineRegistry.getSharedColorStack().getPenOverride();
    }

    public abstract void start();

    public abstract void stop();

    public abstract void release();

    public abstract GlobalInterface getGlobalInterface();

    public abstract DrawInterface getDrawInterface();

    public abstract EditInterface getEditInterface();

    public abstract CanvasInterface getCanvasInterface();

    public abstract ToolInterface getToolInterface();

    public abstract AuthorityInterface getAuthorityInterface();

    public abstract AlgorithmInterface getAlgorithmInterface();

    public abstract RecognizeAlgorithmInterface getRecognizeAlgorithmInterface();
}
