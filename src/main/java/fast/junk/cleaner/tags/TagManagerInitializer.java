package fast.junk.cleaner.tags;

import android.content.Context;

import com.google.android.gms.tagmanager.Container;
import com.google.android.gms.tagmanager.ContainerHolder;
import com.google.android.gms.tagmanager.TagManager;

import fast.junk.cleaner.R;
import fast.junk.cleaner.analytics.AnalyticsTracker;
import fast.junk.cleaner.prefs.SettingsStore;

import java.util.Map;

/**
 * Loads the Tag Manager container shipped in res/raw, hands it to ConfContainerHolderSingleton and
 * registers the function-call tag that the AutoBoostTrigger event fires: it sets the auto boost
 * trigger, which UserPresentReceiver and the boost screens then consume.
 */
public class TagManagerInitializer {
    public static void init(Context context) {
        final Context appContext = context.getApplicationContext();
        ContainerHolder holder = TagManager.getInstance(appContext).loadContainerDefaultOnly(
                appContext.getString(R.string.gtm_container_id), R.raw.gtm_default_container);
        ConfContainerHolderSingleton.setContainerHolder(holder);
        holder.getContainer().registerFunctionCallTagCallback("auto_boost",
                new Container.FunctionCallTagCallback() {
                    @Override
                    public void execute(String tagName, Map<String, Object> parameters) {
                        AnalyticsTracker.trackAutoBoostEvent("auto boost trigger set");
                        new SettingsStore(appContext).setAutoBoostTrigger(true);
                    }
                });
    }
}
