/*
 * Wraps one capability name as a value object. Guava's Objects compares and hashes only that name,
 * so two instances with the same name, or with both names null, are equal and hash alike.
 */
package com.norviro.hubitat.api.models;

import com.google.common.base.Objects;

public class DeviceCapability {
    //-------------------------------------------------------------------------------------------
    // Lombok Compatible
    //-------------------------------------------------------------------------------------------

    public String capability;

    public DeviceCapability(String capability) {
        this.capability = capability;
    }

    /**
     * Leaves capability null.
     */
    public DeviceCapability() {
    }

    public boolean equals(final Object o) {
        if (o == this) return true;
        if (o == null || o.getClass() != this.getClass()) return false;
        final DeviceCapability other = (DeviceCapability) o;
        return Objects.equal(this.capability, other.capability);
    }

    public int hashCode() {
        return Objects.hashCode(capability);
    }

    public String toString() {
        return "DeviceCapability(capability=" + this.capability + ")";
    }

}
