/*
 * Clips the image to a rounded rectangle that matches the view's current size before the normal
 * image drawing runs.
 */
package com.brirevan.xtcime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.brirevan.xtcime.R;

/**
 * ImageView clipped to a rounded rectangle. The radius comes from attribute riv_radius and
 * defaults to 10.
 */
public class RoundedImageView extends ImageView {
    public Path clipPath;
    public float cornerRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray array = context.obtainStyledAttributes(
            attrs, 
            R.styleable.RoundedImageViewAttrs
        );
        // Read with getFloat, so the radius is a plain number used directly in pixels, with no
        // density scaling.
        cornerRadius = array.getFloat(R.styleable.RoundedImageViewAttrs_riv_radius, 10.0F);
        array.recycle();
        this.clipPath = new Path();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw, so the clip follows size changes. The clip must be
        // set before super.onDraw for the image to be clipped.
        this.clipPath.reset();
        this.clipPath.addRoundRect(0.0F, 0.0F, this.getWidth(), this.getHeight(), this.cornerRadius, this.cornerRadius, Path.Direction.CW);
        canvas.clipPath(this.clipPath);
        super.onDraw(canvas);
    }
}
