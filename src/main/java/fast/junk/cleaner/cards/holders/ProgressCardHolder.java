/*
 * Caches the views of the progress-bar card. The holder factory builds this card for three view
 * types, so one set of fields serves all of them: title, state text, progress bar, icon and action
 * text. The item view is cast to FrameLayout, so the layout's root must be one.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class ProgressCardHolder extends RecyclerView.ViewHolder {
    public final FrameLayout root;
    public final TextView cardTitle;
    public final TextView cardState;
    public final ProgressBar progressBar;
    public final ImageView cardIcon;
    public final TextView cardAction;

    public ProgressCardHolder(View itemView) {
        super(itemView);

        this.root = (FrameLayout) itemView;
        this.cardTitle = itemView.findViewById(R.id.card_title);
        this.cardState = itemView.findViewById(R.id.card_state);
        this.progressBar = itemView.findViewById(R.id.card_progressBar);
        this.cardIcon = itemView.findViewById(R.id.card_icon);
        this.cardAction = itemView.findViewById(R.id.card_action);
    }
}
