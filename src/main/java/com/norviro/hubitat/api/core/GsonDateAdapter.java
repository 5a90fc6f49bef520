/*
 * Converts java.util.Date to and from JSON strings in the pattern yyyy-MM-dd'T'HH:mm:ss, read and
 * written in UTC, for use as a Gson serializer and deserializer. One SimpleDateFormat instance
 * serves both directions and is locked around each use, because that class keeps mutable state
 * while formatting and parsing.
 */
package com.norviro.hubitat.api.core;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GsonDateAdapter implements JsonSerializer<Date>, JsonDeserializer<Date> {
    private static final Logger log = LoggerFactory.getLogger(GsonDateAdapter.class);

    private final DateFormat dateFormat;

    public GsonDateAdapter() {
        // Locale.US keeps the digits independent of the device locale. The pattern has no fraction
        // or zone, so milliseconds are dropped on output; for example, epoch zero becomes
        // 1970-01-01T00:00:00.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        String dateFormatAsString;
        synchronized (dateFormat) {
            dateFormatAsString = dateFormat.format(src);
        }
        return new JsonPrimitive(dateFormatAsString);
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT,
                            JsonDeserializationContext context) {
        // Objects and arrays are rejected with JsonParseException; numbers and booleans get
        // through and are parsed from their string form.
        if (!(json instanceof JsonPrimitive)) {
            log.error("deserialize: json:{}", json);
            throw new JsonParseException("The date should be a string value");
        }

        Date date = null;
        String dateStr = json.getAsString();
        synchronized (dateFormat) {
            try {
                // Text that does not match the pattern yields null after a warning rather than an
                // exception; DateFormat.parse(String) also ignores anything after the seconds,
                // such as a zone suffix.
                date = dateFormat.parse(dateStr);
            } catch (ParseException e) {
                log.warn("deserialize: BAD DATE (1): {}", dateStr);
            }
        }
        return date;
    }

}
