/*
 * Callback for text style changes and for text edits with the new selection end.
 */
package com.dordabex.text;

import com.dordabex.text.texttool.TextItemInfo;

public interface OnSelStateChangedListener {

    void onTextStyleChanged(TextItemInfo styleInfo);

    void onTextChanged(String text, int newSelEnd, boolean isSelText);
}
