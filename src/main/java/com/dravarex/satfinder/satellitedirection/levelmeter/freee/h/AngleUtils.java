package com.dravarex.satfinder.satellitedirection.levelmeter.freee.h;

public class AngleUtils
{
    /**
     * Distance from one heading to another without crossing 0°.
     */
    public static Integer clockwiseDistance(Integer from, Integer to)
    {
        return Math.abs(to - from);
    }

    /**
     * Distance from one heading to another the other way round, across 0°.
     */
    public static Integer counterClockwiseDistance(Integer from, Integer to)
    {
        return 360 - Math.abs(to - from);
    }
}
