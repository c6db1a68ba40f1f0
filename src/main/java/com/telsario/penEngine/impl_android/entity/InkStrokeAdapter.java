/*
 * Presents one SerPath as an EntInkStoke. getStokes creates these, and type is the category
 * getStokes chose rather than a value derived from the path. Bitmap and text are returned straight
 * from the path's fields.
 */
package com.telsario.penEngine.impl_android.entity;

import android.text.Spanned;

import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.view.SerPoint;
import com.telsario.penEngine.sdk.ent.EntInkPoint;
import com.telsario.penEngine.sdk.ent.EntInkStoke;

import java.util.ArrayList;
import java.util.List;

public class InkStrokeAdapter implements EntInkStoke {
    public SerPath path;
    public int type;

    public InkStrokeAdapter(SerPath path, int type) {
        this.path = path;
        this.type = type;
    }
    public SerPath getPath(){
        return path;
    }
    @Override
    public String getBitmap() {
        return path.bitmap;
    }

    @Override
    public List<EntInkPoint> getPoints() {
        // A new list is built on each call, with every saved point wrapped in an InkPointAdapter;
        // a null or empty mSavePoints gives an empty list.
        List<EntInkPoint> points = new ArrayList<>();
        ArrayList<SerPoint> mSavePoints = path.mSavePoints;
        if (mSavePoints!=null&&mSavePoints.size()>0){
            for (SerPoint mSavePoint : mSavePoints) {
                points.add(new InkPointAdapter(mSavePoint));
            }
        }
        return points;
    }

    @Override
    public Spanned getText() {
        return path.spanned;
    }

    @Override
    public int getType() {
        return type;
    }
}
