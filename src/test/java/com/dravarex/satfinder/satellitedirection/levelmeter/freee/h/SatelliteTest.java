/*
 * Checks three things: Satellite's text form round-trips for east and west positions, text outside
 * that form is refused with IllegalArgumentException, and look angles from a northern and a
 * southern place, toward satellites east and west of 0°, match reference values within 0.1°.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class SatelliteTest
{
    @Test
    public void textFormRoundTripsAndRefusesOtherText()
    {
        for (String text : new String[]{"Thor 5/6/7 0.8°W", "Astra 1KR/1L/1M/1N 19.2°E"}) {
            assertEquals(text, Satellite.fromString(text).toString());
        }
        // In order, these fail on a text with no position, on the letter N, on the missing degree
        // sign, and on empty text.
        for (String text : new String[]{"release", "Astra 19.2°N", "Astra 19.2E", ""}) {
            try {
                Satellite.fromString(text);
                fail(text);
            } catch (IllegalArgumentException expected) {
            }
        }
    }

    @Test
    public void lookAnglesFromBothHemispheresAndBothSides()
    {
        Satellite astra = Satellite.fromString("Astra 1KR/1L/1M/1N 19.2°E");
        assertEquals(169.8, astra.getAzimuth(48.137, 11.575), 0.1);
        assertEquals(34.2, astra.getElevation(48.137, 11.575), 0.1);
        assertEquals(1.4, astra.getAzimuth(-33.92, 18.42), 0.1);
        Satellite hispasat = Satellite.fromString("Hispasat 30W-5/6 30.0°W");
        assertEquals(230.0, hispasat.getAzimuth(48.137, 11.575), 0.1);
        assertEquals(21.9, hispasat.getElevation(48.137, 11.575), 0.1);
    }
}
