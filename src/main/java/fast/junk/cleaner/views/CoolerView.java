/*
 * Draws a white ring around a three-bladed fan, with the rotation taken from a looping
 * ValueAnimator. startCooling builds and starts the animator only when none exists, so repeated
 * calls do not stack spins. Each update stores the angle and invalidates the view, and onDraw
 * rotates the canvas by that angle. stopCooling cancels and drops the animator, and detaching from
 * the window calls it, so a removed view stops animating.
 */
package fast.junk.cleaner.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

/**
 * A fan in a ring that spins while cooling, one turn a second.
 */
public class CoolerView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ValueAnimator spinAnimator;
    private float angle;

    public CoolerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.WHITE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void startCooling() {
        if (spinAnimator == null) {
            // The value runs linearly from 0 to 360 in 1000 ms and repeats forever, so half a
            // second into a cycle the angle is 180.
            spinAnimator = ValueAnimator.ofFloat(0, 360);
            spinAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    angle = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            spinAnimator.setInterpolator(new LinearInterpolator());
            spinAnimator.setDuration(1000);
            spinAnimator.setRepeatCount(ValueAnimator.INFINITE);
            spinAnimator.start();
        }
    }

    public void stopCooling() {
        if (spinAnimator != null) {
            spinAnimator.cancel();
            spinAnimator = null;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        stopCooling();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Sized from the smaller half-dimension. In a 200 x 300 view, cx is 100 and cy is 150,
        // giving radius 90, a ring stroke of 7.5 and a blade stroke of 18.
        float radius = Math.min(cx, cy) * 0.9f;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(radius / 12);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setStrokeWidth(radius / 5);
        // save and restore keep the rotations from leaking into anything drawn on this canvas
        // afterwards.
        canvas.save();
        canvas.rotate(angle, cx, cy);
        for (int blade = 0; blade < 3; blade++) {
            // Each blade is drawn straight up from the centre at 0.7 of the radius, then the
            // canvas turns 120 degrees for the next blade.
            canvas.drawLine(cx, cy, cx, cy - radius * 0.7f, paint);
            canvas.rotate(120, cx, cy);
        }
        canvas.restore();
    }
}
