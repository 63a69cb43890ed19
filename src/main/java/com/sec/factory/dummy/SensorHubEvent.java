/*
 * Event record: the constructor sizes buffer, values always holds nine floats, and construction is
 * logged.
 */
package com.sec.factory.dummy;

public class SensorHubEvent {
    public byte[] buffer;
    public int length;
    public SensorHub sensorhub;
    public long timestamp;
    public float[] values;

    SensorHubEvent(int size) {
        this.buffer = new byte[size];
        this.values = new float[9];
        GedDummyMonitor.warnLog("SensorHubEvent", "SensorHubEvent");
    }
}
