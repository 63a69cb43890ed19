/*
 * Answers the HRMOSENS command by matching its three arguments against fixed patterns and driving
 * the heart-rate sensor through the inherited mModuleSensor and Support.Kernel node reads and
 * writes. "0,0,0" turns the raw sensor off, "0,1,0" turns it on with retries, and "0,3,4" and
 * "0,3,5" run factory tests whose values are checked against min/max specs read from kernel nodes.
 * "1,0,0" returns the last line of the EOL log file, any other pattern gets NG, and a wrong
 * argument count gets NA. handleCommand is synchronized, so on one instance the sensor on/off
 * sequences of two commands cannot interleave.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.modules.ModuleSensor;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.Locale;

public class AtHrmosens extends AtCommandHandler {
    /**
     * Log path prefixed with the device root system property, or with nothing when that property
     * is unset.
     */
    private final String HRM_EOL_FILE_PATH = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log/hrm_eol_result.log";
    /**
     * Built in the constructor with the English locale, so the decimal separator is a dot; pattern
     * "0.00" turns 3.14159 into "3.14".
     */
    private DecimalFormat mFormat;
    /**
     * Single-element ID arrays, because SensorOn and SensorOff take an array of sensor IDs.
     */
    private int[] mHrmRawFacSensorID = null;
    private int[] mHrmRawSensorID = null;
    private int[] mHrmRawFac2SensorID = null;

    public AtHrmosens(Context context) {
        super(context);
        CMD_NAME = "HRMOSENS";
        CLASS_NAME = "AtHrmosens";
        NUM_ARGS = 3;
        this.mFormat = (DecimalFormat) NumberFormat.getInstance(Locale.ENGLISH);
        this.mFormat.applyPattern("0.00");
        this.mHrmRawFacSensorID = new int[]{ModuleSensor.ID_MANAGER_HRM_RAW_FAC};
        this.mHrmRawSensorID = new int[]{ModuleSensor.ID_MANAGER_HRM_RAW};
        this.mHrmRawFac2SensorID = new int[]{ModuleSensor.ID_MANAGER_HRM_RAW_FAC2};
    }

    public synchronized String handleCommand(String[] args) {
        String hrmOnResponse = null;
        // In the parallel stage one extra argument is expected, so the count must be 4 there and 3
        // otherwise.
        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }
        int i;
        String itemVal;
        String[] passVal;
        int OKcheck;
        String status;
        if (checkArgu(args, new String[]{"0", "0", "0"})) {
            // The sensor is turned off first and its state checked afterwards; NG means it still
            // reports itself on.
            this.mModuleSensor.SensorOff(this.mHrmRawSensorID);
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_HRM_RAW)) {
                hrmOnResponse = responseNG(args[0]);
                FtUtil.log_e(this.CLASS_NAME, "Sensor OFF (0,0,0)", " Sensor Off : NG");
            } else {
                hrmOnResponse = responseOK(args[0]);
                FtUtil.log_d(this.CLASS_NAME, "Sensor OFF (0,0,0)", " Sensor Off : OK");
            }
        } else if (checkArgu(args, new String[]{"0", "1", "0"})) {
            // Shared by both attempts, so a success in the first attempt skips the second.
            boolean hrmRawResult = false;
            String str;
            int j = 0;
            // At most two attempts, each polling up to 10 times at 100 ms (about 1 s) for the
            // sensor to be on with non-null data. A failed attempt turns the sensor off so the
            // retry restarts it; after a success it stays on.
            while (j < 2) {
                this.mModuleSensor.SensorOn(this.mHrmRawSensorID);
                int poll = 0;
                while (poll < 10) {
                    if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_HRM_RAW) && this.mModuleSensor.getData(ModuleSensor.ID_MANAGER_HRM_RAW) != null) {
                        hrmRawResult = true;
                        break;
                    }
                    FtUtil.Sleep.sleep(100);
                    poll++;
                }
                if (hrmRawResult) {
                    FtUtil.log_d(this.CLASS_NAME, "Sensor on (0,1,0) - ID_MANAGER_HRM_RAW, OK");
                    break;
                }
                this.mModuleSensor.SensorOff(this.mHrmRawSensorID);
                j++;
            }
            if (!hrmRawResult) {
                str = responseNG(args[0]);
                FtUtil.log_d(this.CLASS_NAME, "Sensor on (0,1,0)", "NG, hrm_raw_result=" + hrmRawResult);
            } else {
                str = responseOK(args[0]);
                FtUtil.log_d(this.CLASS_NAME, "Sensor on (0,1,0)", "OK");
            }
            return str;
        } else if (checkArgu(args, new String[]{"0", "3", "4"})) {
            // When the factory sensor does not report itself on, the branch skips the test and
            // returns NG.
            this.mModuleSensor.SensorOn(this.mHrmRawFacSensorID);
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_HRM_RAW_FAC)) {
                // The 6 s wait comes before reading HRM_EOL, and the factory sensor is turned off
                // only after that read.
                FtUtil.Sleep.sleep(6000);
                // Space-separated values, where value k is checked against spec item k.
                String[] results = Support.Kernel.read("HRM_EOL").trim().split(" ");
                this.mModuleSensor.SensorOff(this.mHrmRawFacSensorID);
                String[] specStr = Support.Kernel.read("HRM_EOL_SPEC").trim().split(",");
                StringBuilder passList = new StringBuilder();
                StringBuilder failList = new StringBuilder();
                int j = Integer.parseInt(specStr[0]);
                String[] itemNames = new String[j];
                float[] specMins = new float[j];
                float[] specMaxs = new float[j];
                boolean[] pass = new boolean[j];
                // Spec layout: count, then (name, min, max) per item
                int num = 1;
                // Item n takes its name from index 1+3*n, its min from 2+3*n and its max from
                // 3+3*n. A count of 2 therefore needs 7 comma-separated fields.
                int n = 0;
                while (n < j) {
                    itemNames[n] = specStr[num].trim();
                    i = num + 1;
                    specMins[n] = Float.parseFloat(specStr[i].trim());
                    num = i + 1;
                    specMaxs[n] = Float.parseFloat(specStr[num].trim());
                    num++;
                    n++;
                }
                boolean hrmFacCheck = true;
                // Bounds are inclusive: with min 10 and max 20, a result of 20 passes and 20.5
                // fails.
                for (int k = 0; k < results.length; k++) {
                    float result = Float.parseFloat(results[k]);
                    if (!(specMins[k] <= result && specMaxs[k] >= result)) {
                        pass[k] = false;
                        FtUtil.log_d(this.CLASS_NAME, "handleCommand", itemNames[k] + " spec(" + specMins[k] + " ~ " + specMaxs[k] + ") Fail : " + result);
                        // The four noise items keep their float text, for example "0.35"; every
                        // other item is cast to int, so 123.9 is reported as "123".
                        if ("IR High Noise".equals(itemNames[k]) || "Green1 High Noise".equals(itemNames[k]) || "Green2 High Noise".equals(itemNames[k]) || "Red High Noise".equals(itemNames[k])) {
                            failList.append(result + ",");
                        } else {
                            failList.append(((int) result) + ",");
                        }
                        hrmFacCheck = false;
                    } else {
                        pass[k] = true;
                        // A passing Trim Check or Design ID is reported as "OK" instead of its
                        // value.
                        if ("Trim Check".equals(itemNames[k]) || "Design ID".equals(itemNames[k])) {
                            passList.append("OK,");
                        } else if ("IR High Noise".equals(itemNames[k]) || "Green1 High Noise".equals(itemNames[k]) || "Green2 High Noise".equals(itemNames[k]) || "Red High Noise".equals(itemNames[k])) {
                            passList.append(result + ",");
                        } else {
                            passList.append(((int) result) + ",");
                        }
                        FtUtil.log_d(this.CLASS_NAME, "handleCommand", itemNames[k] + " spec(" + specMins[k] + " ~ " + specMaxs[k] + ") Pass : " + result);
                    }
                }
                // After the spec check, the raw sensor is run for a liveness check whose outcome
                // is appended last.
                this.mModuleSensor.SensorOn(this.mHrmRawSensorID);
                FtUtil.Sleep.sleep(400);
                // HRM_RAW is comma-separated, and only field 1 is compared between reads.
                itemVal = Support.Kernel.read("HRM_RAW");
                passVal = itemVal.split(",");
                OKcheck = 0;
                // The raw IR value must change while the sensor is running
                String beforeIR = passVal[1];
                // Up to 25 reads 40 ms apart (about 1 s); the first change of field 1 sets
                // OKcheck. If it never changes, "0" goes to the fail list and the whole test
                // fails.
                for (i = 0; i < 25; i++) {
                    FtUtil.Sleep.sleep(40);
                    passVal = Support.Kernel.read("HRM_RAW").split(",");
                    String afterIR = passVal[1];
                    if (!beforeIR.equals(afterIR)) {
                        OKcheck = 1;
                        break;
                    }
                    beforeIR = afterIR;
                }
                this.mModuleSensor.SensorOff(this.mHrmRawSensorID);
                Support.Kernel.write("SENSORHUB_ENABLE", "0");
                // "OK" is appended without a trailing comma, so the trim below leaves it intact.
                if (OKcheck != 0) {
                    passList.append("OK");
                } else {
                    failList.append("0");
                    hrmFacCheck = false;
                }
                try {
                    // Removes only a trailing comma. On an empty builder both sides equal -1, so
                    // deleteCharAt(-1) throws; the catch logs it and the builder stays empty.
                    if (passList.lastIndexOf(",") == passList.length() - 1) {
                        passList.deleteCharAt(passList.lastIndexOf(","));
                    }
                } catch (Exception e) {
                    FtUtil.log_e(this.CLASS_NAME, "handleCommand", "passVal is null");
                }
                try {
                    if (failList.lastIndexOf(",") == failList.length() - 1) {
                        failList.deleteCharAt(failList.lastIndexOf(","));
                    }
                } catch (Exception e) {
                    FtUtil.log_e(this.CLASS_NAME, "handleCommand", "failVal is null");
                }
                // For example, a pass list of "120,0.35,OK" yields "OK,120,0.35,OK".
                if (hrmFacCheck) {
                    return responseString(args[0], "OK," + passList.toString());
                }
                return responseString(args[0], "NG," + failList.toString());
            }
            return responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"0", "3", "5"})) {
            // Crosstalk test on the second factory sensor, using the same spec layout (count, then
            // name, min, max per item). Unlike "0,3,4", it has no raw liveness step and no "OK"
            // substitution.
            this.mModuleSensor.SensorOn(this.mHrmRawFac2SensorID);
            if (this.mModuleSensor.isSensorOn(ModuleSensor.ID_MANAGER_HRM_RAW_FAC2)) {
                FtUtil.Sleep.sleep(6000);
                String[] resultXTALK = Support.Kernel.read("HRM_XTALK").trim().split(" ");
                this.mModuleSensor.SensorOff(this.mHrmRawFac2SensorID);
                // As in "0,3,4", field 0 is the item count, and item k reads its fields from 1+3k
                // to 3+3k.
                String[] specXTALK = Support.Kernel.read("HRM_XTALK_SPEC").trim().split(",");
                StringBuilder passList = new StringBuilder();
                StringBuilder failList = new StringBuilder();
                i = Integer.parseInt(specXTALK[0]);
                String[] itemNames = new String[i];
                float[] mins = new float[i];
                float[] maxs = new float[i];
                boolean[] pass = new boolean[i];
                int num = 1;
                int k = 0;
                while (k < i) {
                    itemNames[k] = specXTALK[num].trim();
                    int j = num + 1;
                    mins[k] = Float.parseFloat(specXTALK[j].trim());
                    num = j + 1;
                    maxs[k] = Float.parseFloat(specXTALK[num].trim());
                    num++;
                    k++;
                }
                boolean hrmFacCheck = true;
                for (k = 0; k < resultXTALK.length; k++) {
                    float result = Float.parseFloat(resultXTALK[k]);
                    if (!(mins[k] <= result && maxs[k] >= result)) {
                        pass[k] = false;
                        FtUtil.log_d(this.CLASS_NAME, "handleCommand", itemNames[k] + " spec(" + mins[k] + "~" + maxs[k] + ") fail : " + result);
                        if ("IR High Noise".equals(itemNames[k]) || "Green1 High Noise".equals(itemNames[k]) || "Green2 High Noise".equals(itemNames[k]) || "Red High Noise".equals(itemNames[k])) {
                            // Failed entries carry the item name before the value, for example
                            // "Name,12,", so the NG list alternates names and values.
                            failList.append(itemNames[k] + "," + result + ",");
                        } else {
                            failList.append(itemNames[k] + "," + ((int) result) + ",");
                        }
                        hrmFacCheck = false;
                    } else {
                        pass[k] = true;
                        if ("IR High Noise".equals(itemNames[k]) || "Green1 High Noise".equals(itemNames[k]) || "Green2 High Noise".equals(itemNames[k]) || "Red High Noise".equals(itemNames[k])) {
                            passList.append(result + ",");
                        } else {
                            passList.append(((int) result) + ",");
                        }
                    }
                }
                try {
                    if (passList.lastIndexOf(",") == passList.length() - 1) {
                        passList.deleteCharAt(passList.lastIndexOf(","));
                    }
                } catch (Exception e) {
                    FtUtil.log_e(this.CLASS_NAME, "handleCommand", "passVal is null");
                }
                try {
                    if (failList.lastIndexOf(",") == failList.length() - 1) {
                        failList.deleteCharAt(failList.lastIndexOf(","));
                    }
                } catch (Exception e) {
                    FtUtil.log_e(this.CLASS_NAME, "handleCommand", "failVal is null");
                }
                // An OK reply lists only values, while an NG reply lists only the failed items
                // with their names.
                if (hrmFacCheck) {
                    return responseString(args[0], "OK," + passList.toString());
                }
                return responseString(args[0], "NG," + failList.toString());
            }
            return responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "0"})) {
            // Every line read overwrites status, so only the file's final line is returned.
            status = null;
            if (new File(HRM_EOL_FILE_PATH).exists()) {
                FileInputStream fis = null;
                try {
                    fis = new FileInputStream(HRM_EOL_FILE_PATH);
                    // Only fis is closed on each path; the reader wrapping it is left to that
                    // close.
                    BufferedReader BR = new BufferedReader(new InputStreamReader(fis));
                    while (true) {
                        String line = BR.readLine();
                        if (line == null) {
                            break;
                        }
                        FtUtil.log_i(this.CLASS_NAME, "readHrmDataFile", "data : " + line);
                        status = line.toString();
                    }
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException closeException) {
                            FtUtil.log_e(closeException);
                        }
                    }
                } catch (Throwable t) {
                    if (fis != null) {
                        try {
                            fis.close();
                        } catch (IOException closeException) {
                            FtUtil.log_e(closeException);
                        }
                    }
                    throw t;
                }
            } else {
                FtUtil.log_i(this.CLASS_NAME, "readHrmDataFile", "there is no file");
            }
            // NG when the file is missing or empty, or when the read failed before the first line.
            if (status != null) {
                return responseString(args[0], "OK," + status);
            }
            return responseNG(args[0]);
        } else {
            hrmOnResponse = responseNG(args[0]);
        }
        return hrmOnResponse;
    }
}
