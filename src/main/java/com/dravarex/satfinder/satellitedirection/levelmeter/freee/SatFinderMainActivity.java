/*
 * Runs the main satellite-finder screen. Sensor readings arrive through onSensorUpdate, which
 * dispatches by update type to turn the compass, show the satellite azimuth and the position, and
 * pick a turning hint. The compass heading is kept as a running value that does not wrap, and a
 * moving average of it rotates the compass view. Sensor and location listeners are registered in
 * onResume and removed in onPause. The selected satellite is saved to preferences on pause and
 * destroy, and restored once the map is ready. Satellite choice goes through SatSelectActivity and
 * comes back through onActivityResult, and low sensor accuracy launches calibration automatically
 * at most once until onDestroy clears the flag.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.provider.Settings;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.dravarex.satfinder.satellitedirection.levelmeter.freee.activities.AdManager;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.activities.CalibrateActivity;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.f.LocationUnavailableException;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.f.SensorException;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.g.DeviceUtils;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.h.AngleUtils;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.h.Satellite;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.i.SensorUpdate;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.i.SensorUpdateListener;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.views.CompassView;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.views.FinderMapView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.satfinder.satellite.finder.satellitedirector.quickdishalign.satellitefinder.R;

import java.text.DecimalFormat;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.Queue;

/**
 * Acts both as the map-ready callback and as a sensor update listener, registering itself with the
 * controller in onResume.
 */
public class SatFinderMainActivity extends SatFinderBaseActivity
        implements OnMapReadyCallback,
        SensorUpdateListener
{

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the location
     * permission prompt.
     */
    private static final int REQUEST_LOCATION_PERMISSION_ID = 1966;
    /**
     * Request code matched in onActivityResult to pick out the result of SatSelectActivity.
     */
    private static final int REQUEST_CODE_SELECT_SATELLITE = 10001;
    /**
     * Delay in milliseconds before an automatic calibration launch.
     */
    private static final int CALIBRATE_DELAY = 1000;

    Button satSelectButton;
    CompassView compassView;


    /**
     * Must run after setContentView, because every lookup here searches the inflated layout.
     */
    private void initViews()
    {
        compassView = findViewById(R.id.comapssView);
        adContainer = findViewById(R.id.ad_view_container);
        AdManager.getInstance().loadBanner(this, adContainer);
        compassView.setShapeCircle(true);
        compassView.setAnimated(true);
        compassView.setBorderWidth(2);

        gradText = findViewById(R.id.txtGrad);
        satPositionText = findViewById(R.id.txtSatPosition);
        turnText = findViewById(R.id.txtdrehen);
        instructionText = findViewById(R.id.txtAnweisung);
        directionText = findViewById(R.id.txtWohin);
        longitudeText = findViewById(R.id.txtLaengengradVal);
        latitudeText = findViewById(R.id.txtBreitengradVal);
        helpImage = findViewById(R.id.imgHelpHyperlink);
        calibrateText = findViewById(R.id.txtCalibrate);

        debugView = findViewById(R.id.debug);
        if (!this.debugEnabled) {
            debugView.setVisibility(View.GONE);
        }
        satSelectButton = findViewById(R.id.btnSatSelect);

        helpImage.setOnTouchListener(new HelpTouchListener());
        calibrateText.setOnTouchListener(new CalibrateTouchListener());

        // Register update listeners
        View elevationView = findViewById(R.id.elevationView);
        // A view that does not implement SensorUpdateListener is skipped without error, so
        // swapping either view for a plain one only stops its updates.
        if (elevationView instanceof SensorUpdateListener) {
            this.sensorController.addUpdateListener((SensorUpdateListener) elevationView);
        }

        View azimuthView = findViewById(R.id.azimuthView);
        if (azimuthView instanceof SensorUpdateListener) {
            this.sensorController.addUpdateListener((SensorUpdateListener) azimuthView);
        }
    }

    /**
     * Reads the satellite stored by saveLastSatellite under the same string-resource key; if
     * parsing or setting throws, the stack trace is printed and the current selection stays.
     */
    private void restoreLastSatellite()
    {

        try {
            SharedPreferences p = this.getPreferences(MODE_PRIVATE);
            Satellite satellite = Satellite.fromString(p.getString(this.getString(R.string.last_satellite), "release"));
            sensorController.setSatellite(satellite);

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Turns each new heading into a step from lastAngle and adds that step to calculatedAngle, so
     * the displayed value moves continuously instead of jumping at the 0/360 boundary.
     */
    private void updateMagneticAngle()
    {
        try {
            Integer angle = sensorController.getMagneticAngle();
            Integer fromAngle = lastAngle;
            Integer toAngle = angle;

            Integer cwDistance = AngleUtils.clockwiseDistance(fromAngle, angle);
            Integer acwDistance = AngleUtils.counterClockwiseDistance(lastAngle, angle);

            // A large gap means the heading crossed 0°; shift one side by a full turn
            if (cwDistance - acwDistance > 40) {
                Log.d("Nulldurchgang", "wahr");
                // Example, assuming the branch fires for a move from 350 to 10: 350 is not below
                // 10, so fromAngle becomes -10, dif is -10 - 10 = -20, and calculatedAngle rises
                // by 20 instead of falling by 340.
                if (Math.abs(fromAngle) < Math.abs(angle)) {
                    toAngle = Math.abs(angle) - 360;

                } else {
                    fromAngle = Math.abs(fromAngle) - 360;
                }
            }

            // A positive dif means the heading went down, so subtracting it from calculatedAngle
            // lets the running value go past 360 or below 0.
            Integer dif = fromAngle - toAngle;
            Log.d("von:", fromAngle.toString());
            Log.d("nach:", toAngle.toString());
            Log.d("dif:", dif.toString());

            // calculatedAngle is null on the first reading and after onPause, so the running value
            // is seeded from the current reading.
            if(calculatedAngle == null){
                calculatedAngle = toAngle;
                previousAngle = toAngle;
            }else{
                previousAngle = calculatedAngle;
                calculatedAngle = calculatedAngle - dif;

            }
            // Dropping before adding caps the window at six: at size 6 one entry leaves and the
            // new one restores 6.
            if(angleHistory.size()>5){
                angleHistory.remove();
            }
            angleHistory.add(calculatedAngle);
            // Sums the running values; for 358, 361 and 363 the average below is 1082 / 3 = 360
            // after integer truncation.
            int sum=0;
            for (Integer value : angleHistory) sum = sum + value;


            if(unusedHistory.size()>5){
                unusedHistory.remove();
            }
            // Moving average over the recent angles
            int avg = sum / angleHistory.size();

            Log.d("calculatedAngle:", calculatedAngle.toString());

            // Start and end angles are equal, so nothing tweens; the animation only sets a
            // rotation about the view centre, negated so the compass turns against the heading,
            // and setFillAfter keeps it after the 250 ms run.
            RotateAnimation ra = new RotateAnimation(-avg, -avg, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
            ra.setDuration(250);
            ra.setFillAfter(true);
            ra.setAnimationListener(new AnimationEndListener());

            this.compassView.startAnimation(ra);

            // Stores the raw reading, not the average, so the next crossing check compares sensor
            // values with each other.
            lastAngle = angle;

            // The label shows the raw heading, while the rotation uses the average.
            this.gradText.setText(angle + "°");
            updateDirectionHint();
        } catch (Exception e) {
        }
    }

    /**
     * An azimuth of 0 or less counts as no result yet, so neither the label nor the hint changes.
     */
    private void updateSatelliteAzimuth()
    {
        if (this.sensorController.getAzimuth() > 0) {
            this.satPositionText.setText(this.getString(R.string.azimuth) + " " + this.sensorController.getAzimuth().toString() + "°");
            updateDirectionHint();
        }
    }

    /**
     * Reveals the error text and sets a fixed no-position message.
     */
    private void showLocationError(Integer error)
    {
        setPositionErrorVisible(true);
        TextView errorView = findViewById(R.id.idErrorText);
        if (errorView != null) {
            errorView.setText(R.string.error_msg_no_pos);
        }
    }

    /**
     * checkSelfPermission returns PERMISSION_DENIED (-1) when the permission is missing, so a
     * negative value asks the user. The answer goes to onRequestPermissionsResult, which starts
     * the updates itself.
     */
    private void requestLocationUpdates()
    {
        // Get some location information
        int permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);

        if (permissionCheck < 0) {

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION_PERMISSION_ID);
        } else {
            try {
                this.sensorController.startLocationUpdates(this.locationManager);
            } catch (LocationUnavailableException e) {
                showLocationError(R.string.error_msg_no_pos);
            }
        }

    }

    /**
     * commit writes synchronously, so the choice is stored before onPause or onDestroy finishes. A
     * null selection leaves the stored value as it was.
     */
    private void saveLastSatellite()
    {
        try {
            Satellite selectedSatellite = this.sensorController.getSelectedSatellite();
            if (selectedSatellite != null) {
                SharedPreferences p = this.getPreferences(MODE_PRIVATE);
                SharedPreferences.Editor edit = p.edit();
                edit.putString(this.getString(R.string.last_satellite), selectedSatellite.toString());
                edit.commit();
            }
        } catch (Exception e) {

        }
    }

    private void updatePosition()
    {
        // The pattern gives three decimals and at least one integer digit, e.g. 48.13743 shows as
        // 48.137.
        final DecimalFormat format = new DecimalFormat("##0.000");
        this.latitudeText.setText(format.format(this.sensorController.getPosition().getLatitude()));
        this.longitudeText.setText(format.format(this.sensorController.getPosition().getLongitude()));
    }

    /**
     * Picks a hint from the controller's angle difference: beyond ±10 shows red, from 2 to 10
     * either way shows blue with a slow-turn text, and -1 to 1 counts as in position. For example,
     * -5 fails the first test and passes the second, giving the slow right-turn hint.
     */
    private void updateDirectionHint()
    {
        if (this.sensorController.getAzimuth() > 0) {
            Integer diff = this.sensorController.getAngleDifference();
            Integer absoluteDiff = Math.abs(diff);
            this.instructionText.setText(R.string.Drehen_Sie_die_Antenne);
            this.turnText.setText(absoluteDiff.toString() + "°");

            if (diff < -10) {
                this.inPosition = false;
                this.directionText.setText(R.string.nach_rechts);
                this.turnText.setTextColor(Color.RED);
                return;
            }
            if (diff < -1) {
                this.inPosition = false;
                this.directionText.setText(R.string.lagnsam_nach_rechts);
                this.turnText.setTextColor(Color.BLUE);
                return;
            }

            if (diff > 10) {
                this.inPosition = false;
                this.directionText.setText(R.string.nach_links);
                this.turnText.setTextColor(Color.RED);
                return;
            }
            if (diff > 1) {
                this.inPosition = false;
                this.directionText.setText(R.string.langsam_nach_links);
                this.turnText.setTextColor(Color.BLUE);
            } else {
                // The inPosition guard means the device vibrates only on entering position, not on
                // every update while it stays there.
                if (!this.inPosition) {
                    this.satBitmap = BitmapFactory.decodeResource(this.getResources(), R.drawable.sat2);
                    this.vibrate();
                }
                this.inPosition = true;
                this.directionText.setText(R.string.perfekt);
                this.turnText.setTextColor(Color.BLACK);
                this.turnText.setText("release");
                this.instructionText.setText("release");
            }
        }
    }

    public void checkGpsEnabled(){
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        // Only a disabled GPS provider triggers the dialog. It can't be cancelled, so the user
        // must pick Yes, which opens the system location settings, or No.
        if(!manager.isProviderEnabled(LocationManager.GPS_PROVIDER) )
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("Your GPS seems to be disabled, do you want to enable it?")
                    .setCancelable(false)
                    .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .setNegativeButton("No", new DialogInterface.OnClickListener() {
                        public void onClick(final DialogInterface dialog, final int id) {
                            dialog.cancel();
                        }
                    });
            final AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Hides the calibrate view before looking at accuracy, so the view stays hidden on return and
     * after any exception.
     */
    protected void checkCalibrationAccuracy()
    {

        final ViewGroup calibrateView = findViewById(R.id.calibrateView);


        calibrateView.setVisibility(View.INVISIBLE);

        try {
            int accuracy = this.sensorController.getAccuracy();
            // Only no contact, unreliable or low accuracy can trigger calibration. Any other value
            // returns with the calibrate view already hidden.
            if (!(accuracy == SensorManager.SENSOR_STATUS_NO_CONTACT || accuracy == SensorManager.SENSOR_STATUS_UNRELIABLE
                    || accuracy == SensorManager.SENSOR_STATUS_ACCURACY_LOW)) {
                return;
            }
            // mapReady waits until onMapReady has set up the controller's map, and calibrated
            // limits the automatic launch to one, scheduled CALIBRATE_DELAY ms later.
            if (this.mapReady && !this.calibrated) {
                this.calibrated = true;
                this.scheduleCalibration(false);
            }
        } catch (Exception e) {
        }
    }

    void debugLog(String debugText)
    {
        if (this.debugEnabled) {
            // Appends on a new CRLF line to the text already shown; does nothing when debug output
            // is off.
            debugView.setText(debugView.getText().toString() + "\r\n" + debugText);
        }
    }

    public void onSatelliteSelectRequest()
    {
        this.openSatelliteSelection();
    }

    /**
     * Show or hide error message box
     */
    void setPositionErrorVisible(Boolean onOff)
    {
        // The call does nothing unless all three views are in the layout.
        RelativeLayout posView = findViewById(R.id.layoutPosition);
        TextView posTextView = findViewById(R.id.txtYourPosition);
        TextView errorTextView = findViewById(R.id.idErrorText);
        if (posView != null && posTextView != null && errorTextView != null) {
            if (onOff) {

                errorTextView.setVisibility(View.VISIBLE);
            } else {

                errorTextView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Each update type is checked on its own, so one call handles exactly the type it carries.
     */
    @Override
    public void onSensorUpdate(SensorUpdate update, SensorUpdate.UpdateType type)
    {
        if (type == SensorUpdate.UpdateType.MageticPosition) {
            this.updateMagneticAngle();
        }

        if (type == SensorUpdate.UpdateType.Satellite) {
            this.updateSatelliteAzimuth();
            if (sensorController != null && this.sensorController.getSelectedSatellite() != null) {
                // Labels the select button with the chosen satellite's text once a satellite
                // update arrives.
                satSelectButton.setText(this.sensorController.getSelectedSatellite().toString());
            }
        }

        if (type == SensorUpdate.UpdateType.Position) {
            this.updatePosition();
        }

        if (type == SensorUpdate.UpdateType.Accuracy) {
            this.checkCalibrationAccuracy();
        }
    }

    public void openSatelliteSelection()
    {
        Intent intent = new Intent(this, SatSelectActivity.class);

        // The extra keys must match the ones SatSelectActivity reads, or it falls back to 0.0 for
        // both coordinates.
        intent.putExtra("MESSAGE_LATITUDE", this.sensorController.getPosition().getLatitude());
        intent.putExtra("MESSAGE_LONGITUDE", this.sensorController.getPosition().getLongitude());

        startActivityForResult(intent, REQUEST_CODE_SELECT_SATELLITE);
    }

    /**
     * Handler with no looper argument binds to the calling thread's looper, so this runs from the
     * UI thread. An immediate request posts with 0 ms, otherwise the launch waits CALIBRATE_DELAY
     * ms.
     */
    void scheduleCalibration(boolean immediate)
    {

        Handler handler = new Handler();
        CalibrateLauncher launcher = new CalibrateLauncher();
        Integer delay = immediate ? 0 : CALIBRATE_DELAY;
        handler.postDelayed(launcher, delay);
    }

    void vibrate()
    {
        // vibrator stays null until onCreate fetches the service, and the guard skips the 100 ms
        // pulse while it is null.
        if (this.vibrator != null) {
            this.vibrator.vibrate(100);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);

        // Only an OK result from the selection screen carrying a non-null Satellite under the
        // shared key changes the selection; a cancel leaves it unchanged.
        if (requestCode == REQUEST_CODE_SELECT_SATELLITE) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    Satellite satellite = (Satellite) data.getSerializableExtra("MESSAGE_SELECTED_SATELLITE");
                    if (satellite != null) {
                        this.sensorController.setSatellite(satellite);
                    }
                } else {
                    this.debugLog("Do data returned");
                }
            }
        }
    }

    public void onClick(View view)
    {
        // When the compass view is in the layout, counts the click and opens satellite selection.
        CompassView compassView = findViewById(R.id.comapssView);
        if (compassView != null) {
            clickCount = clickCount + 1;
            this.onSatelliteSelectRequest();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // setContentView must come before initViews, whose lookups need the inflated layout.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sat_finder_main);
        checkGpsEnabled();

        this.initViews();

        if (DeviceUtils.isTablet()) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        }

        MapView mapView = findViewById(R.id.satFinderMapView);
        if (mapView != null) {
            // MapView needs the activity's lifecycle calls forwarded: onCreate here and onResume
            // in onResume.
            mapView.onCreate(savedInstanceState);
            // The map loads asynchronously and later calls onMapReady on this activity.
            mapView.getMapAsync(this);
        }
        this.vibrator = (Vibrator) this.getSystemService(Context.VIBRATOR_SERVICE);

    }


    @Override
    protected void onDestroy()
    {
        // Saves the selection and clears calibrated, so a new instance can launch automatic
        // calibration again.
        saveLastSatellite();
        this.calibrated = false;
        super.onDestroy();
    }


    // Click handler that opens the calibration screen
    public void onManualCalibrate(View view)
    {

        Intent intent = new Intent(this, CalibrateActivity.class);
        startActivity(intent);
    }

    @Override
    protected void onPause()
    {
        // Removes the sensor and location listeners so no updates arrive while paused; onResume
        // registers them again.
        this.sensorManager.unregisterListener(this.sensorController);
        this.locationManager.removeUpdates(sensorController);
        saveLastSatellite();
        calculatedAngle = null; //reset calculatedAngle when leaving the activity
        super.onPause();
    }

    /**
     * After each compass rotation, calls reset on the compass view.
     */
    class AnimationEndListener implements Animation.AnimationListener {
        @Override
        public void onAnimationEnd(Animation animation) {
            SatFinderMainActivity.this.compassView.reset();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, final String permissions[],
                                           int[] grantResults)
    {

        if (requestCode == REQUEST_LOCATION_PERMISSION_ID) {

            // c walks grantResults in step with permissions, since both arrays are parallel.
            int c = 0;
            for (final String permission : permissions) {
                if (grantResults[c] == PackageManager.PERMISSION_GRANTED) {
                    // Starts location updates only when fine location is among the granted
                    // permissions; a failure shows the position error.
                    if (permission.compareToIgnoreCase(Manifest.permission.ACCESS_FINE_LOCATION) == 0) {
                        try {
                            this.sensorController.startLocationUpdates(this.locationManager);
                        } catch (LocationUnavailableException e) {
                            showLocationError(R.string.error_msg_no_pos);
                        }
                    }
                }
                c++;
            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // Forwards onResume to the map view, as its lifecycle requires.
        FinderMapView mapView = findViewById(R.id.satFinderMapView);
        if (mapView != null) {
            mapView.onResume();
        }

        // Hides any earlier position error; requestLocationUpdates below shows it again if
        // location is still unavailable.
        setPositionErrorVisible(false);


        // Accelerometer and magnetometer both feed the controller at the normal delay.
        this.sensorManager.registerListener(this.sensorController, this.accelerometer,
                SensorManager.SENSOR_DELAY_NORMAL);

        this.sensorManager.registerListener(this.sensorController, this.magnetometer,
                SensorManager.SENSOR_DELAY_NORMAL);
        this.requestLocationUpdates();
        // Registers this activity so controller updates reach onSensorUpdate.
        this.sensorController.addUpdateListener(this);

        Log.d("Resume", "resume");
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {

        CompassView compassView = findViewById(R.id.comapssView);

        if (compassView != null) {
            try {
                compassView.initMap(googleMap, this.sensorController);


                Location location = null;
                try {
                    // Tries the GPS fix first and falls back to the network provider; a missing
                    // location permission throws SecurityException, which leaves location null.
                    location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                    if (location == null) {
                        location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                    }

                } catch (SecurityException e) {
                    //bleibt leer
                }

                if (location != null) {
                    // Feeds a cached fix to the controller so position and azimuth can show before
                    // any live update.
                    this.sensorController.onLocationChanged(location);
                }

                restoreLastSatellite();

                // Set last, so automatic calibration can't be scheduled before the map and the
                // saved satellite are in place.
                mapReady = true;
            } catch (SensorException e) {
                // A SensorException from map setup is rethrown unchecked.
                throw new RuntimeException(e);
            }


        }

    }


    /**
     * Touching the help image launches calibration with no delay.
     */
    class HelpTouchListener implements View.OnTouchListener
    {
        public boolean onTouch(View v, MotionEvent event)
        {

            // Consumes the touch so no further handling happens. Only the end of a touch schedules
            // a launch.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                SatFinderMainActivity.this.scheduleCalibration(true);
            }

            return true;
        }
    }

    /**
     * Touching the calibrate text launches calibration with no delay; returning true consumes the
     * touch, so the view gets no click.
     */
    class CalibrateTouchListener implements View.OnTouchListener
    {
        public boolean onTouch(View v, MotionEvent event)
        {

            if (event.getAction() == MotionEvent.ACTION_UP) {
                SatFinderMainActivity.this.scheduleCalibration(true);
            }

            return true;
        }
    }


    /**
     * Posted by scheduleCalibration and run on the UI thread to open the calibration screen.
     */
    class CalibrateLauncher implements Runnable
    {
        public void run()
        {

            Intent intent = new Intent(SatFinderMainActivity.this, CalibrateActivity.class);
            SatFinderMainActivity.this.startActivity(intent);
        }
    }


    /**
     * Orders satellites by their text, case-sensitively, e.g. "B" before "a".
     */
    class SatelliteComparator implements Comparator<Satellite>
    {


        public int compare(Satellite lhs, Satellite rhs)
        {
            return (lhs.toString().compareTo(rhs.toString()));
        }
    }




    // Variables
    TextView debugView;
    LinearLayout adContainer;
    TextView latitudeText;
    TextView calibrateText;
    TextView turnText;
    TextView gradText;
    TextView longitudeText;
    TextView satPositionText;
    TextView directionText;
    TextView instructionText;

    ImageView helpImage;

    Bitmap satBitmap;
    /**
     * Set once automatic calibration is scheduled and cleared in onDestroy.
     */
    Boolean calibrated = false;
    boolean debugEnabled = false;

    /**
     * Starts at 0, so the first heading is measured as a step from 0.
     */
    Integer lastAngle = 0;
    /**
     * True while the hint shows the perfect state; it gates the vibration on entry.
     */
    boolean inPosition = false;
    /**
     * Becomes true at the end of onMapReady and gates automatic calibration.
     */
    Boolean mapReady = false;

    int clickCount = 0;

    Vibrator vibrator = null;
    /**
     * Running heading that does not wrap; null until the first reading and again after onPause.
     */
    Integer calculatedAngle = null;

    final Comparator<Satellite> satelliteComparator = new SatelliteComparator();

    /**
     * Holds the last six running headings for the moving average.
     */
    Queue<Integer> angleHistory = new LinkedList<Integer>();
    Queue<Integer> unusedHistory = new LinkedList<Integer>();
    Integer previousAngle = 0;

}
