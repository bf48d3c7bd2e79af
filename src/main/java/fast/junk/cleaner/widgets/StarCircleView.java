/*
 * Paints its source bitmap into an oval the size of that bitmap through a repeating bitmap shader.
 * setOffset slides the picture inside the oval by translating the shader. The only constructor
 * takes attributes, so the view must be created with an attribute set.
 */
package fast.junk.cleaner.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Shader;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.util.AttributeSet;
import android.widget.ImageView;

public class StarCircleView extends ImageView {

    private ShapeDrawable starDrawable;
    private Shader        bitmapShader;
    private Matrix        shaderMatrix;
    private float         translateX;
    private float         translateY;
    private Bitmap        sourceBitmap;

    public StarCircleView(Context context, AttributeSet attrs){
        super(context, attrs);

        // Takes the drawable id straight from the android:src attribute, so that attribute must
        // point to a decodable bitmap.
        int bmResId = attrs.getAttributeResourceValue("http://schemas.android.com/apk/res/android",
                "src", -1
        );
        sourceBitmap = BitmapFactory.decodeResource(getResources(), bmResId);

        bitmapShader = new BitmapShader(sourceBitmap, Shader.TileMode.REPEAT,
                Shader.TileMode.REPEAT
        );
        shaderMatrix = new Matrix();
        bitmapShader.getLocalMatrix(shaderMatrix);

        starDrawable = new ShapeDrawable(new OvalShape());
        starDrawable.getPaint().setShader(bitmapShader);
        starDrawable.getPaint().setAntiAlias(true);
        starDrawable.setBounds(0, 0, sourceBitmap.getWidth(), sourceBitmap.getHeight());
    }

    public void setOffset(float x, float y){
        // An unchanged offset skips the redraw.
        if (x != translateX || y != translateY) {
            translateX = x;
            translateY = y;
            postInvalidate();
        }
    }

    @Override
    protected void onDraw(Canvas c){
        // super.onDraw is not called, so the oval replaces ImageView's own drawing. With REPEAT
        // tiling, an offset of one bitmap width shows the same picture.
        shaderMatrix.setTranslate(translateX, translateY);
        bitmapShader.setLocalMatrix(shaderMatrix);
        starDrawable.draw(c);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec){
        if (sourceBitmap != null) {
            this.setMeasuredDimension(sourceBitmap.getWidth(), sourceBitmap.getHeight());
        }
    }

}
