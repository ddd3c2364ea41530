// Stand-in for com.google.android.gms.analytics.HitBuilders (Google Play services, not available
// here): build() gives the hit as a map ("type", and "category", "action", "label" for events).
package com.google.android.gms.analytics;

import java.util.LinkedHashMap;
import java.util.Map;

public class HitBuilders {
    public static class HitBuilder {
        /**
         * Keys here are plain names. The real builders use Measurement Protocol keys such as "&t"
         * and "&ec".
         */
        final Map<String, String> hit = new LinkedHashMap<>();

        HitBuilder(String type) {
            hit.put("type", type);
        }

        public Map<String, String> build() {
            return new LinkedHashMap<>(hit);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder {
        public ScreenViewBuilder() {
            super("screenview");
        }
    }

    public static class EventBuilder extends HitBuilder {
        public EventBuilder() {
            super("event");
        }

        public EventBuilder setCategory(String category) {
            hit.put("category", category);
            return this;
        }

        public EventBuilder setAction(String action) {
            hit.put("action", action);
            return this;
        }

        public EventBuilder setLabel(String label) {
            hit.put("label", label);
            return this;
        }
    }
}
