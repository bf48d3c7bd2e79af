package fast.junk.cleaner.util;

/*
 * Log functions that perform no action.
 */
public class Logger {

    /**
     * All three methods discard their arguments; nothing is written to logcat.
     */
    public static void logDebug(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
    }

    public static void logError(String tag, String msg) {
    }

}
