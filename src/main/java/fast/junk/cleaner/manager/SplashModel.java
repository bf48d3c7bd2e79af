/*
 * Starts the splash screen's ad loads and a one-time background initialization, then signals
 * readiness through EventBus. One shared instance, made on the first getInstance call, keeps both
 * ad loaders and the initialized flag across calls. The first init runs InitializeTask on the
 * AsyncTask thread pool. That task sets the flag in the background and posts ReadyEvent when it
 * finishes; later init calls post ReadyEvent straight away. showInterstitial does nothing until
 * init has created the interstitial loader.
 */
package fast.junk.cleaner.manager;

import android.content.Context;
import android.os.AsyncTask;

import org.greenrobot.eventbus.EventBus;

import fast.junk.cleaner.R;
import fast.junk.cleaner.ads.FbNativeAdLoader;
import fast.junk.cleaner.ads.InterstitialAdLoader;
import fast.junk.cleaner.util.Logger;

public class SplashModel {

    private static SplashModel instance;

    /**
     * Set only by InitializeTask's background step. Once it is true, init posts ReadyEvent at once
     * instead of starting another task.
     */
    private boolean initialized = false;

    private InterstitialAdLoader interstitialAd;

    private FbNativeAdLoader nativeAd;

    private Context appContext;

    private SplashModel() {
    }

    public static SplashModel getInstance() {
        if (instance == null) {
            instance = new SplashModel();
        }
        return instance;
    }

    private void onPreInit() {

    }

    private void markInitialized() {
        initialized = true;
    }

    /**
     * Posted on the default EventBus when initialization is done. It carries no data.
     */
    public static class ReadyEvent {
    }

    public void init(Context ctx) {

        // Each loader is built only once, from ad unit ids held in string resources, but its load
        // call runs on every init.
        if (interstitialAd == null) {
            interstitialAd = new InterstitialAdLoader(ctx,
                    ctx.getResources().getString(R.string.adx_main_interstitial),
                    ctx.getResources().getString(R.string.fb_main_interstitial));
        }
        interstitialAd.load();

        if (nativeAd == null) {
            nativeAd = new FbNativeAdLoader(ctx,
                    ctx.getResources().getString(R.string.fb_main_native));
        }
        nativeAd.loadAd();

        if (!initialized) {
            appContext = ctx.getApplicationContext();
            new InitializeTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            EventBus.getDefault().post(new ReadyEvent());
        }
    }

    public void showInterstitial() {
        if (interstitialAd != null) {
            interstitialAd.show();
        }
    }

    public boolean isInitialized() {
        return initialized;
    }

    private class InitializeTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {
            android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
            Logger.logDebug("SplashModel", "InitializeTask doInBackground");

            markInitialized();
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            Logger.logDebug("SplashModel", "InitializeTask onPostExecute result:" + result);
            // Runs on the main thread after doInBackground, so ReadyEvent is always posted after
            // initialized has become true.
            EventBus.getDefault().post(new ReadyEvent());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            onPreInit();
            Logger.logDebug("SplashModel", "InitializeTask onPreExecute");
        }

    }

}
