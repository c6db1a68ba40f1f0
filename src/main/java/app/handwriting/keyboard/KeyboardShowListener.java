/*
 * Finishes the keyboard-show transition for an ImeMenuViewHolder: when the transition completes,
 * the holder is marked shown and any request it held back is then processed.
 */
package app.handwriting.keyboard;

import android.util.Log;

import com.miui.handwriting.ui.keyboard.ImeMenuViewHolder;

import miuix.animation.listener.TransitionListener;

public class KeyboardShowListener extends TransitionListener {
    public final ImeMenuViewHolder holder;

    public KeyboardShowListener(ImeMenuViewHolder holder) {
        this.holder = holder;
    }

    @Override
    public void onComplete(Object o) {
        super.onComplete(o);
        // state 2: keyboard shown
        if (holder.state != 2) {
            holder.state = 2;
            Log.i("com.miui.handwriting.ui.keyboard.ImeMenuViewHolder", "keyboard show success");
            holder.processDelayedRequest();
        }
    }
}
