/*
 * Answers the PROXIMIT command by switching the proximity sensor on or off through mModuleSensor
 * and reporting whether an object is in range. Sensor callbacks arrive through
 * onSensorValueReceived. Each callback stores the manager value, runs checkADC and then records
 * the current proximity ADC reading. As a result, checkADC always compares against the ADC value
 * saved by the previous callback. The on command stores the sensor id array, and the off command
 * later reuses it, so "0,1" needs to have run before "0,0" targets the sensor.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.modules.SensorDeviceInfo;
import com.sec.factory.sensors.SensorListener;
import com.sec.factory.sensors.SensorProximity;
import com.sec.factory.support.FtUtil;

public class AtProximit extends AtCommandHandler implements SensorListener {
    /**
     * Reading reported while the sensor is detecting; checkADC treats "0.0" as the detect state.
     */
    protected boolean mDetected = false;
    private int[] mSensorID;
    private String RANGE_PROXIMITY_DETECT = "0.0";
    int m_nThreshHold;
    public String ProximitySensorMgrValue = "5.0";
    public SensorProximity mSensorProximity = null;
    /**
     * Starts true and is cleared by checkADC once a detect state coincides with a low previous
     * ADC.
     */
    private boolean isPassCheckingADC = true;
    private final long INT_CHECK_TIME = 1000;
    /**
     * Proximity ADC read at the end of each callback, so it lags the current callback by one.
     */
    private int m_nPrivADC = 0;

    public AtProximit(final Context context) {
        super(context);
        this.CMD_NAME = "PROXIMIT";
        this.CLASS_NAME = "AtProximit";
        this.NUM_ARGS = 2;
        String sensorName_Proximity = SensorDeviceInfo.getSensorName(SensorDeviceInfo.TYPE_PROXIMITY, SensorDeviceInfo.TARGET_FILE);
        FtUtil.log_i(this.CLASS_NAME, "sensorName : " + sensorName_Proximity);
        this.mSensorProximity = new SensorProximity(context);
    }

    @Override
    public void onSensorValueReceived(int sensorType, String msg) {
        FtUtil.log_d(this.CLASS_NAME, "onSensorValueReceived", msg);
        switch (sensorType) {
            case 0:
                FtUtil.log_d(this.CLASS_NAME, "onSensorValueReceived", "NOTI : " + msg);
                break;
            case 1:
                FtUtil.log_d(this.CLASS_NAME, "onSensorValueReceived", "ID_MANAGER_PROXIMITY : " + msg);
                // Only type 1 updates the stored value and runs the ADC check; type 0 is logged
                // only.
                this.ProximitySensorMgrValue = msg;
                checkADC();
                break;
        }
        // Runs for every callback type. A non-numeric ADC string makes Integer.valueOf throw here.
        this.m_nPrivADC = Integer.valueOf(mModuleCommon.readProxiADC()).intValue();
    }

    public synchronized String handleCommand(String[] args) {
        int numArgs;
        if (STAGE_PARALLEL) {
            numArgs = this.NUM_ARGS + 1;
        } else {
            numArgs = this.NUM_ARGS;
        }
        if (args.length != numArgs) {
            return responseNA();
        }
        if (checkArgu(args, new String[]{"0", "0"})) {
            this.mModuleSensor.SensorOff(this.mSensorID);
            // After SensorOff, the sensor being still on counts as failure, so true here leads to
            // NG.
            boolean isSensorOff = this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_PROXIMITY);
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=0,0", isSensorOff ? "Fail - Proximity Sensor Off Fail" : "Pass - Proximity Sensor Off"));
            if (isSensorOff) {
                return responseNG(args[0]);
            }
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "1"})) {
            boolean isSensorOn;
            // Stored so the off branch can switch the same sensor id off later.
            this.mSensorID = new int[]{ModuleSensor.ID_MANAGER_PROXIMITY};
            if (!this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_PROXIMITY)) {
                this.mModuleSensor.SensorOn(this.mSensorID);
            }
            // The flag is true when the sensor is still off after SensorOn, so true means failure
            // and leads to NG.
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_PROXIMITY)) {
                isSensorOn = false;
            } else {
                isSensorOn = true;
            }
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=0,1", isSensorOn ? "Fail - Proximity Sensor On Fail" : "Pass - Proximity Sensor On"));
            if (isSensorOn) {
                return responseNG(args[0]);
            }
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0"})) {
            String returnMsg;
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_PROXIMITY)) {
                String[] mProximityData = this.mModuleSensor.getData(ModuleSensor.ID_MANAGER_PROXIMITY);
                if (mProximityData != null) {
                    FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0", "Pass"));
                    // Element 2 of the sensor data is the distance value; "0.0" means an object is
                    // near and yields FOUND, any other value yields NOT FOUND.
                    if (mProximityData[2].equals("0.0")) {
                        returnMsg = "FOUND";
                    } else {
                        returnMsg = "NOT FOUND";
                    }
                    return responseString(args[0], returnMsg);
                }
                FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0", "Fail - FOUND/NOT FOUND read Fail"));
                return responseNG(args[0]);
            }
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME + "=1,0", "Fail - Proximity Sensor On Fail"));
            return responseNG(args[0]);
        } else {
            FtUtil.log_d(this.CLASS_NAME, "handleCommand", FtUtil.setMspSeqMessage(3, this.CMD_NAME, "Fail - NOT registered index"));
            return responseNA();
        }
    }

    public void checkADC() {
        // Only a detect reading is checked. It fails when the previous ADC is nonzero and below
        // the threshold; for example, with a threshold of 50 and a previous ADC of 30, the check
        // clears isPassCheckingADC.
        if (this.ProximitySensorMgrValue.equals(this.RANGE_PROXIMITY_DETECT)) {
            FtUtil.log_d(this.CLASS_NAME, "checkINT", "PrivADC : " + this.m_nPrivADC);
            if (this.m_nThreshHold > this.m_nPrivADC && this.m_nPrivADC != 0) {
                FtUtil.log_d(this.CLASS_NAME, "checkINT", "fail... PrixADC : " + this.m_nPrivADC);
                this.isPassCheckingADC = false;
            }
        }
    }
}
