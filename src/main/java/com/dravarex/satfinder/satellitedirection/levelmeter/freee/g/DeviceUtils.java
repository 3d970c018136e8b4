/*
 * Tells tablets from phones by the system's screen-size class, reading system resources so no
 * Context is needed.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee.g;

import android.content.res.Configuration;
import android.content.res.Resources;

public class DeviceUtils
{
    /**
     * True on screens of size large or more.
     */
    public static boolean isTablet()
    {
        // The mask keeps only the size bits, so large and xlarge screens both count.
        int size = Resources.getSystem().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK;
        return size >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
