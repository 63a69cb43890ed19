package com.sec.factory.modules;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

/**
 * Conversions between the accelerometer's counts and G.
 */
public class SensorCalculator {
    private static final String CLASS_NAME = "SensorCalculator";

    /**
     * The count of 1 G: half the range of a signed bitCount-bit value spread over +/-fullScale G.
     * Example: 10 bits at 2 G gives 512 / 2 = 256.
     */
    public static int getAccelerometer1GValue(int bitCount, int fullScale) {
        return (1 << (bitCount - 1)) / fullScale;
    }

    /**
     * The accelerometer's full scale in G, from its maximum range; 2 G when the device has none.
     */
    public static int getAccelerometerFullScale(Context context) {
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null || sensor.getMaximumRange() <= 0) {
            return 2;
        }
        return Math.round(sensor.getMaximumRange() / SensorManager.GRAVITY_EARTH);
    }
}
