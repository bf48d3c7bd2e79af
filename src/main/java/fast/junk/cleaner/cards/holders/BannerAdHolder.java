/*
 * Holds a banner-ad card and exposes the frame found by id, into which binding code can place a
 * banner view.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;

import fast.junk.cleaner.R;

public class BannerAdHolder extends RecyclerView.ViewHolder {
    public final FrameLayout bannerContainer;

    public BannerAdHolder(View itemView) {
        super(itemView);
        bannerContainer = itemView.findViewById(R.id.banner_container);
    }
}
