/*
 * Turns one stroke's saved points into three SVG path elements: its left outline, its right
 * outline and its centre line. writeOutline walks the points once, building cubic Bezier points
 * offset perpendicular to the stroke by pen size and pressure. toPathData turns each point list
 * into a path data string, and writePathElements writes one path tag per string.
 */
package com.dordabex.paintview.serializer;

import android.graphics.Path;
import android.graphics.PointF;

import com.dordabex.paintview.utils.FloatFormatter;
import com.dordabex.paintview.utils.LogUtil;
import com.dordabex.paintview.view.SerPath;

import java.io.IOException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlSerializer;

/**
 * SVG格式存储
 */
public class SvgPathSerializer extends PathSerializer {

    /**
     * 更改path数据点成SVG的path data String格式
     */
    public final String toPathData(ArrayList<PointF> point) {
        // Expects a start point followed by whole triples of control, control and end points, as
        // writeOutline builds them; fewer than three points give an empty string.
        StringBuilder sb = new StringBuilder();
        int nSize = point.size();
        if (nSize < 3) {
            return "";
        }
        sb.append("M").append(point.get(0).x).append(",").append(point.get(0).y);
        sb.append(" ");
        // Each pass emits one C command from points i to i+2, so seven points give an M and two C
        // segments.
        for (int i = 1; i < nSize; i += 3) {
            sb.append("C").append(point.get(i).x).append(",").append(point.get(i).y)
                    .append(",").append(point.get(i + 1).x).append(",").append(point.get(i + 1).y)
                    .append(",").append(point.get(i + 2).x).append(",").append(point.get(i + 2).y)
                    .append(",");
        }
        return sb.toString();
    }

    public final void writePathElements(SerPath p, ArrayList<String> data, XmlSerializer serializer) throws IOException {
        for (int i = 0; i < data.size(); i++) {
            serializer.startTag(null, "path");
            serializer.attribute(null, "fill", "transparent");
            // Keeps the low 24 bits, dropping alpha from the ARGB int: 0x80FF0000 becomes
            // 0x00FF0000.
            int penColor = p.getPenColor() & 0x00ffffff;
            serializer.attribute(null, "stroke", "#" + FloatFormatter.toHex(penColor, true, 6));
            serializer.attribute(null, "stroke-width", "1");
            serializer.attribute(null, "d", data.get(i));
            serializer.endTag(null, "path");
            serializer.text("\n");
        }
    }

    @Override
    public void serialize(SerPath p, XmlSerializer serializer) {
        writeOutline(p, serializer);
    }


    public final void writeOutline(SerPath insSerPath, XmlSerializer serializer) {
        ArrayList<String> strings = new ArrayList<>();
        Path mPath = new Path();
        // With fewer than three save points no lists are built, strings stays empty and nothing is
        // written.
        if (insSerPath.mSavePoints.size() >= 3) {
            mPath.rewind();
            float width = insSerPath.getPenSize();
            float myX = insSerPath.mSavePoints.get(0).x * 1.0f + 0.0f + 0.1f;
            float myY = insSerPath.mSavePoints.get(0).y * 1.0f + 0.0f;
            // width1 is half the first point's pressure, while width2 is the second point's full
            // pressure.
            float width1 = insSerPath.mSavePoints.get(0).pressure / 2.0f;
            float myX2 = insSerPath.mSavePoints.get(1).x * 1.0f + 0.0f + 0.1f;
            float myY2 = insSerPath.mSavePoints.get(1).y * 1.0f + 0.0f;
            float width2 = insSerPath.mSavePoints.get(1).pressure;

            //pen输入笔画 站点 中点算法

            float dx = myX2 - myX;
            float dy = myY2 - myY;
            // The 0.0001 term keeps d above zero for coincident points: d is then 2*sqrt(0.0001) =
            // 0.02.
            float d = (float) Math.sqrt(dy * dy + dx * dx + 0.0001f) * 2.0f;

            //笔画两侧轮廓相对中心线的偏移
            float offsetX = dy / d * width * width1;
            ArrayList<PointF> pt1 = new ArrayList<>();
            ArrayList<PointF> pt2 = new ArrayList<>();
            ArrayList<PointF> pt3 = new ArrayList<>();
            // The offset is half a unit normal times width*width1. Example: points (0,0) and
            // (10,0), pen size 4, pressure 1: dx=10, dy=0, d≈20, offsetX=0,
            // offsetY=-(10/20*4*0.5)=-1.
            float offsetY = -(dx / d * width * width1);
            // From index 2 on, each point adds one segment that ends at the midpoint of the
            // previous and current point, so the stroke is smoothed through the midpoints.
            for (int i = 2; i <= insSerPath.mSavePoints.size() - 1; i++) {

                float myX3 = insSerPath.mSavePoints.get(i).x * 1.0f + 0.0f;
                float myY3 = insSerPath.mSavePoints.get(i).y * 1.0f + 0.0f;
                float border3 = insSerPath.mSavePoints.get(i).pressure;
                insSerPath.mSavePoints.size();

                float x_m = (myX2 + myX3) / 2.0f;
                float y_m = (myY2 + myY3) / 2.0f;

                // The offset at each midpoint uses the average pressure of the two points it lies
                // between.
                float x_n = (width2 + border3) / 2.0f;

                dx = myX2 - x_m;
                dy = myY2 - y_m;
                // Measured from the previous point to the midpoint, so d is about the full
                // distance between the two points.
                d = (float) Math.sqrt(dy * dy + dx * dx + 0.0001f) * 2.0f;

                float nextOffsetY = dx / d * width * x_n;
                float nextOffsetX = -(dy / d * width * x_n);

                mPath.rewind();
                // The first pass adds each list's start point, which toPathData writes as the M
                // command.
                if (i == 2) {

                    pt1.add(new PointF(FloatFormatter.format(myX + offsetX), FloatFormatter.format(myY + offsetY)));

                    pt2.add(new PointF(FloatFormatter.format(myX - offsetX), FloatFormatter.format(myY - offsetY)));

                    pt3.add(new PointF(FloatFormatter.format(myX), FloatFormatter.format(myY)));
                }
                if (i > 1) {
                    // Control points sit at the previous point with the old and then the new
                    // offset, and the segment ends at the offset midpoint, so the side turns
                    // smoothly between the two normals.
                    pt1.add(new PointF(FloatFormatter.format(myX2 + offsetX), FloatFormatter.format(myY2 + offsetY)));
                    pt1.add(new PointF(FloatFormatter.format(myX2 + nextOffsetX), FloatFormatter.format(myY2 + nextOffsetY)));//以用户滑笔顶点为控制点
                    pt1.add(new PointF(FloatFormatter.format(x_m + nextOffsetX), FloatFormatter.format(y_m + nextOffsetY)));

                    pt2.add(new PointF(FloatFormatter.format(myX2 - offsetX), FloatFormatter.format(myY2 - offsetY)));
                    pt2.add(new PointF(FloatFormatter.format(myX2 - nextOffsetX), FloatFormatter.format(myY2 - nextOffsetY)));//以用户滑笔顶点为控制点
                    pt2.add(new PointF(FloatFormatter.format(x_m - nextOffsetX), FloatFormatter.format(y_m - nextOffsetY)));

                    pt3.add(new PointF(FloatFormatter.format(myX2), FloatFormatter.format(myY2)));
                    pt3.add(new PointF(FloatFormatter.format(myX2), FloatFormatter.format(myY2)));
                    pt3.add(new PointF(FloatFormatter.format(x_m), FloatFormatter.format(y_m)));


                    // Shifts the window so the next segment starts at this midpoint with this
                    // offset.
                    myX = x_m;
                    offsetX = nextOffsetX;
                    myY2 = myY3;
                    myY = y_m;
                    offsetY = nextOffsetY;
                    width2 = border3;
                    myX2 = myX3;
                }
            }
            strings.add(toPathData(pt1));
            strings.add(toPathData(pt2));
            strings.add(toPathData(pt3));
        }
        try {
            writePathElements(insSerPath, strings, serializer);
        } catch (IOException e) {
            if (LogUtil.canLogE()){
                LogUtil.e("b", e.getMessage());
            }
        }
    }
}
