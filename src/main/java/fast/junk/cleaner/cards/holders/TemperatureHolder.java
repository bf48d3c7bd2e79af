/*
 * Keeps the two text views of the temperature card, one for the CPU reading and one for the
 * battery reading, both found by id when the holder is created.
 */
package fast.junk.cleaner.cards.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import fast.junk.cleaner.R;

public class TemperatureHolder extends RecyclerView.ViewHolder {
    public final TextView cpuTemp;
    public final TextView batteryTemp;

    public TemperatureHolder(View itemView) {
        super(itemView);

        cpuTemp = itemView.findViewById(R.id.cpu_temp);
        batteryTemp = itemView.findViewById(R.id.battery_temp);
    }
}
