/*
 * Caches the icon, title, description and button views of the smart-feature hint card, which the
 * factory builds for view types 6 and 13. The button field is typed as TextView, so any TextView
 * subclass in the layout fits it.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class SmartFeatureHolder extends RecyclerView.ViewHolder {
    public final ImageView smartIcon;
    public final TextView cardTitle;
    public final TextView smartDescription;
    public final TextView smartButton;

    public SmartFeatureHolder(View itemView) {
        super(itemView);

        this.smartIcon = itemView.findViewById(R.id.smart_icon);
        this.cardTitle = itemView.findViewById(R.id.card_title);
        this.smartDescription = itemView.findViewById(R.id.smart_description);
        this.smartButton = itemView.findViewById(R.id.smart_button);
    }
}
