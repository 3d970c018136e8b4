/*
 * Turns accelerometer and magnetometer events into a whole-degree compass heading, keeps the
 * latest location fix and the selected satellite, and calls every registered listener with an
 * UpdateType naming the change. Listeners read the values back through the getters, including the
 * satellite's azimuth at the stored position and the signed turn between heading and azimuth.
 * startLocationUpdates registers this object with the location manager. As a sensor listener it
 * computes nothing until both sensors have reported.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee.i;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;

import com.dravarex.satfinder.satellitedirection.levelmeter.freee.f.LocationUnavailableException;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.h.Satellite;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collects compass readings, the position and the selected satellite, and tells each registered
 * listener what changed.
 */
public class SensorUpdate implements SensorEventListener, LocationListener
{
    public enum UpdateType { MageticPosition, Satellite, Position, Accuracy }

    /**
     * Insertion-ordered set: a listener added twice is called once, and listeners are called in
     * the order they were added.
     */
    private final Set<SensorUpdateListener> listeners = new LinkedHashSet<SensorUpdateListener>();
    private float[] gravity;
    private float[] geomagnetic;
    /**
     * Starts at 0 so getAngleDifference has a value before any reading.
     */
    private Integer magneticAngle = 0;
    private int accuracy;
    /**
     * Latitude and longitude are 0 until the first fix, so look angles asked for before a fix are
     * taken from 0°, 0°.
     */
    private Location position = new Location("");
    private Satellite satellite;

    public void addUpdateListener(SensorUpdateListener listener)
    {
        listeners.add(listener);
    }

    private void notifyListeners(UpdateType type)
    {
        for (SensorUpdateListener listener : listeners) {
            listener.onSensorUpdate(this, type);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            // Copied because the framework may reuse the event's values array for later events.
            gravity = event.values.clone();
        } else if (event.sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            geomagnetic = event.values.clone();
        }
        float[] rotation = new float[9];
        // No heading is computed, and no listener is called, until both sensors have reported
        // once, or while no rotation matrix can be formed from the pair.
        if (gravity == null || geomagnetic == null
                || !SensorManager.getRotationMatrix(rotation, null, gravity, geomagnetic)) {
            return;
        }
        float[] orientation = SensorManager.getOrientation(rotation, new float[3]);
        // orientation[0] is the azimuth in radians in −π..π. Adding 360 before the modulo maps it
        // to 0..359, so −10° becomes 350.
        magneticAngle = ((int) Math.round(Math.toDegrees(orientation[0])) + 360) % 360;
        // Listeners are called on every computed reading, even when the whole-degree heading has
        // not changed.
        notifyListeners(UpdateType.MageticPosition);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
        // Only the magnetometer's accuracy is kept; accelerometer accuracy reports are ignored.
        if (sensor.getType() == Sensor.TYPE_MAGNETIC_FIELD) {
            this.accuracy = accuracy;
            notifyListeners(UpdateType.Accuracy);
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        position = location;
        notifyListeners(UpdateType.Position);
        // A new position moves the satellite's look angles, so Satellite listeners are told as
        // well, but only once a satellite is selected.
        if (satellite != null) {
            notifyListeners(UpdateType.Satellite);
        }
    }

    /**
     * Asks each enabled provider of GPS and network for updates.
     */
    public void startLocationUpdates(LocationManager locationManager) throws LocationUnavailableException
    {
        boolean started = false;
        // Both providers are tried. With both enabled, fixes arrive from each, at intervals of
        // about 1000 ms and with no minimum distance.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                locationManager.requestLocationUpdates(provider, 1000, 0, this);
                started = true;
            }
        }
        // Throws only when neither provider is enabled.
        if (!started) {
            throw new LocationUnavailableException();
        }
    }

    public void setSatellite(Satellite satellite)
    {
        this.satellite = satellite;
        notifyListeners(UpdateType.Satellite);
    }

    public Satellite getSelectedSatellite()
    {
        return satellite;
    }

    public Integer getMagneticAngle()
    {
        return magneticAngle;
    }

    public int getAccuracy()
    {
        return accuracy;
    }

    public Location getPosition()
    {
        return position;
    }

    /**
     * Azimuth of the selected satellite at the position, whole degrees; 0 while none is selected.
     */
    public Integer getAzimuth()
    {
        if (satellite == null) {
            return 0;
        }
        // Rounding turns azimuths from 359.5° upward into 360, and the modulo folds that to 0.
        return (int) Math.round(satellite.getAzimuth(position.getLatitude(), position.getLongitude())) % 360;
    }

    /**
     * Heading minus azimuth in -180..179; negative means turn right.
     */
    public Integer getAngleDifference()
    {
        // The extra 540 keeps the left side non-negative before the modulo. Heading 200 with
        // azimuth 170 gives 570 % 360 − 180 = 30. Heading 10 with azimuth 350 gives 200 − 180 =
        // 20, the short way across north.
        return (magneticAngle - getAzimuth() + 540) % 360 - 180;
    }
}
