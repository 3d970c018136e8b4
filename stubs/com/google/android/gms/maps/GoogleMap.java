// Stand-in for Google Maps (Play services), which needs Google's servers: no machine here has them.
// The finder only hands the map on; this one shows nothing.
package com.google.android.gms.maps;

public final class GoogleMap
{
}
