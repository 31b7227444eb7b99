// Stand-in for Google Play services' analytics HitBuilders (not available here): builds hit parameter maps with the Measurement Protocol keys.
package com.google.android.gms.analytics;

import java.util.HashMap;
import java.util.Map;

/**
 * Only screen-view and event hits can be built here; the real HitBuilders also has builders for
 * timing, exception and social hits.
 */
public class HitBuilders {

    @SuppressWarnings("rawtypes")
    public static class HitBuilder<T extends HitBuilder> {
        private final Map<String, String> params = new HashMap<>();

        @SuppressWarnings("unchecked")
        final T put(String key, String value) {
            if (value != null) {
                params.put(key, value);
            }
            return (T) this;
        }

        public Map<String, String> build() {
            return new HashMap<>(params);
        }
    }

    public static class ScreenViewBuilder extends HitBuilder<ScreenViewBuilder> {
        public ScreenViewBuilder() {
            put("&t", "screenview");
        }
    }

    public static class EventBuilder extends HitBuilder<EventBuilder> {
        public EventBuilder() {
            put("&t", "event");
        }

        public EventBuilder setCategory(String category) {
            return put("&ec", category);
        }

        public EventBuilder setAction(String action) {
            return put("&ea", action);
        }

        public EventBuilder setLabel(String label) {
            return put("&el", label);
        }

        public EventBuilder setValue(long value) {
            return put("&ev", Long.toString(value));
        }
    }
}
