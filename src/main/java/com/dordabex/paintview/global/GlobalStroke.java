/*
 * Wraps a list of strokes, each stroke a list of SerPoint. Every accessor indexes by stroke first
 * and then point, so a bad index throws IndexOutOfBoundsException. The constructor keeps the
 * caller's list itself, so the empty list from the field initializer is replaced, and the getters
 * return the live lists, not copies.
 */
package com.dordabex.paintview.global;

import com.dordabex.paintview.view.SerPoint;

import java.util.ArrayList;
import java.util.List;

public class GlobalStroke {
    public List<List<SerPoint>> strokes = new ArrayList<>();

    public GlobalStroke(List<List<SerPoint>> strokes) {
        this.strokes = strokes;
    }

    public SerPoint getPoint(int strokeNumber, int pointsNumber) {
        return strokes.get(strokeNumber).get(pointsNumber);
    }

    public int getPointSize(int strokeNumber) {
        return strokes.get(strokeNumber).size();
    }

    public float getPointX(int strokeNumber, int pointsNumber) {
        return strokes.get(strokeNumber).get(pointsNumber).x;
    }

    public float getPointY(int strokeNumber, int pointsNumber) {
        return strokes.get(strokeNumber).get(pointsNumber).y;
    }

    public List<SerPoint> getPoints(int strokeNumber) {
        return strokes.get(strokeNumber);
    }

    public List<List<SerPoint>> getStokes() {
        return strokes;
    }

    public int getStrokeSize() {
        return strokes.size();
    }
}
