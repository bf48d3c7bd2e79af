/*
 * Builds five TextView stars in code, and each star's click listener captures its own 1-based
 * rating. A tap recolours the stars and then notifies the listener if one is set. The rating is
 * kept nowhere but in the star colours, and because setRating is private only a tap can change it.
 */
package fast.junk.cleaner.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Five stars in a row; tapping one rates 1 to 5, fills the stars up to it and reports the rating.
 */
public class CustomRatingBar extends LinearLayout {
    private static final int STAR_COUNT = 5;
    private static final int COLOR_ON = 0xFFFFB300;
    private static final int COLOR_OFF = 0xFFBDBDBD;

    public interface OnRatingChangeListener {
        void onRatingChange(int rating);
    }

    private OnRatingChangeListener listener;

    public CustomRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        for (int i = 0; i < STAR_COUNT; i++) {
            // A fresh final copy is needed because the listener cannot capture the changing loop
            // variable i.
            final int starRating = i + 1;
            TextView star = new TextView(context);
            star.setText("★");
            star.setTextSize(36);
            star.setTextColor(COLOR_OFF);
            // The padding is in raw pixels, and the text size of 36 is in scaled pixels.
            star.setPadding(8, 0, 8, 0);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setRating(starRating);
                    if (listener != null) {
                        listener.onRatingChange(starRating);
                    }
                }
            });
            addView(star);
        }
    }

    public void setOnRatingChangeListener(OnRatingChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Stars with an index below the rating are filled. A rating of 3 fills indices 0 to 2 and
     * empties 3 and 4.
     */
    private void setRating(int rating) {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i < rating ? COLOR_ON : COLOR_OFF);
        }
    }
}
