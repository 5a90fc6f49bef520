package com.norviro.hubitat.utils;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.norviro.hubitat.api.core.DeviceAttributeParser;
import com.norviro.hubitat.api.core.DeviceCapabilityParser;
import com.norviro.hubitat.api.core.DeviceCommandParser;
import com.norviro.hubitat.api.core.ExcludeFromSerialization;
import com.norviro.hubitat.api.core.GsonDateAdapter;
import com.norviro.hubitat.api.models.DeviceAttributes;
import com.norviro.hubitat.api.models.DeviceCapability;
import com.norviro.hubitat.api.models.DeviceCommand;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One shared Gson that knows the app's own adapters (device attributes, capabilities, commands and
 * dates) and skips anything marked @ExcludeFromSerialization. Gson instances are thread-safe.
 */
public class GsonHelper {
    private static final Logger log = LoggerFactory.getLogger(GsonHelper.class);

    private static volatile Gson gson;

    /**
     * skips fields and classes marked @ExcludeFromSerialization
     */
    private static final ExclusionStrategy EXCLUDE_STRATEGY = new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(ExcludeFromSerialization.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return clazz.getAnnotation(ExcludeFromSerialization.class) != null;
        }
    };

    /**
     * a builder already set up with the app's adapters; callers may add options (e.g. pretty
     * printing) before create()
     */
    public static GsonBuilder gsonBuilder() {
        return new GsonBuilder()
                .registerTypeAdapter(DeviceAttributes.class, new DeviceAttributeParser())
                .registerTypeAdapter(DeviceCapability.class, new DeviceCapabilityParser())
                .registerTypeAdapter(DeviceCommand.class, new DeviceCommandParser())
                .registerTypeAdapter(Date.class, new GsonDateAdapter())
                .setExclusionStrategies(EXCLUDE_STRATEGY);
    }

    /**
     * a new Gson with the app's adapters (e.g. for a retrofit converter)
     */
    public static Gson newInstance() {
        return gsonBuilder().create();
    }

    private static Gson getGson() {
        if (gson == null) {
            synchronized (GsonHelper.class) {
                if (gson == null) gson = newInstance();
            }
        }
        return gson;
    }

    /**
     * JSON of the object; "null" for null
     */
    public static String toJson(Object object) {
        return getGson().toJson(object);
    }

    /**
     * the object parsed from the JSON, or null when the JSON is null, empty or invalid
     */
    public static <T> T fromJson(String json, Class<T> clazz) {
        if (TextUtils.isEmpty(json)) return null;
        try {
            return getGson().fromJson(json, clazz);
        } catch (Exception e) {
            log.warn("fromJson: {}: {}", clazz.getSimpleName(), e.getMessage());
            return null;
        }
    }

    /**
     * Parses a JSON array into a new mutable list. Never null: a null, empty or invalid JSON gives
     * an empty list.
     */
    public static <T> List<T> stringToList(String json, Class<T> clazz) {
        List<T> list = null;
        if (TextUtils.notEmpty(json)) {
            try {
                list = getGson().fromJson(json, TypeToken.getParameterized(ArrayList.class, clazz).getType());
            } catch (Exception e) {
                log.warn("stringToList: {}: {}", clazz.getSimpleName(), e.getMessage());
            }
        }
        return list != null ? list : new ArrayList<>();
    }

    /**
     * Parses a JSON object into a new mutable map. Never null: a null, empty or invalid JSON gives
     * an empty map.
     */
    public static <K, V> Map<K, V> stringToMap(String json, Class<K> keyClass, Class<V> valueClass) {
        Map<K, V> map = null;
        if (TextUtils.notEmpty(json)) {
            try {
                map = getGson().fromJson(json, TypeToken.getParameterized(HashMap.class, keyClass, valueClass).getType());
            } catch (Exception e) {
                log.warn("stringToMap: {}: {}", valueClass.getSimpleName(), e.getMessage());
            }
        }
        return map != null ? map : new HashMap<>();
    }
}
