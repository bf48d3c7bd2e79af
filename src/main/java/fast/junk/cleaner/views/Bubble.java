/*
 * Animates one particle for the host view: startAnimation drives a ValueAnimator whose updates
 * move the centre from the start point to the end point, fade a white fill and shrink bitmap
 * bubbles, then invalidate the host. The host's onDraw calls draw each frame and uses isFinished
 * to skip and prune the bubble. Until the first update, centre, radius and color are zero, so draw
 * shows nothing.
 */
package fast.junk.cleaner.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;
import android.view.animation.AccelerateInterpolator;

public class Bubble {
    private View view;

    private float startX,startY,endX,endY;
    /**
     * maxRadius is the constructor radius; radius is the current value written by each animation
     * update.
     */
    private float maxRadius,radius;
    private boolean finished=false;
    private float alpha;
    private int color,baseColor;
    private float centerX;
    private float centerY;

    private ValueAnimator animator;
    private Bitmap bitmap;
    private Matrix matrix;
    private RectF bitmapRect;

    /**
     * The fill colour is built from alpha in the update listener, not from the color argument.
     */
    Bubble(float startX,float startY,float endX,float endY,float radius,Bitmap bitmap,float alpha,int color,View view){
        matrix=new Matrix();

        this.endX=endX;
        this.endY=endY;
        maxRadius=radius;
        this.startX=startX;
        this.startY=startY;
        this.bitmap=bitmap;
        this.baseColor=color;
        this.alpha=alpha;
        this.view=view;

        if(bitmap!=null){
            bitmapRect=new RectF();
        }
    }

    void startAnimation(){

        animator=ValueAnimator.ofFloat(0,1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float value=(float)valueAnimator.getAnimatedValue();
                centerX=startX+(endX-startX)*value;
                centerY=startY+(endY-startY)*value;

                // Alpha fades linearly to zero: alpha 200 at value 0.25 gives round(150) = 150.
                color=Color.argb(Math.round(alpha*(1-value)),255,255,255);
                if(bitmap!=null){
                    // Bitmap bubbles end at 40% size: maxRadius 48 is 48 at value 0 and 19.2 at
                    // value 1.
                    radius=maxRadius*(1-value*0.6f);
                }else{
                    radius=maxRadius;
                }
                view.invalidate();
            }
        });
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                finished=true;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

        // Bitmap bubbles travel in 1500 ms with a stronger acceleration factor than the 2000 ms
        // white ones.
        if(bitmap==null) {
            animator.setDuration(2000);
            animator.setInterpolator(new AccelerateInterpolator());
        }else{
            animator.setDuration(1500);
            animator.setInterpolator(new AccelerateInterpolator(1.5f));
        }

        animator.start();
    }

    void draw(Canvas canvas,Paint paint){
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);

        // The circle is painted first, so the bitmap sits on top, scaled into the circle's
        // bounding square.
        canvas.drawCircle(centerX,centerY,radius,paint);
        if(bitmap!=null){
            bitmapRect.set(centerX-radius,centerY-radius,centerX+radius,centerY+radius);
            canvas.drawBitmap(bitmap,null,bitmapRect,null);
        }
    }

    public boolean isFinished() {
        return finished;
    }
}
