/*
 * Stand-in for com.google.analytics.tracking.android.MapBuilder (Google Analytics v3), written
 * for this project with only the members the app calls. Keys are the Measurement Protocol
 * parameter names: &t hit type, &ec category, &ea action, &el label, &ev value.
 */
package com.google.analytics.tracking.android;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapBuilder {
    private final Map<String, String> mParams = new LinkedHashMap<>();

    private MapBuilder() {
    }

    /** An event hit; null arguments are left out. */
    public static MapBuilder createEvent(String category, String action, String label, Long value) {
        MapBuilder builder = new MapBuilder();
        builder.put("&t", "event");
        builder.put("&ec", category);
        builder.put("&ea", action);
        builder.put("&el", label);
        builder.put("&ev", value == null ? null : value.toString());
        return builder;
    }

    public Map<String, String> build() {
        return new LinkedHashMap<>(mParams);
    }

    private void put(String key, String value) {
        if (value != null) {
            mParams.put(key, value);
        }
    }
}
