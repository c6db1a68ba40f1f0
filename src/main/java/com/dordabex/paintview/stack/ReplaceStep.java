/*
 * Swaps one stroke for another in the PathInfo index. Undo brings oldPath back with status 1 and
 * removes newPath with status 4; redo does the reverse. Either path may be null and is then
 * skipped.
 */
package com.dordabex.paintview.stack;

import com.dordabex.paintview.view.SerPath;

public class ReplaceStep extends Step {

    public SerPath oldPath;
    public SerPath newPath;

    /**
     * pathInfo starts null and must be set before undo or redo. These overrides never call super,
     * so a chained next step is not run.
     */
    protected ReplaceStep(){
        super(null);
    }

    @Override
    public void undo() {
        if(oldPath != null) {
            oldPath.mStatus = 1;
            pathInfo.getPathInfoIndex().addSerPath(oldPath);
        }
        if(newPath != null) {
            newPath.mStatus = 4;
            pathInfo.getPathInfoIndex().removeSerPath(newPath);
        }

    }

    @Override
    public void redo() {
        if(oldPath != null) {
            oldPath.mStatus = 4;
            pathInfo.getPathInfoIndex().removeSerPath(oldPath);
        }
        if(newPath != null) {
            newPath.mStatus = 1;
            pathInfo.getPathInfoIndex().addSerPath(newPath);
        }
    }

    public SerPath getOldPath() {
        return oldPath;
    }

    public SerPath getNewPath() {
        return newPath;
    }
}
