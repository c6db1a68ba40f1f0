/*
 * Exposes an image object's first SerPath as a bitmap, a file path, a location and a rotation,
 * with rectangles divided by scale to return to client units. Every getter falls back to null, an
 * empty string, an empty RectF or 0 when the object has no paths.
 */
package com.telsario.penEngine.sdk.local;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.dordabex.GDII.IInkBitmap;
import com.dordabex.paintview.path.ObjectData;
import com.dordabex.paintview.view.SerPath;
import com.telsario.penEngine.sdk.draw.DataObjectBitmap;

import java.util.List;

public class BitmapDataObject extends DataObjectBase implements DataObjectBitmap{

    public BitmapDataObject(ObjectData data, float Scale){
        super(data, Scale);
    }

    @Override
    public Bitmap getBitmap( ) {
        List<SerPath> allSP = objectData.getAllSerPath();

        if(allSP.size() > 0) {
            SerPath drawPath = allSP.get(0);
            // The rectangle is unrotated, so the requested bitmap size ignores getRotate.
            RectF rect = drawPath.getDrawRectWithoutRotate( );
            // With scale 2, edges at 100 and 300 become 50 and 150, so a bitmap 100 wide is
            // requested.
            rect.left /= scale;
            rect.right /= scale;
            rect.top /= scale;
            rect.bottom /= scale;
            // Width and height are truncated, so 99.6 becomes 99.
            IInkBitmap bm = drawPath.getBitmap((int)rect.width(), (int)rect.height( ));
            if(bm != null) {
                return bm.getBitmap( );
            }
        }
        return null;
    }

    @Override
    public String getBitmapPath() {

        List<SerPath> allSP = objectData.getAllSerPath();

        if(allSP.size( ) > 0) {
            // The bitmap field is returned as it is and may be null.
            return allSP.get(0).bitmap;
        }
        return "";
    }

    @Override
    public RectF getLocation( ) {

        List<SerPath> allSP = objectData.getAllSerPath();
        if(allSP.size( ) > 0) {

            RectF rtBitmap = allSP.get(0).getDrawRectWithoutRotate();

            // Same scaling as getBitmap: scale 0.5 doubles every edge.
            rtBitmap.left   /= scale;
            rtBitmap.right  /= scale;
            rtBitmap.top    /= scale;
            rtBitmap.bottom /= scale;
            return rtBitmap;
        }
        return new RectF();
    }

    @Override
    public float getRotate() {

        List<SerPath> allSP = objectData.getAllSerPath();
        if(allSP.size( ) > 0){
            // The angle comes from the first path's pen properties and is not scaled.
            return allSP.get(0).getPenProp().getRotateAngle();
        }

        return 0;
    }

    @Override
    public int getObjectType() {
        return objectData.getObjectType();
    }

    @Override
    public ObjectData getObjectData() {
        return objectData;
    }
}
