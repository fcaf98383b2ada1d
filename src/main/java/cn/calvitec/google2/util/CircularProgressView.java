/*
 * Draws a grey full ring and, over it, a blue arc whose sweep is the progress share of 360
 * degrees; setProgress stores the value and invalidates so the next draw shows it.
 */
package cn.calvitec.google2.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring that fills clockwise from the top with the progress, 0 to 100.
 */
public class CircularProgressView extends View {
    public int progress;
    public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    public final RectF oval = new RectF();

    public CircularProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(12);
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float stroke = paint.getStrokeWidth();
        // The oval is inset by the 12 px stroke width on every side so the stroke stays inside the
        // view.
        oval.set(stroke, stroke, getWidth() - stroke, getHeight() - stroke);
        paint.setColor(Color.LTGRAY);
        canvas.drawArc(oval, 0, 360, false, paint);
        paint.setColor(Color.BLUE);
        // A start of -90 is twelve o'clock; dividing by 100f keeps the fraction, so 33 gives 118.8
        // degrees, not 118. Values are not clamped.
        canvas.drawArc(oval, -90, progress * 360 / 100f, false, paint);
    }
}
