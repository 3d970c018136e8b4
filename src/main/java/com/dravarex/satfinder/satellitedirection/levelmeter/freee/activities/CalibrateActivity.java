/*
 * Shows the calibration instructions under the calibrate title, and closes itself once its close
 * button's handler onClose runs.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee.activities;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.satfinder.satellite.finder.satellitedirector.quickdishalign.satellitefinder.R;

/**
 * Tells how to calibrate the compass and closes with its button.
 */
public class CalibrateActivity extends AppCompatActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calibrate);
        this.setTitle(R.string.calibrate);
    }

    /**
     * Public with a single View parameter, so the layout can bind it as a click handler; finishing
     * returns to the screen below.
     */
    public void onClose(View view)
    {
        finish();
    }
}
