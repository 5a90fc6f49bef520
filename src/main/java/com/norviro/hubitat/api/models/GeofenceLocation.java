/*
 * Holds a circular area as a center latitude and longitude plus a radius in meters. The fields are
 * public and mutable, so isValid only reflects their values at the time it is called. equals and
 * hashCode both use all three fields, compared bit-exactly.
 */
package com.norviro.hubitat.api.models;

import android.location.Location;

/**
 * A geofence location: center point and radius.
 */
public class GeofenceLocation {
    public static final int MIN_RADIUS = 10;    // meters
    public static final int MAX_RADIUS = 1000;  // meters

    // latitude represents the north-south position
    public double lat;
    // longitude represents the east-west position
    public double lng;
    // radius in meters
    public int rad;

    @Override
    public String toString() {
        // Unlabelled form: lat 47.6062, lng -122.3321, rad 150 gives "47.606, -122.332, 150m".
        return desc(false);
    }

    public String desc(boolean includeLabels) {
        // Coordinates are rounded to three decimals with the default locale, so some locales print
        // a comma as the decimal separator.
        if (includeLabels)
            return String.format("lat:%1$.3f, lng:%2$.3f, r:%3$dm", lat, lng, rad);
        else
            return String.format("%1$.3f, %2$.3f, %3$dm", lat, lng, rad);
    }

    public boolean isValid() {
        // Bounds are inclusive, so rad 10 and 1000 pass and 9 fails; a NaN coordinate fails every
        // comparison.
        return (rad >= MIN_RADIUS && rad <= MAX_RADIUS &&
                lat >= -90 && lat <= 90 &&
                lng >= -180 && lng <= 180);
    }

    public Location toLocation() {
        // Only the center is copied, so the returned Location carries no radius.
        Location l = new Location("");
        l.setLatitude(lat);
        l.setLongitude(lng);
        return l;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        GeofenceLocation that = (GeofenceLocation) o;

        // Double.compare treats NaN as equal to NaN and 0.0 as different from -0.0, which matches
        // the bit patterns hashCode folds.
        if (Double.compare(that.lat, lat) != 0) return false;
        if (Double.compare(that.lng, lng) != 0) return false;
        return that.rad == rad;
    }

    @Override
    public int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lat);
        result = (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        // The int radius is widened to double so it goes through the same bit folding as the
        // coordinates.
        temp = Double.doubleToLongBits(rad);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }
}
