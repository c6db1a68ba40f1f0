/*
 * Groups several steps into one undo entry. undo calls each child's getUndoBounds in reverse order
 * and redo calls getRedoBounds in forward order, because those calls apply the child's change and
 * return its dirty area. The union of those areas is then refreshed once.
 */
package com.dordabex.paintview.stack;

import android.graphics.RectF;

import com.dordabex.paintview.view.PathInfo;
import com.dordabex.paintview.widget.DrawController;

import java.util.ArrayList;
import java.util.List;

public class CompositeCommand extends Step {

    public List<Step> commands;
    public DrawController host;

    public CompositeCommand(DrawController controller, PathInfo pathInfo, List<Step> commands) {
        super(pathInfo);
        this.commands = new ArrayList<Step>(commands);
        host = controller;
    }

    @Override
    public void undo() {
        RectF rvRect = null;
        // With children A, B and C the undo order is C, B, A, so each is reverted on top of the
        // state the later ones left.
        for (int i = commands.size() - 1; i >= 0; i--) {
            RectF undoBounds = commands.get(i).getUndoBounds();
            if (undoBounds != null) {
                if (rvRect == null)
                    rvRect = new RectF(undoBounds);
                else
                    rvRect.union(undoBounds);
            }
        }
        if (rvRect != null)
            pathInfo.getPathInfoIndex().refreshRect(rvRect);

        super.undo();
    }

    @Override
    public void redo() {
        super.redo();
        RectF rvRect = null;
        for (Step step : commands) {
            RectF redoBounds = step.getRedoBounds();
            if (redoBounds != null) {
                if (rvRect == null) {
                    rvRect = new RectF(redoBounds);
                    continue;
                }
                rvRect.union(redoBounds);
            }
        }
        if (rvRect != null)
            pathInfo.getPathInfoIndex().refreshRect(rvRect);

        // After redo, the host's undo list holds exactly this composite's children, in their
        // recorded order.
        host.getUndoList().clear();
        for (Step s : commands)
            host.getUndoList().add(s);
    }

}
