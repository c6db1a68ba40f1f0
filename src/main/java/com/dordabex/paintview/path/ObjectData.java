/*
 * Holds one selected PathAction and forwards path, type and text queries to it; setSelectObject
 * can swap the held object at any time.
 */
package com.dordabex.paintview.path;

import com.dordabex.paintview.global.EditData;
import com.dordabex.paintview.view.SerPath;

import java.util.List;

public final class ObjectData {

	public PathAction selectObject;
	
	/**
	 * constructor
	 */
	public ObjectData(PathAction selectObject) {
		this.selectObject = selectObject;
	}
	
	public List<SerPath> getAllSerPath(){
		return selectObject.getSerPaths();
	}

	public int getObjectType() {
		return selectObject.getObjectType();
	}

	public PathAction getSelectObject() {
		return selectObject;
	}
	
	/**
	 * Only a TextEditAction yields edit data; any other object, or a null one, gives null.
	 */
	public EditData getText(){
		if(selectObject instanceof TextEditAction){
			TextEditAction textSelectObject = (TextEditAction) selectObject;
			return textSelectObject.createEditData();
		}
		return null;
	}
	
	public void setSelectObject(PathAction selectObject) {
		this.selectObject = selectObject;
	}
	
}
