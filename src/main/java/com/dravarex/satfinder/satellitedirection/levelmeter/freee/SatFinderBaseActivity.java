package com.dravarex.satfinder.satellitedirection.levelmeter.freee;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.LocationManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.dravarex.satfinder.satellitedirection.levelmeter.freee.i.SensorUpdate;

/**
 * Common base of the finder screens: looks up the sensor and location services and the two
 * sensors the compass needs, and creates the controller that turns their readings into updates.
 */
public class SatFinderBaseActivity extends AppCompatActivity
{
    SensorManager sensorManager;
    LocationManager locationManager;
    Sensor accelerometer;
    Sensor magnetometer;
    SensorUpdate sensorController;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        magnetometer = sensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        sensorController = new SensorUpdate();
    }
}
