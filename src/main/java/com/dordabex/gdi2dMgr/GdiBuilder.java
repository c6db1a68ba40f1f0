/*
 * Builds one of three drawing factories chosen by gdiType and hands it the caller's UI runner. The
 * runner is attached only when a factory was actually created.
 */
package com.dordabex.gdi2dMgr;

import android.util.Log;

import com.dordabex.GDII.IDrawFactory;
import com.dordabex.GDII.IUIRunner;
import com.dordabex.andrCanvas.DrawFactoryAndr;
import com.dordabex.dummyCanvas.DrawFactoryDummy;
import com.dordabex.glcanvas.DrawFactoryGL;

public class GdiBuilder {
	public String tag="GdiBuilder";
	public DRAW_GDI_TYPE gdiType;

	public enum DRAW_GDI_TYPE{
		DRAW_GDI_TYPE_UNKNOW,
		DRAW_GDI_TYPE_DUMMY,
		DRAW_GDI_TYPE_CANVAS,
		DRAW_GDI_TYPE_OPEN_GL
	};


	public GdiBuilder() {
		this.gdiType=DRAW_GDI_TYPE.DRAW_GDI_TYPE_UNKNOW;
	}
	public GdiBuilder(DRAW_GDI_TYPE gdiType){
		this.gdiType=gdiType;
	}

	public IDrawFactory getDrawFactory(IUIRunner uiRunner){
		IDrawFactory instance=null;
		switch(gdiType){
			case DRAW_GDI_TYPE_DUMMY:
				instance=new DrawFactoryDummy();
				break;
			case DRAW_GDI_TYPE_CANVAS:
				instance= new DrawFactoryAndr();
				break;
			case DRAW_GDI_TYPE_OPEN_GL:
				instance= new DrawFactoryGL();
				break;
			// A builder made with the no-argument constructor keeps DRAW_GDI_TYPE_UNKNOW and lands
			// here, so the method logs and returns null without touching uiRunner.
			default:
				Log.e(tag, "Unknown GDI type!");
				break;
		}
		if (null!=instance){
			instance.setUIRunner(uiRunner);
		}
		return instance;
	}
}
