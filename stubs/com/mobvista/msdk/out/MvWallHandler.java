package com.mobvista.msdk.out;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the MobVista app wall (an ad service, not rebuilt): it records the properties of the
 * last wall it was asked to open, and shows nothing.
 */
public class MvWallHandler {
    public static Map<String, Object> lastStartedWall;
    public final Map<String, Object> properties;

    public MvWallHandler(Map<String, Object> properties, Context context) {
        this.properties = properties;
    }

    public static Map<String, Object> getWallProperties(String unitId) {
        Map<String, Object> properties = new HashMap<>();
        properties.put("unit_id", unitId);
        return properties;
    }

    public void startWall() {
        lastStartedWall = properties;
    }
}
