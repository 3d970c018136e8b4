/*
 * Draws a dial sized to the view: a circular or square border, a red north tick and, when an
 * update with a selected satellite is attached, a blue line toward the satellite's azimuth. The
 * setters only store values; onDraw reads the azimuth anew on each redraw.
 */
package com.dravarex.satfinder.satellitedirection.levelmeter.freee.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.dravarex.satfinder.satellitedirection.levelmeter.freee.f.SensorException;
import com.dravarex.satfinder.satellitedirection.levelmeter.freee.i.SensorUpdate;
import com.google.android.gms.maps.GoogleMap;

/**
 * Compass dial with its north mark and, once a satellite is selected, a line toward the
 * satellite's azimuth. The finder turns the whole view against the heading.
 */
public class CompassView extends View
{
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean shapeCircle;
    private float borderWidth;
    private SensorUpdate update;

    public CompassView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setShapeCircle(boolean shapeCircle)
    {
        this.shapeCircle = shapeCircle;
    }

    /**
     * Nothing to keep: the finder turns the view with its own animation.
     */
    public void setAnimated(boolean animated)
    {
    }

    public void setBorderWidth(float borderWidth)
    {
        this.borderWidth = borderWidth;
    }

    public void initMap(GoogleMap map, SensorUpdate update) throws SensorException
    {
        this.update = update;
        invalidate();
    }

    /**
     * Redraws the dial after a turn.
     */
    public void reset()
    {
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Insets by the border width so the stroke stays inside the view. A 200-pixel square with
        // border width 2 gives radius 98, as the finder test expects.
        float radius = Math.min(cx, cy) - borderWidth;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(Color.DKGRAY);
        if (shapeCircle) {
            canvas.drawCircle(cx, cy, radius, paint);
        } else {
            canvas.drawRect(cx - radius, cy - radius, cx + radius, cy + radius, paint);
        }

        paint.setStrokeWidth(borderWidth * 3);
        paint.setColor(Color.RED);
        // The tick runs from the dial's top edge a fifth of the radius inward; y grows downward on
        // the canvas.
        canvas.drawLine(cx, cy - radius, cx, cy - radius * 0.8f, paint);

        if (update != null && update.getSelectedSatellite() != null) {
            // Azimuth runs clockwise from north, so x grows with its sine and y shrinks with its
            // cosine. On a 200-pixel view, 170° ends just right of straight down, at (100 + 98·sin
            // 170°, 100 − 98·cos 170°).
            double azimuth = Math.toRadians(update.getAzimuth());
            paint.setColor(Color.BLUE);
            canvas.drawLine(cx, cy, cx + radius * (float) Math.sin(azimuth),
                    cy - radius * (float) Math.cos(azimuth), paint);
        }
    }
}
