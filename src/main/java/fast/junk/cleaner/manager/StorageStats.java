/*
 * Reports available and total bytes of external storage from a StatFs snapshot held by one shared
 * instance. refresh must run before either getter, since only refresh sets the snapshot.
 */
package fast.junk.cleaner.manager;

import android.annotation.SuppressLint;
import android.os.Environment;
import android.os.StatFs;

public class StorageStats {

    public static final StorageStats instance = new StorageStats();

    private StatFs statFs;

    private StorageStats() {
    }

    public void refresh() {
        statFs = new StatFs(Environment.getExternalStorageDirectory().getPath());
    }

    @SuppressLint("NewApi")
    public long getAvailableBytes() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } else {
            // Both block values are cast to long before multiplying. For example, 1,000,000 blocks
            // of 4,096 bytes gives 4,096,000,000, which is past the int maximum of 2,147,483,647.
            return (long) statFs.getAvailableBlocks() * (long) statFs.getBlockSize();
        }
    }

    @SuppressLint("NewApi")
    public long getTotalBytes() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2) {
            return statFs.getTotalBytes();
        } else {
            return (long) statFs.getBlockCount() * (long) statFs.getBlockSize();
        }
    }

}
