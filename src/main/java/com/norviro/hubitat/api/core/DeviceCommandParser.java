/*
 * Gson type adapter that maps a command between a bare JSON string and a DeviceCommand; reading
 * also accepts a one-member object form.
 */
package com.norviro.hubitat.api.core;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norviro.hubitat.api.models.DeviceCommand;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceCommandParser extends TypeAdapter<DeviceCommand> {
    private static final Logger log = LoggerFactory.getLogger(DeviceCommandParser.class);

    /**
     * Writes only the string form, so a command read from the object form is written back as a
     * plain string.
     */
    @Override
    public void write(JsonWriter out, DeviceCommand cap) throws IOException {
        out.value(cap.command);
    }

    @Override
    public DeviceCommand read(JsonReader in) throws IOException {
        DeviceCommand ret = new DeviceCommand();
        JsonToken token = in.peek();
        if (token == JsonToken.STRING) {
            ret.command = in.nextString();
        } else if (token == JsonToken.BEGIN_OBJECT) {
            // object form: the first value holds the command
            in.beginObject();
            // The member name is discarded. Exactly one member is expected, with a string or
            // number value: {"command":"on"} gives "on", an empty object makes nextName throw, and
            // a second member makes endObject throw.
            in.nextName();
            ret.command = in.nextString();
            in.endObject();
        } else {
            in.skipValue();
        }
        return ret;
    }

}
