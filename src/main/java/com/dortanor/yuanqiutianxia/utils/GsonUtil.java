/*
 * Wraps one shared Gson instance; fromJsonList returns a raw List whose element type comes from
 * the Type passed in, such as a TypeToken for a list of Media.
 */
package com.dortanor.yuanqiutianxia.utils;

import com.google.gson.Gson;

import java.lang.reflect.Type;
import java.util.List;

public class GsonUtil {

    private static final Gson gson = new Gson();

    public static String toJson(Object object) {
        return gson.toJson(object);
    }

    public static <T> T fromJson(String json, Class<T> cls) {
        return gson.fromJson(json, cls);
    }

    public static List fromJsonList(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static String toJsonList(List<?> list, Type type) {
        return gson.toJson(list, type);
    }
}
