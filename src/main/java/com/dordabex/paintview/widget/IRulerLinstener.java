/*
 * Receives a boolean from isAdsorbent; ISmartDrawTool takes one through setIRulerListener.
 */
package com.dordabex.paintview.widget;

public interface IRulerLinstener {

    void isAdsorbent(boolean isAdsorbent);
}
