/*
 * Sends app events to Google Analytics through one tracker held in static fields. init builds that
 * tracker from a Context and turns on exception reporting, advertising-ID collection and automatic
 * activity screen tracking. Every track method then builds an event map with a fixed category and
 * action, uses the caller's value as the label, and hands the map to that same tracker. init must
 * run before any track method: until then the tracker field is null and send throws a
 * NullPointerException. The categories group the events: user_action, fb_action, notification,
 * auto_boost and tag_manager.
 */
package fast.junk.cleaner.analytics;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Map;

public class AnalyticsTracker {
    /**
     * Written only in init, where it is used to create the tracker.
     */
    private static GoogleAnalytics googleAnalytics;

    /**
     * Shared by every track method; it is null until init runs and is replaced if init runs again.
     */
    private static Tracker tracker;

    public AnalyticsTracker() {
    }

    /**
     * The label is the int as decimal text, so 256 becomes "256"; the unit is whatever the caller
     * passes.
     */
    public static void trackAutoBoost(int releasedRam) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("autoBoost")
                .setLabel(String.valueOf(releasedRam))
                .build();
        tracker.send(data);
    }

    /**
     * Call once before any track method; a second call builds a new tracker, and every later send
     * goes to that one.
     */
    public static void init(Context context) {
        googleAnalytics = GoogleAnalytics.getInstance(context);
        // The tracking ID string is passed unchanged; hits go to the property it names.
        tracker = googleAnalytics.newTracker("UA-XXXXXXXX-X");
        // After these three calls, uncaught exceptions are reported as exception hits, the
        // advertising ID is attached to hits, and each started Activity sends a screen view with
        // no explicit call.
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
        // The parameter is set on the tracker rather than on one event, so every later hit carries
        // custom dimension 1 with this value.
        tracker.set("&cd1", "11011_1001_00");
    }

    public static void trackEnterBoost(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("enter_boost")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    /**
     * Unlike most methods here, the action as well as the label comes from the caller, so
     * notification events split by whatever action strings callers use.
     */
    public static void trackNotification(String action, String type) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("notification")
                .setAction(action)
                .setLabel(type)
                .build();
        tracker.send(data);
    }

    /**
     * The fb_action native events all share this shape: String.valueOf makes the label either
     * "true" or "false".
     */
    public static void trackCoolerNative(boolean largeInteraction){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("fb_action")
                .setAction("coolerNative")
                .setLabel(String.valueOf(largeInteraction))
                .build();
        tracker.send(data);
    }

    public static void trackFastBoost(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("fast_boost")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackCleanNative(boolean largeInteraction){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("fb_action")
                .setAction("cleanNative")
                .setLabel(String.valueOf(largeInteraction))
                .build();
        tracker.send(data);
    }

    public static void trackEnterJunkClean(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("enter_junkClean")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackBoostNative(boolean largeInteraction){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("fb_action")
                .setAction("boostNative")
                .setLabel(String.valueOf(largeInteraction))
                .build();
        tracker.send(data);
    }

    public static void trackEnterCooler(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("enter_cooler")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackLockNative(boolean largeInteraction){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("fb_action")
                .setAction("lockNative")
                .setLabel(String.valueOf(largeInteraction))
                .build();
        tracker.send(data);
    }

    public static void trackSetting(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("setting")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackFastBoostNative(boolean largeInteraction){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("fb_action")
                .setAction("fastBoostNative")
                .setLabel(String.valueOf(largeInteraction))
                .build();
        tracker.send(data);
    }

    public static void trackEnableSmartLock(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("enable_smart_lock")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackDisableSmartLock(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("disable_smart_lock")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackClickBoost(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("click_boost")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackClickJunkClean(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("click_junk_clean")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    /**
     * The label is passed straight through, so the caller decides how the duration is written and
     * in which unit.
     */
    public static void trackBoostScanTime(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("boost_scan_time")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackBoostTime(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("boost_time")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackEnableNotificationToggle(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("enable_notification_toggle")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    public static void trackDisableNotificationToggle(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("disable_notification_toggle")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    /**
     * RateUsDialog passes outcome labels here, such as "Later" or "Five Stars Cancel".
     */
    public static void trackRateUs(String label) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("rate_us")
                .setLabel(label)
                .build();
        tracker.send(data);
    }

    /**
     * This is also in fb_action, but the label is a caller-given string rather than a boolean.
     */
    public static void trackNoFill(String market) {
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("fb_action")
                .setAction("no_fill")
                .setLabel(market)
                .build();
        tracker.send(data);
    }

    /**
     * The value arrives as a String, so callers convert numbers themselves, for example 3 to "3".
     */
    public static void trackAutoBoostMaxCount(String count){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("getAutoBoostMaxCount")
                .setLabel(count)
                .build();
        tracker.send(data);
    }

    public static void trackAutoBoostInterval(String interval){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("getAutoBoostInterval")
                .setLabel(interval)
                .build();
        tracker.send(data);
    }

    /**
     * It has its own auto_boost category and the fixed action event, so auto-boost outcomes are
     * told apart only by the label.
     */
    public static void trackAutoBoostEvent(String event){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("auto_boost")
                .setAction("event")
                .setLabel(event)
                .build();
        tracker.send(data);
    }

    /**
     * trackRefresh and trackTestReachable both log under tag_manager and pass the caller's string
     * as the label unchanged.
     */
    public static void trackRefresh(String refresh){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("tag_manager")
                .setAction("refresh")
                .setLabel(refresh)
                .build();
        tracker.send(data);
    }

    public static void trackTestReachable(String reachable){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("tag_manager")
                .setAction("testReachable")
                .setLabel(reachable)
                .build();
        tracker.send(data);
    }

    /**
     * This differs from trackNotification: the category is user_action and the action is fixed to
     * notification, with the caller's action as the label.
     */
    public static void trackNotificationAction(String action){
        Map<String, String> data = new HitBuilders.EventBuilder()
                .setCategory("user_action")
                .setAction("notification")
                .setLabel(action)
                .build();
        tracker.send(data);
    }
}
