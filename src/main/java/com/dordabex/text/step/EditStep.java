/*
 * The steps of one rich-text edit, handed to each text tool's redoStep and undoStep.
 */
package com.dordabex.text.step;

import java.util.ArrayList;
import java.util.List;

public class EditStep {
    public List<Step> steps = new ArrayList<>();

    public List<Step> getSteps() {
        return steps;
    }
}
