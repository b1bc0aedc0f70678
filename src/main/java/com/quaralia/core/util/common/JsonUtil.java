package com.quaralia.core.util.common;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class JsonUtil {

    /**
     * The value as text, or null when the key is missing or its value is not a primitive.
     */
    public static String getString(JsonObject object, String key) {
        JsonElement element = object.get(key);
        return element != null && element.isJsonPrimitive() ? element.getAsString() : null;
    }

    /**
     * The text of a platform reply's status ({"status":{"code":…,"text":…}}), or null without one.
     */
    public static String getErrorText(JsonObject response) {
        JsonElement status = response.get("status");
        if (status != null && status.isJsonObject()) {
            return getString(status.getAsJsonObject(), "text");
        }
        return null;
    }

    public static <T> List<T> toList(JsonArray array, Class<T> cls) {
        Gson gson = new Gson();
        List<T> list = new ArrayList<>();
        for (JsonElement element : array) {
            list.add(gson.fromJson(element, cls));
        }
        return list;
    }
}
