/*
 * Serves auto boost timings and native-ad layout flags from a Tag Manager container kept in one
 * static field. setContainerHolder has to run before the getters return remote values. Until it
 * does, or while the holder has no container, long getters fall back to their defaults and boolean
 * getters return false. Each read copies the static field into a local first, so the null check
 * and the use see the same holder. triggerRefresh asks the holder to reload and logs an analytics
 * event, and does nothing when no holder is set.
 */
package fast.junk.cleaner.tags;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;

import fast.junk.cleaner.analytics.AnalyticsTracker;

/**
 * The remote configuration: values of the Tag Manager container that TagManagerInitializer loads,
 * and the defaults below while there is none or a value is unset.
 */
public class ConfContainerHolderSingleton {
    /**
     * Both time defaults are one hour in milliseconds: 60 * 60 * 1000 = 3,600,000.
     */
    private static final long DEFAULT_AUTO_BOOST_ENABLE_DELAY = 60 * 60 * 1000L;
    private static final long DEFAULT_AUTO_BOOST_INTERVAL = 60 * 60 * 1000L;
    private static final int DEFAULT_MAX_AUTO_BOOST_COUNT = 3;

    private static ContainerHolder containerHolder;

    public static void setContainerHolder(ContainerHolder holder) {
        containerHolder = holder;
    }

    public static void triggerRefresh() {
        ContainerHolder holder = containerHolder;
        if (holder != null) {
            holder.refresh();
            AnalyticsTracker.trackRefresh("refresh");
        }
    }

    public static long getAutoBoostEnableDelay() {
        return getLong("auto_boost_enable_delay", DEFAULT_AUTO_BOOST_ENABLE_DELAY);
    }

    public static long getAutoBoostInterval() {
        return getLong("auto_boost_interval", DEFAULT_AUTO_BOOST_INTERVAL);
    }

    /**
     * The value goes through getLong, so a missing, zero or negative container value gives 3.
     */
    public static int getMaxAutoBoostCount() {
        return (int) getLong("auto_boost_max_count", DEFAULT_MAX_AUTO_BOOST_COUNT);
    }

    public static boolean largeInteractionForBoostNative() {
        return getBoolean("large_interaction_boost_native");
    }

    public static boolean largeInteractionForCleanNative() {
        return getBoolean("large_interaction_clean_native");
    }

    public static boolean largeInteractionForCoolerNative() {
        return getBoolean("large_interaction_cooler_native");
    }

    public static boolean largeInteractionForLockNative() {
        return getBoolean("large_interaction_lock_native");
    }

    public static boolean largeInteractionForFastBoostNative() {
        return getBoolean("large_interaction_fast_boost_native");
    }

    private static Container getContainer() {
        ContainerHolder holder = containerHolder;
        return holder == null ? null : holder.getContainer();
    }

    /**
     * Only a positive container value counts. A stored 1800000 is returned as is, while 0 or -5
     * returns defaultValue. A remote 0 can therefore not switch a delay off.
     */
    private static long getLong(String key, long defaultValue) {
        Container container = getContainer();
        long value = container == null ? 0 : container.getLong(key);
        return value > 0 ? value : defaultValue;
    }

    /**
     * Stays false until a container is loaded, so every large-interaction layout starts off.
     */
    private static boolean getBoolean(String key) {
        Container container = getContainer();
        return container != null && container.getBoolean(key);
    }
}
