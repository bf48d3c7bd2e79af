/*
 * A preference row that shows the fixed text v1.2.5 and hides the arrow, reapplied on each bind
 * after the parent has found the views.
 */
package fast.junk.cleaner.preference;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

public class AppVersionPreference extends AdvancedPreference {

    public AppVersionPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        setValueText("v1.2.5");
        setArrowVisible(false);
    }
}
