/*
 * A list preference whose row widget area shows a value text and an arrow from
 * widget_layout_value_and_arrow. The constructor sets that widget layout and onBindViewHolder
 * looks up the two views in the bound row. The two setters change those views only after a bind
 * has stored them; before that they do nothing.
 */
package fast.junk.cleaner.preference;

import android.content.Context;
import android.support.v7.preference.ListPreference;
import android.support.v7.preference.PreferenceViewHolder;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class AdvancedListPreference extends ListPreference
{

    /**
     * Refreshed on every bind, so it always points at the row most recently bound.
     */
    protected TextView valueView;
    protected ImageView arrowView;

    public AdvancedListPreference(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initWidgetLayout();
    }

    private void initWidgetLayout()
    {
        setWidgetLayoutResource(R.layout.widget_layout_value_and_arrow);
    }

    public void setValueText(String text)
    {
        if(valueView != null)
        {
            valueView.setText(text);
        }
    }

    public void setArrowVisible(boolean visible)
    {
        if(arrowView != null)
        {
            arrowView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder)
    {
        super.onBindViewHolder(holder);
        valueView = holder.itemView.findViewById(R.id.value);
        arrowView = holder.itemView.findViewById(R.id.arrow);
    }
}
