package com.dravarex.satfinder.satellitedirection.levelmeter.freee.views;

import android.content.Context;
import android.util.AttributeSet;

import com.google.android.gms.maps.MapView;

/**
 * The map under the compass on the finder screen.
 */
public class FinderMapView extends MapView
{
    public FinderMapView(Context context)
    {
        super(context);
    }

    public FinderMapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }
}
