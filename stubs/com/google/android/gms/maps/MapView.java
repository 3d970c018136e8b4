// Stand-in for Google Maps (Play services), which needs Google's servers: no machine here has them.
// An empty frame that, like the real view, answers getMapAsync on the main thread once resumed.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout
{
    private OnMapReadyCallback pending;

    public MapView(Context context)
    {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void onCreate(Bundle savedInstanceState)
    {
    }

    public void onResume()
    {
        final OnMapReadyCallback callback = pending;
        pending = null;
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable()
            {
                public void run()
                {
                    callback.onMapReady(new GoogleMap());
                }
            });
        }
    }

    public void getMapAsync(OnMapReadyCallback callback)
    {
        pending = callback;
    }
}
