/*
 * Draws a volume indicator as a centred row of barCount marks spaced barSpacing apart. The public
 * volume field is set from outside. While volume lies strictly between lowThreshold and
 * upperLimit, the marks at indices minIndex through maxIndex become vertical lines of random
 * height and the rest stay dots. onSizeChanged caches the size that onDraw uses, so both are 0
 * until the first layout.
 */
package com.brirevan.xtcime.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.brirevan.xtcime.R;

import java.util.Random;

public class VoiceView extends View {
    public int strokeWidth;
    public int barCount;
    public int barSpacing;
    public float amplitude;
    public float rawAmplitude;
    public float amplitudeOffset;
    public Random random;
    public int viewWidth;
    public int viewHeight;
    public Paint paint;
    public int dotRadius;
    public double volume;
    public int loudFrameCount;
    public int minIndex;
    public int maxIndex;
    public double lowThreshold;
    public double highThreshold;
    public double upperLimit;

    public VoiceView(Context context, AttributeSet attr) {
        super(context, attr);
        this.strokeWidth = 5;
        this.barCount = 20;
        this.barSpacing = 15;
        this.amplitude = 0.0F;
        this.rawAmplitude = 0.0F;
        this.amplitudeOffset = 40.0F;
        this.random = new Random();
        this.viewWidth = 0;
        this.viewHeight = 0;
        this.dotRadius = 4;
        this.loudFrameCount = 0;
        // With 20 bars these are 4 and 16. maxIndex must stay above minIndex, or nextInt in onDraw
        // gets a bound of 0 or less and throws.
        this.minIndex = this.barCount / 5;
        this.maxIndex = this.barCount * 4 / 5;
        this.lowThreshold = 30.0D;
        this.highThreshold = 34.5D;
        this.upperLimit = 40.0D;
        this.paint = new Paint();
        this.paint.setColor(context.getColor(R.color.color_ff228dff));
        this.paint.setStrokeWidth(this.strokeWidth);
        this.paint.setStrokeCap(Paint.Cap.ROUND);
        this.paint.setAntiAlias(true);
        this.paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // With a height of 200, rawAmplitude is 120 and amplitude is 3. rawAmplitude caps the bar
        // length, and amplitude lifts the dot row slightly above centre: (200 - 3) / 2 gives 98.5.
        this.rawAmplitude = this.viewHeight - 40.0F - this.amplitudeOffset;
        this.amplitude = this.rawAmplitude / 40.0F;
        // Centres the row. With width 400, 20 bars 15 apart span 300, so offset is 50 and marks
        // sit at x 50, 65 and onward.
        int offset = (this.viewWidth - this.barSpacing * this.barCount) / 2;

        for(int i = 0; i < this.barCount; ++i) {
            if (this.volume <= this.lowThreshold) {
                this.loudFrameCount = 0;
            }

            if (this.volume > this.lowThreshold && this.lowThreshold < this.volume && this.volume < this.upperLimit && i >= this.minIndex && i <= this.maxIndex) {
                // Draw voice bars
                float randomHeight = (this.random.nextInt(this.maxIndex - this.minIndex) + this.minIndex) * 9 / 2;
                if (randomHeight > this.rawAmplitude) {
                    // Heights above rawAmplitude are clamped to it when volume exceeds
                    // highThreshold, and otherwise to 10 pixels less.
                    randomHeight = this.volume > this.highThreshold ? this.rawAmplitude : this.rawAmplitude - 10.0F;
                }

                // Centres the line vertically in the view.
                float startY = (this.viewHeight - randomHeight) / 2.0F;
                float endY = startY + randomHeight;
                canvas.drawLine(offset + i * this.barSpacing, startY, offset + i * this.barSpacing, endY, this.paint);
            } else {
                // Draw idle dots
                float centerY = (this.viewHeight - this.amplitude) / 2.0F;
                canvas.drawCircle(offset + i * this.barSpacing, centerY, this.dotRadius, this.paint);
            }
        }

    }

    @Override
    public final void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.viewWidth = w;
        this.viewHeight = h;
    }
}
