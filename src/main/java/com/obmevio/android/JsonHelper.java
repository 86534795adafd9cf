/*
 * Wraps one shared Gson instance for turning JSON text into objects of a given type and back.
 */
package com.obmevio.android;

import com.google.gson.Gson;

import java.lang.reflect.Type;

public class JsonHelper {
    public static final Gson GSON = new Gson();

    public static <T> T fromJson(String json, Type type) {
        return GSON.fromJson(json, type);
    }

    public static String toJson(Object object) {
        return GSON.toJson(object);
    }
}
