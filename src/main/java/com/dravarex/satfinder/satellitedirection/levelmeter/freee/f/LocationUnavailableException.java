package com.dravarex.satfinder.satellitedirection.levelmeter.freee.f;

/**
 * Thrown when no location provider is enabled.
 */
public class LocationUnavailableException extends Exception
{
}
