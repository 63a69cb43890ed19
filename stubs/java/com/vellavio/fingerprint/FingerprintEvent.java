package com.vellavio.fingerprint;

/**
 * Stand-in for the fingerprint sensor vendor's SDK (FingerprintEvent): an event id and the data
 * that comes with it (DeviceInfo or SensorInfo for the sensor info events).
 */
public class FingerprintEvent {
    public int eventId;
    public Object eventData;

    public FingerprintEvent(int eventId, Object eventData) {
        this.eventId = eventId;
        this.eventData = eventData;
    }
}
