/*
 * Binds the memory-and-storage card: two dashboard gauges, three action buttons and a colored
 * container, all found by id once. It also wires a two-page pager to a circle indicator. The
 * pager's adapter inflates nothing. Both pages already sit in the card layout, and the adapter
 * only finds them by id.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import fast.junk.cleaner.R;
import fast.junk.cleaner.widgets.DashboardView;

import me.relex.circleindicator.CircleIndicator;

public class MemStorageHolder extends RecyclerView.ViewHolder {
    public final View coloredContainer;
    public final ViewPager pager;
    public final DashboardView memDash;
    public final DashboardView storageDash;
    public final View boostButton;
    public final View cleanButton;
    public final View coolerButton;

    public MemStorageHolder(View itemView) {
        super(itemView);

        this.coloredContainer = itemView.findViewById(R.id.colored_container);

        this.pager = itemView.findViewById(R.id.pager);
        this.pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // The fixed count of 2 limits the positions passed to instantiateItem to 0 and 1.
                return 2;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                int res = 0;
                switch (position) {
                    case 0:
                        res = R.id.mem_page;
                        break;
                    case 1:
                        res = R.id.storage_page;
                        break;
                }

                return container.findViewById(res);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // Identity comparison works because instantiateItem returns the page view itself
                // as the key object.
                return view == object;
            }
        });

        CircleIndicator indicator = itemView.findViewById(R.id.indicator);
        // Links the indicator to the pager configured just above, whose adapter is already set at
        // this point.
        indicator.setViewPager(pager);

        memDash = itemView.findViewById(R.id.mem_dash);
        storageDash = itemView.findViewById(R.id.storage_dash);
        boostButton = itemView.findViewById(R.id.btn_boost);
        cleanButton = itemView.findViewById(R.id.btn_clean);
        coolerButton = itemView.findViewById(R.id.btn_cooler);
    }
}
