/*
 * Drives a force-touch controller through three file nodes: each request writes a command string
 * to a command node, polls a status node and reads a result node whose "name:value" text is cut
 * down to its value. ModuleForceTouch is a lazily created singleton whose constructor asks for the
 * chip vendor once. Its public methods build command strings such as "cmd", "cmd,index" or
 * "cmd,index,v1,v2,v3" and turn the parsed replies into booleans, averages or comma-joined
 * strings. Two further helpers read calibration text straight from files for AT command replies.
 * KeySoundHandler separately plays a click sound and raises the music stream volume between
 * onStart and onFinish.
 */
package com.sec.factory.modules;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import com.sec.factory.R;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ModuleForceTouch extends ModuleObject {
    private static final String CLASS_NAME = "ModuleForceTouch";
    private static ModuleForceTouch mInstance = null;
    /**
     * Filled once by the constructor; may hold the vendor name, FAIL, null or an empty string,
     * depending on how the command exchange ended.
     */
    private String mVendor = null;

    /**
     * Status and reply strings: the first three mark failure in replies, RUNNING and WAITING mean
     * the status node is still busy, and only OK lets a result be read.
     */
    public static final String FAIL = "FAIL";
    public static final String NA = "NOT_APPLICABLE";
    public static final String NG = "NG";
    public static final String OK = "OK";
    public static final String PASS = "PASS";
    public static final String RUNNING = "RUNNING";
    public static final String WAITING = "WAITING";

    /*
        Strength index
    */
    public static final int INDEX_BASE = 0;
    public static final int INDEX_ASSY = 1;
    public static final int INDEX_REAR = 2;
    public static final int INDEX_BG   = 3;

    /*
        CMD
    */
    public static final String FORCE_CMD__GET_CHIP_VENDOR = "get_chip_vendor";
    /**
     * Commands are written to the command node as they stand; getCalData, setCalDataIndex,
     * setTestMode and saveCalData append comma-separated arguments to them.
     */
    public static final String FORCE_CMD__RUN_PRESSURE_RAWDATA_READ_ALL = "run_pressure_rawdata_read_all";
    public static final String FORCE_CMD__RUN_PRESSURE_STRENGTH_READ_ALL = "run_pressure_strength_read_all";
    public static final String FORCE_CMD__RUN_PRESSURE_FILTERED_STRENGTH_READ_ALL = "run_pressure_filtered_strength_read_all";
    public static final String FORCE_CMD__RUN_PRESSURE_OFFSET_READ_ALL = "run_pressure_offset_read_all";
    public static final String FORCE_CMD__RUN_PRESSURE_JITTER_P2P_READ = "run_pressure_jitter_p2p_read";
    public static final String FORCE_CMD__RUN_PRESSURE_IX_DATA_READ_ALL = "run_pressure_ix_data_read_all";
    public static final String FORCE_CMD__GET_PRESSURE_DATA_INDEX = "get_pressure_data_index";
    public static final String FORCE_CMD__SET_PRESSURE_DATA_INDEX =  "set_pressure_data_index";
    public static final String FORCE_CMD__SET_PRESSURE_TEST_MODE = "set_pressure_test_mode";
    public static final String FORCE_CMD__GET_PRESSURE_STRENGTH = "get_pressure_strength";
    public static final String FORCE_CMD__SET_PRESSURE_STRENGTH = "set_pressure_strength";
    public static final String FORCE_CMD__RUN_FORCE_PRESSURE_CALIBRATION = "run_force_pressure_calibration";
    public static final String FORCE_CMD__SET_PRESSURE_STRENGTH_CLEAR = "set_pressure_strength_clear";

    /**
     * A channel's ordinal is its field position in a three-field comma-separated reply, so the
     * declaration order must match the reply order.
     */
    public enum CHANNEL {
        LEFT, CENTER, RIGHT
    }

    /**
     * All state is static and shared, and each method locks the class, so one player and one saved
     * volume exist per process.
     */
    public static class KeySoundHandler {
        private static boolean mEnable = true;
        private static MediaPlayer mMediaPlayer = null;
        private static int mOldVolumeIndex = 0;

        /**
         * Must be paired with onFinish: a second onStart without it would record the
         * already-raised maximum as the volume to restore later.
         */
        synchronized public static void onStart(Context context) {
            if (mEnable) {
                mMediaPlayer = MediaPlayer.create(context, R.raw.button);
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                mOldVolumeIndex = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC), 0);
            }
        }

        /**
         * Restores the volume saved by onStart; if onStart never ran, the saved index is still 0
         * and the music stream is set to 0.
         */
        synchronized public static void onFinish(Context context) {
            if (mEnable) {
                if (mMediaPlayer != null) {
                    mMediaPlayer.release();
                    mMediaPlayer = null;
                }
                AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mOldVolumeIndex, 0);
            }
        }

        /**
         * Does nothing when onStart was never called or onFinish already released the player.
         * While a click is playing it rewinds it, so rapid presses restart the sound instead of
         * queuing it.
         */
        synchronized public static void playKeySound(Context context) {
            if (mEnable) {
                if (mMediaPlayer != null) {
                    if (mMediaPlayer.isPlaying()) {
                        try {
                            mMediaPlayer.seekTo(0);
                        } catch (IllegalStateException e) {}
                    } else {
                        mMediaPlayer.start();
                    }
                }
            }
        }
    }

    /**
     * Synchronized so only one instance is created; the context from the first call is kept and
     * later contexts are ignored.
     */
    synchronized public static ModuleForceTouch instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleForceTouch(context);
        }

        return mInstance;
    }

    private ModuleForceTouch(Context context) {
        super(context, CLASS_NAME);

        // If this exchange fails, the vendor is not "SEC" and getIntStrengthAvg falls back to the
        // unfiltered strength command.
        mVendor = cmdHandler.getResult(FORCE_CMD__GET_CHIP_VENDOR);
    }

    public String getVendor() {
        return mVendor;
    }

    /**
     * Passes any command string through unchanged and returns its parsed reply.
     */
    public String getStringForceResult(String cmd) {
        return cmdHandler.getResult(cmd);
    }

    public String getStringRawCap() {
        return cmdHandler.getResult(FORCE_CMD__RUN_PRESSURE_RAWDATA_READ_ALL);
    }

    /**
     * Takes count samples of one channel and returns -1 on any malformed sample. It returns the
     * smallest sample if any is below min, else the largest if any is above max, else the
     * truncated average. Example: samples 10, 12, 15 with range 5..20 sum to 37 and give 37 / 3 =
     * 12; samples 3, 12 with min 5 give 3. count must be at least 1, since an empty list makes
     * Collections.min throw.
     */
    public int getIntStrengthAvg(CHANNEL channel, int min, int max, int count) {
        List<Integer> valueList = new ArrayList<>();
        int avg = 0;

        FtUtil.log_d(CLASS_NAME, "getIntStrengthAvg", "Start - Channel : " + channel);

        for (int i = 0; i < count; i++) {
            String[] valueArr;

            // The vendor check is case-insensitive; "SEC" selects the filtered strength read.
            if ("SEC".equalsIgnoreCase(getVendor())) {
                valueArr = cmdHandler.getResultArr(FORCE_CMD__RUN_PRESSURE_FILTERED_STRENGTH_READ_ALL);
            } else {
                valueArr = cmdHandler.getResultArr(FORCE_CMD__RUN_PRESSURE_STRENGTH_READ_ALL);
            }

            // An NG, NA or null reply arrives as three copies, passes this length check and then
            // fails parsing, giving -1. A FAIL reply splits into one field and fails here.
            if (valueArr.length == CHANNEL.values().length) {
                try {
                    valueList.add(Integer.parseInt(valueArr[channel.ordinal()]));
                } catch (NumberFormatException e) {
                    return -1;
                }
            } else {
                return -1;
            }
        }

        // The min test runs first, so when samples fall on both sides of the range the low value
        // is returned.
        if (Collections.min(valueList) < min) {
            return Collections.min(valueList);
        } else if (Collections.max(valueList) > max) {
            return Collections.max(valueList);
        }

        for (int i = 0; i < valueList.size(); i++) {
            avg += valueList.get(i);
        }

        FtUtil.log_d(CLASS_NAME, "getIntStrengthAvg", "END - Channel : " + String.valueOf(channel) + " / avg : " + (avg/count));

        // Divides by count rather than the list size; the two are equal here because every failed
        // sample returns early.
        return avg / count;
    }

    /**
     * Sends "get_pressure_strength,<index>" and returns the parsed comma-separated values.
     */
    public String getCalData(int index) {
        return cmdHandler.getResult(FORCE_CMD__GET_PRESSURE_STRENGTH + "," + index);
    }

    public String getCalDataIndex() {
        return cmdHandler.getResult(FORCE_CMD__GET_PRESSURE_DATA_INDEX);
    }

    public boolean setCalDataIndex(int index) {
        FtUtil.log_d(CLASS_NAME, "setCalDataIndex", "");
        String result = cmdHandler.getResult(FORCE_CMD__SET_PRESSURE_DATA_INDEX + "," + index);

        // Only an NG or NA reply, or no reply, counts as failure. Any other string is taken as success.
        if (result == null || result.equalsIgnoreCase(NG) || result.equalsIgnoreCase(NA)) {
            FtUtil.log_d(CLASS_NAME, "setCalDataIndex", "fail : " + result);
            return false;
        }

        return true;
    }

    /**
     * The mode is sent as "1" or "0" after a comma; failure is judged the same way as in
     * setCalDataIndex.
     */
    public boolean setTestMode(boolean on) {
        FtUtil.log_d(CLASS_NAME, "setTestMode", "");
        String result = cmdHandler.getResult(FORCE_CMD__SET_PRESSURE_TEST_MODE + "," + (on ? "1" : "0"));

        if (result == null || result.equalsIgnoreCase(NG) || result.equalsIgnoreCase(NA)) {
            FtUtil.log_d(CLASS_NAME, "setTestMode", "fail : " + result);
            return false;
        }

        return true;
    }

    /**
     * Failure is judged the same way as in setCalDataIndex: null, NG or NA.
     */
    public boolean setCalDataClear() {
        String result = cmdHandler.getResult(FORCE_CMD__SET_PRESSURE_STRENGTH_CLEAR);

        if (result == null || result.equalsIgnoreCase(NG) || result.equalsIgnoreCase(NA)) {
            FtUtil.log_d(CLASS_NAME, "setCalDataClear", "fail : " + result);
            return false;
        }

        return true;
    }

    /**
     * Arrays.toString gives "[100, 200, 300]", and the regex keeps only digits and commas, giving
     * "100,200,300". With index 1 the command becomes "set_pressure_strength,1,100,200,300".
     */
    public boolean saveCalData(int index, int[] values) {
        String strValues = Arrays.toString(values).replaceAll("[^0-9\\,]", "");
        String data = String.valueOf(index) + "," + strValues;

        String result = cmdHandler.getResult(FORCE_CMD__SET_PRESSURE_STRENGTH + "," + data);

        if (result == null || result.equalsIgnoreCase(NG) || result.equalsIgnoreCase(NA)) {
            FtUtil.log_d(CLASS_NAME, "saveCalData", "save fail : " + result);
            return false;
        }

        return true;
    }

    /**
     * Stricter than the setters: only a reply equal to OK, ignoring case, counts as success, so
     * null and FAIL both return false.
     */
    public boolean runAutoTune() {
        FtUtil.log_d(CLASS_NAME, "runAutoTune", "");
        String result = cmdHandler.getResult(FORCE_CMD__RUN_FORCE_PRESSURE_CALIBRATION);

        if (!OK.equalsIgnoreCase(result)) {
            FtUtil.log_d(CLASS_NAME, "runAutoTune", "fail : " + result);
            return false;
        }

        return true;
    }

    /**
     * Uses the same digits-and-commas format as saveCalData but without the index, which lets
     * getCalDataForATCommand compare the stored string with the controller's reply.
     */
    public boolean saveCalDataInEFS(int[] values) {
        return Support.Kernel.writeNsync("PATH_FORCE_CAL_DATA_EFS", Arrays.toString(values).replaceAll("[^0-9\\,]", ""));
    }

    /**
     * Reads the values for index, replaces the fields of disabled channels with "NONE" and returns
     * the first three fields. Example: reply "10,20,30" with the center test disabled gives
     * "10,NONE,30". A reply with fewer or more than three fields raises
     * ArrayIndexOutOfBoundsException and returns "NA".
     */
    public String getCalDataForATCommand(int index){
        String[] valueArray;
        String value = "";

        value = cmdHandler.getResult(FORCE_CMD__GET_PRESSURE_STRENGTH + "," + index);
        valueArray = value.split(",");

        // Positions 0, 1 and 2 follow the LEFT, CENTER, RIGHT order of CHANNEL.
        boolean isEnable[] = {true, true, true};

        isEnable[0] = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_LEFT");
        isEnable[1] = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_CENTER");
        isEnable[2] = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_RIGHT");

        try {
            for (int i = 0; i < valueArray.length; i++) {
                if (!isEnable[i]) {
                    valueArray[i] = "NONE";
                }
            }

            //Compare data between in IC and in EFS
            if (Support.Kernel.isExistFile("PATH_FORCE_CAL_DATA_EFS")) {
                String efsValue = Support.Kernel.read("PATH_FORCE_CAL_DATA_EFS");
                if(efsValue == null) {
                    FtUtil.log_d(CLASS_NAME, "getCalDataForATCommand", "[Mismatch] There is no file in EFS(null case)");
                }
                else if (!efsValue.equals(value)) {
                    FtUtil.log_d(CLASS_NAME, "getCalDataForATCommand", "[Mismatch] IC : " + value + " / EFS : " + efsValue);
                }
            } else {
                FtUtil.log_d(CLASS_NAME, "getCalDataForATCommand", "[Mismatch] There is no file in EFS");
            }

            return valueArray[0] + "," + valueArray[1] + "," + valueArray[2];
        } catch (ArrayIndexOutOfBoundsException e) {
            FtUtil.log_e(e);
            return "NA";
        }
    }


    /**
     * Reads every line of the log file, splits each on spaces, masks disabled channels with "NA"
     * and joins the first three fields of all lines with commas. Example: lines "1 2 3" and "4 5
     * 6" give "1,2,3,4,5,6". Returns "NONE" if the file is absent, NG if reading fails or a line
     * does not have exactly three fields, and an empty string for an empty file.
     */
    public String getCalAllDataForATCommand(){
        try {
            boolean isEnable[] = {true, true, true};
            List<String> AllData = new ArrayList<String>();
            StringBuilder builder = new StringBuilder();

            if (Support.Kernel.isExistFilePath("/data/log/ForceCalData.log")) {
                BufferedReader reader = null;
                boolean isFinish = true;

                try {
                    // The path is prefixed with the value of the system property named by
                    // Support.Kernel.DEVICE_ROOT, or with nothing if that property is unset.
                    reader = new BufferedReader(new FileReader(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/log/ForceCalData.log"));

                    // readLine returns null at end of file, which ends the loop.
                    while (isFinish) {
                        String data = reader.readLine();
                        if (data != null) {
                            AllData.add(data);
                        } else {
                            isFinish = false;
                        }
                    }
                    // Resetting the flag to true marks a complete read; only the IOException
                    // branch leaves it false, which skips parsing and returns NG.
                    isFinish = true;
                } catch (IOException e) {
                    e.printStackTrace();
                    isFinish = false;
                } finally {
                    if (reader != null) {
                        try {
                            reader.close();
                        } catch (IOException e) {
                            FtUtil.log_e(CLASS_NAME, "loadDataFromFile", e.getMessage());
                        }
                    }
                }

                if (isFinish) {
                    try {
                    for (int i = 0; i < AllData.size(); i++) {
                        String[] valueArray = AllData.get(i).split(" ");

                        // Enablement is read again for each line, so every line is masked by the
                        // current settings.
                        isEnable[0] = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_LEFT");
                        isEnable[1] = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_CENTER");
                        isEnable[2] = Support.TestCase.getEnabled("FORCE_TOUCH_TEST_RIGHT");

                        for (int j = 0; j < valueArray.length; j++) {
                            if (!isEnable[j]) {
                                valueArray[j] = "NA";
                            }
                        }

                        // Only the last line is appended without a trailing comma.
                        if (AllData.size() - 1 == i) {
                            builder.append(valueArray[0] + "," + valueArray[1] + "," + valueArray[2]);
                        } else {
                            builder.append(valueArray[0] + "," + valueArray[1] + "," + valueArray[2] + ",");
                        }
                    }

                        return builder.toString();
                    } catch (ArrayIndexOutOfBoundsException e) {
                        FtUtil.log_e(e);
                    }
                }

                return NG;
            } else {
                FtUtil.log_d(CLASS_NAME, "getCalAllDataForATCommand", "there is no file");
            }

            return "NONE";
        } finally {}
    }

    /**
     * Scans the file at the PATH_FORCE_CFOFFSET_STRENGTH path. Once a line containing "STRENGTH"
     * has appeared, every later line containing "SDC" (that line included) replaces the stored
     * value, so the last match wins. The match must split on single spaces into exactly two parts,
     * and the tabs in the second part become commas. Example: "SDC 10\t20\t30" gives "10,20,30".
     * Any other case returns null.
     */
    public String getCalDataSDCForATCommand(){
        try {
            String value = "";
            String sysPath = Support.Kernel.getFilePath("PATH_FORCE_CFOFFSET_STRENGTH");
            BufferedReader reader = null;
            boolean isFinish = true;
            String data = "";
            boolean isStrengthValue = false;
            boolean isCalValue = false;

            try {
                reader = new BufferedReader(new FileReader(sysPath));

                while (isFinish) {
                    data = reader.readLine();
                    if (data != null) {
                        FtUtil.log_d(CLASS_NAME, "getCalDataSDCForATCommand", "data : " + data);

                        if(data.contains("STRENGTH")){
                            isStrengthValue = true;
                        }

                        if(isStrengthValue) {
                            if(data.contains("SDC")) {
                                FtUtil.log_d(CLASS_NAME, "getCalDataSDCForATCommand", data);
                                value = data;
                                isCalValue = true;
                            }
                        }
                    } else {
                        isFinish = false;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Clearing the value means an earlier match splits into one part and the method
                // returns null.
                value = "";
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

            if(isCalValue) {
                String[] calValue = value.split(" ");
                FtUtil.log_d(CLASS_NAME, "getCalDataSDCForATCommand", "calValue arr index : " + calValue.length);
                if(calValue.length == 2) {
                    value = calValue[1].replaceAll("\t", ",");

                    return value;
                }
            }

            return null;
        } finally {}
    }

    /**
     * The three node paths are resolved once, when the class is initialised, and are shared by
     * every command that any caller sends.
     */
    private static class cmdHandler {
        private static final String CMD_NODE = Support.Kernel.getFilePath("TSP_COMMAND_CMD");
        private static final String CMD_STATUS = Support.Kernel.getFilePath("TSP_COMMAND_STATUS");
        private static final String CMD_RESULT = Support.Kernel.getFilePath("TSP_COMMAND_RESULT");

        /**
         * Delays are in milliseconds. Five retries at 100 ms allow about 500 ms for a failed write
         * and another 500 ms for a busy status.
         */
        private static final int RETRY_READ_DELAY = 100;
        private static final int RETRY_READ_CNT = 5;

        /**
         * Failure replies are copied into three slots so callers that index by channel find the
         * failure string in every slot. FAIL is not expanded and splits into a single field.
         */
        public static String[] getResultArr(String cmd) {
            String result = getResult(cmd);

            if (result == null || result.equalsIgnoreCase(NG) || result.equalsIgnoreCase(NA)) {
                return new String[]{result, result, result};
            } else {
                return result.split(",");
            }
        }

        /**
         * Returns FAIL when the command cannot be written after one try and five retries, or when
         * the final status is not OK. Returns null when the status node cannot be read or the
         * result lacks a colon, and an empty string when the result node cannot be read. Example:
         * result "get_chip_vendor:SEC" gives "SEC".
         */
        public static String getResult(String cmd) {
            String strStatus = null;
            String strResult = null;

            boolean isSuccess = false;
            int retryCount = RETRY_READ_CNT;

            if (!write(CMD_NODE, cmd)) {

                FtUtil.log_d(CLASS_NAME, "getResult", "Failed write command: " + cmd);

                // The post-decrement runs the body exactly RETRY_READ_CNT times.
                while (retryCount-- > 0) {
                    try {
                        Thread.sleep(RETRY_READ_DELAY);
                    } catch (InterruptedException e) {
                        FtUtil.log_d(CLASS_NAME, "getResult", "InterruptedException");
                    }

                    if (!write(CMD_NODE, cmd)) {
                        continue;
                    }

                    isSuccess = true;
                    break;
                }

                if (!isSuccess) {
                    return FAIL;
                }
            }

            strStatus = read(CMD_STATUS);

            if (strStatus == null) {
                FtUtil.log_d(CLASS_NAME, "getResult", "status is null");
                return null;
            }

            // If status is "RUNNING" or "WAITING" check status additionally
            if (RUNNING.equals(strStatus.trim()) || WAITING.equals(strStatus.trim())) {
                // If the status is still RUNNING or WAITING after the last poll, the OK check
                // below fails and FAIL is returned.
                for (int i = 0; i < RETRY_READ_CNT; i++) {
                    try {
                        Thread.sleep(RETRY_READ_DELAY);
                    } catch (InterruptedException e) {
                        FtUtil.log_d(CLASS_NAME, "getResult", "InterruptedException");
                    }

                    strStatus = read(CMD_STATUS);

                    if (strStatus == null) {
                        FtUtil.log_d(CLASS_NAME, "getResult", "status is null");
                        return null;
                    }

                    FtUtil.log_d(CLASS_NAME, "getResult", "status: " + strStatus + ", waitCnt: " + (RETRY_READ_CNT - i - 1) + " / " + RETRY_READ_CNT);

                    if (!RUNNING.equals(strStatus.trim()) && !WAITING.equals(strStatus.trim())) {
                        break;
                    }
                }
            }

            if (!OK.equals(strStatus.trim())) {
                // The result node is read even on failure, but its text is discarded.
                strResult = read(CMD_RESULT);
                return FAIL;
            }

            strResult = read(CMD_RESULT);
            String parsedValue = "";

            if (strResult == null) {
                FtUtil.log_d(CLASS_NAME, "getResult", "result is null");
            } else {
                parsedValue = runParse(strResult);
            }

            if (parsedValue == null) {
                FtUtil.log_d(CLASS_NAME, "getResult", "parsedValue is invalid, value: " + strResult);
            }

            FtUtil.log_d(CLASS_NAME, "getResult", "Returned value: " + strResult + ", parsed: " + parsedValue);

            return parsedValue;
        }

        /**
         * Splits on every colon and keeps only the second piece with spaces removed. "a: 1, 2"
         * gives "1,2", and "a:b:c" gives "b", dropping everything after the second colon.
         */
        private static String runParse(String result) {
            String[] split = result.split(":");

            if (split.length < 2) {
                FtUtil.log_i(CLASS_NAME, "getTspData", "split.length < 2");
                return null;
            }

            return split[1].replaceAll(" ", "");
        }

        /**
         * Opens the node fresh for each call, so the whole command replaces any earlier content.
         * Because the catch inside finally returns, a close failure turns the result into false
         * even after the data was written and flushed.
         */
        private static boolean write(String path, String data) {
            FileOutputStream output = null;

            if (!isWriteable(path)) {
                FtUtil.log_i(CLASS_NAME, "write", "Failed isWriteable: " + path);
                return false;
            }

            try {
                output = new FileOutputStream(path);
                output.write(data.getBytes());
                output.flush();

                FtUtil.log_i(CLASS_NAME, "write", "finish, path: " + path + ", value: " + data);
                return true;
            } catch (IOException e) {
                FtUtil.log_e(e);
            } finally {
                try {
                    if (output != null) {
                        output.close();
                    }
                } catch (IOException e) {
                    return false;
                }
            }
            return false;
        }

        /**
         * Joins lines with newlines and trims the text, so a single-line node comes back without
         * its trailing newline. Returns null only when the node is missing or unreadable; after an
         * IOException it returns whatever was read before the error.
         */
        private static String read(String path) {
            if (!isReadable(path)) {
                FtUtil.log_i(CLASS_NAME, "read", "Failed isReadable: " + path);
                return null;
            }

            StringBuilder builder = new StringBuilder();
            BufferedReader input = null;

            try {
                input = new BufferedReader(new FileReader(path));
                String line = "";

                while ((line = input.readLine()) != null) {
                    builder.append(line).append("\n");
                }

                FtUtil.log_i(CLASS_NAME, "read", "finish,  path: " + path + ", value: " + builder.toString().trim());
                return builder.toString().trim();
            } catch (IOException e) {
                FtUtil.log_e(e);
            } finally {
                if (input != null) {
                    try {
                        input.close();
                    } catch (IOException e) {
                        FtUtil.log_e(e);
                    }
                }
            }
            return builder.toString().trim();
        }

        /**
         * Every listed node must exist and be readable; with no arguments the loop is skipped and
         * true is returned.
         */
        private static boolean isReadable(String... nodes) {
            for (String node : nodes) {
                File file = new File(node);

                boolean exists = file.exists();
                if (!exists) {
                    FtUtil.log_i(CLASS_NAME, "isReadable", node + " exists: " + exists);
                    return false;
                }

                boolean canRead = file.canRead();
                if (!canRead) {
                    FtUtil.log_i(CLASS_NAME, "isReadable", node + " canRead: " + canRead);
                    return false;
                }
            }
            return true;
        }

        /**
         * Every listed node must exist and be writable. A node that does not exist fails here, so
         * write never creates a file.
         */
        private static boolean isWriteable(String... nodes) {
            for (String node : nodes) {
                File file = new File(node);

                boolean exists = file.exists();
                if (!exists) {
                    FtUtil.log_i(CLASS_NAME, "isWriteable", node + " exists: " + exists);
                    return false;
                }

                boolean canWrite = file.canWrite();
                if (!canWrite) {
                    FtUtil.log_i(CLASS_NAME, "isWriteable", node + " canWrite: " + canWrite);
                    return false;
                }
            }
            return true;
        }
    }
}
