package com.google.android.gms.tagmanager;

import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for a Tag Manager container: "values" holds the configuration, and
 * "function_call_tags" maps an event name to the function-call tag it fires.
 */
public class Container {
    public interface FunctionCallTagCallback {
        void execute(String tagName, Map<String, Object> parameters);
    }

    private final JSONObject values;
    private final JSONObject tags;
    private final Map<String, FunctionCallTagCallback> callbacks = new ConcurrentHashMap<>();

    Container(String containerId, String json) {
        JSONObject root;
        try {
            root = new JSONObject(json);
        } catch (Exception e) {
            root = new JSONObject();
        }
        values = root.optJSONObject("values") != null ? root.optJSONObject("values") : new JSONObject();
        tags = root.optJSONObject("function_call_tags") != null ? root.optJSONObject("function_call_tags") : new JSONObject();
    }

    public long getLong(String key) {
        return values.optLong(key, 0);
    }

    public boolean getBoolean(String key) {
        return values.optBoolean(key, false);
    }

    public void registerFunctionCallTagCallback(String tagName, FunctionCallTagCallback callback) {
        callbacks.put(tagName, callback);
    }

    void fireEvent(String event, Map<String, Object> parameters) {
        String tagName = tags.optString(event, null);
        FunctionCallTagCallback callback = tagName == null ? null : callbacks.get(tagName);
        if (callback != null) {
            callback.execute(tagName, parameters);
        }
    }
}
