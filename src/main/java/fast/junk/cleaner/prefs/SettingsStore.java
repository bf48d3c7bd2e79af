/*
 * Stores app settings and event timestamps in the private SharedPreferences file named settings.
 * Timestamps are milliseconds from System.currentTimeMillis. Their getters return 0 when nothing
 * was written, so 0 means never, and the clear methods write that same 0. Every write goes through
 * apply, which updates the in-memory values at once and saves to disk in the background. Two
 * checks compare a stored date string with today's date formatted the same way, and
 * initFirstLaunch seeds default flags only once.
 */
package fast.junk.cleaner.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import java.text.DateFormat;
import java.util.Date;

public class SettingsStore {

    /**
     * Separate SettingsStore instances over the same Context read and write the same named
     * preferences file.
     */
    private SharedPreferences prefs;

    public SettingsStore(Context context) {
        prefs = context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }

    /**
     * Writes the current time; getLastBoostTime returns it for elapsed-time checks, so a stored
     * value 60000 ms before now means one minute ago.
     */
    public void recordBoostTime() {
        prefs.edit()
                .putLong("last_boost_time", System.currentTimeMillis())
                .apply();
    }

    public long getLastBoostTime() {
        return prefs.getLong("last_boost_time", 0);
    }

    public void recordHighMemActiveTime(){
        prefs.edit()
                .putLong("last_high_mem_active_time", System.currentTimeMillis())
                .apply();
    }

    public long getLastHighMemActiveTime(){
        return prefs.getLong("last_high_mem_active_time", 0);
    }

    /**
     * Stores 0 rather than removing the key, which reads back the same as a boost that was never
     * recorded.
     */
    public void clearLastBoostTime() {
        prefs.edit()
                .putLong("last_boost_time", 0)
                .apply();
    }

    public void recordNotificationActiveTime(){
        prefs.edit()
                .putLong("last_notification_active_time", System.currentTimeMillis())
                .apply();
    }

    public long getLastNotificationActiveTime(){
        return prefs.getLong("last_notification_active_time", 0);
    }

    public void recordJunkCleanTime(){
        prefs.edit()
                .putLong("last_junk_clean_time", System.currentTimeMillis())
                .apply();
    }

    public long getLastJunkCleanTime(){
        return prefs.getLong("last_junk_clean_time", 0);
    }

    /**
     * Get the path to the cpu temperature file, or null if it was never set.
     */
    public String getCpuTempPath() {
        return prefs.getString("cpu_temp_path", null);
    }

    public void setCurrentFastBoostCount(int count){
        prefs.edit()
                .putInt("current_fast_boost_count", count)
                .apply();
    }

    /**
     * This writes the same key as recordAutoBoostTime, so a caller-chosen time replaces the
     * clock-recorded one, and the reverse.
     */
    public void setLastAutoBoostTime(long time){
        prefs.edit()
                .putLong("last_auto_boost_time", time)
                .apply();
    }

    public void setCpuTempPath(String path) {
        prefs.edit()
                .putString("cpu_temp_path", path)
                .apply();
    }

    public void setScreenLockEnabled(boolean enable) {
        prefs.edit()
                .putBoolean("enable_screen_lock", enable)
                .apply();
    }

    public void setShortcutCreated(boolean created){
        prefs.edit()
                .putBoolean("created_shortcut", created)
                .apply();
    }

    public boolean isScreenLockEnabled() {
        return prefs.getBoolean("enable_screen_lock", false);
    }

    public void setAutoBoostTrigger(boolean triggered){
        prefs.edit()
                .putBoolean("auto_boost_trigger", triggered)
                .apply();
    }

    /**
     * Defaults to true when the key is absent; initFirstLaunch also writes true.
     */
    public boolean isNotificationEnabled(){
        return prefs.getBoolean("enable_notification", true);
    }

    public void setAutoBoostEnabled(boolean enabled){
        prefs.edit().putBoolean("enable_auto_boost", enabled).apply();
    }

    /**
     * Defaults to true, the same value initFirstLaunch seeds.
     */
    public boolean isBoostChargeEnabled() {
        return prefs.getBoolean("enable_boost_charge", true);
    }

    public boolean isShortcutCreated() {
        return prefs.getBoolean("created_shortcut", false);
    }

    public void recordHighTempActiveTime(){
        prefs.edit()
                .putLong("last_high_temp_active_time", System.currentTimeMillis())
                .apply();
    }
    public long getLastHighTempActiveTime(){
        return prefs.getLong("last_high_temp_active_time", 0);
    }

    public void recordCoolerTime() {
        prefs.edit()
                .putLong("last_cooler_time", System.currentTimeMillis())
                .apply();
    }

    public long getLastCoolerTime() {
        return prefs.getLong("last_cooler_time", 0);
    }

    public void clearCoolerTime() {
        prefs.edit()
                .putLong("last_cooler_time", 0)
                .apply();
    }

    public void recordActiveTime() {
        prefs.edit()
                .putLong("last_active_time", System.currentTimeMillis())
                .apply();
    }

    public long getLastActiveTime(){
        return prefs.getLong("last_active_time", 0);
    }

    /**
     * Logs the stored day, then compares it with today's date.
     */
    public boolean isScreenLockDialogShownToday(){
        Log.d("isTodayShown", prefs.getString("screen_lock_dialog_last_show_day", ""));
        // The empty check keeps a missing key, read as the empty string, from ever matching. The
        // match is on formatted text, so a day written under one locale's date format will not
        // equal today's date after the default locale changes.
        return  !TextUtils.equals(prefs.getString("screen_lock_dialog_last_show_day", ""),"") &&
                TextUtils.equals(prefs.getString("screen_lock_dialog_last_show_day", ""),
                        DateFormat.getDateInstance().format(new Date()));
    }

    /**
     * Stores today's date as formatted text, not a timestamp, so isJunkCleanNotificationShownToday
     * returns false again once the formatted date changes.
     */
    public void recordJunkCleanNotificationDay(){
        prefs.edit()
                .putString("junk_clean_notification_last_show_day", DateFormat.getDateInstance().format(new Date()))
                .apply();
    }

    public boolean isJunkCleanNotificationShownToday(){
        return !TextUtils.equals(prefs.getString("junk_clean_notification_last_show_day",""),"") &&
                TextUtils.equals(prefs.getString("junk_clean_notification_last_show_day",""),
                        DateFormat.getDateInstance().format(new Date()));
    }

    public void recordAutoBoostTime(){
        prefs.edit()
                .putLong("last_auto_boost_time", System.currentTimeMillis())
                .apply();
    }

    public long getLastAutoBoostTime(){return prefs.getLong("last_auto_boost_time",0); }

    public int getCurrentFastBoostCount() {
        return prefs.getInt("current_fast_boost_count", 0);
    }

    /**
     * Returns 80 when no value is stored.
     */
    public int getAutoBoostMemThreshold(){
        return prefs.getInt("auto_boost_mem_threshold", 80);
    }

    public boolean isAutoBoostTrigger(){
        return prefs.getBoolean("auto_boost_trigger", false);
    }

    /**
     * Writes only while first_launch reads 0, so later calls keep the stored values. It stamps
     * first_launch and last_day_spot with the current time and seeds notifications on, screen lock
     * off and boost charge on.
     */
    public void initFirstLaunch() {
        if (getFirstLaunch() == 0) {
            prefs.edit()
                    .putLong("first_launch", System.currentTimeMillis())
                    .putLong("last_day_spot", System.currentTimeMillis())
                    .putBoolean("enable_notification", true)
                    .putBoolean("enable_screen_lock", false)
                    .putBoolean("enable_boost_charge", true)
                    .apply();
        }
    }

    public long getFirstLaunch() {
        return prefs.getLong("first_launch", 0);
    }

    /**
     * Overwrites the day marker with now; getLastDaySpot returns it so callers can measure the
     * time since the last mark.
     */
    public void recordDaySpot() {
        prefs.edit()
                .putLong("last_day_spot", System.currentTimeMillis())
                .apply();
    }

    public long getLastDaySpot() {
        return prefs.getLong("last_day_spot", 0);
    }

    public boolean isAutoBoostEnabled() {
        return prefs.getBoolean("enable_auto_boost", true);
    }

    public String getTempUnit() {
        // Defaults to the Celsius sign; TemperatureUtil treats any other stored value as
        // Fahrenheit.
        return prefs.getString("temp_unit", "℃");
    }

}
