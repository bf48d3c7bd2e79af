/*
 * Gives a RelativeLayout the same press feedback as the linear variant. A touch down scales the
 * whole layout to 0.8, and lifting or cancelling brings it back to 1.0, with the event still
 * handed to RelativeLayout afterwards.
 */
package fast.junk.cleaner.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

public class BouncedRelativeLayout extends RelativeLayout {

	public BouncedRelativeLayout(Context context) {
		super(context);
	}

	public BouncedRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BouncedRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Builds and starts a fresh animator on every call. The return animation always begins at 0.8,
	 * not at whatever scale the shrink had reached.
	 */
	public void animateBounce(boolean down){
		ValueAnimator bounceAnim = null;
		if (down){
			bounceAnim = ValueAnimator.ofFloat(1.0f, 0.8f);
		}
		else{
			bounceAnim = ValueAnimator.ofFloat(0.8f, 1.0f);
		}
		bounceAnim.setDuration(400);
		bounceAnim.setInterpolator(new DecayCosineInterpolator(0.2, 16));

		// X and Y get the same value, so the layout keeps its proportions while it scales.
		bounceAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float v = (Float)animation.getAnimatedValue();
				BouncedRelativeLayout.this.setScaleX(v);
				BouncedRelativeLayout.this.setScaleY(v);
			}
		});
		bounceAnim.start();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// DOWN shrinks the layout, and UP or CANCEL springs it back. Any other action leaves the
		// scale where it is.
		switch(event.getAction()){

			case MotionEvent.ACTION_DOWN:{

				animateBounce(true);
				break;
			}
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:{
				animateBounce(false);
				break;
			}

		}
		return super.onTouchEvent(event);
	}

}
