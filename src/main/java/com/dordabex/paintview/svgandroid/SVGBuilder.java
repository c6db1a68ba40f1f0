/*
 * Turns the strokes held in a PathInfo into SVG text and writes it to files, optionally passing
 * the bytes through Cipher2 first. There are three renderings: toPressureSvg lets each SerPath
 * write its own markup, toPathSvg writes one filled path element per segment string, and
 * toSmoothSvg rebuilds each stroke as midpoint quadratic curves and places circles along it. The
 * smooth route keeps state in fields between calls. writeSmoothPath resets path and distanceOffset
 * for each stroke, then writePressureDots measures the grown path and writes circles to the
 * serializer field, so toSmoothSvg must set that field before any stroke is written.
 */
package com.dordabex.paintview.svgandroid;

import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.PathMeasure;
import android.util.Xml;

import com.dordabex.GDII.IInkPaint;
import com.dordabex.paintview.crypto.Cipher2;
import com.dordabex.paintview.utils.FloatFormatter;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.dordabex.paintview.widget.DrawManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlSerializer;

public class SVGBuilder {

	/**
	 * Smoothed outline of the stroke being written; it only grows between resets, so its measured
	 * length covers every segment added so far.
	 */
	public Path path;
	/**
	 * Pressure at the start of the segment being dotted; writePressureDots tapers from it, and
	 * writeSmoothPath then moves it to the segment's end pressure.
	 */
	public float strokeScale;
	/**
	 * Length along path already covered by circles; each call dots only the part beyond it, then
	 * moves it to the full length.
	 */
	public float distanceOffset;

	/**
	 * Distance between consecutive circle centres in path length units; 1 gives one circle per
	 * unit.
	 */
	public float stepLength;

	/**
	 * Scratch buffer reused for each dot; indexes 2 and 5 of an Android Matrix hold the x and y
	 * translation, which is the point on the path.
	 */
	public float[] matrixValues = new float[9];

	public PathMeasure pathMeasure;

	public IInkPaint paint = DrawManager.getDrawFactory().createPaint();
	/**
	 * Target of writePressureDots; toSmoothSvg replaces it with a serializer bound to its own
	 * writer.
	 */
	public XmlSerializer serializer;

	/**
	 * Defaults are scale 1, offset 0 and one-unit steps; the paint is set to red, dithered,
	 * anti-aliased fill-and-stroke.
	 */
	public SVGBuilder() {
		strokeScale = 1;
		distanceOffset = 0;
		stepLength = 1;
		pathMeasure = new PathMeasure();
        paint.setColor(Color.RED);
        paint.setDither(true);
        paint.setAntiAlias(true);
        paint.setStyle(IInkPaint.Style.FILL_AND_STROKE);
		serializer = Xml.newSerializer();

	}

	public float getStrokeScale() {
		return strokeScale;
	}

	/**
	 * Uses a fresh local serializer, so the field used by the smooth route is untouched; on
	 * IOException the error is logged and whatever was written so far is returned.
	 */
	public String toPressureSvg(PathInfo pathInfo) {
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "svg");
			serializer.attribute(null, "xmlns", "svg");
			serializer.attribute(null, "version", "1.1");
			serializer.attribute(null, "width", pathInfo.getViewWidth() + "px");
			serializer.attribute(null, "height", pathInfo.getViewHeight()
					+ "px");
			serializer.text("\n");
			if (pathInfo.getPathsSize() > 0) {

				List<SerPath> paths = pathInfo.getSerPaths();
				for (SerPath path : paths) {
					// Each stroke writes its own elements inside the open svg tag.
					path.getPathStringPressure(serializer);
				}
			}

			serializer.endTag(null, "svg");
			serializer.endDocument();
			serializer.flush();
		} catch (IOException e) {
			if (LogUtil.canLogE()) {
				LogUtil.e("SVGBuilder", e.getMessage());
			}
		}
		return writer.toString();
	}

	public void setStrokeScale(float pressureScale) {
		this.strokeScale = pressureScale;
	}
	
	// Emits circles along the part of the path measured since the last call,
	// tapering the radius from the current stroke scale towards nextPressure.
	public final void writePressureDots(SerPath serPath, float nextPressure)
			throws IOException {
		float thisPressure = getStrokeScale();
		pathMeasure.setPath(path, false);
		// Example: with length 10.5, distanceOffset 4 and stepLength 1, ceil(6.5) gives 7 circles
		// at distances 4 through 10; with thisPressure 0.8 and nextPressure 0.1, each step lowers
		// the pressure by 0.1.
		int stepsCount = (int) Math
				.ceil((pathMeasure.getLength() - distanceOffset)
						/ (stepLength * 1.0f));
		// The result is zero when the length has not grown past distanceOffset; returning here
		// also avoids dividing by zero below.
		if (stepsCount == 0)
			return;
		float pressureDelta = (thisPressure - nextPressure) / stepsCount;

		for (int i = 0; i < stepsCount; i++) {
			Matrix matrix = new Matrix();
			// Only position and tangent are requested; the translation part gives the circle
			// centre.
			pathMeasure.getMatrix(distanceOffset + i * stepLength * 1.0f,
					matrix, PathMeasure.POSITION_MATRIX_FLAG
							| PathMeasure.TANGENT_MATRIX_FLAG);

			matrix.getValues(matrixValues);

			serializer.startTag(null, "circle");
			// Masking with 0x00ffffff drops the alpha byte, so only the RGB colour reaches fill.
			serializer.attribute(null, "fill",
					"#"
							+ FloatFormatter.toHex(serPath.getPenColor()
                                    & 0x00ffffff, true, 6));
			serializer.attribute(null, "cx", String.valueOf(matrixValues[2]));
			serializer.attribute(null, "cy", String.valueOf(matrixValues[5]));
			// Half the pen size scaled by the tapered pressure, so the diameter is the
			// pressure-scaled pen width; with pen size 4 and pressure 0.8 at i = 0, the radius is
			// 1.6.
			serializer.attribute(
					null,
					"r",
					String.valueOf(serPath.getPenSize()
							* (thisPressure - (i * pressureDelta)) / 2.0f));
			serializer.endTag(null, "circle");
		}

		// The next call starts where this one stopped, because the path keeps growing.
		distanceOffset = pathMeasure.getLength();
	}

	public void saveSvg(String path, PathInfo pathInfo) {
		String data = toPressureSvg(pathInfo);
		writeTextToFile(path, data);
	}

	public void saveSvgEncoded(String path, PathInfo pathInfo,
			boolean isEncoded) {
		// Any existing file is deleted before writing.
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			// toSvgBytes logs its own errors and returns an empty array, in which case an empty
			// file is written.
			byte[] data = toSvgBytes(pathInfo, isEncoded);
			fos = new FileOutputStream(file);
			fos.write(data);
			fos.flush();
		} catch (Exception ex) {
			if (LogUtil.canLogE()) {
				LogUtil.e("SVGBuilder", ex.getMessage());
			}

		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					if (LogUtil.canLogE()) {
						LogUtil.e("SVGBuilder", ex.getMessage());
					}
				}
			}
		}
		System.out.println("file = " + file.toString());
	}
	
	/**
	 * Encodes text with the platform default charset and replaces any existing file; errors are
	 * only logged, so callers cannot tell whether the write succeeded.
	 */
	public final void writeTextToFile(String filePath, String text) {
		File file = new File(filePath);
		if (file.exists()) {
			file.delete();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
			byte[] data = text.getBytes();
			fos.write(data);
			fos.flush();
		} catch (Exception ex) {
			if (LogUtil.canLogE()) {
				LogUtil.e("SVGBuilder", ex.getMessage());
			}
		} finally {
			if (fos != null) {
				try {
					fos.close();
				} catch (IOException ex) {
					if (LogUtil.canLogE()) {
						LogUtil.e("SVGBuilder", ex.getMessage());
					}
				}
			}
		}

		System.out.println("file = " + file.toString());		
	}
	
	/**
	 * Rebuilds one stroke as quadratic curves between midpoints of consecutive points and places
	 * pressure circles after each piece; writePressureDots writes the circles through the
	 * serializer field.
	 */
	public void writeSmoothPath(XmlSerializer serializer, SerPath path) {
		if (this.path == null) {
			this.path = new Path();
		} 
		// Resetting path and distanceOffset together starts each stroke at length zero; keeping
		// either would place dots relative to the previous stroke.
		this.path.reset();
		distanceOffset = 0;
		
		Matrix matrix = new Matrix();

		// Copies each point's x, y and pressure into new SerPoint objects held in a new list,
		// separate from the stroke's own points.
		ArrayList<SerPoint> smoothPoints = new ArrayList<SerPoint>();
		for (int i = 0; i < path.mSavePoints.size(); i++) {
			SerPoint point = new SerPoint(path.mSavePoints.get(i).x,
					path.mSavePoints.get(i).y, path.mSavePoints.get(i)
							.pressure);
			smoothPoints.add(point);
		}

		SerPath smoothPath = new SerPath(new ArrayList<SerPoint>(),
				smoothPoints);
		
		smoothPath.setPenColor(path.getPenColor());
		smoothPath.setPenSize(path.getPenSize());
		// A new Matrix is the identity; it is passed with factor 1.0f.
		PathInfo.transformPointsOfPath(smoothPath, matrix, 1.0f);

		int pointsSize = smoothPath.mSavePoints.size();
		// Strokes with fewer than three points write nothing.
		if (pointsSize < 3)
			return;

		SerPoint toPoint = smoothPath.mSavePoints.get(0);
		this.path.moveTo(toPoint.x, toPoint.y);

		setStrokeScale(toPoint.getPressure());

		float to_x = toPoint.x;
		float to_y = toPoint.y;
		int count = pointsSize - 1;
		// Example with points (0,0), (2,0), (4,2): count is 2, so the loop runs once with i = 1
		// and adds quadTo(0,0, 1,0); lineTo(4,2) then joins the last point.
		for (int i = 1; i < count; i++) {
			toPoint = smoothPath.mSavePoints.get(i);
			float next_x = toPoint.x;
			float next_y = toPoint.y;

			float mid_x = (next_x + to_x) / 2.0f;
			float mid_y = (next_y + to_y) / 2.0f;

			// The previous point is the control and the midpoint is the end, so the curve bends
			// toward the sample points without passing through them.
			this.path.quadTo(to_x, to_y, mid_x, mid_y);

			to_x = next_x;
			to_y = next_y;

			float thisPressure = smoothPath.mSavePoints.get(i).getPressure();
			try {
				// Dots the piece just added, tapering from the previous point's pressure to this
				// one's.
				writePressureDots(smoothPath, thisPressure);
			} catch (IOException ex) {
				if (LogUtil.canLogE()) {
					LogUtil.e("SVGBuilder", ex.getMessage());
				}

			}
			setStrokeScale(thisPressure);
		}

		toPoint = smoothPath.mSavePoints.get(count);
		to_x = toPoint.x;
		to_y = toPoint.y;
		this.path.lineTo(to_x, to_y);
		try {
			// The final straight piece tapers to pressure 0, ending the stroke in a narrowing
			// tail.
			writePressureDots(smoothPath, 0);
		} catch (IOException ex) {
			if (LogUtil.canLogE()) {
				LogUtil.e("SVGBuilder", ex.getMessage());
			}
		}
	}

	/**
	 * Returns the pressure SVG as bytes, passed through Cipher2 when isEncoded is true; any
	 * failure is logged and the empty array is returned.
	 */
	public byte[] toSvgBytes(PathInfo pathInfo, boolean isEncoded) {
		byte[] data = new byte[0];
		try {
			if (isEncoded) {
				Cipher2 cipherEncrypt = Cipher2.getInstance("ALG_XOR");
                cipherEncrypt.init(1, null);
				data = cipherEncrypt.doFinal(toPressureSvg(pathInfo).getBytes());
			} else {
				data = toPressureSvg(pathInfo).getBytes();
			}

		} catch (Exception ex) {
			if (LogUtil.canLogE()) {
				LogUtil.e("SVGBuilder", ex.getMessage());
			}
		}

		return data;
	}

	/**
	 * Unlike toPressureSvg, writes no newline after the opening tag and writes one filled path
	 * element per segment string.
	 */
	public String toPathSvg(PathInfo pathInfo) {
		XmlSerializer serializer = Xml.newSerializer();

		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "svg");
			serializer.attribute(null, "xmlns", "svg");
			serializer.attribute(null, "version", "1.1");
			serializer.attribute(null, "width", pathInfo.getViewWidth() + "px");
			serializer.attribute(null, "height", pathInfo.getViewHeight()
					+ "px");

			if (pathInfo.getPathsSize() > 0) {

				List<SerPath> paths = pathInfo.getSerPaths();
				for (SerPath path : paths) {
					ArrayList<String> outPathStrs = path
							.getPathStrPressureSegment();

					for (int i = 0; i < outPathStrs.size(); i++) {
						serializer.startTag(null, "path");
						serializer.attribute(null, "fill", "#"
								+ FloatFormatter.toHex(path.getPenColor()
                                        & 0x00ffffff, true, 6));
						serializer.attribute(null, "d", outPathStrs.get(i));
						serializer.endTag(null, "path");
					}
				}
			}

			serializer.endTag(null, "svg");
			serializer.endDocument();
			serializer.flush();
		} catch (IOException e) {
			if (LogUtil.canLogE()) {
				LogUtil.e("SVGBuilder", e.getMessage());
			}
		}
		return writer.toString();
	}

	public void savePathSvg(String path, PathInfo pathInfo) {
		String data = toPathSvg(pathInfo);
		writeTextToFile(path, data);
	}

	public String toSmoothSvg(PathInfo pathInfo) {
		StringWriter writer = new StringWriter();
		// Assigned to the field rather than a local, because writePressureDots writes circles
		// through the field.
		serializer = Xml.newSerializer();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);

			serializer.startTag(null, "svg");
			serializer.attribute(null, "xmlns", "svg");
			serializer.attribute(null, "version", "1.1");
			serializer.attribute(null, "width", pathInfo.getViewWidth() + "px");
			serializer.attribute(null, "height", pathInfo.getViewHeight()
					+ "px");

			if (LogUtil.canLogD()) {
				LogUtil.d("SVGBuilder",
						"" + "view width = " + pathInfo.getViewWidth() + "px");
				LogUtil.d("SVGBuilder",
						"" + "view height = " + pathInfo.getViewHeight() + "px");
			}

			if (pathInfo.getPathsSize() > 0) {
				List<SerPath> paths = pathInfo.getSerPaths();

				for (SerPath path : paths) {
					// path and distanceOffset are reset inside for each stroke, so dot positions
					// never carry over between strokes.
					writeSmoothPath(serializer, path);
				}
			}

			serializer.endTag(null, "svg");
			serializer.endDocument();
			serializer.flush();
		} catch (IOException e) {
			if (LogUtil.canLogE()) {
				LogUtil.e("SVGBuilder", e.getMessage());
			}
		}
		return writer.toString();
	}

	public void saveSmoothSvg(String path, PathInfo pathInfo) {
		String data = toSmoothSvg(pathInfo);
		writeTextToFile(path, data);
	}
}
