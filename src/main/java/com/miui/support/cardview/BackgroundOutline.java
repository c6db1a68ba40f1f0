/*
 * Supplies a view outline copied from the view's background drawable, with a fixed alpha applied,
 * on API 21 and up. The alpha comes either straight from the caller or from the android:alpha item
 * of a style resource, which defaults to 1.0.
 */
package com.miui.support.cardview;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.annotation.Keep;
import androidx.annotation.RequiresApi;

import com.support.cardview.res.R;

import miuix.smooth.SmoothPathProvider2;

@Keep
@RequiresApi(21)
@TargetApi(21)
public class BackgroundOutline extends ViewOutlineProvider {

    public float mAlpha;
    public SmoothPathProvider2 mPathProvider;

    public BackgroundOutline(float alpha) {
        mPathProvider = new SmoothPathProvider2();
        this.mAlpha = alpha;
    }

    public BackgroundOutline(Context context, int attrs) {
        mPathProvider = new SmoothPathProvider2();
        // attrs is used as a style resource id, and the TypedArray is recycled once the single
        // value has been read.
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BackgroundOutline);
        this.mAlpha = a.getFloat(R.styleable.BackgroundOutline_android_alpha, 1.0f);
        a.recycle();
    }

    @Override
    public void getOutline(View view, Outline outline) {
        // A view with zero width or height leaves the outline exactly as the framework passed it
        // in.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        view.getBackground().getOutline(outline);
        outline.setAlpha(mAlpha);
    }

    public BackgroundOutline of(float alpha) {
        return new BackgroundOutline(alpha);
    }
}
