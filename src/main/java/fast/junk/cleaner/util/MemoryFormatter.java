/*
 * Turns memory byte counts into a used percentage and into display strings.
 */
package fast.junk.cleaner.util;

import android.app.ActivityManager;
import android.content.Context;
import android.text.format.Formatter;

import java.text.DecimalFormat;

public class MemoryFormatter {
    /**
     * The used share is (total - avail) / total in float, then truncated: avail 1000 of total 3000
     * gives 66.67 and returns 66. A total of 0 divides by zero in float and does not throw.
     */
    public static int percentUsed(long availMemBytes, long totalMemBytes) {
        return (int) (100 * (float) (totalMemBytes - availMemBytes) / totalMemBytes);
    }

    public static int percentUsedOf(ActivityManager.MemoryInfo memInfo) {
        return (int) (100 * (float) (memInfo.totalMem - memInfo.availMem) / memInfo.totalMem);
    }

    /**
     * digitGroups is the whole power of 1024 at or below the value. For 1536 bytes the log ratio
     * is about 1.06, giving group 1, the value 1.5 and "1.5 KB". The pattern keeps at most one
     * decimal and adds grouping separators.
     */
    public static String formatBytes(long bytes) {
        if (bytes <= 0) {
            return "0B";
        } else {
            final String[] suffixes = { "B", "KB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
            return new DecimalFormat("#,##0.#").format(bytes
                    / Math.pow(1024, digitGroups))
                    + " "
                    + suffixes[digitGroups];
        }

    }

    /**
     * Used memory is total minus available; each part is formatted by the platform's locale-aware
     * size formatter and joined as used/total.
     */
    public static String formatFileSizeRatio(Context context, long availMemBytes, long totalMemBytes) {
        String usedSize = Formatter.formatFileSize(context, totalMemBytes - availMemBytes);
        String totalSize = Formatter.formatFileSize(context, totalMemBytes);
        return usedSize + "/" + totalSize;
    }

    /**
     * Same as formatFileSizeRatio, but totalMem and availMem come from the MemoryInfo.
     */
    public static String formatMemoryRatio(Context context, ActivityManager.MemoryInfo memInfo) {
        String usedSize = Formatter.formatFileSize(context, memInfo.totalMem - memInfo.availMem);
        String totalSize = Formatter.formatFileSize(context, memInfo.totalMem);
        return usedSize + "/" + totalSize;
    }

    /**
     * Like formatBytes, but the pattern has no decimals and the number and unit come back
     * separately. DecimalFormat rounds half to even, so 1536 bytes (1.5 KB) and 2560 bytes (2.5
     * KB) both give {"2", "KB"}.
     */
    public static String[] formatBytesParts(long bytes) {
        if (bytes <= 0) {
            return new String[] { "0", "B" };
        } else {
            final String[] suffixes = { "B", "KB", "MB", "GB", "TB" };
            int digitGroups = (int) (Math.log10(bytes) / Math.log10(1024));
            String size = new DecimalFormat("#,##0").format(bytes
                    / Math.pow(1024, digitGroups));
            return new String[] { size, suffixes[digitGroups] };
        }

    }
}
