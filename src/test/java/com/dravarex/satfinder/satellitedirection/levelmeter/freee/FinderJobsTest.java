/*
 * Robolectric tests that take the finder screen through its jobs. They cover start-up with and
 * without GPS and permission, the position and heading texts, the accumulated turn angle, turn
 * hints and vibration toward a selected satellite, and the dial drawing. They also cover choosing
 * a satellite and getting it back, restoring it on the next start, and opening calibration by
 * touch, by button or on poor compass accuracy. Helpers set up shadow sensors and providers, push
 * sensor events and fixes through the shadows, and idle the main looper so posted work runs before
 * each assertion.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravarex.satfinder.satellitedirection.levelmeter.freee.activities.CalibrateActivity;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.h.Satellite;
import com.satfinder.satellite.finder.satellitedirector.quickdishalign.satellitefinder.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FinderJobsTest
{
    /**
     * Reference satellite for the pointing tests. From the fix at 48.137, 11.575 its azimuth is
     * 169.8° and its elevation 34.2°, shown as 170° and 34°.
     */
    private static final Satellite ASTRA = Satellite.fromString("Astra 1KR/1L/1M/1N 19.2°E");

    private ActivityController<SatFinderMainActivity> controller;
    private SatFinderMainActivity activity;

    /** Starts the finder as the launcher does, with both sensors, GPS as given and the permission. */
    private void start(boolean gps, boolean permission)
    {
        // Sensors, GPS state and permission are placed on the shadows between building and setup,
        // so onCreate finds both sensors and its first checks see the chosen state.
        controller = Robolectric.buildActivity(SatFinderMainActivity.class);
        activity = controller.get();
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        LocationManager locations = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        if (permission) {
            shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        }
        controller.setup();
        // Runs work posted to the main looper during setup, such as the map-ready callback, so
        // each test starts from a settled screen.
        idle();
    }

    private static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Phone lying flat, its top toward the given heading. */
    private void heading(double degrees)
    {
        double r = Math.toRadians(degrees);
        // Gravity lies straight along +z. It is sent first, so the magnetometer event that follows
        // computes the requested heading, while this event only recomputes the previous one.
        send(activity.accelerometer, 0, 0, 9.81f);
        // With the top facing heading h, magnetic north lies at (−sin h, cos h) in device x and y,
        // which is straight left at 90°. The downward z part adds dip without changing the
        // azimuth.
        send(activity.magnetometer, (float) (-20 * Math.sin(r)), (float) (20 * Math.cos(r)), -40);
    }

    private void send(Sensor sensor, float... values)
    {
        shadowOf(activity.sensorManager).sendSensorEventToListeners(
                SensorEventBuilder.newBuilder().setSensor(sensor).setValues(values).build());
    }

    private void fix(double latitude, double longitude)
    {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(activity.locationManager).simulateLocation(location);
        // Lets location work posted to the main looper reach its listeners before the caller
        // asserts.
        idle();
    }

    private String text(int id)
    {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private Class<?> nextStarted()
    {
        // Robolectric removes each intent it hands out here, so a second call returning null shows
        // that only one activity was started.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent == null ? null : shadowOf(intent).getIntentClass();
    }

    @Test
    public void startReachesMapReadyWithItsViews()
    {
        start(true, true);
        assertTrue(activity.mapReady);
        assertNotNull(activity.compassView);
        // With GPS on and the permission granted, neither the GPS prompt nor the error text may
        // appear.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(View.GONE, activity.findViewById(R.id.idErrorText).getVisibility());
    }

    @Test
    public void gpsPromptOpensLocationSettingsOrCloses()
    {
        start(false, true);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button only dismisses the prompt; nothing is started.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // A fresh start for the positive button, which must open the location source settings.
        start(false, true);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void positionAfterPermissionGrantShowsThreeDecimals()
    {
        start(true, false);
        // Without the permission, start-up requests it with this code, which the result call below
        // answers.
        assertEquals(1966, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The grant is set on the application first and the result is then delivered by hand,
        // after which a fix must reach the latitude and longitude fields.
        activity.onRequestPermissionsResult(1966, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        fix(48.13743, 11.57549);
        // Five-decimal fixes show with three decimals: 48.13743 as 48.137 and 11.57549 as 11.575.
        assertEquals("48.137", text(R.id.txtBreitengradVal));
        assertEquals("11.575", text(R.id.txtLaengengradVal));
    }

    @Test
    public void noProviderShowsPositionError()
    {
        start(false, true);
        // GPS is already off. With the network provider off too, a pause and resume must end in
        // the no-position message, matching startLocationUpdates throwing when no provider is
        // enabled.
        shadowOf(activity.locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        controller.pause().resume();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.idErrorText).getVisibility());
        assertEquals(activity.getString(R.string.error_msg_no_pos), text(R.id.idErrorText));
    }

    @Test
    public void headingShowsDegreesAndTurnsTheShortWayAcrossNorth()
    {
        start(true, true);
        heading(90);
        assertEquals("90°", text(R.id.txtGrad));

        heading(350);
        // calculatedAngle accumulates turns instead of wrapping. Going from 350° to 10° adds 20
        // rather than subtracting 340; back to 350° subtracts 20, and on to 340° subtracts 10
        // more.
        int before = activity.calculatedAngle;
        heading(10);
        assertEquals("10°", text(R.id.txtGrad));
        assertEquals(before + 20, (int) activity.calculatedAngle);
        heading(350);
        assertEquals(before, (int) activity.calculatedAngle);
        heading(340);
        assertEquals(before - 10, (int) activity.calculatedAngle);
    }

    @Test
    public void pointingShowsAzimuthBandsAndVibratesOnceInLine()
    {
        start(true, true);
        // The satellite is set before the fix, so the fix's Satellite notification fills in the
        // azimuth text, with 169.8° rounded to 170°.
        activity.sensorController.setSatellite(ASTRA);
        fix(48.137, 11.575);
        assertEquals("Azimuth 170°", text(R.id.txtSatPosition));
        Canvas dial = new Canvas(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888));
        activity.compassView.layout(0, 0, 200, 200);
        activity.compassView.draw(dial);
        assertEquals(98, shadowOf(dial).getDrawnCircle(0).radius, 0.01);
        ShadowCanvas.LinePaintHistoryEvent toSatellite = shadowOf(dial).getDrawnLine(1);
        assertEquals(Color.BLUE, toSatellite.paint.getColor());
        assertEquals(100 + 98 * Math.sin(Math.toRadians(170)), toSatellite.stopX, 0.01);
        assertEquals(100 - 98 * Math.cos(Math.toRadians(170)), toSatellite.stopY, 0.01);

        Vibrator vibrator = activity.vibrator;
        // Against azimuth 170, these headings give differences of 30, 5, 0, −5 and −30. Positive
        // ones expect nach_links, then langsam_nach_links; zero expects perfekt; negative ones
        // expect the nach_rechts pair. Colours are red when far off, blue when near and black in
        // line.
        int[] headings = {200, 175, 170, 165, 140};
        int[] bands = {R.string.nach_links, R.string.langsam_nach_links, R.string.perfekt,
                R.string.lagnsam_nach_rechts, R.string.nach_rechts};
        int[] colours = {Color.RED, Color.BLUE, Color.BLACK, Color.BLUE, Color.RED};
        for (int i = 0; i < headings.length; i++) {
            heading(headings[i]);
            assertEquals(activity.getString(bands[i]), text(R.id.txtWohin));
            assertEquals(colours[i], ((TextView) activity.findViewById(R.id.txtdrehen)).getCurrentTextColor());
        }
        // After the last heading, 140°, the turn text shows the size of the −30 difference without
        // its sign.
        assertEquals("30°", text(R.id.txtdrehen));
        // The vibration recorded while passing 170° in the loop lasted 100 ms.
        assertEquals(100, shadowOf(vibrator).getMilliseconds());

        // After moving to 171° and cancelling, a return to 170° must not vibrate again. heading()
        // first repeats 171° through the accelerometer event, then sets 170°.
        heading(171);
        vibrator.cancel();
        heading(170);
        assertFalse(shadowOf(vibrator).isVibrating());
    }

    @Test
    public void turnHintFoldsAcrossNorth()
    {
        start(true, true);
        fix(-33.92, 18.42); // Cape Town: the satellite stands just east of north
        activity.sensorController.setSatellite(ASTRA);
        // Here the azimuth is 1.4°, rounded to 1. At heading 355 the difference (355 − 1 + 540) %
        // 360 − 180 is −6, a slow turn right. At heading 10 it is 9, a slow turn left, never the
        // long way round.
        heading(355);
        assertEquals(activity.getString(R.string.lagnsam_nach_rechts), text(R.id.txtWohin));
        heading(10);
        assertEquals(activity.getString(R.string.langsam_nach_links), text(R.id.txtWohin));
    }

    @Test
    public void selectedSatelliteComesBackAsSelection()
    {
        start(true, true);
        fix(48.137, 11.575);
        // The select button opens the selection screen for a result, with the current fix as
        // extras.
        activity.findViewById(R.id.btnSatSelect).performClick();
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(48.137, request.getDoubleExtra("MESSAGE_LATITUDE", 0), 1e-9);
        assertEquals(11.575, request.getDoubleExtra("MESSAGE_LONGITUDE", 0), 1e-9);

        SatSelectActivity select = Robolectric.buildActivity(SatSelectActivity.class, request).setup().get();
        ListView list = select.findViewById(R.id.satList);
        String[] satellites = select.getResources().getStringArray(R.array.satellites);
        assertEquals(satellites.length, list.getAdapter().getCount());
        // Row 7 is expected to be this satellite, its text giving the rounded look angles 170° and
        // 34°.
        assertTrue(list.getAdapter().getItem(7).toString().startsWith(ASTRA + "   Az 170°  El 34°"));

        boolean[] interstitial = {true, false, false, true, false, true};
        // Rows are clicked from last to first, so row 0's choice is the result left set. Only rows
        // marked true must log an interstitial request under the AdManager tag.
        for (int row = interstitial.length - 1; row >= 0; row--) {
            ShadowLog.clear();
            shadowOf(list).performItemClick(row);
            assertEquals(interstitial[row], !ShadowLog.getLogsForTag("AdManager").isEmpty());
        }
        assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        // Row 0 was clicked last, so its satellite must come back, both in the controller and as
        // the button text, both equal to the array entry.
        String chosen = satellites[0];
        assertEquals(chosen, activity.sensorController.getSelectedSatellite().toString());
        assertEquals(chosen, text(R.id.btnSatSelect));

        SatSelectActivity back = Robolectric.buildActivity(SatSelectActivity.class, request).setup().get();
        // Backing out returns RESULT_CANCELED, and the button keeps the earlier choice.
        back.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(back).getResultCode());
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, shadowOf(back).getResultIntent());
        assertEquals(chosen, text(R.id.btnSatSelect));
    }

    @Test
    public void lastSatelliteIsRestoredOnNextStart()
    {
        start(true, true);
        fix(48.137, 11.575);
        activity.sensorController.setSatellite(ASTRA);
        // After destroy, the next start must restore the satellite: the button shows it at once,
        // and the next fix gives its azimuth.
        controller.pause().stop().destroy();

        start(true, true);
        assertEquals(ASTRA.toString(), text(R.id.btnSatSelect));
        fix(48.137, 11.575);
        assertEquals("Azimuth 170°", text(R.id.txtSatPosition));

        // "release" is not in the satellite text form, so Satellite.fromString rejects it. The
        // next start must then leave no satellite selected instead of failing.
        activity.getPreferences(Context.MODE_PRIVATE).edit().putString(activity.getString(R.string.last_satellite), "release").commit();
        start(true, true);
        assertNull(activity.sensorController.getSelectedSatellite());
    }

    @Test
    public void touchAndButtonOpenCalibrationAtOnce()
    {
        start(true, true);
        // A full down, move, up touch on either the help image or the calibrate text must start
        // calibration exactly once.
        for (int id : new int[]{R.id.imgHelpHyperlink, R.id.txtCalibrate}) {
            for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP}) {
                activity.findViewById(id).dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
            }
            idle();
            assertEquals(CalibrateActivity.class, nextStarted());
            assertNull(nextStarted());
        }
        ((ViewGroup) activity.findViewById(R.id.btnSatSelect).getParent()).getChildAt(1).performClick();
        assertEquals(CalibrateActivity.class, nextStarted());
    }

    @Test
    public void lowAccuracyOpensCalibrationOnceAfterOneSecond()
    {
        start(true, true);
        // High accuracy opens nothing, even after 2 s.
        activity.sensorController.onAccuracyChanged(activity.magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_HIGH);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());

        // Unreliable accuracy opens calibration only after a one-second delay, not at once.
        activity.sensorController.onAccuracyChanged(activity.magnetometer, SensorManager.SENSOR_STATUS_UNRELIABLE);
        idle();
        assertNull(nextStarted());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(CalibrateActivity.class, nextStarted());

        // A following low-accuracy report opens nothing within 2 s.
        activity.sensorController.onAccuracyChanged(activity.magnetometer, SensorManager.SENSOR_STATUS_ACCURACY_LOW);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNull(nextStarted());
    }

    @Test
    public void calibrationScreenExplainsAndCloses()
    {
        CalibrateActivity calibrate = Robolectric.buildActivity(CalibrateActivity.class).setup().get();
        // The instruction text is expected to mention a figure eight.
        assertTrue(calibrate.getString(R.string.calibrate_instruction).contains("figure eight"));
        calibrate.findViewById(R.id.btnCalibrateClose).performClick();
        assertTrue(calibrate.isFinishing());
    }
}
