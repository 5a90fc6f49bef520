/*
 * Pairs a place id, read from the place_id key, with a display label.
 */
package com.norviro.hubitat.api.models;

import com.google.gson.annotations.SerializedName;

public class WeatherLocation {
    @SerializedName("place_id")
    public String placeId;
    // display label
    public String label;
}
