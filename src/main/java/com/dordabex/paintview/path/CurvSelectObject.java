/*
 * Holds a curve selection as a PathAction over several SerPath entries, with objectType set to 1,
 * the same value as SelectObjectUtil.STYLE_CURV.
 */
package com.dordabex.paintview.path;

import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.widget.DrawController;

import java.util.ArrayList;
import java.util.List;

/**
 * selected curve object (collection of paths)
 */
public class CurvSelectObject extends PathAction {

	public List<SerPath> serPaths;
	
	/**
	 * constructor
	 */
	public CurvSelectObject(SerPath path, List<SerPath> serPaths, DrawController drawController) {
		super(path, drawController);
		this.serPaths = new ArrayList<SerPath>(serPaths);
		this.objectType = 1;
	}

	@Override
	public List<SerPath> getSerPaths() {
		// Builds a new list on every call, so changes to the returned list never reach serPaths.
		return new ArrayList<>(serPaths);
	}

}
