/*
 * Tells whether a package is installed by asking PackageManager for its info.
 */
package fast.junk.cleaner.util;

import android.content.pm.PackageManager;

public class PackageChecker {

    public PackageChecker() {
    }

    /**
     * Flags 0 asks for no extra info; a NameNotFoundException from the lookup is the not-installed
     * case.
     */
    public static boolean isPackageInstalled(String packageName, PackageManager pm) {
        try {
            pm.getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
