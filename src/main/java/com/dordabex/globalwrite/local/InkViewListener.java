/*
 * Empty interface; InkListenerImpl implements it and is handed to the ink view.
 */
package com.dordabex.globalwrite.local;

public interface InkViewListener {
}
