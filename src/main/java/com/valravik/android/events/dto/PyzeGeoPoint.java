/*
 * Plain mutable holder; both fields read 0.0 until they are set.
 */
package com.valravik.android.events.dto;

/**
 * A latitude and longitude pair for events.
 */
public class PyzeGeoPoint {
    public double mLatitude;
    public double mLongitude;
}
