/*
 * Formats Celsius readings in the unit chosen in SettingsStore. Inputs are taken as Celsius and
 * converted only when the stored unit is not the Celsius sign.
 */
package fast.junk.cleaner.util;

import android.content.Context;

import fast.junk.cleaner.R;
import fast.junk.cleaner.prefs.SettingsStore;

public class TemperatureUtil {
    /**
     * F = C * 9 / 5 + 32 in float, so 37 gives 98.6.
     */
    public static float celsiusToFahrenheit(float degree) {
        return degree * 9 / 5 + 32;
    }

    public static String getTempUnit(Context context) {
        return new SettingsStore(context).getTempUnit();
    }

    /**
     * Reads the unit on every call through a new SettingsStore; any unit other than the Celsius
     * sign uses the Fahrenheit format string.
     */
    public static String formatTemperature(Context context, float degree) {
        SettingsStore settings = new SettingsStore(context);
        String tempUnit = settings.getTempUnit();
        if (tempUnit.equals("℃")) {
            return context.getString(R.string.temperature_c_unit_fmt, degree);
        } else {
            return context.getString(R.string.temperature_f_unit_fmt,
                    celsiusToFahrenheit(degree));
        }
    }

    public static String formatTemperatureInt(Context context, int degree) {
        SettingsStore settings = new SettingsStore(context);
        String tempUnit = settings.getTempUnit();
        if (tempUnit.equals("℃")) {
            return degree + "";
        } else {
            // The cast truncates toward zero: 37 converts to 98.6 and then becomes 98.
            return (int) celsiusToFahrenheit(degree) + "";
        }
    }
}
