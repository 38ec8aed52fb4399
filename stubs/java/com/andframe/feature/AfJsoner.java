// Stands in for the AndFrame framework (com.andframe): JSON helpers over Gson.
package com.andframe.feature;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.Map;

public class AfJsoner {

    /** Shared by AfIntent/AfBundle extras; dates as yyyy-MM-dd HH:mm:ss like the app's own Gson. */
    public static final Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss").create();

    public static String toJson(Object value) {
        return gson.toJson(value);
    }

    public static <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    /** Converts through JSON into another type. */
    public static <T> T clone(Object source, Class<T> type) {
        return source == null ? null : gson.fromJson(gson.toJsonTree(source), type);
    }

    /**
     * The model's non-null fields as a form map: primitives as their JSON text (1 stays "1"),
     * objects and arrays as JSON.
     */
    public static Map<String, Object> toMap(Object model) {
        Map<String, Object> map = new LinkedHashMap<>();
        JsonElement tree = model == null ? null : gson.toJsonTree(model);
        if (tree instanceof JsonObject) {
            for (Map.Entry<String, JsonElement> e : ((JsonObject) tree).entrySet()) {
                JsonElement v = e.getValue();
                if (v == null || v.isJsonNull()) continue;
                map.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
            }
        }
        return map;
    }
}
