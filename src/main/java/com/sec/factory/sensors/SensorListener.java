/*
 * Receives each reading as text, keyed by sensor module ID.
 */
package com.sec.factory.sensors;

public interface SensorListener{
	public void onSensorValueReceived(int sensorModuleID, String sensorValue);
}
