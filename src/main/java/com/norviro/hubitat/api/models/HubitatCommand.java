package com.norviro.hubitat.api.models;

import lombok.EqualsAndHashCode;

/**
 * Lombok derives equals and hashCode from command, so instances with the same text are equal.
 */
@EqualsAndHashCode
class HubitatCommand {
    public String command;
}
