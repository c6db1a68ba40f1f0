/*
 * The keyboard's own click actions: the same enum as EditAction under another name, so
 * StatsReporterImpl.reportClick takes both.
 */
package app.handwriting.core.stats;

import app.guide.stats.EditAction;

public interface KeyAction {
    EditAction SETTING = EditAction.SETTING;
    EditAction BACKSPACE = EditAction.BACKSPACE;
}
