package com.norviro.hubitat.api.models;

import lombok.EqualsAndHashCode;

/**
 * Lombok derives equals and hashCode from command, so instances with the same text are equal.
 */
@EqualsAndHashCode
public class DeviceCommand {
    public String command;

    /**
     * Leaves command null; used when parsing.
     */
    public DeviceCommand() {
    }

    public DeviceCommand(String command) {
        this.command = command;
    }
}
