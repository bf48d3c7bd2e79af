/*
 * A list preference row that hides the arrow and shows the temperature unit read from
 * SettingsStore. It reads the unit afresh on every bind, so a changed unit appears the next time
 * the row is bound.
 */
package fast.junk.cleaner.preference;

import android.content.Context;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;

import fast.junk.cleaner.prefs.SettingsStore;

public class TempListPreference extends AdvancedListPreference {

    public TempListPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        setArrowVisible(false);
        setValueText(new SettingsStore(holder.itemView.getContext()).getTempUnit());
    }
}
