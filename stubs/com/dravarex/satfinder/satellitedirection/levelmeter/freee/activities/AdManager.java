// Stand-in for the ad network, which is not rebuilt here: it loads no banner and shows no
// interstitial, and logs each interstitial request.
package com.dravarex.satfinder.satellitedirection.levelmeter.freee.activities;

import android.app.Activity;
import android.util.Log;
import android.widget.LinearLayout;

public class AdManager
{
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance()
    {
        return INSTANCE;
    }

    public void loadBanner(Activity activity, LinearLayout container)
    {
    }

    public void showInterstitial()
    {
        Log.i("AdManager", "interstitial requested");
    }
}
