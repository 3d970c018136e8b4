// Stand-in for Google Maps (Play services), which needs Google's servers: no machine here has them.
package com.google.android.gms.maps;

public interface OnMapReadyCallback
{
    void onMapReady(GoogleMap googleMap);
}
