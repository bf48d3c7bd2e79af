/*
 * Renders the junk-cleaning animation: a blue background, a broom under a funnel-shaped wave,
 * bubbles falling into the funnel, and a white gradient inside it. Two message loops on a
 * BubbleHandler keep creating bubbles, and each bubble's own animator invalidates this view.
 * onDraw combines that bubble state with waveOffset, level and finishOffset. start runs the wave;
 * stopAnim freezes it and runs levelAnimator, whose end starts finishAnimator, whose end clears
 * the loops and calls the AnimOverListener.
 */
package fast.junk.cleaner.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.Shader;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import fast.junk.cleaner.R;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

public class JunkCleanAnimationView extends View {
    /**
     * Top of the visible area in pixels, 0 until stopAnim raises it to height; once it passes the
     * wave crest, the clip switches to a shrinking band.
     */
    private float level=0;
    private float waveOffset;
    private float finishOffset=0;
    private ValueAnimator waveAnimator;
    private ValueAnimator levelAnimator;
    private ValueAnimator finishAnimator;
    AnimOverListener onAnimOverListener;
    Rect clipRect;
    private Bitmap broomBitmap;
    private Paint bitmapPaint;

    private BubbleHandler handler;
    private Paint gradientPaint;
    private Paint bubblePaint;
    private List<Bubble> bubbles=new ArrayList<>();
    /**
     * Bitmaps waiting to become bubbles, taken from the end of the list.
     */
    private List<Bitmap> bitmaps=new ArrayList<>();

    private Path wavePath;
    private Path fillPath;

    private long totalSize=0;

    public void setOnAnimOverListener(AnimOverListener listener){
        onAnimOverListener=listener;
    }

    /**
     * The cast truncates, so a density of 2.75 becomes 2 and every dp distance below is scaled by
     * 2.
     */
    int density;

    public JunkCleanAnimationView(Context context) {
        super(context);
        init();
    }

    public JunkCleanAnimationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JunkCleanAnimationView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * handleBubbleMsg treats any code other than WHITE_BUBBLE_MSG as a bitmap bubble request.
     */
    public static int WHITE_BUBBLE_MSG=10;
    public static int BITMAP_BUBBLE_MSG=11;

    private void init(){

        // The handler must exist before the two start calls, which post through it; their messages
        // run later and keep retrying until the view has a size.
        handler=new BubbleHandler(this);
        startWhiteBubbles();
        startBitmapBubbles();

        gradientPaint=new Paint();
        bitmapPaint=new Paint();
        bubblePaint=new Paint();

        wavePath = new Path();
        fillPath=new Path();
        clipRect=new Rect();
        density=(int)getResources().getDisplayMetrics().density;

        //波浪移动动画
        waveAnimator=ValueAnimator.ofFloat(0,1);
        // REVERSE with INFINITE repeats makes waveOffset swing 0 → 12 dp → 0, one leg per second.
        waveAnimator.setRepeatMode(ValueAnimator.REVERSE);
        waveAnimator.setRepeatCount(ValueAnimator.INFINITE);
        waveAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // With density 3 and value 0.5, the offset is 18 px.
                waveOffset=((float)valueAnimator.getAnimatedValue())*12*density;
                postInvalidate();
            }
        });
        waveAnimator.setDuration(1000);

        //水平上升动画
        levelAnimator=ValueAnimator.ofFloat(0,1f);
        levelAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                postInvalidate();
                // Scales by the height cached in onDraw, so level ends at the full view height.
                level=((float)valueAnimator.getAnimatedValue())*height;
            }
        });
        levelAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Chains the finish phase straight after the level rise.
                finishAnimator.start();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        levelAnimator.setDuration(300);

        //结束动画
        finishAnimator=ValueAnimator.ofFloat(0,1f);
        finishAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                postInvalidate();
                // Moves the broom down by up to 100 dp, for example 300 px at density 3.
                finishOffset=((float)valueAnimator.getAnimatedValue())*(density*100);
            }
        });
        finishAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // Stops both bubble loops before reporting; the listener is called without a null
                // check, so setOnAnimOverListener must have been called first.
                handler.removeCallbacksAndMessages(null);
                onAnimOverListener.onAnimOver();
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        levelAnimator.setDuration(300);

        //扫把
        broomBitmap= BitmapFactory.decodeResource(getResources(), R.mipmap.clean_broom);

    }

    int height;

    int width;

    private void addWhiteBubble(){
        float percent=(new Random()).nextInt(100)/100f;
        //随机产生起点坐标
        float startX=percent*getWidth();
        float startY=-(new Random()).nextInt(10)/100f*getHeight();
        //随机求终点坐标
        float endX=startX/width*(width-2*waveOffset-240*density)+120*density+waveOffset;
        // This is the same y as the wave path's flat bottom and the broom's top.
        float endY=(height-100*density)+waveOffset;
        Log.d("JunkCleanAnimationView","addWhiteBubble "+getWidth()+" "+getHeight()+"size "+bubbles.size());
        float alpha=255f*(new Random().nextInt(100)/100f);
        // alpha ranges from 0 to 252.45 and maxRadius from 0 to 5.94 dp.
        float maxRadius=density*(6f*(new Random().nextInt(100)/100f));
        Bubble bubble= new Bubble(startX,startY,endX,endY,maxRadius,null,alpha,Color.WHITE,this);
        bubble.startAnimation();
        bubbles.add(bubble);

        // White bubbles are added without end, so finished ones are pruned here; the bitmap path
        // adds only one bubble per bitmap.
        removeFinishedBubbles();
    }

    //白色小气泡
    public void startWhiteBubbles(){
        handler.sendEmptyMessage(WHITE_BUBBLE_MSG);
    }

    //内容气泡
    public void startBitmapBubbles(){
        handler.sendEmptyMessage(BITMAP_BUBBLE_MSG);
    }

    private  void addBitmapBubble(Bitmap bitmap){
        float percent=(new Random()).nextInt(100)/100f;
        //随机产生起点坐标
        float startX=percent*getWidth();
        // Starts wholly above the top edge, by the bitmap's height plus up to 4% of the view
        // height.
        float startY=-0-(new Random()).nextInt(5)/100f*getHeight() -bitmap.getHeight();
        //求终点坐标
        float endX=width/2;
        float endY=(height-100*density)+waveOffset;
        Log.d("JunkCleanAnimationView","addBitmapBubble "+getWidth()+" "+getHeight()+"size "+bubbles.size());
        float maxRadius=density*24;
        Bubble bubble= new Bubble(startX,startY,endX,endY,maxRadius,bitmap,255,Color.GREEN,this);
        bubble.startAnimation();
        bubbles.add(bubble);
    }

    static class BubbleHandler extends Handler{

        /**
         * A weak reference lets the view be collected while messages are still queued; once it is
         * gone, messages are dropped and the loops stop.
         */
        WeakReference<JunkCleanAnimationView> viewRef;

        BubbleHandler(JunkCleanAnimationView view){
            viewRef=new WeakReference<>(view);
        }

        @Override
        public void handleMessage(Message msg) {
            JunkCleanAnimationView view=viewRef.get();
            if(view!=null){
                view.handleBubbleMsg(msg);
            }
        }
    }

    void handleBubbleMsg(Message msg){

        if(msg.what==WHITE_BUBBLE_MSG){
            // Before layout the size is 0, so the request is re-sent every 100 ms until the view
            // is measured.
            if (getHeight()== 0 || getWidth() == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(WHITE_BUBBLE_MSG);
                    }
                }, 100);
                return;
            }
            // nextInt(100) % 50 gives 0..49, so the delay is round(200 × 0.50..0.99) = 100..198
            // ms; the runnable re-sends the message, so the loop runs until the handler is
            // cleared.
            final int delay = Math.round(200 * ((50 + (new Random()).nextInt(100)% 50)/100f));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    addWhiteBubble();
                    handler.sendEmptyMessage(WHITE_BUBBLE_MSG);
                    Log.d("handleBubbleMsg","time "+delay);
                }
            }, delay);
        }else{
            Log.d("JunkCleanAnimationView","handleBubbleMsg BITMAP_BUBBLE_MSG");
            if (getHeight()== 0 || getWidth() == 0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(BITMAP_BUBBLE_MSG);
                    }
                }, 100);
                return;
            }
            // The same scheme scaled to 800 gives 400..792 ms between bitmap bubbles.
            final int delay = Math.round(800 * ((50 + (new Random()).nextInt(100)% 50)/100f));
            // Bitmaps are consumed from the end of the list. With none (nothing to clean) there is
            // no bubble to add.
            if (bitmaps.isEmpty()) {
                return;
            }
            addBitmapBubble(bitmaps.get(bitmaps.size()-1));
            bitmaps.remove(bitmaps.size()-1);
            // The loop ends when the list empties, and also at the return above if the list is
            // empty when the view first has a size. Bitmaps added after that appear only if
            // startBitmapBubbles is called again.
            if(bitmaps.size()!=0) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        handler.sendEmptyMessage(BITMAP_BUBBLE_MSG);
                    }
                }, delay);
            }
        }
    }

    /**
     * Appends; since bubbles are taken from the end, the last bitmap in the list falls first.
     */
    public void addBitmaps(List<Bitmap> bitmaps){
        this.bitmaps.addAll(bitmaps);
    }

    /**
     * Cancelling a running ValueAnimator also delivers onAnimationEnd, so cancelling levelAnimator
     * mid-rise starts finishAnimator, which is cancelled next, and its end listener then clears
     * the handler and calls onAnimOver.
     */
    public void cancelAnim(){
        levelAnimator.cancel();
        waveAnimator.cancel();
        finishAnimator.cancel();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Freezes the wave at its current offset and raises level to height over 300 ms, after which
     * the finish phase runs.
     */
    public void stopAnim() {
        Log.d("JunkCleanAnimationView","stopAnim");
        waveAnimator.cancel();
        levelAnimator.start();
    }

    /**
     * Only the wave needs starting here; the bubble loops were started from init.
     */
    public void start(){
        waveAnimator.start();
    }

    public void removeFinishedBubbles(){
        Iterator<Bubble> iterator=bubbles.iterator();
        while (iterator.hasNext()){
            Bubble bubble=iterator.next();
            if(bubble.isFinished()){
                iterator.remove();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(Color.rgb(63,106,227));

        height=getHeight();
        width=getWidth();
        //画扫把
        canvas.drawBitmap(broomBitmap,(width-broomBitmap.getWidth())/2,height-100*density+waveOffset+finishOffset,bitmapPaint);

        // Each branch below restores this save after drawing under its clip.
        canvas.save();

        wavePath.reset();

        // Closed outline from y = min(level, crest) down both sides to the crest height/2 −
        // 2·waveOffset, then curving inward to a flat bottom at height − 100 dp + waveOffset,
        // inset 120 dp + waveOffset from each side.
        wavePath.moveTo(0,Math.min(level,height/2-2*waveOffset));
        wavePath.lineTo(0,height/2-2*waveOffset);
        wavePath.cubicTo(0,height/2-2*waveOffset,120*density,height*2/3,120*density+waveOffset,height-100*density+waveOffset);
        wavePath.lineTo(width-120*density-waveOffset,(height-100*density)+waveOffset);
        wavePath.cubicTo(width-120*density-waveOffset,(height-100*density)+waveOffset,width-120*density,height*2/3,width,height/2-2*waveOffset);
        wavePath.lineTo(width,Math.min(level,height/2-2*waveOffset));
        wavePath.close();

        // Once level is below the crest, the clip becomes the band from level to the funnel
        // bottom, so bubbles and gradient disappear from the top down as level rises.
        if(level>height/2-2*waveOffset){
            //裁剪区在下层
            fillPath.reset();
            fillPath.moveTo(0,level);
            fillPath.lineTo(width,level);
            fillPath.lineTo(width,height-100*density+waveOffset);
            fillPath.lineTo(0,height-100*density+waveOffset);
            fillPath.close();
            canvas.clipPath(fillPath);

            //气泡
            for(int i=0;i<bubbles.size();i++){
                if(!bubbles.get(i).isFinished()) {
                    bubbles.get(i).draw(canvas, bubblePaint);
                }
            }

            gradientPaint.setStyle(Paint.Style.FILL);
            gradientPaint.setStrokeWidth(6);
            gradientPaint.setAntiAlias(true);
            // The gradient runs from 20% white (51/255) at the top to transparent at the funnel
            // bottom.
            gradientPaint.setShader(new LinearGradient(0,0,0,height-100*density, Color.argb(51,255,255,255),0x0, Shader.TileMode.CLAMP));
            canvas.drawPath(wavePath,gradientPaint);
            canvas.restore();

        }else{
            //裁剪区在上层
            canvas.clipPath(wavePath);

            //气泡
            for(int i=0;i<bubbles.size();i++){
                if(!bubbles.get(i).isFinished()) {
                    bubbles.get(i).draw(canvas, bubblePaint);
                }
            }

            gradientPaint.setStyle(Paint.Style.FILL);
            gradientPaint.setAntiAlias(true);
            gradientPaint.setShader(new LinearGradient(0,0,0,height-100*density, Color.argb(51,255,255,255),0x0, Shader.TileMode.CLAMP));
            // Rectangle from level downward; the wave clip trims it to the funnel.
            clipRect.set(0,(int)level,width,height);
            canvas.drawRect(clipRect,gradientPaint);

            canvas.restore();
        }
    }

    public void setTotalSize(long size){
        totalSize=size;
    }

    public interface AnimOverListener{
        void onAnimOver();
    }
}
