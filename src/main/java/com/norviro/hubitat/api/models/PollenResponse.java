/*
 * Maps a pollen forecast reply through Gson names: a forecast date and a location holding periods,
 * each with a type, an index and the plant types that trigger it.
 */
package com.norviro.hubitat.api.models;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

public class PollenResponse {
    public static class PollenTrigger {
        @SerializedName("PlantType")
        public String plantType;
    }

    public static class PollenPeriod {
        @SerializedName("Period")
        public Date period;

        @SerializedName("Type")
        public String type;

        /**
         * Boxed Float, so a missing index stays null instead of becoming 0.
         */
        @SerializedName("Index")
        public Float index;

        @SerializedName("Triggers")
        public List<PollenTrigger> triggers;
    }

    public static class PollenLocation {
        @SerializedName("DisplayLocation")
        public String displayLocation;

        /**
         * Has no annotation, so its key follows the field name instead of a capitalized key like
         * its siblings.
         */
        public List<PollenPeriod> periods;
    }
    @SerializedName("ForecastDate")
    public Date forecastDate;
    @SerializedName("Location")
    public PollenLocation location;
}
