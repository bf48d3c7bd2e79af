/*
 * Maps an integer view type to a RecyclerView holder by inflating the matching card layout into
 * the parent and wrapping it in that card's holder class. Some codes share a holder: 9, 11 and 12
 * all give a progress card, and 6 and 13 both give a smart-feature card. Any code not tested here
 * yields null.
 */
package fast.junk.cleaner.cards;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import fast.junk.cleaner.R;
import fast.junk.cleaner.cards.holders.BannerAdHolder;
import fast.junk.cleaner.cards.holders.EmptyHeaderHolder;
import fast.junk.cleaner.cards.holders.MemStorageHolder;
import fast.junk.cleaner.cards.holders.NativeAdHolder;
import fast.junk.cleaner.cards.holders.NetworkCardHolder;
import fast.junk.cleaner.cards.holders.ProgressCardHolder;
import fast.junk.cleaner.cards.holders.SmartFeatureHolder;
import fast.junk.cleaner.cards.holders.TemperatureHolder;

public class CardViewHolderFactory {
    /**
     * Each branch inflates with attachToRoot false, because RecyclerView attaches item views
     * itself. Passing the parent still lets the layout's root params be resolved against it.
     */
    public static RecyclerView.ViewHolder createViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == 0) {
            return new MemStorageHolder(inflater.inflate(R.layout.card_mem_storage, parent, false));
        }

        if (viewType == 1) {
            return new TemperatureHolder(inflater.inflate(R.layout.card_temperate, parent, false));
        }

        if (viewType == 2) {
            return new NetworkCardHolder(inflater.inflate(R.layout.network_card, parent, false));
        }

        if (viewType == 9 ||
                viewType == 11 ||
                viewType == 12) {
            return new ProgressCardHolder(inflater.inflate(R.layout.prograssbar_card, parent, false));
        }

        if (viewType == 6
                || viewType == 13) {
            return new SmartFeatureHolder(inflater.inflate(R.layout.card_smart_feature_hint, parent, false));
        }

        if (viewType == 4) {
            return new NativeAdHolder(inflater.inflate(R.layout.card_native_ad_medium, parent, false));
        }

        if (viewType == 8) {
            return new BannerAdHolder(inflater.inflate(R.layout.card_mob_banner_ad_medium, parent, false));
        }

        if (viewType == -1) {
            return new EmptyHeaderHolder(inflater.inflate(R.layout.recyle_empty_header, parent, false));
        }

        // Any other code reaches this line and gets null, for example 3, 5, 7 or 10.
        return null;
    }
}
