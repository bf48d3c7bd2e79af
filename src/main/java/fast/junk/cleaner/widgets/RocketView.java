/*
 * Draws a rocket bitmap that rises from the bottom of the view with a white flame below it and a
 * fading white trail. onLayout reacts to each size change by computing how far to travel and
 * starting the rise. The animator writes currentHeight and onDraw reads it, placing every shape
 * relative to lastHeight, the bottom edge. A press shrinks the view toward the rocket's bottom
 * centre and a release springs it back.
 */
package fast.junk.cleaner.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import fast.junk.cleaner.R;
import fast.junk.cleaner.util.Logger;

public class RocketView extends View {

    private BitmapDrawable   rocketImage;
    private Paint            paint;
    private Paint                shadowPaint;
    private Path             flamePath;
    /**
     * This is the share of the view height, 90 by default, that the rocket's top reaches when the
     * rise ends.
     */
    private int              targetPercent;
    private int              travelDistance;
    private int              rocketX;
    private int              flameTipWidth;
    private int              flameBaseWidth;
    /**
     * Pixels that the rocket's bottom sits above the view's bottom; the value is negative while
     * the rocket starts partly below the edge.
     */
    private int              currentHeight;
    /**
     * Both values start at 0, so the first real layout always counts as a change.
     */
    private int              lastWidth;
    private int              lastHeight;
    private Rect             bounds;

    public RocketView(Context context){
        super(context);
        targetPercent = 90;
        travelDistance = 0;
        currentHeight = 0;
        lastWidth = 0;
        lastHeight = 0;
        init();
    }

    public RocketView(Context context, AttributeSet attrs){
        super(context, attrs);
        targetPercent = 90;
        travelDistance = 0;
        currentHeight = 0;
        lastWidth = 0;
        lastHeight = 0;
        init();
    }

    public RocketView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        targetPercent = 90;
        travelDistance = 0;
        currentHeight = 0;
        lastWidth = 0;
        lastHeight = 0;
        init();
    }

    private void init(){
        this.setWillNotDraw(false);
        rocketImage = (BitmapDrawable) getContext().getResources().getDrawable(R.mipmap.img_rocket);

        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // These sizes are in dp, scaled by density: the rocket's left edge, the flame's top width
        // and its base width.
        rocketX = (int) (36 * metrics.density);
        flameTipWidth = (int) (16 * metrics.density);
        flameBaseWidth = (int) (72 * metrics.density);
        flamePath = new Path();

        shadowPaint = new Paint();

        bounds = new Rect();
    }

    public void startRise(){
        // Rises from half the image height below the bottom edge to travelDistance. Each frame
        // stores the value and requests a redraw, and onDraw does the placing.
        ValueAnimator riseAnim = ValueAnimator.ofInt(-rocketImage.getIntrinsicHeight() / 2, travelDistance);
        riseAnim.setInterpolator(new DecayCosineInterpolator(0.2, 16));
        riseAnim.setDuration(1000);
        riseAnim.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentHeight = (Integer) animation.getAnimatedValue();
                    postInvalidate();
                }
            }
        );
        riseAnim.start();
    }

    public void animatePress(boolean down){
        ValueAnimator bounceAnim = null;
        if (down) {
            bounceAnim = ValueAnimator.ofFloat(1.0f, 0.8f);
        } else {
            bounceAnim = ValueAnimator.ofFloat(0.8f, 1.0f);
        }
        bounceAnim.setDuration(400);
        bounceAnim.setInterpolator(new DecayCosineInterpolator(0.2, 16));

        bounceAnim.addUpdateListener(
            new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float v = (Float) animation.getAnimatedValue();
                    // A pivot at the bottom edge keeps the rocket's base in place while it
                    // shrinks; the horizontal pivot is set in onDraw.
                    RocketView.this.setPivotY(lastHeight);
                    RocketView.this.setScaleX(v);
                    RocketView.this.setScaleY(v);
                }
            }
        );
        bounceAnim.start();
    }

    @Override
    protected void onDraw(Canvas canvas){
        super.onDraw(canvas);

        Logger.logDebug("RocketView", "rocketCurrentHeight:" + currentHeight);
        // The trail is a rectangle as wide as the rocket, starting 30 px above its bottom and
        // reaching one image height below it. It is white at alpha 51 (20% of 255) and fades to
        // transparent downward.
        shadowPaint.setShader(
            new LinearGradient(rocketX, lastHeight - currentHeight - 30, rocketX + 0, lastHeight -
                    currentHeight - 30 + rocketImage.getIntrinsicHeight(), Color.argb(20 * 255 /
                    100, 255, 255, 255), 0, Shader.TileMode.CLAMP
            )
        );

        bounds.left = rocketX;
        bounds.top = lastHeight - currentHeight - 30;
        bounds.bottom = lastHeight - currentHeight - 30 + rocketImage.getIntrinsicHeight();
        bounds.right = rocketX + rocketImage.getIntrinsicWidth();
        canvas.drawRect(bounds, shadowPaint);

        // The image is placed so its bottom sits currentHeight above the view's bottom.
        canvas.drawBitmap(rocketImage.getBitmap(), rocketX, lastHeight - rocketImage.getIntrinsicHeight() -
            currentHeight, paint);

        this.setPivotX(rocketX + rocketImage.getIntrinsicWidth() / 2);

        // No flame is drawn while the rocket is still partly below the edge.
        if (currentHeight >= 0) {
            int rocketWidth = rocketImage.getIntrinsicWidth();

            // Centres the flame's narrow top under the rocket; for example, a 60 px rocket with a
            // 40 px tip leaves 10 px each side.
            int flameTipMarginX = (rocketWidth - flameTipWidth) / 2;
            int flameTopY = lastHeight - currentHeight;
            int flameCenterX = (rocketX + rocketWidth / 2);
            // Both curves bend toward the flame's centre at 10% of currentHeight up, so the flame
            // stays narrow high up and flares to full base width at the bottom. For example,
            // bottom 1000 and height 700 put the top at 300 and the bend at 930.
            int flameCtrlY = lastHeight - (int) (currentHeight * 0.1f);

            flamePath.reset();

            flamePath.moveTo(rocketX + flameTipMarginX, flameTopY);
            flamePath.lineTo(rocketX + rocketWidth - flameTipMarginX, flameTopY);
            flamePath.cubicTo(rocketX + rocketWidth - flameTipMarginX, flameTopY, flameCenterX,
                flameCtrlY, flameCenterX + flameBaseWidth / 2, lastHeight
            );
            flamePath.lineTo(flameCenterX - flameBaseWidth / 2, lastHeight);
            flamePath.cubicTo(flameCenterX - flameBaseWidth / 2, lastHeight, flameCenterX,
                flameCtrlY, rocketX + flameTipMarginX, flameTopY
            );

            canvas.drawPath(flamePath, paint);
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom){
        super.onLayout(changed, left, top, right, bottom);
        int width = getWidth();
        int height = getHeight();
        Logger.logDebug("RocketView", "onLayout width:" + width + ", height:" + height);
        // Only a real size change recomputes the travel and starts a new rise. For example, height
        // 1000 with a 200 px image gives 900 - 200 = 700, so the top ends at 100, which is 90% up.
        if (lastWidth != width || lastHeight != height) {
            Logger.logDebug("RocketView", "indeed width:" + width + ", height:" + height);
            lastWidth = width;
            lastHeight = height;
            travelDistance = (int) ((targetPercent / 100f) * lastHeight) -
                rocketImage.getIntrinsicHeight();
            this.startRise();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event){
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                this.animatePress(true);
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                this.animatePress(false);
                break;
            }
        }
        return super.onTouchEvent(event);
    }
}
