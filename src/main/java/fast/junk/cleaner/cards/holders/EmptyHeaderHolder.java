/*
 * Wraps an empty header card. It keeps the item view cast to FrameLayout, and the cast throws if
 * the layout root is another type.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

public class EmptyHeaderHolder extends RecyclerView.ViewHolder {
    public final FrameLayout root;

    public EmptyHeaderHolder(View itemView) {
        super(itemView);

        this.root = (FrameLayout) itemView;
    }
}
