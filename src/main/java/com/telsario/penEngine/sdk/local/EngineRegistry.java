/*
 * Static tables that own the engine made for each DrawInterface or GlobalInterface key, along with
 * its listener and, for draw keys, its color stack. One canvas-type draw factory, built at class
 * load, backs every engine, and the single shared PenColorStack is its color source, so every draw
 * key maps to that same stack. The create methods do nothing for a key already present and leave
 * the key absent when construction throws IllegalAccessException. The get methods return null for
 * unknown keys, so callers find out about a missing engine through them. The remove methods only
 * drop the table entries and do not release the engine.
 */
package com.telsario.penEngine.sdk.local;

import android.content.Context;

import com.dordabex.GDII.IDrawFactory;
import com.dordabex.gdi2dMgr.GdiBuilder;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.widget.AsaDrawEngine;
import com.telsario.penEngine.sdk.draw.DrawInterface;
import com.telsario.penEngine.sdk.global.GlobalInterface;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * 共用静态引擎注册表
 **/
public class EngineRegistry {

    public static Map<DrawInterface, AsaDrawEngine> drawEngines = new HashMap<>();
    public static Map<DrawInterface, DrawModelEngineListener> drawListeners = new HashMap<>();
    public static Map<DrawInterface, PenColorStack> drawColorStacks = new HashMap<>();
    /**
     * Shared by every draw key and installed as the factory's pen color source in the static
     * block.
     */
    public static PenColorStack sharedColorStack = new PenColorStack();
    public static Map<GlobalInterface, AsaDrawEngine> globalEngines = new HashMap<>();
    public static Map<GlobalInterface, WindowRefreshBridge> globalListeners = new HashMap<>();
    public static IDrawFactory drawFactory;
    /**
     * Passed to draw engines when they are created, and to one existing engine by setDebugLevel.
     */
    public static int debugLevel = 0;

    static {
        drawFactory = new GdiBuilder(GdiBuilder.DRAW_GDI_TYPE.DRAW_GDI_TYPE_CANVAS).getDrawFactory(null);
        drawFactory.setPenColorInterface(sharedColorStack);
    }

    public static AsaDrawEngine getDrawEngine(DrawInterface key) {
        if (!drawEngines.containsKey(key)) {
            return null;
        }
        return drawEngines.get(key);
    }

    public static AsaDrawEngine getGlobalEngine(GlobalInterface key) {
        if (!globalEngines.containsKey(key)) {
            return null;
        }
        return globalEngines.get(key);
    }

    public static PenColorStack getSharedColorStack() {
        return sharedColorStack;
    }

    /**
     * Stores the level for later draw engines and applies it to a single existing engine: the
     * first global engine in HashMap iteration order, or, if there is none, the first draw engine.
     */
    public static void setDebugLevel(int lvl) {
        EngineRegistry.debugLevel = lvl;
        Collection<AsaDrawEngine> globalVals = globalEngines.values();
        if (globalVals.size() > 0) {
            AsaDrawEngine first = globalVals.iterator().next();
            first.setDebugLevel(EngineRegistry.debugLevel);
            return;
        }
        Collection<AsaDrawEngine> drawVals = drawEngines.values();
        if (drawVals.size() > 0) {
            AsaDrawEngine first = drawVals.iterator().next();
            first.setDebugLevel(EngineRegistry.debugLevel);
        }
    }

    public static void createDrawEngine(Context context, String basePath, String cachePath, String fontPath, DrawInterface key) {
        if (drawEngines.containsKey(key)) {
            return;
        }
        try {
            // Draw engines are built with argument 1 here and global engines with 2; both start at
            // scale 0.75.
            AsaDrawEngine eng = AsaDrawEngine.newInstance(drawFactory, 1, basePath, cachePath, fontPath, context);
            eng.enableTilt(true);
            eng.setUseOpenGL(true);
            eng.setUseAlpha(false);
            eng.setDebugLevel(debugLevel);
            eng.SetScale(0.75f);
            DrawModelEngineListener listener = new DrawModelEngineListener();
            eng.setEngineListener(listener);
            // Entries are added only after every setup call succeeds, so a thrown exception leaves
            // no partial registration.
            drawEngines.put(key, eng);
            drawListeners.put(key, listener);
            drawColorStacks.put(key, EngineRegistry.sharedColorStack);
        } catch (IllegalAccessException e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("LocalDrawInterfaceAndroid", e.toString());
            }
        }
    }

    public static void createGlobalEngine(Context context, String basePath, String cachePath, String fontPath, GlobalInterface key) {
        if (globalEngines.containsKey(key)) {
            return;
        }
        try {
            // Unlike draw engines, the global engine is not given the debug level or the alpha
            // setting, and it gets a WindowRefreshBridge as listener.
            AsaDrawEngine eng = AsaDrawEngine.newInstance(drawFactory, 2, basePath, cachePath, fontPath, context);
            eng.enableTilt(true);
            eng.setUseOpenGL(true);
            eng.SetScale(0.75f);
            WindowRefreshBridge listener = new WindowRefreshBridge();
            eng.setGlobalEngineListener(listener);
            globalEngines.put(key, eng);
            globalListeners.put(key, listener);
        } catch (IllegalAccessException e) {
            if (LogUtil.canLogE()) {
                LogUtil.e("LocalGlobalInterfaceAndroid", e.toString());
            }
        }
    }
    /**
     * 获得绘制引擎监听
     **/
    public static DrawModelEngineListener getDrawListener(DrawInterface key) {
        if (!drawListeners.containsKey(key)) {
            return null;
        }
        return drawListeners.get(key);
    }
    /**
     * 获得全局引擎监听
     */
    public static WindowRefreshBridge getGlobalListener(GlobalInterface key) {
        if (!globalListeners.containsKey(key)) {
            return null;
        }
        return globalListeners.get(key);
    }

    public static PenColorStack getDrawColorStack(DrawInterface key) {
        if (!drawColorStacks.containsKey(key)) {
            return null;
        }
        return drawColorStacks.get(key);
    }

    public static void removeGlobalEngine(GlobalInterface key) {
        globalEngines.remove(key);
        globalListeners.remove(key);
    }

    /**
     * The draw key's stack is the shared one, so removal takes out only the converter this key
     * last pushed, not whatever entry is at the front.
     */
    public static void removeDrawEngine(DrawInterface key) {
        drawEngines.remove(key);
        drawListeners.remove(key);
        PenColorStack stack = null;
        if (drawColorStacks.containsKey(key)) {
            stack = drawColorStacks.get(key);
        }
        if (stack != null && key instanceof DrawModel) {
            stack.penStack.remove(((DrawModel) key).penPropConverter);
        }
        drawColorStacks.remove(key);
    }
}
