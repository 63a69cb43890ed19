/*
 * Handles the GESTURET AT command by matching its three arguments against fixed patterns. Group 0
 * switches the gesture sensor off or on and writes the IR current; group 1 reads raw kernel data,
 * fields of the latest gesture values, or the IR current. mSensorGesture keeps the sensor between
 * calls, so the patterns 1,0,1, 1,2,0 and 1,3,0 answer NG until 0,1,0 has created it.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.sensors.SensorGesture;
import com.sec.xmldata.support.Support;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AtGesturet extends AtCommandHandler {
	public SensorGesture mSensorGesture = null;
	Context mContext;
	private DecimalFormat mFormat;
	
	public AtGesturet(Context context) {
		super(context);
		CMD_NAME = "GESTURET";
		CLASS_NAME = "AtGesturet";
		NUM_ARGS = 3;
		mContext = context;
		// The English locale keeps the decimal separator a point whatever the device locale; with
		// the pattern 0.000 a value of 1.5f is formatted as 1.500.
		mFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
		mFormat.applyPattern("0.000");
	}

	@Override
	public synchronized String handleCommand(String[] argu) {

		String resData = null;

		// A wrong argument count is answered with the CME error text directly, not through
		// responseNG.
		if (argu.length != NUM_ARGS) {
			resData = "\r\n+CME Error:NA\r\n\r\nOK\r\n";
		} else if (checkArgu(argu, new String[] { "0", "0", "0" })) {
			// With no sensor ever created there is nothing to switch off, so the request is
			// answered OK.
			if (mSensorGesture != null) {
				mSensorGesture.SensorOff();
				if (mSensorGesture.isSensorOn(12) == false) {
					resData = responseOK(argu[0]);
				} else {
					resData = responseNG(argu[0]);
				}
			} else {
				resData = responseOK(argu[0]);
			}
		} else if (checkArgu(argu, new String[] { "0", "1", "0" })) {
			int[] mSensorGestureID = { 12 };
			if (mSensorGesture != null) {
				// Any earlier instance is switched off before the field is replaced by a new one.
				mSensorGesture.SensorOff();
			}
			mSensorGesture = new SensorGesture(mContext);
			mSensorGesture.SensorOn(mSensorGestureID, 100);
			// Success is judged by asking the new instance whether the same ID given to SensorOn
			// is active.
			if (mSensorGesture.isSensorOn(12) == true) {
				resData = responseOK(argu[0]);
			} else {
				resData = responseNG(argu[0]);
			}
		} else if (checkArgu(argu, new String[] { "0", "2" })) {
			// Only two values are given to checkArgu here, and the third argument is the value
			// written to IR_CURRENT.
			boolean reb = Support.Kernel.write("IR_CURRENT", argu[2]);
			if (reb == true) {
				resData = responseOK(argu[0]);
			} else {
				resData = responseNG(argu[0]);
			}
		} else if (checkArgu(argu, new String[] { "1", "0", "0" })) {
			String res = Support.Kernel.read("ABCD_RAW");
			if (res != null) {
				resData = responseString(argu[0], res);
			} else {
				resData = responseNG(argu[0]);
			}
		} else if (checkArgu(argu, new String[] { "1", "0", "1" })) {
			float [] revalues = null;
			if (mSensorGesture != null) {
				revalues = mSensorGesture.returnGesture();
			}
			if (revalues != null) {
				try {
					// Elements 5 to 8 are truncated to integers and joined with commas; an array
					// shorter than nine elements throws and is answered NG.
					String restring =(int)revalues[5] + "," + (int)revalues[6] + "," + (int)revalues[7] + "," + (int)revalues[8];
					resData = responseString(argu[0], restring);
				} catch(ArrayIndexOutOfBoundsException e) {
					e.printStackTrace();
					resData = responseNG(argu[0]);
				}
			} else {
				resData = responseNG(argu[0]);
			}
		} else if (checkArgu(argu, new String[] { "1", "1", "0" })) {		
			resData = responseNG(argu[0]);
		} else if (checkArgu(argu, new String[] { "1", "2", "0" })) {
			float [] revalues = null;
			if (mSensorGesture != null) {
				revalues = mSensorGesture.returnGesture();
			}
			if (revalues != null) {
				String restring = ""+mFormat.format(revalues[4]);
				resData = responseString(argu[0], restring);
			} else {
				resData = responseNG(argu[0]);
			}
		} else if (checkArgu(argu, new String[] { "1", "3", "0" })) {
			float [] revalues = null;
			if (mSensorGesture != null) {
				revalues = mSensorGesture.returnGesture();
			}
			if (revalues != null) {
				// Element 1 gets three decimals and elements 2 and 3 are truncated, so {0, 0.25f,
				// 7.9f, 3f} gives 0.250,7,3.
				String restring =mFormat.format(revalues[1]) + "," + (int)revalues[2] + "," + (int)revalues[3];
				resData = responseString(argu[0], restring);
			} else {
				resData = responseNG(argu[0]);
			}
		} else if (checkArgu(argu, new String[] { "1", "4", "0" })) {
			// No response for this query
		} else if (checkArgu(argu, new String[] { "1", "5", "0" })) {
			// No response for this query
		} else if (checkArgu(argu, new String[] { "1", "6", "0" })) {
			String res = Support.Kernel.read("IR_CURRENT");
			if (res != null) {
				resData = responseString(argu[0], res);
			} else {
				resData = responseNG(argu[0]);
			}
		}

		// Patterns 1,4,0 and 1,5,0, and any unmatched arguments, leave resData null, so null is
		// returned.
		return resData;
	}
	

}
