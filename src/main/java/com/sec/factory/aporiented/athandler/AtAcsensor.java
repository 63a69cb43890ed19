/*
 * Answers the ACSENSOR factory command for a main accelerometer and, on factory binaries, a sub
 * accelerometer. handleCommand matches the arguments to a branch that does one of three things:
 * switches sensor groups on or off through mModuleSensor, writes or reads kernel nodes through
 * Support.Kernel, or builds a reply from the private helpers. Each helper picks its sensor IDs and
 * node names from TYPE_ACC_MAIN or TYPE_ACC_SUB and returns a string, or null when it has nothing
 * to report. fullTest chains the XYZ, flatness, self-test, interrupt-pin and vector-sum helpers
 * into one reply, switching the sensor group on first and off again before it returns. The data
 * branches check that the sensor is on and answer NG otherwise; a null helper result becomes an NG
 * reply and an unmatched command an NA reply.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.SharedPreferences;

import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.modules.SensorCalculator;
import com.sec.factory.modules.SensorDeviceInfo;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

/**
 * Uses mModuleSensor, STAGE_PARALLEL, checkArgu and the response builders from AtCommandHandler.
 * The three scale fields are mutable because getVectorSumToG reloads them on every vector-sum
 * request.
 */
public class AtAcsensor extends AtCommandHandler {
    /**
     * Selector values passed to the helpers to choose main or sub IDs and node names; any other
     * value makes a helper log a mismatch and return null.
     */
    private static final int TYPE_ACC_MAIN = 1001;
    private static final int TYPE_ACC_SUB = 1002;
    private final Context mContext;
    /**
     * Divisor used to turn raw counts into G; the constructor's starting values for this and the
     * two fields below are replaced by the first getVectorSumToG call.
     */
    private int mAccelerometer1GValue;
    private int mAccelerometerBitCount;
    private int mAccelerometerFullScale;
    /**
     * Main sensor IDs switched on and off as one group by commands 0,0 and 0,1 and by fullTest;
     * whether the switch worked is judged only by the manager entry.
     */
    private int[] mSensorID;
    /**
     * Sub sensor counterpart of mSensorID, used by commands 0,3 and 0,4 and by fullTest for the
     * sub type.
     */
    private int[] mSubSensorID;

    public AtAcsensor(Context context) {
        super(context);
        this.mAccelerometerBitCount = 10;
        this.mAccelerometerFullScale = 2;
        this.mAccelerometer1GValue = 256;
        this.CMD_NAME = "ACSENSOR";
        this.CLASS_NAME = "AtAcsensor";
        // Expected argument count; handleCommand accepts one extra argument when STAGE_PARALLEL is
        // set.
        this.NUM_ARGS = 2;
        this.mContext = context;
        this.mSensorID = new int[]{ModuleSensor.ID_FILE____ACCELEROMETER, ModuleSensor.ID_FILE____ACCELEROMETER_SELF, ModuleSensor.ID_FILE____ACCELEROMETER_SELFTEST, ModuleSensor.ID_FILE____ACCELEROMETER_CAL, ModuleSensor.ID_FILE____ACCELEROMETER_INTPIN, ModuleSensor.ID_MANAGER_ACCELEROMETER};
        this.mSubSensorID = new int[]{ModuleSensor.ID_FILE____SUB_ACCELEROMETER, ModuleSensor.ID_FILE____SUB_ACCELEROMETER_SELFTEST, ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER};
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        String resData = null;
        if (argu.length != (STAGE_PARALLEL ? this.NUM_ARGS + 1 : this.NUM_ARGS)) {
            return responseNA();
        }
        // Sub accelerometer commands are only served on factory binaries
        if (FtUtil.isFactoryBinary()) {
            // Sub on passes when the sub manager entry reports on after the whole sub group is
            // switched on.
            if (checkArgu(argu, new String[]{"0", "3"})) {
                this.mModuleSensor.SensorOn(this.mSubSensorID);
                if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER)) {
                    resData = responseOK(argu[0]);
                } else {
                    resData = responseNG(argu[0]);
                }
            } else if (checkArgu(argu, new String[]{"0", "4"})) {
                // Sub off passes only when the sub manager entry no longer reports on.
                this.mModuleSensor.SensorOff(this.mSubSensorID);
                if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER)) {
                    resData = responseNG(argu[0]);
                } else {
                    resData = responseOK(argu[0]);
                }
            } else if (checkArgu(argu, new String[]{"0", "5"})) {
                // The calibration entry is switched on first if needed; OK needs both that entry
                // on and a successful write of "1" to SUB_ACCEL_SENSOR_CAL.
                if (!this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____SUB_ACCELEROMETER_CAL)) {
                    this.mModuleSensor.SensorOn(new int[]{ModuleSensor.ID_FILE____SUB_ACCELEROMETER_CAL});
                }
                if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____SUB_ACCELEROMETER_CAL)
                        && Support.Kernel.write("SUB_ACCEL_SENSOR_CAL", "1")) {
                    resData = responseOK(argu[0]);
                } else {
                    resData = responseNG(argu[0]);
                }
            } else if (checkArgu(argu, new String[]{"0", "9"})) {
                String selfTestResult = getSelfTestResult(false, TYPE_ACC_SUB);
                // getSelfTestResult gives "NG_null" in this form when no data comes back, so it is
                // mapped to NG; "NA," for a missing self-test node is sent as a string.
                if (selfTestResult != null && !"NG_null".equals(selfTestResult)) {
                    resData = responseString(argu[0], selfTestResult);
                } else {
                    resData = responseNG(argu[0]);
                }
            } else if (checkArgu(argu, new String[]{"1", "1"})) {
                // The default "0" means nothing is stored under RESULT_DATA; it is replaced by
                // "NONE" and read back. apply() updates the in-memory preferences at once, so the
                // read-back gives "NONE" before the disk write finishes.
                SharedPreferences prefs = this.mContext.getSharedPreferences("ACC_RESULT", Context.MODE_PRIVATE);
                String result = prefs.getString("RESULT_DATA", "0");
                if (result.equals("0")) {
                    FtUtil.log_i(this.CLASS_NAME, "handleCommand", "result = " + result);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("RESULT_DATA", "NONE");
                    editor.apply();
                    result = prefs.getString("RESULT_DATA", "0");
                }
                resData = responseString(argu[0], result);
            } else if (checkArgu(argu, new String[]{"1", "2"})) {
                // Same steps as command 1,1, but for the SUB_ACC_RESULT store.
                SharedPreferences prefs = this.mContext.getSharedPreferences("SUB_ACC_RESULT", Context.MODE_PRIVATE);
                String result = prefs.getString("RESULT_DATA", "0");
                if (result.equals("0")) {
                    FtUtil.log_i(this.CLASS_NAME, "handleCommand", "result = " + result);
                    SharedPreferences.Editor editor = prefs.edit();
                    editor.putString("RESULT_DATA", "NONE");
                    editor.apply();
                    result = prefs.getString("RESULT_DATA", "0");
                }
                resData = responseString(argu[0], result);
            } else if (checkArgu(argu, new String[]{"1", "7"})) {
                // Both the file and manager sub entries must be on; outside parallel staging the
                // branch waits one second before reading.
                if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____SUB_ACCELEROMETER)
                        && this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER)) {
                    if (!STAGE_PARALLEL) {
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    // Padded form: each axis value padded with spaces to six characters.
                    String xyzResult = getXYZResult(false, TYPE_ACC_SUB);
                    if (xyzResult != null) {
                        resData = responseString(argu[0], xyzResult);
                    } else {
                        resData = responseNG(argu[0]);
                    }
                } else {
                    resData = responseNG(argu[0]);
                }
            } else if (checkArgu(argu, new String[]{"3", "3"})) {
                // Command form gives "OK,<g>" or "NG,<g>"; null only when the sub manager entry is
                // off or the angle entry has no data.
                String vectorSum = getVectorSUM(false, TYPE_ACC_SUB);
                if (vectorSum != null) {
                    resData = responseString(argu[0], vectorSum);
                } else {
                    resData = responseNG(argu[0]);
                }
            } else if (checkArgu(argu, new String[]{"4"})) {
                // argu[1] is the full-test option; the sub side accepts only G_N and G_NV,
                // ignoring case, and sets NA for anything else.
                String option = argu[1];
                if (option != null) {
                    if (!option.equalsIgnoreCase("G_N") && !option.equalsIgnoreCase("G_NV")) {
                        resData = responseNA();
                    } else {
                        String testResult = fullTest(option, TYPE_ACC_SUB);
                        if (testResult != null) {
                            resData = responseString(argu[0], testResult);
                        } else {
                            resData = responseNG(argu[0]);
                        }
                    }
                }
            }
        }
        // The main chain is tested separately from the sub chain above; a result set there stands
        // unless a main branch also sets resData.
        if (checkArgu(argu, new String[]{"0", "0"})) {
            // Main on passes when the manager entry reports on after the whole main group is
            // switched on.
            this.mModuleSensor.SensorOn(this.mSensorID);
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_ACCELEROMETER)) {
                resData = responseOK(argu[0]);
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"0", "1"})) {
            // Main off passes only when the manager entry no longer reports on.
            this.mModuleSensor.SensorOff(this.mSensorID);
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_ACCELEROMETER)) {
                resData = responseNG(argu[0]);
            } else {
                resData = responseOK(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"0", "2"})) {
            // Writes "1" to ACCEL_SENSOR_CAL after making sure the calibration entry is on; both
            // must succeed for OK.
            if (!this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER_CAL)) {
                this.mModuleSensor.SensorOn(new int[]{ModuleSensor.ID_FILE____ACCELEROMETER_CAL});
            }
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER_CAL)
                    && Support.Kernel.write("ACCEL_SENSOR_CAL", "1")) {
                resData = responseOK(argu[0]);
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"0", "6"})) {
            String selfTestResult = getSelfTestResult(false, TYPE_ACC_MAIN);
            if (selfTestResult != null && !"NG_null".equals(selfTestResult)) {
                resData = responseString(argu[0], selfTestResult);
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"0", "7"})) {
            // Same steps as command 0,2, but writes "0" instead of "1".
            if (!this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER_CAL)) {
                this.mModuleSensor.SensorOn(new int[]{ModuleSensor.ID_FILE____ACCELEROMETER_CAL});
            }
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER_CAL)
                    && Support.Kernel.write("ACCEL_SENSOR_CAL", "0")) {
                resData = responseOK(argu[0]);
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"0"})) {
            // Eight accepted options, upper or lower case. Any other option leaves resData
            // unchanged, so the reply is NA unless the sub chain already set one.
            String option = argu[1];
            if (option != null && (option.equals("G_N") || option.equals("G_NI") || option.equals("G_NV") || option.equals("G_NIV")
                    || option.equals("g_n") || option.equals("g_ni") || option.equals("g_nv") || option.equals("g_niv"))) {
                String testResult = fullTest(option, TYPE_ACC_MAIN);
                if (testResult != null) {
                    resData = responseString(argu[0], testResult);
                } else {
                    resData = responseNG(argu[0]);
                }
            }
        } else if (checkArgu(argu, new String[]{"1", "0"})) {
            // Main raw XYZ: both entries must be on, with the same one-second wait outside
            // parallel staging.
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER)
                    && this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_ACCELEROMETER)) {
                if (!STAGE_PARALLEL) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                String xyzResult = getXYZResult(false, TYPE_ACC_MAIN);
                if (xyzResult != null) {
                    resData = responseString(argu[0], xyzResult);
                } else {
                    resData = responseNG(argu[0]);
                }
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"1", "4"})) {
            // Writes "2" to the 32G interrupt pin node and passes only if the node then reads "1".
            // A failed write leaves resData null, giving NA.
            if (Support.Kernel.write("ACCEL_SENSOR_INTPIN_32G", "2")) {
                if ("1".equals(Support.Kernel.read("ACCEL_SENSOR_INTPIN_32G"))) {
                    resData = responseOK(argu[0]);
                } else {
                    resData = responseNG(argu[0]);
                }
            }
        } else if (checkArgu(argu, new String[]{"1", "5"})) {
            // Passes when the node's first character is above '0', e.g. "1" or "2"; "0" or a null
            // read fails.
            String calValue = Support.Kernel.read("ACCEL_SENSOR_CAL");
            if (calValue != null) {
                if (calValue.charAt(0) > '0') {
                    resData = responseOK(argu[0]);
                } else {
                    resData = responseNG(argu[0]);
                }
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"1", "6"})) {
            // checkIntPin gives "OK" or null.
            if ("OK".equals(checkIntPin())) {
                resData = responseOK(argu[0]);
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"3", "0"})) {
            // Sends the accelerometer name from the device info file, or NONE when none is found.
            String sensorName = SensorDeviceInfo.getSensorName(SensorDeviceInfo.TYPE_ACCELEROMETER,
                    SensorDeviceInfo.TARGET_FILE);
            if (sensorName != null) {
                resData = responseString(argu[0], sensorName);
            } else {
                resData = responseString(argu[0], "NONE");
            }
        } else if (checkArgu(argu, new String[]{"3", "1"})) {
            String vectorSum = getVectorSUM(false, TYPE_ACC_MAIN);
            if (vectorSum != null) {
                resData = responseString(argu[0], vectorSum);
            } else {
                resData = responseNG(argu[0]);
            }
        } else if (checkArgu(argu, new String[]{"3", "5"})) {
            // Without a comma in the value, resData stays null and the reply is NA.
            String selfTestValue = Support.Kernel.read("ACCEL_SENSOR_SELFTEST_32G");
            if (selfTestValue != null && selfTestValue.contains(",")) {
                // First field is the pass flag, the rest is the measured data
                String selfTestData = "1".equals(selfTestValue.split(",")[0])
                        ? "OK_" + selfTestValue.substring(selfTestValue.indexOf(",") + 1)
                        : "NG_" + selfTestValue.substring(selfTestValue.indexOf(",") + 1);
                // E.g. "1,120,-80,300" gives "OK_120,-80,300", and "0,5,5,5" gives "NG_5,5,5".
                resData = responseString(argu[0], selfTestData);
            }
        }
        return resData == null ? responseNA() : resData;
    }

    /**
     * Turns raw counts into G. It reloads the bit count and full scale, derives the 1 G count,
     * divides the vector length by it and rounds to two decimals. E.g. x=0, y=0, z=256 with 1 G =
     * 256 gives sqrt(65536)/256 = 1.0; x=30, y=40, z=0 gives 50/256 = 0.195, rounded to 0.2.
     * Non-numeric inputs throw NumberFormatException.
     */
    private double getVectorSumToG(String string_X, String string_Y, String string_Z) {
        int data_X = Integer.parseInt(string_X);
        int data_Y = Integer.parseInt(string_Y);
        int data_Z = Integer.parseInt(string_Z);
        // SENSOR_TEST_ACC_BIT must parse as an integer, or this throws.
        this.mAccelerometerBitCount = Integer.parseInt(Support.TestCase.getString("SENSOR_TEST_ACC_BIT"));
        this.mAccelerometerFullScale = SensorCalculator.getAccelerometerFullScale(this.mContext);
        this.mAccelerometerFullScale = this.mAccelerometerFullScale;
        this.mAccelerometer1GValue = SensorCalculator.getAccelerometer1GValue(this.mAccelerometerBitCount, this.mAccelerometerFullScale);
        FtUtil.log_d(this.CLASS_NAME, "getVectorSumToG", "x : " + data_X + " y : " + data_Y + " z : " + data_Z + " mAccelerometer1GValue : " + this.mAccelerometer1GValue);
        return ((double) Math.round((Math.sqrt((double) ((data_X * data_X) + (data_Y * data_Y) + (data_Z * data_Z))) / ((double) this.mAccelerometer1GValue)) * 100.0d)) / 100.0d;
    }

    /**
     * Builds one reply by adding comma-ended pieces in order: "OK,", x,y,z, flatness, self test,
     * then the pin and vector-sum fields. G_N adds "NA,NA", G_NI adds a pin flag, G_NV adds a
     * vector sum and G_NIV adds both. For G_NIV, failures are collected into an
     * "NG1_<items>_<data>" reply rather than ending the test. Returns null only for an unknown
     * sensor type.
     */
    private String fullTest(String option, int sensorTypeInd) {
        String intPinValue = null;
        String vectorSumValue = null;
        int sensorType;
        int[] sensorID;
        if (sensorTypeInd == TYPE_ACC_MAIN) {
            sensorType = ModuleSensor.ID_MANAGER_ACCELEROMETER;
            sensorID = this.mSensorID;
        } else if (sensorTypeInd == TYPE_ACC_SUB) {
            sensorType = ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER;
            sensorID = this.mSubSensorID;
        } else {
            FtUtil.log_d(this.CLASS_NAME, "fullTest", "accType mismatch");
            return null;
        }
        FtUtil.log_d(this.CLASS_NAME, "fullTest", "sensorType=" + sensorType);
        // The whole group is switched on, but only the manager entry decides whether the test goes
        // on.
        this.mModuleSensor.SensorOn(sensorID);
        if (this.mModuleSensor.isSensorOn(sensorType)) {
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Comma form so the pieces join directly, e.g. "12,-5,250,".
            String dataResult = getXYZResult(true, sensorTypeInd);
            if (dataResult != null) {
                String dataResult2 = "OK," + dataResult;
                // Flatness adds the spread over three more samples, e.g. "3,2,4,", making
                // "OK,12,-5,250,3,2,4,".
                String returnFlatness = getFlatness(sensorTypeInd);
                if (returnFlatness != null) {
                    String dataResult3 = dataResult2 + returnFlatness;
                    String str = "SELF TEST";
                    // Set once the result has to be reported in the "NG1_<items>_<data>" form
                    boolean commaFlag = false;
                    String errorTitle = "NG1_";
                    String errorData = "_";
                    // The V options read the vector sum here, before the self test, and G_NIV also
                    // reads the pin here; G_NI reads its pin later in its own branch.
                    if (option.equals("G_NV") || option.equals("g_nv") || option.equals("G_NIV") || option.equals("g_niv")) {
                        if (option.equals("G_NIV") || option.equals("g_niv")) {
                            intPinValue = checkIntPin();
                        }
                        vectorSumValue = getVectorSUM(true, sensorTypeInd);
                    }
                    // A pass ends with a comma, e.g. "1,2,3,", and a missing node gives "NA,". A
                    // null is turned into an NG self-test marker so the check below catches it.
                    String selfTestResult = getSelfTestResult(true, sensorTypeInd);
                    if (selfTestResult == null) {
                        selfTestResult = "NG_SELF TEST_NULL";
                    }
                    String dataResult4;
                    // A failed self test ends the non-IV options at once with its NG string. G_NIV
                    // goes on: the error title starts with SELF TEST, and the data so far, without
                    // "OK,", moves into errorData.
                    if (selfTestResult.contains("NG_SELF TEST")) {
                        commaFlag = true;
                        if (option.equals("G_NIV") || option.equals("g_niv")) {
                            errorTitle = "NG1_" + str;
                            dataResult4 = dataResult3.replace("OK,", "");
                            errorData = "_" + dataResult4 + selfTestResult.replace("NG_SELF TEST_", "") + ",";
                        } else {
                            this.mModuleSensor.SensorOff(sensorID);
                            return selfTestResult;
                        }
                    } else {
                        dataResult4 = dataResult3 + selfTestResult;
                    }
                    // G_N example: "OK,12,-5,250,3,2,4,1,2,3,NA,NA".
                    if (option.equals("G_N") || option.equals("g_n")) {
                        dataResult4 = dataResult4 + "NA,NA";
                    } else if (option.equals("G_NI") || option.equals("g_ni")) {
                        // A passing pin adds "1,NA"; otherwise the group is switched off and the
                        // reply is NG_INT PIN.
                        if (checkIntPin() != null) {
                            dataResult4 = dataResult4 + "1,NA";
                        } else {
                            this.mModuleSensor.SensorOff(sensorID);
                            return "NG_INT PIN";
                        }
                    } else if (option.equals("G_NV") || option.equals("g_nv")) {
                        // An NG vector-sum string is sent as is after switch-off; otherwise "NA,"
                        // and the value are added, e.g. "...,NA,1.0".
                        if (vectorSumValue == null || !vectorSumValue.contains("NG_VECTOR SUM")) {
                            dataResult4 = dataResult4 + "NA," + vectorSumValue;
                        } else {
                            this.mModuleSensor.SensorOff(sensorID);
                            return vectorSumValue;
                        }
                    } else if (option.equals("G_NIV") || option.equals("g_niv")) {
                        if (intPinValue != null) {
                            if (commaFlag) {
                                errorData = errorData + "1,";
                            } else {
                                dataResult4 = dataResult4 + "1,";
                            }
                        } else if (commaFlag) {
                            errorTitle = errorTitle + ",INT PIN";
                            errorData = errorData + "0,";
                        } else {
                            errorTitle = errorTitle + "INT PIN";
                            dataResult4 = dataResult4.replace("OK,", "");
                            errorData = errorData + dataResult4 + "0,";
                            commaFlag = true;
                        }
                        if (vectorSumValue == null || vectorSumValue.contains("NG_VECTOR SUM")) {
                            String checkVectorSum = vectorSumValue != null ? vectorSumValue.replace("NG_VECTOR SUM_", "") : "-1";
                            if (commaFlag) {
                                errorTitle = errorTitle + ",VECTOR SUM";
                                errorData = errorData + checkVectorSum;
                            } else {
                                errorTitle = errorTitle + "VECTOR SUM";
                                dataResult4 = dataResult4.replace("OK,", "");
                                errorData = errorData + dataResult4 + checkVectorSum;
                                commaFlag = true;
                            }
                        } else if (commaFlag) {
                            errorData = errorData + vectorSumValue;
                        } else {
                            dataResult4 = dataResult4 + vectorSumValue;
                        }
                    }
                    // If the manager entry is still on after switch-off, the reply is NG1_SENSOR
                    // OFF. Otherwise it is the error form when commaFlag was set, or the normal
                    // result.
                    this.mModuleSensor.SensorOff(sensorID);
                    if (this.mModuleSensor.isSensorOn(sensorType)) {
                        if ((option.equals("G_NIV") || option.equals("g_niv")) && !commaFlag) {
                            errorTitle = errorTitle + "SENSOR OFF";
                            errorData = errorData + dataResult4.replace("OK,", "");
                        }
                        return "NG1_SENSOR OFF";
                    } else if (commaFlag) {
                        return errorTitle + errorData;
                    } else {
                        return dataResult4;
                    }
                } else {
                    // Flatness read failed: after switch-off, G_NIV replies with the NG1_ prefix
                    // and the other options with NG_.
                    String readValue = "NG_READ VALUE";
                    if (option.equals("G_NIV") || option.equals("g_niv")) {
                        readValue = "NG1_READ VALUE";
                    }
                    this.mModuleSensor.SensorOff(sensorID);
                    return readValue;
                }
            } else {
                // XYZ read failed; same replies as a failed flatness read.
                String readValue2 = "NG_READ VALUE";
                if (option.equals("G_NIV") || option.equals("g_niv")) {
                    readValue2 = "NG1_READ VALUE";
                }
                this.mModuleSensor.SensorOff(sensorID);
                return readValue2;
            }
        } else {
            // The manager entry did not come on, so no data is read.
            return (option.equals("G_NIV") || option.equals("g_niv")) ? "NG1_SENSOR ON" : "NG_SENSOR ON";
        }
    }

    /**
     * Polls the manager entry up to 15 times, 100 ms apart (about 1.5 s), then reads the file
     * entry even if it never became ready. Indices 2 to 4 of the data hold x, y, z. isAddComma
     * picks "x,y,z," for joining, or each value padded with spaces to six characters. Returns null
     * for missing data or an unknown type.
     */
    private String getXYZResult(boolean isAddComma, int sensorTypeInd) {
        int dataid;
        int sensorType;
        if (sensorTypeInd == TYPE_ACC_MAIN) {
            dataid = ModuleSensor.ID_FILE____ACCELEROMETER;
            sensorType = ModuleSensor.ID_MANAGER_ACCELEROMETER;
        } else if (sensorTypeInd == TYPE_ACC_SUB) {
            dataid = ModuleSensor.ID_FILE____SUB_ACCELEROMETER;
            sensorType = ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER;
        } else {
            FtUtil.log_d(this.CLASS_NAME, "getXYZResult", "accType mismatch");
            return null;
        }
        FtUtil.log_d(this.CLASS_NAME, "getXYZResult", " sensorType : " + ModuleSensor.getString_ID(sensorType));
        int delay = 0;
        while (delay < 15) {
            if (this.mModuleSensor.isSensorReady(sensorType)) {
                break;
            }
            FtUtil.log_d(this.CLASS_NAME, "getXYZResult", "Waiting SensorReady");
            delay++;
            FtUtil.Sleep.sleep(100);
        }
        String[] data = this.mModuleSensor.getData(dataid);
        if (data == null) {
            return null;
        }
        String returnData = "";
        if (!isAddComma) {
            String returnData2 = "" + FtUtil.addDummyValue(data[2], 6, ' ');
            String returnData3 = returnData2 + FtUtil.addDummyValue(data[3], 6, ' ');
            returnData = returnData3 + FtUtil.addDummyValue(data[4], 6, ' ');
        } else {
            String returnData4 = "" + data[2] + ",";
            String returnData5 = returnData4 + data[3] + ",";
            returnData = returnData5 + data[4] + ",";
        }
        FtUtil.log_d(this.CLASS_NAME, "getXYZResult", "returnData=[" + returnData + "]");
        return returnData;
    }

    /**
     * Takes three comma-form samples spaced INTERVAL_FOR_ACC_SENSOR_FLATNESS ms apart and returns
     * each axis's max minus min as "dx,dy,dz,"; e.g. x readings 10, 12, 9 give 3. Any failed
     * sample returns null. The sleep also follows the last sample.
     */
    private String getFlatness(int sensorTypeInd) {
        String[] mDataResult = new String[3];
        int[] mMax = new int[3];
        int[] mMin = new int[3];
        String returnData = "";
        int mIntervalTime = Integer.parseInt(Support.TestCase.getString("INTERVAL_FOR_ACC_SENSOR_FLATNESS"));
        int i = 0;
        while (true) {
            if (i < 3) {
                FtUtil.log_d(this.CLASS_NAME, "getFlatness", "for[1] start / i = " + i);
                int[] mMax2 = mMax;
                int[] mMin2 = mMin;
                String returnXYZResult = getXYZResult(true, sensorTypeInd);
                if (returnXYZResult == null) {
                    returnData = null;
                    break;
                }
                // Quotes are stripped and fields trimmed before parsing, so each field must be a
                // plain integer.
                String mDataResult2 = returnXYZResult.replaceAll("\"", "");
                for (int j = 0; j < 3; j++) {
                    FtUtil.log_d(this.CLASS_NAME, "getFlatness", "for[2] start / j = " + j);
                    mDataResult[j] = mDataResult2.split(",")[j].trim();
                    FtUtil.log_d(this.CLASS_NAME, "getFlatness", "mDataResult[" + j + "] = " + mDataResult[j]);
                }
                FtUtil.log_d(this.CLASS_NAME, "getFlatness", "for[2] end");
                // The first sample sets both max and min; later samples widen them.
                if (i == 0) {
                    FtUtil.log_d(this.CLASS_NAME, "getFlatness", "for[1]_i = " + i + " / min/max setting");
                    mMax2[0] = Integer.parseInt(mDataResult[0]);
                    mMin2[0] = Integer.parseInt(mDataResult[0]);
                    mMax2[1] = Integer.parseInt(mDataResult[1]);
                    mMin2[1] = Integer.parseInt(mDataResult[1]);
                    mMax2[2] = Integer.parseInt(mDataResult[2]);
                    mMin2[2] = Integer.parseInt(mDataResult[2]);
                    FtUtil.log_d(this.CLASS_NAME, "getFlatness", mMax2[0] + ", " + mMin2[0] + " / " + mMax2[1] + ", " + mMin2[1] + " / " + mMax2[2] + ", " + mMin2[2]);
                    FtUtil.log_d(this.CLASS_NAME, "getFlatness", "for[1] end");
                } else {
                    FtUtil.log_d(this.CLASS_NAME, "getFlatness", "min/max checking start");
                    if (Integer.parseInt(mDataResult[0]) < mMin2[0]) {
                        mMin2[0] = Integer.parseInt(mDataResult[0]);
                    }
                    if (Integer.parseInt(mDataResult[0]) > mMax2[0]) {
                        mMax2[0] = Integer.parseInt(mDataResult[0]);
                    }
                    if (Integer.parseInt(mDataResult[1]) < mMin2[1]) {
                        mMin2[1] = Integer.parseInt(mDataResult[1]);
                    }
                    if (Integer.parseInt(mDataResult[1]) > mMax2[1]) {
                        mMax2[1] = Integer.parseInt(mDataResult[1]);
                    }
                    if (Integer.parseInt(mDataResult[2]) < mMin2[2]) {
                        mMin2[2] = Integer.parseInt(mDataResult[2]);
                    }
                    if (Integer.parseInt(mDataResult[2]) > mMax2[2]) {
                        mMax2[2] = Integer.parseInt(mDataResult[2]);
                    }
                    FtUtil.log_d(this.CLASS_NAME, "getFlatness", mMin2[0] + ", " + mMax2[0] + " / " + mMin2[1] + ", " + mMax2[1] + " / " + mMin2[2] + ", " + mMax2[2]);
                    FtUtil.log_d(this.CLASS_NAME, "getFlatness", "for[1] end");
                }
                FtUtil.Sleep.sleep((long) mIntervalTime);
                i++;
                mMax = mMax2;
                mMin = mMin2;
            } else {
                int[] mMax3 = mMax;
                int[] mMin3 = mMin;
                // The max and min arrays are only reached here after all three samples were taken,
                // so every entry has been set.
                String returnData2 = "" + String.format("%d,%d,%d,", Integer.valueOf(mMax3[0] - mMin3[0]), Integer.valueOf(mMax3[1] - mMin3[1]), Integer.valueOf(mMax3[2] - mMin3[2]));
                FtUtil.log_d(this.CLASS_NAME, "getFlatness", "returnData = " + returnData2);
                returnData = returnData2;
                break;
            }
        }
        return returnData;
    }

    /**
     * Switches the self-test entry on if needed and reads it; data[1] == "1" is a pass. When
     * data[0] is 7, data[2] to data[7] are sent, otherwise data[2] to data[4]. Full-test form: a
     * pass gives "a,b,c," and a failure "NG_SELF TEST_a,b,c". Command form: "OK_a,b,c" or
     * "NG_a,b,c". A missing node gives "NA,"; no data gives "NG_SELF TEST" or "NG_null".
     */
    private String getSelfTestResult(boolean isFullTest, int sensorTypeInd) {
        FtUtil.log_d(this.CLASS_NAME, "getSelfTestResult", "");
        int dataid = 0;
        String path = "";
        if (sensorTypeInd == TYPE_ACC_MAIN) {
            dataid = ModuleSensor.ID_FILE____ACCELEROMETER_SELFTEST;
            path = "ACCEL_SENSOR_SELFTEST";
        } else if (sensorTypeInd == TYPE_ACC_SUB) {
            dataid = ModuleSensor.ID_FILE____SUB_ACCELEROMETER_SELFTEST;
            path = "SUB_ACCEL_SENSOR_SELFTEST";
        } else {
            FtUtil.log_d(this.CLASS_NAME, "getSelfTestResult", "accType mismatch");
            return null;
        }
        FtUtil.log_d(this.CLASS_NAME, "getSelfTestResult", "filePath = " + path);
        FtUtil.log_d(this.CLASS_NAME, "getSelfTestResult", " sensorType : " + ModuleSensor.getString_ID(dataid));
        // The node-existence check comes before any switching, so a missing node never switches
        // the entry on.
        if (!Support.Kernel.isExistFile(path)) {
            return "NA,";
        }
        if (!this.mModuleSensor.isSensorOn(dataid)) {
            this.mModuleSensor.SensorOn(new int[]{dataid});
        }
        String[] data = this.mModuleSensor.getData(dataid);
        String returnData = "";
        if (data != null) {
            int dataLength = Integer.parseInt(data[0]);
            returnData = data[2] + "," + data[3] + "," + data[4];
            String datas = dataLength == 7 ? String.format("%s,%s,%s,%s,%s,%s", data[2], data[3], data[4], data[5], data[6], data[7]) : String.format("%s,%s,%s", data[2], data[3], data[4]);
            if (isFullTest) {
                String selfTestValue = "NG_SELF TEST_";
                returnData = "1".equalsIgnoreCase(data[1]) ? datas + "," : selfTestValue + datas;
            } else {
                String selfTestValue2 = "NG_";
                returnData = "1".equalsIgnoreCase(data[1]) ? "OK_" + datas : selfTestValue2 + datas;
            }
        } else if (isFullTest) {
            returnData = "NG_SELF TEST";
        } else {
            returnData = "NG_null";
        }
        return returnData;
    }

    /**
     * Returns "OK" when the main calibration entry is on and the interrupt-pin data has "1" at
     * index 2; otherwise null, with no attempt to switch anything on.
     */
    private String checkIntPin() {
        if (!this.mModuleSensor.isSensorOn(ModuleSensor.ID_FILE____ACCELEROMETER_CAL)) {
            return null;
        }
        String[] data = this.mModuleSensor.getData(ModuleSensor.ID_FILE____ACCELEROMETER_INTPIN);
        if (data == null || !"1".equals(data[2])) {
            return null;
        }
        return "OK";
    }

    /**
     * Returns null when the manager entry is off or the angle entry has no data. Full-test form: a
     * pass gives just the value, e.g. "1.0", and a failure "NG_VECTOR SUM_1.35". Command form adds
     * an "OK," or "NG," prefix.
     */
    private String getVectorSUM(boolean isFullTest, int sensorTypeInd) {
        String returnData = null;
        int sensorType;
        int sensorTypeAngle;
        if (sensorTypeInd == TYPE_ACC_MAIN) {
            sensorType = ModuleSensor.ID_MANAGER_ACCELEROMETER;
            sensorTypeAngle = ModuleSensor.ID_MANAGER_ACCELEROMETER_N_ANGLE;
        } else if (sensorTypeInd == TYPE_ACC_SUB) {
            sensorType = ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER;
            sensorTypeAngle = ModuleSensor.ID_MANAGER_SUB_ACCELEROMETER_N_ANGLE;
        } else {
            FtUtil.log_d(this.CLASS_NAME, "getVectorSUM", "accType mismatch");
            return null;
        }
        FtUtil.log_d(this.CLASS_NAME, "getVectorSUM", " sensorType : " + ModuleSensor.getString_ID(sensorType));
        FtUtil.log_d(this.CLASS_NAME, "getVectorSUM", " sensorTypeAngle : " + ModuleSensor.getString_ID(sensorTypeAngle));
        if (this.mModuleSensor.isSensorOn(sensorType)) {
            // The vector sum uses the angle entry's data, not the raw XYZ entry.
            String[] data = this.mModuleSensor.getData(sensorTypeAngle);
            if (data != null) {
                double vectorSum = getVectorSumToG(data[2], data[3], data[4]);
                FtUtil.log_d(this.CLASS_NAME, "getVectorSUM", "VectorSUM = " + String.valueOf(vectorSum));
                // A vector sum between 0.8 G and 1.2 G passes
                if (!isFullTest) {
                    // Both bounds count as passing: exactly 0.8 or 1.2 passes, and 1.21 fails.
                    if (vectorSum >= 0.8 && vectorSum <= 1.2) {
                        returnData = "OK," + String.valueOf(vectorSum);
                    } else {
                        returnData = "NG," + String.valueOf(vectorSum);
                    }
                } else if (vectorSum >= 0.8 && vectorSum <= 1.2) {
                    returnData = String.valueOf(vectorSum);
                } else {
                    returnData = "NG_VECTOR SUM_" + String.valueOf(vectorSum);
                }
            }
        }
        if (returnData != null) {
            FtUtil.log_d(this.CLASS_NAME, "getVectorSUM", returnData);
        } else {
            FtUtil.log_d(this.CLASS_NAME, "getVectorSUM", "returnData is null");
        }
        return returnData;
    }
}
