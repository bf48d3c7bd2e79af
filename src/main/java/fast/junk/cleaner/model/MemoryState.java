/*
 * Wraps one ActivityManager.MemoryInfo in a final field so it can travel as a single value.
 */
package fast.junk.cleaner.model;

import android.app.ActivityManager;

public class MemoryState {
    public final ActivityManager.MemoryInfo info;

    public MemoryState(ActivityManager.MemoryInfo info) {
        this.info = info;
    }
}
