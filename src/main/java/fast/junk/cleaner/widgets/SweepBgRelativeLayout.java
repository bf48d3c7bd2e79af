/*
 * Paints a radar-like circular background: an outer disc, an inner disc inset by the border width
 * and, while sweeping, a gradient wedge that turns once a second. Colours, border width and the
 * sweep width come from the SweepBgRelativeLayout styleable. onLayout rebuilds the gradient and
 * arcBounds when the size changes. startSweep and stopSweep own the endless animator that writes
 * startAngle, and onDraw reads all of this state. Nothing is painted until the first layout sets
 * arcBounds.
 */
package fast.junk.cleaner.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.animation.LinearInterpolator;
import android.widget.RelativeLayout;

import fast.junk.cleaner.R;
import fast.junk.cleaner.util.Logger;

public class SweepBgRelativeLayout extends RelativeLayout {
    private Paint sweepPaint;
    private RectF arcBounds;
    private int width = 0;
    private int height = 0;
    /**
     * Canvas rotation in degrees, clockwise; the animator writes value − 90 so a turn begins with
     * the gradient's zero angle at 12 o'clock instead of 3 o'clock.
     */
    private int startAngle = 90;
    /**
     * Width in degrees of the solid band at the gradient's tail; values outside 1 to 360 are
     * replaced by 3.
     */
    private int sweepAngle;
    private int borderWidth;
    private int sweepColor;
    private int sweepHighlightColor;
    private int innerRingColor;
    private int outerRingColor;
    private Paint ringPaint;
    /**
     * Makes repeated startSweep or stopSweep calls no-ops while already in that state.
     */
    private boolean running = false;
    private ValueAnimator rotateAnimator;

    public SweepBgRelativeLayout(Context context) {
        super(context);
        initAttributes(context, null, 0);
    }

    public SweepBgRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs, 0);
    }

    public SweepBgRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initAttributes(context, attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr){
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.SweepBgRelativeLayout, 0, 0);

        // The finally block recycles the TypedArray even if reading an attribute throws.
        try {
            borderWidth = a.getDimensionPixelSize(R.styleable.SweepBgRelativeLayout_sweepBorderWidth, 0);
            sweepColor = a.getColor(R.styleable.SweepBgRelativeLayout_sweepColor, Color.WHITE);
            sweepHighlightColor =  a.getColor(R.styleable.SweepBgRelativeLayout_sweepHighlightColor, Color.argb(128, 255, 255, 255));
            innerRingColor = a.getColor(R.styleable.SweepBgRelativeLayout_sweepInnerRingColor, Color.WHITE);
            outerRingColor = a.getColor(R.styleable.SweepBgRelativeLayout_sweepOuterRingColor, Color.WHITE);
            sweepAngle = a.getInt(R.styleable.SweepBgRelativeLayout_sweepAngle, 1);
            if (sweepAngle > 360 || sweepAngle <= 0) {
                sweepAngle = 3;
            }
        } finally {
            a.recycle();
        }


        // Needed because ViewGroups skip onDraw by default.
        setWillNotDraw(false);
        // 扫描环画笔
        sweepPaint = new Paint();
        sweepPaint.setAntiAlias(true);
        sweepPaint.setStyle(Paint.Style.FILL);
        sweepPaint.setDither(true);
        // 扫描环外围画笔
        ringPaint = new Paint();
        ringPaint.setStyle(Paint.Style.FILL);
        ringPaint.setAntiAlias(true);
    }

    /**
     * Does nothing while running; otherwise starts a linear 0 to 360 turn that repeats forever
     * every 1000 ms.
     */
    public void startSweep() {
            if (!running) {
                running = true;
                // Any animator left from before is cancelled, so two animators never drive
                // startAngle at once.
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }
                rotateAnimator = ValueAnimator.ofInt(0, 360);
                rotateAnimator.setDuration(1000);
                rotateAnimator.setInterpolator(new LinearInterpolator());
                rotateAnimator.setRepeatMode(ValueAnimator.RESTART);
                rotateAnimator.setRepeatCount(ValueAnimator.INFINITE);
                rotateAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animator) {
                        // Example: animated value 0 gives −90, and 90 gives 0.
                        startAngle = ((Integer) animator.getAnimatedValue()) - 90;
                        Logger.logDebug("MILO", "onAnimationUpdate startAngle:"+startAngle+",anim VAL:"+((Integer) animator.getAnimatedValue()));
                        postInvalidate();
                    }
                });
                rotateAnimator.start();
            }

    }

    /**
     * Cancels and drops the animator, then redraws so the wedge disappears while both discs stay.
     */
    public void stopSweep() {
            if (running) {
                if (rotateAnimator != null) {
                    rotateAnimator.cancel();
                    rotateAnimator = null;
                }

                running = false;
                postInvalidate();
            }
    }

    /**
     * A sweep still running when the view leaves its window is stopped, so its endless animator
     * does not keep the view.
     */
    @Override
    protected void onDetachedFromWindow() {
        stopSweep();
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (arcBounds != null) {
            Logger.logDebug("MILO", "startAngle:"+startAngle);
            Logger.logDebug("MILO", "rectF:"+arcBounds);

            // 绘制扫描环的外圈
            ringPaint.setColor(outerRingColor);
            // Both discs take their radius from the width alone. The inner disc leaves a ring of
            // outerRingColor that is borderWidth pixels wide.
            canvas.drawCircle(width / 2, height / 2, width / 2, ringPaint);

            // 绘制扫描环内圈
            ringPaint.setColor(innerRingColor);
            canvas.drawCircle(width / 2, height / 2, width / 2 - borderWidth, ringPaint);

            // The wedge is drawn only while running, so a redraw after stopSweep shows just the
            // two discs.
            if (running) {
                canvas.save();
                canvas.rotate(startAngle, width / 2, height / 2);
                // A full 360° fill is drawn; the wedge shape comes entirely from the gradient's
                // alpha, which the rotation turns.
                canvas.drawArc(arcBounds, 0, 360, true, sweepPaint);
                canvas.restore();
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int newWidth = getWidth();
        int newHeight = getHeight();

        // Rebuilds only on a size change; the first pass also creates arcBounds, which enables
        // drawing.
        if (width != newWidth || height != newHeight) {
            width = newWidth;
            height = newHeight;
            Logger.logDebug("MILO", "MILO_onLayout width:"+width+", height:"+height);
            // Example: sweepAngle 3 gives stop ≈ 0.9917. The first half of the gradient is
            // transparent, it fades to the highlight colour up to stop, and the last 3° are solid
            // sweepColor.
            float stop = 1 - sweepAngle / 360.0f;
            Shader shader = new SweepGradient(width / 2, height / 2, new int[]{Color.argb(0, 255, 255, 255), Color.argb(0, 255, 255, 255), sweepHighlightColor, sweepColor, sweepColor}, new float[]{0f, 0.5f, stop, stop, 1f});
            sweepPaint.setShader(shader);
            // Covers the whole view, so a non-square view gets an elliptical fill.
            arcBounds = new RectF(0, 0, width, height);
        }
    }

}
