/*
 * Gson type adapter that maps a capability between a bare JSON string and a DeviceCapability
 * holding it.
 */
package com.norviro.hubitat.api.core;

import com.google.gson.TypeAdapter;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;
import com.norviro.hubitat.api.models.DeviceCapability;

import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceCapabilityParser extends TypeAdapter<DeviceCapability> {
    private static final Logger log = LoggerFactory.getLogger(DeviceCapabilityParser.class);

    /**
     * A null capability is written as JSON null.
     */
    @Override
    public void write(JsonWriter out, DeviceCapability cap) throws IOException {
        out.value(cap.capability);
    }

    @Override
    public DeviceCapability read(JsonReader in) throws IOException {
        DeviceCapability ret = new DeviceCapability();
        JsonToken token = in.peek();
        if (token == JsonToken.STRING) {
            ret.capability = in.nextString();
        } else {
            // Objects, nulls and other tokens are consumed, and a DeviceCapability is returned
            // whose capability this method leaves unset.
            in.skipValue();
        }
        return ret;
    }

}
