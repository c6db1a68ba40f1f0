/*
 * The styleable attribute arrays that the app's custom views read, generated from
 * res/values/attrs.xml; the index each view reads is the attribute's position there.
 */
package app.guide;

import com.miui.handwriting.R;

public final class StyleableAttrs {
    /** 0 activeColor, 1 checkedIndex, 2 itemCount, 3 dotRadius, 4 dotSpacing, 5 inactiveColor. */
    public static final int[] InstructionIndicator = R.styleable.InstructionIndicator;
    /** 0 disabledImage, 1 enabledImage, 2 iconEnabled, 3 hoverEffect. */
    public static final int[] IconButton = R.styleable.IconButton;
    /** 0 fillColor, 1 cornerRadius, 2 shadowColor, 3 shadowOffsetX, 4 shadowOffsetY, 5 shadowBlur. */
    public static final int[] ShadowLayout = R.styleable.ShadowLayout;

    private StyleableAttrs() {
    }
}
