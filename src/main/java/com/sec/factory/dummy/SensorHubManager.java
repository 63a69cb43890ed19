/*
 * Sensor hub access that only logs through GedDummyMonitor.warnLog: no sensor is found, no
 * listener is kept and registration reports failure.
 */
package com.sec.factory.dummy;

public class SensorHubManager {
    public static final int GESTURE_SENSOR_DELAY = 1;

    /**
     * Returns null for every type, SensorHub.TYPE_GESTURE included.
     */
    public SensorHub getDefaultSensorHub(int type) {
        GedDummyMonitor.warnLog("SensorHubManager", "getDefaultSensorHub");
        return null;
    }

    public void unregisterListener(SensorHubEventListener listener, SensorHub sensor) {
        GedDummyMonitor.warnLog("SensorHubManager", "unregisterListener");
    }

    public void unregisterListener(SensorHubEventListener listener) {
        GedDummyMonitor.warnLog("SensorHubManager", "unregisterListener");
    }

    /**
     * Always false, whatever sensor or rate is given.
     */
    public boolean registerListener(SensorHubEventListener listener, SensorHub sensor, int rate) {
        GedDummyMonitor.warnLog("SensorHubManager", "registerListener");
        return false;
    }
}
