/*
 * Draws a white arc of 270 degrees with an 8 px stroke. Once startSpinning sets the flag, each
 * onDraw advances the start angle and asks for the next animation frame, which keeps it turning.
 */
package com.ali.nooreddine.videodownloader;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The loader's wheel: an arc that turns once startSpinning() is called.
 */
public class ProgressWheel extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private boolean spinning = false;
    private float angle = 0;

    public ProgressWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(8);
    }

    public void startSpinning() {
        spinning = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset 8 px on each side, so the stroke, which is centred on the oval's edge,
        // stays within the view.
        bounds.set(8, 8, getWidth() - 8, getHeight() - 8);
        canvas.drawArc(bounds, angle, 270, false, paint);
        if (spinning) {
            // The angle advances 10 degrees per frame, so one turn takes 36 frames. The modulo
            // keeps the angle in the range 0 to 359.
            angle = (angle + 10) % 360;
            postInvalidateOnAnimation();
        }
    }
}
