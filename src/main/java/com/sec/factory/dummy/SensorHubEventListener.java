/*
 * Receives SensorHubEvent data; SensorHubManager only logs registrations and never calls it.
 */
package com.sec.factory.dummy;

public interface SensorHubEventListener {
    void onGetSensorHubData(SensorHubEvent sensorHubEvent);
}
