/*
 * Shows a list of satellites, built by SatelliteAdapter from the latitude and longitude that
 * SatFinderMainActivity passes in, and returns the tapped one to the caller. The selection goes
 * back as a Serializable extra with RESULT_OK, while Back returns RESULT_CANCELED.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.dravarex.satfinder.satellitedirection.levelmeter.freee.activities.AdManager;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.h.SatelliteListItem;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.i.SatelliteAdapter;
import com.satfinder.satellite.finder.satellitedirector.quickdishalign.satellitefinder.R;

public class SatSelectActivity extends AppCompatActivity
{
    SatelliteAdapter satAdapter = null;
    ListView satList;

    @Override
    public void onBackPressed() {

        // The caller ignores a cancelled result, so the previous selection stays.
        setResult(Activity.RESULT_CANCELED);
        finish();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sat_select);

        LinearLayout linearLayout = findViewById(R.id.banner_container);
        AdManager.getInstance().loadBanner(this, linearLayout);

        this.setTitle(R.string.Select_Satellite);

        Intent intent = getIntent();

// Read double extra from the Intent. use 0.0 as a default value
        double longitude = intent.getDoubleExtra("MESSAGE_LONGITUDE", 0.0);
        double latitude = intent.getDoubleExtra("MESSAGE_LATITUDE", 0.0);


        satAdapter = new SatelliteAdapter(this, longitude, latitude);

        satList = findViewById(R.id.satList);
        satList.setAdapter(satAdapter);

        satList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                SatelliteListItem listItem = SatSelectActivity.this.satAdapter.getItem(position);
                Intent intent = new Intent();
                // The key must match the one SatFinderMainActivity reads in onActivityResult.
                intent.putExtra("MESSAGE_SELECTED_SATELLITE",
                        listItem.getSatellite());
                SatSelectActivity.this.setResult(Activity.RESULT_OK, intent);
                SatSelectActivity.this.finish();
                // Shows an interstitial for position 0 and for odd positions from 3 upward, such
                // as 3, 5 and 7, but not for 1, 2 or 4.
                if(position>=2 && position%2==1 || position==0) {
                    AdManager.getInstance().showInterstitial();
                }
            }
        });

    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }


}
