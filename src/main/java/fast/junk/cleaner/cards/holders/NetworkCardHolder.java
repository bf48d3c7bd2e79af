/*
 * Caches the views of the network card, found by id once at construction: the title, the upload
 * and download texts, the icon and the action text. The root is kept as a FrameLayout by casting
 * the item view, which throws ClassCastException if the network_card layout's root is another
 * type.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class NetworkCardHolder extends RecyclerView.ViewHolder {
    public final FrameLayout root;
    public final TextView cardTitle;
    public final TextView networkUp;
    public final TextView networkDown;
    public final ImageView cardIcon;
    public final TextView cardAction;

    public NetworkCardHolder(View itemView) {
        super(itemView);
        this.root = (FrameLayout) itemView;
        this.cardTitle = itemView.findViewById(R.id.card_title);
        this.networkUp = itemView.findViewById(R.id.network_up);
        this.networkDown = itemView.findViewById(R.id.network_down);
        this.cardIcon = itemView.findViewById(R.id.card_icon);
        this.cardAction = itemView.findViewById(R.id.card_action);
    }
}
