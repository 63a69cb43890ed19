/*
 * Handles the UVSENSOR command for a UV sensor with three arguments. Pattern 0,0,0 turns it off,
 * and 0,1,0 turns it on and checks that data can be read. Patterns 1,0,0, 1,1,0 and 1,2,0 return
 * the ADC, intensity and UV index strings. The SensorUV object is created on the first on request
 * and kept in mSensorUV between commands. The read commands answer NG until the sensor has been
 * turned on.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.sensors.SensorUV;
import com.sec.factory.support.FtUtil;

public class AtUvsensor extends AtCommandHandler {

    Context mContext;
    public SensorUV mSensorUV = null;

    public AtUvsensor(Context context) {
        super(context);
        mContext = context;
        CMD_NAME = "UVSENSOR";
        CLASS_NAME = "AtUvsensor";
        NUM_ARGS = 3;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String resData = null;

        // Exactly three arguments are expected, or four while STAGE_PARALLEL is set.
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            resData = responseNA();
        }
        else if (checkArgu(argu, new String[]{"0", "0", "0"})) {

            // If there is no sensor object, there is nothing to turn off, and the else branch
            // reports OK.
            if (mSensorUV != null) {
                mSensorUV.SensorOff();

                // If the sensor still reports on after SensorOff, the result is NG. The reference
                // is then dropped so that the next on request builds a new SensorUV.
                if (mSensorUV.isSensorOn()) {
                    resData = responseNG(argu[0]);
                    mSensorUV = null;
                    FtUtil.log_e(CLASS_NAME, "Sensor OFF (0,0,0)", " Sensor Off : NG");
                }
                else {
                    resData = responseOK(argu[0]);
                    FtUtil.log_d(CLASS_NAME, "Sensor OFF (0,0,0)", " Sensor Off : OK");
                }
            } else {
                resData = responseOK(argu[0]);
                FtUtil.log_d(CLASS_NAME, "Sensor OFF (0,0,0)", " Sensor Off : OK");
            }
        } else if (checkArgu(argu, new String[]{"0", "1", "0"})) {

            // An existing sensor object is reused, so a repeated on request does not create a
            // second instance.
            if (mSensorUV == null) {
                mSensorUV = new SensorUV(mContext);
            }

            mSensorUV.SensorOn();
            try {
                // Waits one second after SensorOn before checking its state. Because the method is
                // synchronized, other calls on this handler wait through that second.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                FtUtil.log_e(e);
            }

            if (mSensorUV.isSensorOn()) {
                float value_uv[] = mSensorUV.getUV();

                // A sensor that is on but returns null from getUV still answers NG. When data is
                // present, only OK is sent and the values are not included.
                if (value_uv == null) {
                    FtUtil.log_d(CLASS_NAME, "Sensor read (0,1,0)", "NG = no sensor data");
                    resData = responseNG(argu[0]);
                }
                else {
                    FtUtil.log_d(CLASS_NAME, "Sensor read (0,1,0)", "OK");
                    resData = responseOK(argu[0]);
                }
            }
            else {
                resData = responseNG(argu[0]);
                FtUtil.log_e(CLASS_NAME, "Sensor ON (0,1,0)", " Sensor On : NG");
            }
        } else if (checkArgu(argu, new String[]{"1", "0", "0"})) {

            // Reads need both a sensor object and an on state. Either one missing gives NG rather
            // than a value.
            if (mSensorUV != null) {
                if (mSensorUV.isSensorOn()) {
                    // The ADC string is returned as it is, using argu[0] as the response prefix.
                    String rtnADC = mSensorUV.getADC();
                    resData = responseString(argu[0], rtnADC);
                }
                else {
                    resData = responseNG(argu[0]);
                }
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"1", "1", "0"})) {

            if (mSensorUV != null) {
                if (mSensorUV.isSensorOn()) {
                    // The same on check as the ADC read applies, and the intensity string goes out
                    // unchanged.
                    String rtnIntensity = mSensorUV.getIntensity();
                    resData = responseString(argu[0], rtnIntensity);
                }
                else {
                    resData = responseNG(argu[0]);
                }
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"1", "2", "0"})) {

            if (mSensorUV != null) {
                if (mSensorUV.isSensorOn()) {
                    // The UV index string is returned under the same rule: NG unless the sensor
                    // exists and is on.
                    String rtnIndex = mSensorUV.getUVIndex();
                    resData = responseString(argu[0], rtnIndex);
                }
                else {
                    resData = responseNG(argu[0]);
                }
            } else {
                resData = responseNG(argu[0]);
            }
        } else {
            // An argument count that is right but a pattern that is not recognised gets the NA
            // response.
            resData = responseNA();
        }

        return resData;
    }
}
