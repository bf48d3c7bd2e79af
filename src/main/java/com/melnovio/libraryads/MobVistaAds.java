/*
 * Wraps the MobVista SDK behind two static calls. init copies four keys from a config map into
 * static fields and starts the SDK. showAppWall later uses the stored app wall unit id to open an
 * ad wall styled with the caller's resources. Call init first, because appWallUnitId is only ever
 * set there.
 */
package com.melnovio.libraryads;

import android.app.Application;
import android.content.Context;

import com.mobvista.msdk.MobVistaConstans;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvWallHandler;

import java.util.Map;

public class MobVistaAds {
    private static String appId;
    private static String apiKey;
    private static String packageName;
    private static String appWallUnitId;

    public static void init(Application application, Map<String, String> configMap) {
        appId = configMap.get("mobvista_app_id");
        apiKey = configMap.get("mobvista_api_key");
        appWallUnitId = configMap.get("mobvista_unit_appwall");
        packageName = configMap.get("mobvista_package_name");

        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        // Set on the SDK's shared constants before sdk.init, so the value is already in place when
        // initialization runs.
        com.mobvista.msdk.MobVistaConstans.INIT_UA_IN = false;
        Map<String, String> map = sdk.getMVConfigurationMap(appId, apiKey);
        // Adds the package name from the config map under applicationID, inside the map the SDK
        // built from the app id and key.
        map.put("applicationID", packageName);
        sdk.init(map, application);
    }

    public static void showAppWall(Context context, int buttonBackgroundResId, int statusBarBackgroundResId) {
        // Any exception from building or starting the wall is caught and dropped, so a failed wall
        // never reaches the caller.
        try {
            Map<String, Object> properties = MvWallHandler.getWallProperties(appWallUnitId);
            // One resource colors the tab underline and the buttons, and the other colors the
            // title and the tab bar.
            properties.put("wall_tab_line_background_id", buttonBackgroundResId);
            properties.put("wall_button_background_id", buttonBackgroundResId);
            properties.put("wall_title_background_id", statusBarBackgroundResId);
            properties.put("wall_tab_background_id", statusBarBackgroundResId);
            MvWallHandler wallHandler = new MvWallHandler(properties, context);
            wallHandler.startWall();
        } catch (Exception e) {

        }
    }
}
