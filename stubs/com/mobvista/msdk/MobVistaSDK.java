package com.mobvista.msdk;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for the MobVista ad SDK (an ad service, not rebuilt): it records its configuration. */
public class MobVistaSDK {
    public Map<String, String> configuration;

    public Map<String, String> getMVConfigurationMap(String appId, String apiKey) {
        Map<String, String> map = new HashMap<>();
        map.put("appId", appId);
        map.put("appKey", apiKey);
        return map;
    }

    public void init(Map<String, String> configuration, Application application) {
        this.configuration = configuration;
    }
}
