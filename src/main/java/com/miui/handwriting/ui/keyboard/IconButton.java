/*
 * An image button that shows one drawable when enabled and another when disabled, with press and
 * hover animations attached from styled attributes. setEnabled swaps the drawable and ends an
 * active hover effect, using the hovered flag that onHoverEvent keeps. onTouchEvent tells
 * registered callbacks how each gesture ended before the normal touch handling runs.
 */
package com.miui.handwriting.ui.keyboard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.annotation.DrawableRes;
import androidx.appcompat.widget.AppCompatImageButton;

import com.miui.handwriting.R;

import app.guide.StyleableAttrs;

import java.util.HashSet;
import java.util.function.Consumer;

import miuix.animation.Folme;
import miuix.animation.IHoverStyle;

public class IconButton extends AppCompatImageButton {

    /**
     * Drawable shown while enabled, read from styled attribute index 1 with R.drawable.ic_undo as
     * fallback; the disabled one comes from index 0.
     */
    @DrawableRes
    public int enabledImageRes;
    @DrawableRes
    public int disabledImageRes;
    /**
     * True between a hover-enter and a hover-exit event; setEnabled reads it to decide whether the
     * hover effect must be ended.
     */
    public boolean hovered;
    public IHoverStyle hoverStyle;

    /**
     * Callbacks run when a gesture ends: they get true for ACTION_UP and false for ACTION_CANCEL.
     * Because this is a set, adding the same consumer twice registers it once.
     */
    public HashSet<Consumer<Boolean>> touchCallbacks = new HashSet<>();

    @SuppressLint("CustomViewStyleable")
    public IconButton(Context context) {
        this(context, null);
    }

    public IconButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Images, initial enabled state, touch scaling and hover effect are set up only when attrs is
     * non-null; the one-argument constructor passes null, so such a button keeps both image
     * resources at 0 and has no hover style.
     */
    @SuppressLint("ClickableViewAccessibility")
    public IconButton(Context context, AttributeSet attrs, int i) {
        super(context, attrs, i);
        if (attrs != null) {
            TypedArray typedArray = getContext().getTheme().obtainStyledAttributes(attrs, StyleableAttrs.IconButton, 0, 0);
            enabledImageRes = typedArray.getResourceId(0x1, R.drawable.ic_undo);
            disabledImageRes = typedArray.getResourceId(0x0, R.drawable.ic_undo);
            // Runs while hovered is still false, so the hover style that is not yet created is
            // never touched here; the image is picked from the two resources read just above.
            setEnabled(typedArray.getBoolean(0x2, true));
            Folme.useAt(this).touch().handleTouchOf(this);
            // Attribute value 1 selects FLOATED and 2 selects FLOATED_WRAPPED; 0 and any other
            // value keep NORMAL.
            int hoverStyleType = typedArray.getInt(0x3, 0);
            IHoverStyle.HoverEffect hoverEffect = IHoverStyle.HoverEffect.NORMAL;
            switch (hoverStyleType) {
                case 1:
                    hoverEffect = IHoverStyle.HoverEffect.FLOATED;
                    break;
                case 2:
                    hoverEffect = IHoverStyle.HoverEffect.FLOATED_WRAPPED;
                    break;
            }
            hoverStyle = Folme.useAt(this).hover().setEffect(hoverEffect);
            hoverStyle.handleHoverOf(this);
            typedArray.recycle();
        }
    }

    /**
    * @Description 设置触摸回调
    * @Param [consumer]
    * @return void
    **/
    public void addTouchCallback(Consumer<Boolean> consumer) {
        if (consumer == null) return;
        touchCallbacks.add(consumer);
    }

    @Override
    public boolean onHoverEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
            hovered = true;
        } else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
            hovered = false;
        }
        return super.onHoverEvent(event);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {
        // Only the final event of a gesture notifies the callbacks, and they run before super
        // handles it.
        if (event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP) {
            touchCallbacks.forEach(c -> c.accept(event.getAction() == MotionEvent.ACTION_UP));
        }
        return super.onTouchEvent(event);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Disabling while the pointer is over the button ends the hover effect before the enabled
        // state and image change.
        if (!enabled && hovered && hoverStyle != null) hoverStyle.hoverExit();
        super.setEnabled(enabled);
        setImageResource(enabled ? enabledImageRes : disabledImageRes);
    }
}
