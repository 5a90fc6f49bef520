/*
 * Gson type adapter that converts device attributes between JSON and a map from attribute name to
 * string value. Writing emits one flat object from the map. Reading accepts either a flat object
 * of name/value pairs or an array of event objects, from which each event's name and currentValue
 * are kept. In both forms numbers and booleans are stored as text, values that are null, objects
 * or arrays are dropped, and any other top-level token yields empty attributes.
 */
package com.norviro.hubitat.api.core;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norviro.hubitat.api.models.DeviceAttributes;
import com.norviro.hubitat.utils.TextUtils;

import java.io.IOException;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceAttributeParser extends TypeAdapter<DeviceAttributes> {
    private static final Logger log = LoggerFactory.getLogger(DeviceAttributeParser.class);

    /**
     * A null attr or null map still writes {}, so the output is always a JSON object; null values
     * are omitted, so {switch=on, level=null} writes {"switch":"on"}.
     */
    @Override
    public void write(JsonWriter out, DeviceAttributes attr) throws IOException {
        out.beginObject();
        if (attr != null && attr.attributeMap != null) {
            for (Map.Entry<String, String> entry : attr.attributeMap.entrySet()) {
                String name = entry.getKey();
                String val = entry.getValue();
                if (val != null) {
                    out.name(name);
                    out.value(val);
                }
            }
        }
        out.endObject();
    }

    @Override
    public DeviceAttributes read(JsonReader in) throws IOException {
        DeviceAttributes attr = new DeviceAttributes();
        JsonToken token = in.peek();
        if (token == JsonToken.BEGIN_OBJECT) {
            in.beginObject();

            while (in.hasNext()) {
                String key = in.nextName();
                JsonToken valToken = in.peek();
                switch (valToken) {
                    case BEGIN_OBJECT:
                        // ignore for now
                        in.skipValue();
                        break;
                    case STRING:
                    case NUMBER:
                        // nextString returns a number as its text, so 42 is stored as "42"; a
                        // repeated key overwrites the earlier value.
                        String strVal = in.nextString();
                        attr.attributeMap.put(key, strVal);
                        break;
                    case BOOLEAN:
                        // Stored as "true" or "false".
                        attr.attributeMap.put(key, String.valueOf(in.nextBoolean()));
                        break;
                    case NULL:
                        in.nextNull();
                        break;
                    case BEGIN_ARRAY:
                        in.skipValue();
                        break;
                    default:
                        break;
                }
            }
            in.endObject();

        } else if (token == JsonToken.BEGIN_ARRAY) {
            // Hubitat seems to return 'attributes' in an array format (on update events):
            //[{"deviceId":"26","name":"switch","previousValue":"on","currentValue":"off",
            //  "isStateChange":true,"eventDate":1660328373848},{"deviceId":"26","name":"numberOfButtons","previousValue":"2","currentValue":"2",
            //  "isStateChange":true,"eventDate":1660328373849}]
            in.beginArray();
            while (in.hasNext()) {
                // Every array element must be an object; any other element makes beginObject throw
                // IllegalStateException.
                in.beginObject();

                String name = null;
                String value = null;

                while (in.hasNext()) {
                    String key = in.nextName();
                    if (TextUtils.equals(key, "name")) {
                        // nextString also accepts a number, but throws on null or on a nested
                        // value.
                        name = in.nextString();
                    } else if (TextUtils.equals(key, "currentValue")) {
                        value = readValue(in);
                    } else {
                        in.skipValue();
                    }
                }
                in.endObject();

                // Events that lack either field, or whose currentValue was null, an object or an
                // array, are dropped. With the sample above the map holds switch=off and
                // numberOfButtons=2, and a later event for the same name replaces an earlier one.
                if (name != null && value != null) {
                    attr.attributeMap.put(name, value);
                }
            }
            in.endArray();
        } else {
            // A null or scalar value is consumed so the reader stays in step, and an empty
            // DeviceAttributes is returned.
            in.skipValue();
        }
        return attr;
    }

    /**
     * Returns null after skipping any token other than a string, number or boolean, and the array
     * branch treats null as no value.
     */
    private String readValue(JsonReader reader) throws IOException {
        String value = null;
        JsonToken token = reader.peek();
        switch (token) {
            case STRING:
            case NUMBER:
                value = reader.nextString();
                break;
            case BOOLEAN:
                value = String.valueOf(reader.nextBoolean());
                break;
            default:
                reader.skipValue();
                break;
        }
        return value;
    }
}
