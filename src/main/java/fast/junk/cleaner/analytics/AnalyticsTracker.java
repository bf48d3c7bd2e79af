package fast.junk.cleaner.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

/**
 * All members are static. init must run before any track method, or tracker is null and send
 * throws NullPointerException. Each track method builds one event from three strings and sends it
 * at once.
 */
public class AnalyticsTracker {
    private static GoogleAnalytics googleAnalytics;

    private static Tracker tracker;

    public AnalyticsTracker() {
    }

    /**
     * Sent as a decimal string, e.g. 512 becomes "512".
     */
    public static void trackAutoBoost(int releasedRam) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("autoBoost")
                .c(String.valueOf(releasedRam))
                .build();
        tracker.send(data);
    }

    public static void init(Context context) {
        // Each call creates a new tracker and replaces the static one, so the settings below apply
        // only to the latest tracker.
        googleAnalytics = GoogleAnalytics.getInstance(context);
        tracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
        tracker.a(true);
        tracker.c(true);
        tracker.b(true);
        // "&cd1" is the hit parameter for custom dimension 1. Set on the tracker, it is attached
        // to every hit sent afterwards.
        tracker.set("&cd1", "11011_1001_00");
    }

    public static void trackEnterBoost(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("enter_boost")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackNotification(String action, String type) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("notification")
                .b(action)
                .c(type)
                .build();
        tracker.send(data);
    }

    /**
     * The boolean is sent as "true" or "false".
     */
    public static void trackCoolerNative(boolean installed){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("fb_action")
                .b("coolerNative")
                .c(String.valueOf(installed))
                .build();
        tracker.send(data);
    }

    public static void trackFastBoost(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("fast_boost")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackCleanNative(boolean installed){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("fb_action")
                .b("cleanNative")
                .c(String.valueOf(installed))
                .build();
        tracker.send(data);
    }

    public static void trackEnterJunkClean(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("enter_junkClean")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackBoostNative(boolean installed){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("fb_action")
                .b("boostNative")
                .c(String.valueOf(installed))
                .build();
        tracker.send(data);
    }

    public static void trackEnterCooler(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("enter_cooler")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackLockNative(boolean installed){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("fb_action")
                .b("lockNative")
                .c(String.valueOf(installed))
                .build();
        tracker.send(data);
    }

    public static void trackSetting(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("setting")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackFastBoostNative(boolean installed){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("fb_action")
                .b("fastBoostNative")
                .c(String.valueOf(installed))
                .build();
        tracker.send(data);
    }

    public static void trackEnableSmartLock(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("enable_smart_lock")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackDisableSmartLock(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("disable_smart_lock")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackClickBoost(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("click_boost")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackClickJunkClean(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("click_junk_clean")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackBoostScanTime(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("boost_scan_time")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackBoostTime(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("boost_time")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackEnableNotificationToggle(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("enable_notification_toggle")
                .c(version)
                .build();
        tracker.send(data);
    }

    public static void trackDisableNotificationToggle(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("disable_notification_toggle")
                .c(version)
                .build();
        tracker.send(data);
    }

    /**
     * RateUsDialog passes outcome labels here, such as "Later" or "Five Stars Cancel", not a
     * version.
     */
    public static void trackRateUs(String version) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("rate_us")
                .c(version)
                .build();
        tracker.send(data);
    }

    /**
     * Shares the "fb_action" group with the *Native events. The third value is the market string
     * as given.
     */
    public static void trackNoFill(String market) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("fb_action")
                .b("no_fill")
                .c(market)
                .build();
        tracker.send(data);
    }

    /**
     * The count arrives already as a string. The second value reads "getAutoBoostMaxCount", unlike
     * the snake_case names of most events.
     */
    public static void trackAutoBoostMaxCount(String count){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("getAutoBoostMaxCount")
                .c(count)
                .build();
        tracker.send(data);
    }

    public static void trackAutoBoostInterval(String interval){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("getAutoBoostInterval")
                .c(interval)
                .build();
        tracker.send(data);
    }

    /**
     * Filed under its own "auto_boost" group with the fixed name "event". The caller's string is
     * the only part that varies.
     */
    public static void trackAutoBoostEvent(String event){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("auto_boost")
                .b("event")
                .c(event)
                .build();
        tracker.send(data);
    }

    /**
     * Both tag_manager events share one group and differ only in the second value.
     */
    public static void trackRefresh(String refresh){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("tag_manager")
                .b("refresh")
                .c(refresh)
                .build();
        tracker.send(data);
    }

    public static void trackTestReachable(String reachable){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("tag_manager")
                .b("testReachable")
                .c(reachable)
                .build();
        tracker.send(data);
    }

    /**
     * Differs from trackNotification: this one files under "user_action" with the fixed name
     * "notification" and the action as the third value.
     */
    public static void trackNotificationAction(String action){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .a("user_action")
                .b("notification")
                .c(action)
                .build();
        tracker.send(data);
    }
}
