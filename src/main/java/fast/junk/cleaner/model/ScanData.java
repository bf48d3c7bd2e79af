/*
 * Pairs a list of process entries with a map from string keys to views, keeping the references it
 * is given as they are. BoostFragment reads the list's selected flags and totalPss values to size
 * the boost and passes the list to the kill step.
 */
package fast.junk.cleaner.model;

import android.view.View;

import fast.junk.cleaner.model.memory.AppProcessInfo;

import java.util.HashMap;
import java.util.List;

public class ScanData {
    public final List<AppProcessInfo> items;
    public final HashMap<String, View> views;

    public ScanData(List<AppProcessInfo> items, HashMap<String, View> views) {
        this.items = items;
        this.views = views;
    }
}
