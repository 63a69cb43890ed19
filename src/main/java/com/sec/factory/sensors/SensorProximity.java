/*
 * Proximity counterpart to SensorLight with the same entry points, but SensorOn,
 * returnSensorValues and onSensorChanged only log, so this code starts no timer and reports no
 * values. SensorOff still cancels any timer and writes "0" to the kernel entry
 * PROXI_SENSOR_ADC_AVG when the ADC flag is set. It then clears the flags and the cached buffers.
 */
package com.sec.factory.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.Timer;

public class SensorProximity extends SensorBase implements SensorEventListener{
	private final String CLASS_NAME = "SensorProximity";
	private final boolean DEBUG = true;
	private Context mContext;

	private Timer mTimer = null;
	
	private boolean isProximityMGROn = false;
	private boolean isIrisProximityMGROn = false;
	private boolean isProximityADCOn = false;
	
	private String[] mSensorValues = null;
	
	
	private float[] mBuffer_SensorValue_Proximity = null;
	private float[] mBuffer_SensorValue_IrisProximity = null;
	
	
	public SensorProximity(Context context) {
		FtUtil.log_d(CLASS_NAME, "SensorProximity", "Constructor");
		
		this.mContext = context;
	}
	
	/**
	 * All three arguments are ignored, and a caller waiting for values through the listener
	 * receives none.
	 */
	public void SensorOn(SensorListener sensorListener, int[] sensorIDs, int measurePeriod) {
		FtUtil.log_e(CLASS_NAME, "SensorOn", "Cannot use this function");
	}

	public void returnSensorValues() {
		FtUtil.log_i(CLASS_NAME, "returnSensorValues", "Can not use this function.");
	}
	
	@Override
	public void SensorOff() {
		FtUtil.log_i(CLASS_NAME, "sensorOff", "Sensor Off");
		
		// Unlike SensorLight, this keeps the reference to the cancelled timer.
		if(mTimer != null){
			mTimer.cancel();
			FtUtil.log_d(CLASS_NAME, "mTimer canceled", "...");
		}
		
		if(isProximityADCOn){
			Support.Kernel.write("PROXI_SENSOR_ADC_AVG", "0");
		}
		
		isProximityMGROn = false;
		isProximityADCOn = false;
		
		mBuffer_SensorValue_Proximity = null;
		mBuffer_SensorValue_IrisProximity = null;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		FtUtil.log_e(CLASS_NAME, "onSensorChanged", "Cannot use this function");
	}
}
