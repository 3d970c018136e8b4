/*
 * Callback for SensorUpdate: the type names what changed, and the values are read from the update.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee.i;

public interface SensorUpdateListener
{
    void onSensorUpdate(SensorUpdate update, SensorUpdate.UpdateType type);
}
