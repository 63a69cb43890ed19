package com.sec.factory.modules;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Scale of the accelerometer's raw counts.
 */
public class SensorCalculator {
    /**
     * The full scale taken when the device reports no accelerometer.
     */
    private static final int DEFAULT_FULL_SCALE = 2;

    /**
     * The accelerometer's range in g, e.g. 19.6133 m/s2 gives 2.
     */
    public static int getAccelerometerFullScale(Context context) {
        Sensor sensor = ((SensorManager) context.getSystemService(Context.SENSOR_SERVICE)).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        return sensor == null ? DEFAULT_FULL_SCALE : Math.round(sensor.getMaximumRange() / SensorManager.GRAVITY_EARTH);
    }

    /**
     * The count of 1 g: the bit count's span over the range from -fullScale to +fullScale, e.g. 10
     * bits at 2 g give 1024 / 4 = 256.
     */
    public static int getAccelerometer1GValue(int bitCount, int fullScale) {
        return (1 << bitCount) / (2 * fullScale);
    }
}
