package com.sec.factory.modules;

import com.sec.xmldata.support.Support;

/**
 * Names of the sensor parts that the device fits, read from the sensor's name node.
 */
public class SensorDeviceInfo {
    private static final String CLASS_NAME = "SensorDeviceInfo";

    public static final int TARGET_FILE = 1;

    public static final int TYPE_ACCELEROMETER = 1;
    public static final int TYPE_PROXIMITY = 8;

    /**
     * The part name that the kernel gives for the sensor, or null when its node is missing.
     */
    public static String getSensorName(int type, int target) {
        String nodeID = null;
        if (type == TYPE_ACCELEROMETER) {
            nodeID = "ACCEL_SENSOR_NAME";
        } else if (type == TYPE_PROXIMITY) {
            nodeID = "PROXI_SENSOR_NAME";
        }
        return (target == TARGET_FILE && nodeID != null) ? Support.Kernel.read(nodeID) : null;
    }
}
