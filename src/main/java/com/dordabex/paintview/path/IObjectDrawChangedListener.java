/*
 * Callback told which object's drawing changed and whether the change was a release.
 */
package com.dordabex.paintview.path;

public interface IObjectDrawChangedListener {

	void onSelectObjDrawChanged(boolean isRelease, int objectId);
	
}
