/*
 * Reads ambient light two ways and reports it to a SensorListener on a fixed schedule: module ID 3
 * comes from the platform light sensor, whose latest event values onSensorChanged caches, and ID 4
 * is the first comma-separated field of the kernel entry LIGHT_SENSOR_RAW. SensorOn picks the
 * sources and starts a Timer whose thread calls returnSensorValues, and each call ends with ID 0
 * and an empty value. The sensor callback writes the cache and flag that the timer thread reads.
 * SensorOff stops the timer, unregisters and clears that state.
 */
package com.sec.factory.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.Timer;
import java.util.TimerTask;

public class SensorLight extends SensorBase implements SensorEventListener{
	private final String CLASS_NAME = "SensorLight";
	private final boolean DEBUG = true;
	private Context mContext;

	private Timer mTimer = null;
	private SensorListener mSensorListener;
	
	private boolean isLightMGROn = false;
	private boolean isLightADCOn = false;
	
	private String[] mSensorValues = null;
	
	private SensorManager mSensorManager = null;
	
	
	private Sensor mLightSensor = null;

	
	private float[] mBuffer_SensorValue_Light = null;
	
	
	public SensorLight(Context context) {
		FtUtil.log_d(CLASS_NAME, "SensorLight", "Constructor");
		
		this.mContext = context;
	}
	
	public void SensorOn(SensorListener sensorListener, int[] sensorIDs, int measurePeriod) {
		mSensorListener = sensorListener;
		
		mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
		
		if(mSensorManager != null){
			for (int i=0; i<sensorIDs.length; i++) {
				switch (sensorIDs[i]) {
					// ID 3 registers this object only while mLightSensor is null, so a repeated
					// ID, or a second SensorOn before SensorOff, does not register it twice.
					case 3: // Light Sensor
					{
						if(mLightSensor == null){
							mLightSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
							
							mSensorManager.registerListener(SensorLight.this, mLightSensor, SensorManager.SENSOR_DELAY_UI);
							
							FtUtil.log_d(CLASS_NAME, "SensorOn", "register-LightSensor");
						}
						
						break;
					}
					case 4: // Light Sensor ADC Value
					{
						isLightADCOn = true;
						
						break;
					}
					default:
					{
						FtUtil.log_d(CLASS_NAME, "SensorOn", "unregistered-ETC(ModuleSensor ID) : " + sensorIDs[i]);
						
						break;
					}
				}
			}
			
		}else{
			FtUtil.log_e(CLASS_NAME, "SensorOn", "SensorManager null !!!");
		}
		
		// The timer starts whether or not a SensorManager was found. It polls first after 250 ms
		// and then every measurePeriod ms, which Timer requires to be positive.
		mTimer = new Timer();
		mTimer.schedule(new TimerTask() {
			
			public void run() {
				returnSensorValues();
			}
		}, 250L, measurePeriod);
	}

	public void returnSensorValues() {
		// This flag is set only by the first light event, so no ID 3 value is sent until the
		// sensor has reported once.
		if (isLightMGROn) {
			// Light Sensor returns light intensity (lux) in values[0]
			
			if(mBuffer_SensorValue_Light != null){
				
				mSensorListener.onSensorValueReceived(3, ""+ mBuffer_SensorValue_Light[0]);
			} else {
				mSensorListener.onSensorValueReceived(3, "null");
			}
		}
		 
		if(isLightADCOn) {
			final String sensorValues = Support.Kernel.read("LIGHT_SENSOR_RAW");
			
			// For "120,45" this sends "120". On a failed read the old array is kept with its first
			// slot set to null, so the listener gets "null".
			if(sensorValues != null){
				mSensorValues = sensorValues.split(",");
			} else if (mSensorValues != null && mSensorValues.length > 0) {
				mSensorValues[0] = null;
			} else {
				mSensorValues = new String[] { null };
			}
			
			mSensorListener.onSensorValueReceived(4, ""+ mSensorValues[0]);
		}
		
		// Signals that all values of this update have been sent
		mSensorListener.onSensorValueReceived(0, "");
	}
	
	@Override
	public void SensorOff() {
		FtUtil.log_i(CLASS_NAME, "sensorOff", "Sensor Off");
		
		// Nulling the timer and the sensor lets a later SensorOn start a fresh timer and register
		// the light sensor again.
		if(mTimer != null){
			mTimer.cancel();
			mTimer = null;
			FtUtil.log_d(CLASS_NAME, "mTimer canceled", "...");
		}
		
		if(mSensorManager != null){
			mSensorManager.unregisterListener(SensorLight.this);
		}
		
		isLightADCOn = false;
		isLightMGROn = false;
		mSensorManager = null;
		mLightSensor = null;
		
		mBuffer_SensorValue_Light = null;
	}
	
	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		
	}
	
	@Override
	public void onSensorChanged(SensorEvent event) {
		if(event.sensor.getType() == Sensor.TYPE_LIGHT) {
			isLightMGROn = true;
			// A copy is stored so the cached reading does not depend on the event object once this
			// callback returns.
			mBuffer_SensorValue_Light = event.values.clone();
		}
			
	}
}
