/*
 * Logs a GL error code with a marker under the tag "Filter", but only while enabled is true and
 * the code is non-zero.
 */
package com.dordabex.paintview.pen.render.opengl.programs;

import android.util.Log;

import com.dordabex.paintview.pen.render.opengl.utils.MatrixState;

public class GlErrorLogger {

	static public boolean enabled = true;
	public static final float[] identityMatrix = MatrixState.getIdentityMatrix();


	static public void checkError(int ret, Object marker) {
		if (enabled && ret != 0) {
			Log.e("Filter", "glError:" + ret + "---" + marker);
		}
	}

}
