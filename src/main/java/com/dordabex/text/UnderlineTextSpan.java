/*
 * Underline of UnderlineTool, a class of its own so that the tool finds only the underlines it
 * set; UnderlineStep records an underlined range for redo.
 */
package com.dordabex.text;

import android.text.style.UnderlineSpan;

import com.dordabex.text.step.Step;

public class UnderlineTextSpan extends UnderlineSpan {
    public UnderlineTextSpan() {
        super();
    }

    public static class UnderlineStep extends Step {
        public UnderlineStep(int start, int end) {
            super(start, end);
        }
    }
}
