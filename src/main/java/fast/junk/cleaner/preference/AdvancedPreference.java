/*
 * A plain preference that shows a value text and an arrow in its row's widget area. The
 * constructors chain down to the four-argument one, which applies the widget layout.
 * onBindViewHolder stores the row's value and arrow views, and the setters do nothing until that
 * has happened.
 */
package fast.junk.cleaner.preference;

import android.content.Context;
import android.support.v7.preference.Preference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class AdvancedPreference extends Preference
{

    protected TextView valueView;
    protected ImageView arrowView;

    public AdvancedPreference(Context context, AttributeSet attrs)
    {
        // Falls back to the theme's preferenceStyle attribute when inflated with no style, then to
        // no default style resource.
        this(context, attrs, R.attr.preferenceStyle);
    }

    public AdvancedPreference(Context context, AttributeSet attrs, int defStyleAttr)
    {
        this(context, attrs, defStyleAttr, 0);
    }

    public AdvancedPreference(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        setWidgetLayoutResource(R.layout.widget_layout_value_and_arrow);
    }

    public void setValueText(String text)
    {
        if (valueView != null)
        {
            valueView.setText(text);
        }
    }

    public void setArrowVisible(boolean visible)
    {
        if (arrowView != null)
        {
            arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        // Subclasses must call this first, since the setters only act on the views found here.
        valueView = holder.itemView.findViewById(R.id.value);
        arrowView = holder.itemView.findViewById(R.id.arrow);
    }
}
