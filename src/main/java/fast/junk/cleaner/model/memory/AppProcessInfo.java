/*
 * Holds one app's scanned process ids, summed PSS and display data, plus a selected flag that
 * marks the app for killing.
 */
package fast.junk.cleaner.model.memory;

import android.graphics.drawable.Drawable;

public class AppProcessInfo implements Comparable {

    public int[] pids;

    public int uid;

    public String packageName;

    public String appName;

    public int totalPss;

    public Drawable icon;

    public boolean selected;

    public AppProcessInfo(int[] pids, int uid, String packageName, String appName, int totalPss,
                          Drawable icon) {
        this.pids = pids;
        this.uid = uid;
        this.packageName = packageName;
        this.appName = appName;
        this.totalPss = totalPss;
        this.icon = icon;
        // New entries start out selected.
        this.selected = true;
    }

    /**
     * Orders by descending totalPss: with 300 here and 100 in another, it returns -1, so larger
     * apps sort first.
     */
    public int compareByTotalPss(AppProcessInfo another) {
        return totalPss < another.totalPss ? 1 :
                (totalPss == another.totalPss) ? 0 : -1;
    }

    @Override
    public int compareTo(Object o) {
        return compareByTotalPss((AppProcessInfo) o);
    }
}
