/*
 * Wraps one string value carried in the field hsm.
 */
package com.norviro.hubitat.api.models;

public class HubitatHsm {
    public String hsm;
}
