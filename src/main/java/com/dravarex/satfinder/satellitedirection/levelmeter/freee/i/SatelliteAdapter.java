/*
 * Turns each entry of the satellites string array, in array order, into one row of a one-line
 * list. Each text is parsed, its azimuth and elevation from the given place are computed once, and
 * the row shows the item's toString.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee.i;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.dravarex.satfinder.satellitedirection.levelmeter.freee.h.Satellite;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.h.SatelliteListItem;
import com.satfinder.satellite.finder.satellitedirector.quickdishalign.satellitefinder.R;

/**
 * Lists the satellites of the string-array satellites with their look angles from one place.
 */
public class SatelliteAdapter extends ArrayAdapter<SatelliteListItem>
{
    /**
     * Longitude comes before latitude here, the reverse of the Satellite methods it feeds.
     */
    public SatelliteAdapter(Context context, double longitude, double latitude)
    {
        super(context, android.R.layout.simple_list_item_1);
        for (String text : context.getResources().getStringArray(R.array.satellites)) {
            // An entry not in the "name 19.2°E" form makes fromString throw, so the adapter is not
            // built at all.
            Satellite satellite = Satellite.fromString(text);
            add(new SatelliteListItem(satellite, satellite.getAzimuth(latitude, longitude),
                    satellite.getElevation(latitude, longitude)));
        }
    }
}
