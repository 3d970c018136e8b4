package com.dravarex.satfinder.satellitedirection.levelmeter.freee.h;

import java.io.Serializable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A geostationary satellite: its name and orbital position in degrees, east positive. The text
 * form is "name 19.2°E".
 */
public class Satellite implements Serializable
{
    private static final Pattern FORMAT = Pattern.compile("(.+) (\\d+\\.\\d+)°([EW])");
    // Earth radius over the geostationary orbit radius
    private static final double EARTH_TO_ORBIT = 6378.137 / 42164.17;

    private final String name;
    private final double orbitalPosition;

    public Satellite(String name, double orbitalPosition)
    {
        this.name = name;
        this.orbitalPosition = orbitalPosition;
    }

    public static Satellite fromString(String text)
    {
        Matcher m = FORMAT.matcher(text);
        if (!m.matches()) {
            throw new IllegalArgumentException("Not a satellite: " + text);
        }
        double position = Double.parseDouble(m.group(2));
        return new Satellite(m.group(1), m.group(3).equals("W") ? -position : position);
    }

    /**
     * Compass direction from the place to the satellite, degrees clockwise from north.
     */
    public double getAzimuth(double latitude, double longitude)
    {
        double dLon = Math.toRadians(orbitalPosition - longitude);
        double lat = Math.toRadians(latitude);
        double azimuth = 180 - Math.toDegrees(Math.atan2(Math.sin(dLon), Math.sin(lat) * Math.cos(dLon)));
        return (azimuth + 360) % 360;
    }

    /**
     * Angle of the satellite above the horizon at the place, degrees.
     */
    public double getElevation(double latitude, double longitude)
    {
        double c = Math.cos(Math.toRadians(orbitalPosition - longitude)) * Math.cos(Math.toRadians(latitude));
        return Math.toDegrees(Math.atan((c - EARTH_TO_ORBIT) / Math.sqrt(1 - c * c)));
    }

    @Override
    public String toString()
    {
        return name + " " + Math.abs(orbitalPosition) + "°" + (orbitalPosition < 0 ? "W" : "E");
    }
}
