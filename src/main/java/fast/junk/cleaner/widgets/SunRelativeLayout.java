/*
 * Draws filled concentric circles behind the children of a RelativeLayout: three translucent rings
 * and a white core, all centred in the view. When onLayout sees a new size, it derives each radius
 * from the width minus horizontal padding, resets the drawn radii and calls startRipple.
 * startRipple runs four staggered animators that shrink each radius and let it spring back, and
 * every update redraws through onDraw. The radius fields are shared between those animators and
 * onDraw. Touches scale the whole view down and back through animatePress.
 */
package fast.junk.cleaner.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import fast.junk.cleaner.util.Logger;

public class SunRelativeLayout extends RelativeLayout {

    private Paint paint;

    private float coreRadius; // 中心半径
    private float ring1Radius; // 外围第一个半径
    private float ring2Radius; // 外围第二个半径
    private float ring3Radius; // 外围第三个半径

    /**
     * Used twice: as the core's shrink factor in startRipple and as the whole view's pressed scale
     * in animatePress.
     */
    private float pulseScale = 0.8f;// ([0-1]) 缩放动画因子
    /**
     * Fraction of the gap between a ring's resting radius and the core base that the ring shrinks
     * by, so each ring dips toward the core rather than by a fixed ratio.
     */
    private float decayFactor = 0.8f;// ([0-1]) 缩放动画因子

    private float coreRadiusBase = 0;// 中心半径基数
    /**
     * Each percent gives a radius of contentWidth·percent/100/2, so 100 is a circle as wide as the
     * padded content.
     */
    private float corePercent = 56; // 中心半径与基数比例

    private float ring1Start = 0;// 外围第一圈从圆点开始的半径
    private float ring2Start = 0;// 外围第二圈从圆点开始的半径
    private float ring3Start = 0;// 外围第三圈从圆点开始的半径

    private float ring1Percent = 65; // 外围第一圈与基数比例
    private float ring2Percent = 77; // 外围第二圈与基数比例
    private float ring3Percent = 100;// 外围第三圈与基数比例

    private float centerX, centerY;  // 中心点

    private int coreColor;
    private int ringColor;
    /**
     * Milliseconds before the core ripple starts; the rings follow 80, 160 and 240 ms later.
     */
    private int startDelay = 1000;
    /**
     * Starting at 0 makes the first layout with a real size count as a change and run the setup.
     */
    private int lastWidth = 0;
    private int lastHeight = 0;

    public SunRelativeLayout(Context context) {
        super(context);
        initPaint();
    }

    public SunRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public SunRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        // ViewGroups skip onDraw by default, so without this the circles would never be painted.
        setWillNotDraw(false);

        //涟漪画笔
        paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setColor(Color.WHITE);

        coreColor = Color.WHITE;
        // Alpha 51 of 255 is about 20 percent, so the overlapping rings darken step by step toward
        // the core.
        ringColor = Color.argb(51, 255, 255, 255);
    }

    /**
     * Reads coreRadiusBase and the ring starts, so it only has visible effect after onLayout has
     * computed them; before that they are all 0. The animators are not kept, so a second call runs
     * alongside any earlier ones, and both sets write the same radius fields.
     */
    public void startRipple() {
        // The keyframes are base → pulseScale·base → base. The interpolator races past fraction
        // 0.5, which is the shrunk value, reaches about 1 within the first tenth of the time, then
        // wobbles around 1. Because of this the radius dips, returns and jiggles around the base.
        ValueAnimator coreRippleAnim = ValueAnimator.ofFloat(coreRadiusBase, pulseScale * coreRadiusBase, coreRadiusBase);
        coreRippleAnim.setInterpolator(new DecayCosineInterpolator(0.2, 16));
        coreRippleAnim.setDuration(1600);
        coreRippleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                coreRadius = value;
                postInvalidate();
            }
        });
        coreRippleAnim.setStartDelay(startDelay);
        coreRippleAnim.start();

        // Example with a 200 px content width: base 56, ring1Start 65, so the ring dips to 65 −
        // 0.8·(65 − 56) = 57.8 and back.
        ValueAnimator ring1RippleAnim = ValueAnimator.ofFloat(ring1Start, ring1Start - decayFactor*(ring1Start - coreRadiusBase), ring1Start);
        ring1RippleAnim.setInterpolator(new DecayCosineInterpolator(0.2, 16));
        ring1RippleAnim.setDuration(1600);
        ring1RippleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                ring1Radius = value;
                postInvalidate();
            }
        });
        // The growing delays make the dip travel outward from the core one ring at a time.
        ring1RippleAnim.setStartDelay(startDelay + 80);
        ring1RippleAnim.start();

        ValueAnimator ring2RippleAnim = ValueAnimator.ofFloat(ring2Start, ring2Start - decayFactor*(ring2Start - coreRadiusBase), ring2Start);
        ring2RippleAnim.setInterpolator(new DecayCosineInterpolator(0.2, 16));
        ring2RippleAnim.setDuration(1600);
        ring2RippleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                ring2Radius = value;
                postInvalidate();
            }
        });
        ring2RippleAnim.setStartDelay(startDelay + 160);
        ring2RippleAnim.start();

        ValueAnimator ring3RippleAnim = ValueAnimator.ofFloat(ring3Start, ring3Start - decayFactor * (ring3Start - coreRadiusBase), ring3Start);
        ring3RippleAnim.setInterpolator(new DecayCosineInterpolator(0.2, 16));
        ring3RippleAnim.setDuration(1600);
        ring3RippleAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                ring3Radius = value;
                postInvalidate();
            }
        });
        ring3RippleAnim.setStartDelay(startDelay + 240);
        ring3RippleAnim.start();


    }

    /**
     * true animates the scale from 1 to pulseScale (0.8) for a press, and false animates it from
     * pulseScale back to 1. Each call starts a new animator from these fixed values rather than
     * from the current scale.
     */
    public void animatePress(boolean flag) {

        ValueAnimator ValAnim;
        if (flag) {
            ValAnim = ValueAnimator.ofFloat(1f, pulseScale);
        } else {
            ValAnim = ValueAnimator.ofFloat(pulseScale, 1f);
        }

        ValAnim.setDuration(400);
        ValAnim.setInterpolator(new DecayCosineInterpolator(0.2, 16));
        ValAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value = (float) valueAnimator.getAnimatedValue();
                SunRelativeLayout.this.setScaleX(value);
                SunRelativeLayout.this.setScaleY(value);
            }
        });
        ValAnim.start();

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // 画外圈圈
        paint.setColor(ringColor);
        // Largest first, so each smaller circle paints over the larger ones and the opaque core
        // lands on top.
        canvas.drawCircle(centerX, centerY, ring3Radius, paint);
        canvas.drawCircle(centerX, centerY, ring2Radius, paint);
        canvas.drawCircle(centerX, centerY, ring1Radius, paint);
        // 画内圈圈
        paint.setColor(coreColor);
        canvas.drawCircle(centerX, centerY, coreRadius, paint);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int act = event.getAction();
        if (act == MotionEvent.ACTION_DOWN) {
            animatePress(true);
        } else if (act == MotionEvent.ACTION_UP || act == MotionEvent.ACTION_CANCEL) {
            animatePress(false);
        }

        // The animations never consume the event. The release animation needs UP or CANCEL to
        // reach this view, which Android only delivers if the view took the DOWN, for example by
        // being clickable.
        return super.onTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int nWidth = getWidth();
        int nHeight = getHeight();
        Logger.logDebug("SunRelativeLayout", "onLayout width:"+nWidth+", height:"+nHeight);
        if (lastWidth != nWidth || lastHeight != nHeight) {// 根据实际长度宽度来生成基础参数的计算值
            Logger.logDebug("SunRelativeLayout", "indeed width:"+nWidth+", height:"+nHeight);

            lastWidth = nWidth;
            lastHeight = nHeight;
            // Holds the content width, not a padding; the float percent makes the division below
            // floating-point. For example, width 200 with no padding gives a core base of
            // 200·56/100/2 = 56 and ring3Start 100.
            int padding = lastWidth - getPaddingLeft() - getPaddingRight();
            //中心半径
            coreRadiusBase = padding * corePercent / 100 / 2;
            ring1Start = padding * ring1Percent / 100 / 2;
            ring2Start = padding * ring2Percent / 100 / 2;
            ring3Start = padding * ring3Percent / 100 / 2;
            //中心坐标
            centerX = lastWidth / 2;
            centerY = lastHeight / 2;

            // Sets the resting radii so the frames before the delayed animators start still show
            // every circle.
            coreRadius = coreRadiusBase;
            ring1Radius = ring1Start;
            ring2Radius = ring2Start;
            ring3Radius = ring3Start;
            startRipple();
        }
    }

    /**
     * Only read by startRipple, so a new delay applies only to the ripple started by the next size
     * change.
     */
    public void setStartDelay(int delay) {
        startDelay = delay;
    }
}
