/*
 * Reads device identifiers and a country code, falling back to the string NONE, or to the locale,
 * when the platform refuses or returns nothing. getDeviceId and readAndroidId both pass raw values
 * through nonEmptyOrNone, so neither returns null or an empty string. getAndroidId guards
 * readAndroidId with a reflective field check.
 */
package fast.junk.cleaner.util;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.Locale;

@SuppressWarnings("unused")
public class DeviceInfo {

    private static String formatVersion = "01";

    /**
     * Get the telephony device ID.
     * Returns "NONE" on Android 6.0 (API 23) and later, when the ID is empty,
     * or when it cannot be read.
     *
     * @param context - activity context
     * @return the device ID or "NONE"
     */
    public static String getDeviceId(Context context) {
        String myDeviceId;
        // From API 23 on, the telephony ID is not read at all and NONE is returned at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            myDeviceId = "NONE";
        } else {
            myDeviceId = "NONE";
            String strDeviceID;
            // Any exception here, such as a SecurityException when the permission is missing, ends
            // the method with NONE.
            try {
                // TelephonyManager: Requires the READ_PHONE_STATE permission
                strDeviceID = getTelephonyManager(context).getDeviceId();
            } catch (Exception e) {
                return myDeviceId;
            }
            myDeviceId = nonEmptyOrNone(strDeviceID);
        }

        return myDeviceId;
    }

    private static String nonEmptyOrNone(String value) {
        // TextUtils.isEmpty is true for null and for a zero-length string, so both map to NONE.
        return TextUtils.isEmpty(value) ? "NONE" : value;
    }


    public static String getAndroidId(Context context) {
        String myDeviceId = "NONE";

        try {
            // getDeclaredField throws NoSuchFieldException when the constant does not exist, and
            // the catch turns that into NONE.
            if (Settings.Secure.class.getDeclaredField("ANDROID_ID") == null) {
                myDeviceId = "NONE";
            } else {
                myDeviceId = readAndroidId(context);
            }
        } catch (NoSuchFieldException e) {
            myDeviceId = "NONE";
        }

        return myDeviceId;
    }

    public static String getCountryCode(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String simCountryIso = tm.getSimCountryIso();
            // ISO 3166-1 alpha-2 country code must be 2 characters.
            if (simCountryIso != null && simCountryIso.length() == 2) {
                return simCountryIso.toUpperCase(Locale.US);
            } else if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) {
                String networkCountry = tm.getNetworkCountryIso();
                if (networkCountry != null && networkCountry.length() == 2) {
                    return networkCountry.toUpperCase(Locale.US);
                }
            }
        } catch (Exception e) {
            // ignored
        }
        // Reached when no telephony value fits or a call throws; the locale's country can itself
        // be empty, in which case an empty string is returned.
        return context.getResources().getConfiguration().locale.getCountry().toUpperCase(Locale.US);
    }

    private static TelephonyManager getTelephonyManager(Context context) {
        return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    /**
     * Return the Android ID, or "NONE" if it is empty or cannot be read.
     */
    private static String readAndroidId(Context context) {
        String deviceId = "NONE";
        try {
            String androidId = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceId = nonEmptyOrNone(androidId);
        } catch (Throwable e) {
            deviceId = "NONE";
        }

        return deviceId;
    }
}
