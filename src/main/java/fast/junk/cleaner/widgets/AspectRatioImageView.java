/*
 * An ImageView that keeps a width-to-height ratio, taken from the xRatio and yRatio attributes or
 * the setters. When one side of the measure spec is exact and the other is free, onMeasure works
 * out the free side from the exact one; otherwise the plain ImageView measurement stands.
 */
package fast.junk.cleaner.widgets;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.ImageView;

import fast.junk.cleaner.R;

public class AspectRatioImageView extends ImageView {

	private int xRatioSource = 1;
	private int yRatioSource = 1;

	public AspectRatioImageView(Context context) {
		super(context);
		initAttributes(context, null, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initAttributes(context, attrs, 0);
	}

	public AspectRatioImageView(Context context, AttributeSet attrs,
                                int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs, defStyle);
	}

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public AspectRatioImageView(Context context, AttributeSet attrs,
                                int defStyle, int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initAttributes(context, attrs, defStyle);
	}

	/**
	 * Reads both ratio parts from the styled attributes, recycling the TypedArray in finally so it
	 * is released even if a read throws.
	 */
	private void initAttributes(Context context, AttributeSet attrs, int defStyle){
		TypedArray styledAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.AspectRatioImageView, 0, 0);

		try {
			// An attribute that is absent leaves its ratio at 1.
			xRatioSource = styledAttrs.getInt(R.styleable.AspectRatioImageView_xRatio, 1);
			yRatioSource = styledAttrs.getInt(R.styleable.AspectRatioImageView_yRatio, 1);

		} finally {
			styledAttrs.recycle();
		}
	}

	public int getXRatio() {
		return xRatioSource;
	}

	public int getYRatio() { return yRatioSource; }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int widthMode  = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);

		int widthSize  = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Exact width with a free height gives height = width / x * y in double math, truncated.
		// For example, ratio 16:9 with width 320 gives 320 / 16 * 9 = 180.
		if (widthMode == MeasureSpec.EXACTLY && (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED)){
			heightSize = (int) (((double) widthSize / xRatioSource) * yRatioSource);
			setMeasuredDimension(widthSize, heightSize);
		} else if (heightMode == MeasureSpec.EXACTLY && (widthMode == MeasureSpec.AT_MOST || widthMode == MeasureSpec.UNSPECIFIED)){
			widthSize = (int) (((double) heightSize / yRatioSource) * xRatioSource);
			setMeasuredDimension(widthSize, heightSize);
		} else{
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}
	}

	/**
	 * The setters only store the value and request no layout, so a new ratio is applied at the
	 * next measure pass.
	 */
	public void setXRatio(int ratio) {
		this.xRatioSource = ratio;
	}

	public void setYRatio(int ratio) { this.yRatioSource = ratio; }
}
