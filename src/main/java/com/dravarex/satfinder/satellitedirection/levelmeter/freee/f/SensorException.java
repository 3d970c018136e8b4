package com.dravarex.satfinder.satellitedirection.levelmeter.freee.f;

/**
 * Thrown when the compass cannot be joined to the sensor readings.
 */
public class SensorException extends Exception
{
}
