package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/** Stand-in for Google Analytics' hit builders: an event hit as the map of its parameters. */
public class HitBuilders {
    public static class EventBuilder {
        private final Map<String, String> hit = new HashMap<>();

        public EventBuilder() {
            hit.put("&t", "event");
        }

        /** The event category. */
        public EventBuilder a(String category) {
            hit.put("&ec", category);
            return this;
        }

        /** The event action. */
        public EventBuilder b(String action) {
            hit.put("&ea", action);
            return this;
        }

        /** The event label. */
        public EventBuilder c(String label) {
            hit.put("&el", label);
            return this;
        }

        public Map<String, String> build() {
            return new HashMap<>(hit);
        }
    }
}
