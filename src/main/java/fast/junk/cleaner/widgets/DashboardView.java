/*
 * Draws a circular gauge: a faint 240-degree track, a gradient part up to the progress, a knob at
 * its end, tick marks, a small pointer, the percentage, a hint and an optional detail line.
 * onMeasure sets every geometry field (padding, radius, centre, arc bounds, tick and pointer
 * offsets) and onDraw reads them, so drawing relies on a prior measure. One shared Paint is reset
 * step by step through onDraw. The setters store a value and request a redraw.
 */
package fast.junk.cleaner.widgets;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import fast.junk.cleaner.R;

public class DashboardView extends View {

    private String        detailInfo;
    private String        storageHint;

    /**
     * Canvas angles run clockwise from the positive X axis. The arc starts at 150 (lower left),
     * passes 270 at the top, and ends at 390 (lower right).
     */
    private int   startAngle = 150;
    private int   sweepAngle = 240;

    private int   minProgress = 0;
    private int   maxProgress = 100;
    private int   progress    = 70;

    //progress bar
    private float circleCenterX;
    private float circleCenterY;
    private int radius;

    //pointer
    private int knobSize;
    private int strokeWidth;
    private float tickOuterY;

    private int   padding;

    private float pointerY;

    private Paint paint;
    private RectF arcBounds;
    private Rect textBounds;
    private Path pointerPath;

    private int[] progressColors;

    private int dpToPx(int dp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Resources.getSystem().getDisplayMetrics());
    }

    private int spToPx(int sp){
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp, Resources.getSystem().getDisplayMetrics());
    }

    private RadialGradient createKnobGradient(float cx, float cy){
        return new RadialGradient(cx, cy,
                knobSize/2f, new int[]{Color.argb(255, 255, 255, 255), Color.argb(80, 255, 255, 255)}, new float[]{0.4f, 1.0f}, Shader.TileMode.CLAMP);
    }

    /**
     * The sweep goes from transparent to alpha 200 and reaches full strength at the share of a
     * turn the progress covers; progress 70 gives 168 / 360, about 0.47. The matrix turns the
     * gradient, which begins at 0 degrees, to one degree before startAngle so its transparent end
     * sits at the arc start.
     */
    private SweepGradient createProgressGradient(){
        SweepGradient gradient = new SweepGradient(
                circleCenterX, circleCenterY,
                new int[]{Color.argb(0, 255, 255, 255), Color.argb(200, 255, 255, 255)},
                new float[]{0.0f, sweepForProgress(progress) / 360.0f});
        Matrix matrix = new Matrix();
        matrix.setRotate(startAngle - 1, circleCenterX, circleCenterY);
        gradient.setLocalMatrix(matrix);
        return gradient;
    }

    /**
     * Converts progress to an arc angle: 240 * 70 / 100 = 168 degrees at the default progress.
     */
    private float sweepForProgress(int progress){
        return (float)sweepAngle * progress / maxProgress;
    }

    private void init(){
        knobSize = dpToPx(10);
        strokeWidth  = 4;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);
        paint.setColor(Color.WHITE);
        arcBounds = new RectF();
        textBounds = new Rect();
        pointerPath = new Path();

        progressColors = new int[]{
                ContextCompat.getColor(getContext(), R.color.color_red),
                ContextCompat.getColor(getContext(), R.color.color_orange),
                ContextCompat.getColor(getContext(), R.color.color_yellow),
                ContextCompat.getColor(getContext(), R.color.color_green),
                ContextCompat.getColor(getContext(), R.color.color_blue)};

        storageHint = getContext().getResources().getString(R.string.card_mem_storage_hint);
    }

    /**
     * 计算以控件中心为圆心、半径为r的圆上指定角度处的点坐标
     * @param r 半径
     * @param angle	角度为0-360
     * @return 坐标值
     */
    private float[] pointOnArc(float r, float angle){
        float[] result = new float[2];
        float x = 0;
        float y = 0;
        float curAngle = angle;
        double hudu = Math.toRadians(curAngle);
        // Mirrors the angle into 0-90 for each quadrant and then applies the signs; with Y
        // pointing down, angles below 180 land below the centre. Angles past 360 reach the last
        // branch and still land right: 390 gives a -30 offset, so x = cx + cos30 r and y = cy +
        // sin30 r, the same as 30 degrees.
        if(curAngle < 90){
            x = (float)(circleCenterX + Math.cos(hudu)* r);
            y = (float)(circleCenterY + Math.sin(hudu) * r);
        }else if(curAngle == 90){
            x = circleCenterX;
            y = circleCenterY + r;
        }else if(curAngle > 90 && curAngle < 180){
            hudu = Math.PI * (180 - curAngle)/180.0;
            x = (float)(circleCenterX - Math.cos(hudu) * r);
            y = (float)(circleCenterY + Math.sin(hudu) * r);
        }else if(curAngle == 180){
            x = circleCenterX - r;
            y = circleCenterY;
        }else if(curAngle > 180 && curAngle < 270){
            hudu = Math.PI * (curAngle - 180)/180.0;
            x = (float)(circleCenterX - Math.cos(hudu) * r);
            y = (float)(circleCenterY - Math.sin(hudu) * r);
        }else if(curAngle == 270){
            x = circleCenterX;
            y = circleCenterY - r;
        }else{
            hudu = Math.PI * (360 - curAngle) / 180.0;
            x = (float)(circleCenterX + Math.cos(hudu) * r);
            y = (float)(circleCenterY - Math.sin(hudu) * r);
        }
        result[0] = x;
        result[1] = y;
        return result;
    }

    public DashboardView(Context context){
        this(context, null);
    }

    public DashboardView(Context context, AttributeSet attrs){
        this(context, attrs, 0);
    }

    public DashboardView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        init();
    }

    public String getDetailInfo(){
        return detailInfo;
    }

    public int getProgress() { return progress; }

    /**
     * Picks a colour by what is left, maxProgress - progress: under 5 picks index 0, under 10
     * index 1, under 25 index 2, under 50 index 3, and anything else index 4. For example,
     * progress 80 leaves 20 and picks index 2.
     */
    public int getTintColorForCurrentProgress(){
        int left = maxProgress - progress;
        if(left < 5){
            return progressColors[0];
        } else if(left >= 5 && left < 10){
            return progressColors[1];
        } else if(left >= 10 && left < 25){
            return progressColors[2];
        } else if(left >= 25 && left < 50){
            return progressColors[3];
        } else{
            return progressColors[4];
        }
    }

    @Override
    protected void onDraw(Canvas c){
        super.onDraw(c);
        //画进度背景弧
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
        paint.setAlpha(80);

        c.drawArc(arcBounds, startAngle, sweepAngle, false, paint);

        //画进度上部分
        paint.setAlpha(255);
        paint.setShader(createProgressGradient());
        c.drawArc(arcBounds, startAngle, sweepForProgress(progress), false, paint);

        //画进度圆点指示器
        float[] knobXY = pointOnArc(radius - knobSize / 2.0f, startAngle + sweepForProgress(progress));
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(createKnobGradient(knobXY[0], knobXY[1]));
        c.drawCircle(knobXY[0], knobXY[1], knobSize / 2.0f, paint);

        //刻度
        int tickNum = (maxProgress - minProgress)/2/10;
        // With the default range there are 100 / 2 / 10 = 5 ticks per side. The spacing uses
        // integer division, 240 / 10 = 24 degrees, so the side ticks plus the top one span the
        // whole arc.
        float detAngle = sweepAngle / ((maxProgress - minProgress)/10);
        float degree = sweepForProgress(progress);

        //中间刻度
        float division = sweepAngle / 2.0f;
        // The knob gradient must be cleared here, or the ticks would be painted with it.
        paint.setShader(null);
        // division is the arc angle a tick stands for, starting at 120 for the top tick. A tick is
        // bright (200) once the progress reaches it, and dim (80) otherwise.
        paint.setAlpha(degree >= division ? 200: 80);
        c.save();
        // Draws a one-pixel line at the top of the circle; rotating the canvas about the centre
        // moves it to each other tick position.
        c.drawLine(circleCenterX, tickOuterY + padding, circleCenterX, tickOuterY + padding - 1, paint);
        // Left-hand ticks step down by 24 to angle 0 at the arc start. The second loop climbs from
        // 144 to 240 at the arc end, and save/restore resets the rotation between the passes.
        for (int i = 0; i < tickNum; i++) {
            c.rotate(-detAngle, circleCenterX, circleCenterY);
            division -= detAngle;
            paint.setAlpha(degree >= division ? 200: 80);
            c.drawLine(circleCenterX, tickOuterY + padding, circleCenterX, tickOuterY + padding - 1, paint);
        }
        c.restore();

        division = sweepAngle / 2.0f;
        c.save();
        for (int i = 0; i < tickNum; i++) {
            c.rotate(detAngle, circleCenterX, circleCenterY);
            division += detAngle;
            paint.setAlpha(degree >= division ? 200 : 80);
            c.drawLine(circleCenterX, tickOuterY + padding, circleCenterX, tickOuterY + padding - 1, paint);
        }
        c.restore();

        //画指针
        c.save();
        // The pointer is built at the top of the circle and turned by the progress angle minus
        // half the sweep, so at 120 degrees (progress 50) it points straight up.
        c.rotate(degree - sweepAngle / 2.0f, circleCenterX, circleCenterY);
        paint.setAlpha(255);
        paint.setStyle(Paint.Style.FILL);
        pointerPath.reset();
        pointerPath.moveTo(circleCenterX, padding + pointerY);
        pointerPath.rLineTo(-dpToPx(2), dpToPx(5));
        pointerPath.rLineTo(dpToPx(4), 0);
        pointerPath.close();
        c.drawPath(pointerPath, paint);
        paint.setStrokeWidth(dpToPx(1));
        paint.setStyle(Paint.Style.STROKE);
        c.drawCircle(circleCenterX, padding + pointerY + dpToPx(6) + 1, dpToPx(2), paint);
        c.restore();

        //文本
        paint.setStyle(Paint.Style.FILL);
        //文本大小
        paint.setTextSize(spToPx(40));
        // Text is centred on the circle: the percentage sits on the centre line, the hint 42 dp
        // above it and the detail 25 dp below.
        paint.setTextAlign(Paint.Align.CENTER);
        c.drawText(String.valueOf(progress)+"%", circleCenterX, circleCenterY, paint);

        paint.setTextSize(spToPx(12));
        c.drawText(storageHint, circleCenterX, circleCenterY - dpToPx(42), paint);

        if (detailInfo != null){
            paint.setAlpha(160);
            paint.setTextSize(spToPx(13));
            c.drawText(detailInfo, circleCenterX, circleCenterY + dpToPx(25), paint);
        }
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        //设置 padding
        padding = Math.max(Math.max(getPaddingLeft(), getPaddingTop()), Math.max(getPaddingRight(), getPaddingBottom()));
        setPadding(padding, padding, padding, padding);

        // Ticks sit 8 dp inside the knob's outer edge, and the pointer sits the stroke width plus
        // 4 dp further in; onDraw offsets both by padding.
        tickOuterY = padding + knobSize / 2.0f + dpToPx(8);
        pointerY = tickOuterY + strokeWidth + dpToPx(4);

        // The side length follows the width spec only. An exact 300 px gives 300, and AT_MOST
        // above 220 dp or unspecified gives 220 dp.
        int height = resolveSize(dpToPx(220), widthMeasureSpec);
        radius = (height - padding * 2) / 2;
        // The view is that side square minus 50 dp at the bottom, which trims the empty area below
        // the arc ends.
        setMeasuredDimension(height, height - dpToPx(50));
        // The width set just above, not getWidth(), which is 0 until the first layout. The centre
        // Y equals X because the circle sits in the top square of the view.
        circleCenterX = circleCenterY = height / 2.0f;
        //矩形圆弧
        arcBounds.set(padding + knobSize / 2.0f, padding + knobSize / 2.0f,
                height - padding - knobSize / 2.0f,
                height - padding - knobSize / 2.0f);

        paint.setTextSize(spToPx(10));
        paint.getTextBounds("0", 0, "0".length(), textBounds);
    }

    /**
     * postInvalidate lets these setters run off the UI thread. A null detail hides the detail
     * line.
     */
    public void setDetailInfo(String detailInfo){
        this.detailInfo = detailInfo;
        postInvalidate();
    }


    /**
     * 设置进度
     * @param progress 进度
     */
    public void setProgress(int progress){
        // Values outside 0-100, or equal to the current one, are ignored and cause no redraw.
        if(this.progress != progress && progress >= minProgress && progress <= maxProgress){
            this.progress = progress;
            postInvalidate();
        }
    }
}
