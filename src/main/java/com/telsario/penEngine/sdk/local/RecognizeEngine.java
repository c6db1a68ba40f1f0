/*
 * Wraps a recognition Engine for two tasks, shape and gesture recognition, each handled by its own
 * editor opened from the "shape" data directory with its own config file. Callers collect one
 * stroke with addPoint and then call recognizeShape or recognizeGesture on the shared point list;
 * clearContent resets that list. release closes both editors and then the engine. Both editors
 * report to one static listener that only logs.
 */
package com.telsario.penEngine.sdk.local;

import android.content.Context;
import android.view.MotionEvent;

import com.dordabex.paintview.core.GestureData;
import com.dordabex.paintview.core.RecognizeShapeData;
import com.galnolia.HTREngine.sdk.Engine;
import com.galnolia.HTREngine.sdk.Params;
import com.galnolia.HTREngine.sdk.RecognizeListener;
import com.galnolia.HTREngine.sdk.RecognizePoint;
import com.galnolia.HTREngine.sdk.editor.Editor;
import com.galnolia.HTREngine.utils.LogUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class RecognizeEngine {
	public final List<RecognizePoint> points;
	public final Engine engine;
	public Editor shapeEditor;
	public Editor gestureEditor;
	/**
	 * Multiplies every incoming coordinate: at 2, the point (3, 4) is stored as (6, 8).
	 */
	public float pointScale = 1;

	public RecognizeEngine(Context context) {
		points = new ArrayList<>();
		LogUtil.setDebugLevel(0);
		// The result of initialization is only logged by RecognizeAuthCallback; construction goes
		// on either way.
		engine = Engine.createInstance(context, null, null, null, null, null, null, null);
		engine.setInitializeCallback(new RecognizeAuthCallback());
		engine.start();
		Params params = Params.createInstance();
		params.setDataDir("shape");
		params.setConfigName("shape.conf");
		params.setMode(2);
		shapeEditor = engine.createEditor(params);
		// A null editor is simply not opened, and the recognizer that uses it then returns null.
		if (shapeEditor != null) {
			shapeEditor.setRecognizeEngineListener(listener);
			shapeEditor.open(params);
		}
		params = Params.createInstance();
		params.setMode(2);
		params.setDataDir("shape");
		params.setConfigName("gesture.conf");
		gestureEditor = engine.createEditor(params);
		if (gestureEditor != null) {
			gestureEditor.setRecognizeEngineListener(listener);
			gestureEditor.open(params);
		}
	}

	public void clearContent() {
		if (LogUtil.canLogD()) {
			LogUtil.e("RecognizeEngine", "clearContent");
		}
		if (shapeEditor != null) {
			shapeEditor.clearContent();
		}
		if (gestureEditor != null)
			gestureEditor.clearContent();
		// Both recognizers read this list, so clearing it resets the input for each.
		points.clear();
	}

	public void addPoint(float x, float y, long t, int type) {
		RecognizePoint point = new RecognizePoint(x * pointScale, y * pointScale, t);

		switch (type) {
			case MotionEvent.ACTION_DOWN:
				point.action = point.ACTION_DOWN;
				break;
			case MotionEvent.ACTION_MOVE:
				point.action = point.ACTION_MOVE;
				break;
			case MotionEvent.ACTION_UP:
				point.action = point.ACTION_UP;
				break;
			// Other actions, such as cancel, are dropped without adding a point.
			default:
				return;
		}
		// Once two or more points are stored, the current last point is set to MOVE before the new
		// one is added; for example, adding DOWN, MOVE, UP and then MOVE turns the stored UP into
		// a MOVE.
		if (points.size() > 1) {
			points.get(points.size() - 1).action = points.get(points.size() - 1).ACTION_MOVE;
		}
		points.add(point);
	}

	public GestureData recognizeGesture() {
		if (LogUtil.canLogD())
			LogUtil.d("RecognizeEngine", "recognizePointList.size:" + points.size());
		if (gestureEditor != null && points.size() >= 2) {
			// Any exception inside, including a JSON parse failure, is caught and logged, and the
			// method returns null.
			try {
				// The first and last points are forced to DOWN and UP so the list reads as one
				// stroke, whatever actions were passed in.
				points.get(0).action = points.get(0).ACTION_DOWN;
				points.get(points.size() - 1).action = points.get(points.size() - 1).ACTION_UP;
				gestureEditor.addPoints(points);
				gestureEditor.doPageRecognize(true);
				gestureEditor.waitForIdle();
				String content = gestureEditor.getContent();
				JSONObject result = new JSONObject(content);
				if (com.dordabex.paintview.utils.LogUtil.canLogD()) {
					com.dordabex.paintview.utils.LogUtil.d("getGestureResult", "result:" + content);
				}
				if (result.has("label")) {
					String labelStr = result.getString("label");
					if ("0".equals(labelStr)) {
						return null;
					}
					// 标签以 "11" 开头时替换为 "10"
					String prefix = String.valueOf(11);
					// replace acts on every occurrence, not just the prefix, so "1111" becomes
					// "1010".
					if (labelStr.length() >= 2 && prefix.equals(labelStr.substring(0, 2))) {
						labelStr = labelStr.replace(prefix, String.valueOf(10));
					}
					return GestureData.parseGesture(labelStr, 10f, 1f);
				}
			} catch (Exception e) {
				if (com.dordabex.paintview.utils.LogUtil.canLogE()) {
					com.dordabex.paintview.utils.LogUtil.e("getGestureResult", "error:" + e.getLocalizedMessage());
				}
			}
		}
		return null;
	}

	public RecognizeShapeData recognizeShape() {
		if (shapeEditor == null) {
			return null;
		}
		try {
			// Unlike the gesture path, the points go in as stored, with no forced first and last
			// actions, and only JSON errors are caught.
			String dataResult = shapeEditor.syncRecognize(points);
			String labelStr = new JSONObject(dataResult).getString("label");
			RecognizeShapeData data = RecognizeShapeData.parseShape(labelStr, 10f, 1f);
			return data;
		} catch (JSONException e) {
			if (com.dordabex.paintview.utils.LogUtil.canLogE()) {
				com.dordabex.paintview.utils.LogUtil.e("Result", "Result:" + e.getLocalizedMessage());
			}
			return null;
		}
	}

	public void release() {
		if (shapeEditor != null) {
			shapeEditor.close();
			shapeEditor = null;
		}
		if (gestureEditor != null) {
			gestureEditor.close();
			gestureEditor = null;
		}
		if (engine != null)
			engine.release();
		// The editors are closed before the engine is released, and the point list is cleared
		// last.
		points.clear();
	}

	public static final RecognizeListener listener = new RecognizeListener() {
		@Override
		public void onError(Editor editor, int i, Exception e) {
			if (LogUtil.canLogE()) {
				LogUtil.e("RecognizeEngine", "onError:" + i + "," + e.getMessage());
			}
		}

		@Override
		public void onLoaded(Editor editor) {
			if (LogUtil.canLogD()) {
				LogUtil.d("RecognizeEngine", "onLoaded: ");
			}
		}

		@Override
		public void onAssociationalChanged(Editor editor, String s) {
			if (LogUtil.canLogD()) {
				LogUtil.d("RecognizeEngine", "onAssociationalChanged:" + s);
			}
		}

		@Override
		public void onCandidateChanged(Editor editor, String s) {
			if (LogUtil.canLogD()) {
				LogUtil.d("RecognizeEngine", "onCandidateChanged:" + s);
			}
		}

		@Override
		public void onContentChanged(Editor editor, String s) {
			if (LogUtil.canLogD()) {
				LogUtil.d("RecognizeEngine", "onContentChanged:" + s);
			}
		}
	};
}
