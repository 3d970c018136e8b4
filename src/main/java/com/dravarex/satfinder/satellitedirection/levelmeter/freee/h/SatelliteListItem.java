package com.dravarex.satfinder.satellitedirection.levelmeter.freee.h;

/**
 * A satellite with its look angles from one place, as one row of the selection list.
 */
public class SatelliteListItem
{
    private final Satellite satellite;
    private final double azimuth;
    private final double elevation;

    public SatelliteListItem(Satellite satellite, double azimuth, double elevation)
    {
        this.satellite = satellite;
        this.azimuth = azimuth;
        this.elevation = elevation;
    }

    public Satellite getSatellite()
    {
        return satellite;
    }

    @Override
    public String toString()
    {
        return satellite + "   Az " + Math.round(azimuth) + "°  El " + Math.round(elevation) + "°";
    }
}
