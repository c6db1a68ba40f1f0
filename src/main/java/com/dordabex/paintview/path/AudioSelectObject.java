/*
 * Selection object for a single audio path that sets object type 8 and reports no label and kind
 * 0.
 */
package com.dordabex.paintview.path;

import com.dordabex.paintview.view.SerPath;
import com.dordabex.paintview.widget.DrawController;

public class AudioSelectObject extends PathAction {


    public AudioSelectObject(SerPath path, DrawController drawController){
        super(path, drawController);
        objectType= 8;
    }

    public String getLabel() {
        return null;
    }

    public int getKind() {
        return 0;
    }

}
