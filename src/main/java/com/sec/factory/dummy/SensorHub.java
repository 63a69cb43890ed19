/*
 * Holds only the gesture type code passed to getDefaultSensorHub.
 */
package com.sec.factory.dummy;

public class SensorHub {
    public static final int TYPE_GESTURE = 2;
}
