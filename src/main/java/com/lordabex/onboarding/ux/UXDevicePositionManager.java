package com.lordabex.onboarding.ux;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Follows the accelerometer to tell whether the phone is held near upright.
 */
public class UXDevicePositionManager implements SensorEventListener {

    /**
     * Largest angle, in degrees, between the phone's long axis and the vertical.
     */
    private static final double MAX_TILT = 40.0;

    private final SensorManager mSensorManager;
    private boolean mCorrectInclination = true;

    public UXDevicePositionManager(Context context) {
        mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * True until the first reading arrives.
     */
    public boolean isCorrectInclination() {
        return mCorrectInclination;
    }

    public void releaseUXDevicePositionManager() {
        mSensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        float x = event.values[0], y = event.values[1], z = event.values[2];
        double tilt = Math.toDegrees(Math.atan2(Math.sqrt(x * x + z * z), y));
        mCorrectInclination = tilt <= MAX_TILT;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
