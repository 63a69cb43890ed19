/*
 * Reads the UV sensor through SensorManager. SensorOn registers this object as the listener of the
 * default TYPE_UV sensor at UI rate, onSensorChanged keeps a copy of each event's values, and the
 * getters format that copy, answering "NG" while none is held. SensorOff unregisters and drops the
 * copy, so values come only between a SensorOn and the next SensorOff.
 */
package com.sec.factory.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.sec.factory.support.FtUtil;

/**
 * The UV sensor through SensorManager. Its events carry the UV index, the intensity and the raw
 * ADC count, in that order.
 */
public class SensorUV extends SensorBase implements SensorEventListener {
	private final String CLASS_NAME = "SensorUV";
	/**
	 * The vendor sensor type of the UV sensor.
	 */
	public static final int TYPE_UV = 65547;

	private Context mContext;
	private SensorManager mSensorManager = null;
	/**
	 * True only when registerListener accepted the listener; stays false when the device has no UV
	 * sensor.
	 */
	private boolean mSensorOn = false;
	private float[] mBuffer_SensorValue_UV = null;

	public SensorUV(Context context) {
		FtUtil.log_d(CLASS_NAME, "SensorUV", "Constructor");
		mContext = context;
	}

	public void SensorOn() {
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		Sensor sensor = mSensorManager.getDefaultSensor(TYPE_UV);
		if (sensor != null) {
			mSensorOn = mSensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
		FtUtil.log_d(CLASS_NAME, "SensorOn", "register-UVSensor : " + mSensorOn);
	}

	@Override
	public void SensorOff() {
		// Null until SensorOn has run, so SensorOff before any SensorOn only resets the state.
		if (mSensorManager != null) {
			mSensorManager.unregisterListener(this);
		}
		mSensorOn = false;
		mBuffer_SensorValue_UV = null;
	}

	public boolean isSensorOn() {
		return mSensorOn;
	}

	/**
	 * The latest sample, null until the first event.
	 */
	public float[] getUV() {
		return mBuffer_SensorValue_UV;
	}

	public String getUVIndex() {
		return getValue(0);
	}

	public String getIntensity() {
		return getValue(1);
	}

	public String getADC() {
		// Truncated to int, so a count of 123.0 reads as "123".
		return mBuffer_SensorValue_UV != null ? String.valueOf((int) mBuffer_SensorValue_UV[2]) : "NG";
	}

	private String getValue(int index) {
		return mBuffer_SensorValue_UV != null ? String.valueOf(mBuffer_SensorValue_UV[index]) : "NG";
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == TYPE_UV) {
			mBuffer_SensorValue_UV = event.values.clone();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
