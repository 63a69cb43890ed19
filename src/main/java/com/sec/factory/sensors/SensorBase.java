package com.sec.factory.sensors;

/**
 * Base of the sensor readers that switch themselves on and off.
 */
public abstract class SensorBase {
    public abstract void SensorOff();

    /**
     * A reader that keeps no on state per ID reports none on.
     */
    public boolean isSensorOn(int sensorID) {
        return false;
    }
}
