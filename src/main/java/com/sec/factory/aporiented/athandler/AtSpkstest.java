/*
 * Handles the SPKSTEST AT command for speaker and receiver factory tests: it routes test tones to
 * audio paths, sets a shared music volume, runs amplifier validation through kernel nodes, and
 * runs or reads back speaker and receiver calibration. handleCommand is the entry point and
 * fetches the AudioManager that every calibration helper uses, so those helpers depend on it
 * having run first. For calibration, a vendor routine is chosen from the amp type. Each routine
 * switches calibration on through audio parameters, polls until the status changes, parses
 * key=value results with getParameter, scales them and checks them against min,max spec pairs.
 * Most routines then store pass or fail and compare a read-back. Results become OK, NG or a
 * labelled NG string such as NG_RDC, and a null result becomes NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.media.AudioManager;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Relies on members it does not declare (context, CMD_NAME, CLASS_NAME, NUM_ARGS, STAGE_PARALLEL,
 * mModuleAudio, mModuleCommon and the response and checkArgu helpers), so these come from
 * AtCommandHandler.
 */
public class AtSpkstest extends AtCommandHandler {
    /**
     * Starts as the AUDIO_AMP_TYPE feature value. startSpkCal and spkCalDataRead replace it with
     * the AUDIO_AMP_VENDOR kernel node whenever that node exists, and the replaced value stays for
     * later commands on this instance.
     */
    private String mAmpType;
    /**
     * Null until handleCommand runs, which reassigns it from the system service on every call; the
     * calibration helpers dereference it without checking.
     */
    private AudioManager mAudioManager;
    /**
     * Field initializers run after super(context) returns, so the inherited context is already set
     * when getApplicationContext is called here.
     */
    Context mContext = context.getApplicationContext();
    /**
     * Read once per instance; the routing branches compare it against 2, 3 and 4 speakers.
     */
    private final int mSpkCount = Support.Feature.getInt("SPEAKER_COUNT");
    private final int SLEEP_TIME = 1000;

    /**
     * Static, so one value is shared by every instance and survives between commands. The 3,0,n,
     * 3,1,n and 3,2,0 commands overwrite it, and every tone branch passes it to
     * setStreamMusicVolume.
     */
    private static int volume_index = 1000;

    protected static final String AUDIO_PARAMETER_IMPENDANCE = "impedance=";
    protected static final String AUDIO_PARAMETER_CALIBRATION = "ret=";

    /**
     * NUM_ARGS is the argument count handleCommand expects, one more when STAGE_PARALLEL is set.
     */
    public AtSpkstest(Context context) {
        super(context);

        // Only the starting amp type; a kernel vendor node read during calibration can replace it.
        mAmpType = Support.Feature.getString("AUDIO_AMP_TYPE");

        CMD_NAME = "SPKSTEST";
        CLASS_NAME = "AtSpkstest"; // class name
        NUM_ARGS = 3;
    }

    /**
     * Pulls one value out of a semicolon-separated key=value string, where target includes the '='
     * (for example "temp="). Given "rdc=1a;temp=2f" and "temp=", the split yields "rdc=1a" and
     * "temp=2f", only the second starts with the target, and removing "temp=" leaves "2f". The
     * sentinel "-1" comes back when either input is null or empty, or when no pair starts with the
     * target. Every calibration routine and the option parsing in handleCommand rely on that
     * sentinel.
     */
    private String getParameter(String keyValuePairs, String target) {
        String result = "-1";

        FtUtil.log_d(CLASS_NAME, "getParameter", "keys: " + keyValuePairs);
        FtUtil.log_d(CLASS_NAME, "getParameter", "target: " + target);

        // Guards the contains and split calls below against null, and returns the sentinel for
        // empty input before any work is done.
        if((keyValuePairs == null) || keyValuePairs.isEmpty() || (target == null) || target.isEmpty()) {
            return result;
        }

        // A quick reject; contains is looser than startsWith, so a pair must still begin with the
        // target to be used.
        if(keyValuePairs.contains(target)) {
            /* split with ; key=value pairs */
            String[] iterator = keyValuePairs.split(";");

            // There is no break, so when several pairs start with the target the last one wins:
            // "temp=1;temp=2" gives "2".
            for (String value : iterator) {
                // startsWith anchors the match at the start of the pair, so "rdc=" does not match
                // "xrdc=5".
                if (value.startsWith(target)) {
                    /* make only value */
                    result = value.replaceAll(target, "");
                }
            }
        }

        FtUtil.log_d(CLASS_NAME, "getParameter", "target param: " + result);

        return result;
    }

    /**
     * Parses through Float.parseFloat and widens the result to double, so precision is
     * float-level. For example, "0.1" comes back as 0.10000000149011612. A null or unparsable
     * string returns -1, which the TFA callers treat as a failed calibration because only exactly
     * 0 counts as success.
     */
    private double StrToDouble(String value) {
        double dResult = -1;

        FtUtil.log_d(CLASS_NAME, "StrToDouble", "value: " + value);

        if (value != null) {
            try {
                dResult = Float.parseFloat(value);
            } catch (NumberFormatException e) {
                FtUtil.log_e(e);
            }
        }

        return dResult;
    }

    /**
     * Runs Maxim speaker calibration for the result key param and returns {impedanceFlag,
     * temperatureFlag}. In each slot, 1 is within spec, 0 is out of spec or read-back mismatch,
     * and -1 is not evaluated. Raw values are hexadecimal. Impedance is scaled by a
     * chipset-dependent power of two and then by 3.33, and temperature is divided by 10. The
     * method returns null for an unknown chipset, which startSpkCal reports as NG.
     */
    public int[] SpkCalMaxim(String param) {
        int[] mRetResult = {-1, -1};
        int Status = -1;
        double mImpSpecMIN = -1, mImpSpecMAX = -1, mTempSpecMIN = -1, mTempSpecMAX = -1;
        double mImpedance = -1, mTempC = -1;
        int mImpShiftbit = 0;

        // Both spec strings are expected as "min,max"; only NumberFormatException from parsing
        // them is caught.
        String mImpSpec = Support.Spec.getString("SPK_CAL_MAXIM_IMPEDANCE_SPEC");
        String mTempSpec = Support.Spec.getString("SPK_CAL_MAXIM_TEMPERATURE_SPEC");
        // The chipset name selects the impedance shift count further down.
        String mGetChipsetInfo = Support.Spec.getString("CHIPSET_MANUFACTURE");

        String[] tempSpec = null;
        String[] tempTemp = null;

        if(mImpSpec != null) {
            tempSpec = mImpSpec.split(",");
        }

        if(mTempSpec != null) {
            tempTemp = mTempSpec.split(",");
        }

        // When either spec is missing all four bounds stay -1, so a measured value passes only if
        // it is exactly -1.
        if (((tempSpec == null) || (tempTemp == null))) {
            FtUtil.log_e(CLASS_NAME, "SpkCalMaxim", "No Spec data");
        } else {
            try {
                mImpSpecMIN = Double.parseDouble(tempSpec[0]);
                mImpSpecMAX = Double.parseDouble(tempSpec[1]);
                mTempSpecMIN = Double.parseDouble(tempTemp[0]);
                mTempSpecMAX = Double.parseDouble(tempTemp[1]);
            } catch (NumberFormatException e) {
                // A parse failure resets all four bounds together, even those that parsed, so the
                // checks below behave as if no spec data were present.
                mImpSpecMIN = mImpSpecMAX = mTempSpecMIN = mTempSpecMAX = -1;
                FtUtil.log_e(e);
            }
            FtUtil.log_d(CLASS_NAME, "SpkCalMaxim", "mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
            FtUtil.log_d(CLASS_NAME, "SpkCalMaxim", "mTempSpecMIN : " + mTempSpecMIN + ", mTempSpecMAX : " + mTempSpecMAX);
        }

        // The amp type suffix from mModuleAudio is appended directly to the on command; the same
        // suffix is used for the read-back below.
        mAudioManager.setParameters("spk_calibration=on" + mModuleAudio.getAmpType());

        // Sleeps 100 ms before each status query and keeps polling for as long as the status reads
        // Enabled, ignoring case. Any other reply ends the loop, including an empty one.
        do {
            FtUtil.Sleep.sleep(100);
            String mCalStatus = mAudioManager.getParameters("spk_calibration=status").trim();
            FtUtil.log_d(CLASS_NAME, "SpkCalMaxim", "Status: " + mCalStatus);
            Status = mCalStatus.equalsIgnoreCase("Enabled") ? 1 : 0;
        } while (Status == 1);

        // Switching calibration off is also the query that returns the measured key=value pairs,
        // so it must come after the status loop.
        String mResult = mAudioManager.getParameters("spk_calibration=off").trim();
        FtUtil.log_d(CLASS_NAME, "SpkCalMaxim", "Result: " + mResult);

        // A missing key yields "-1", which parses as hex to -1 rather than throwing.
        String mStrImpedance = getParameter(mResult, param);
        String mStrTemp = getParameter(mResult, "temp=");
        // The impedance is parsed as a hex int, so values above 7fffffff do not fit. Temperature
        // goes through Long.parseLong and has the wider range.
        double dTempImpedance = Integer.parseInt(mStrImpedance, 16);
        double dTempTemperature = Long.parseLong(mStrTemp, 16);

        // The chipset picks how many bits the raw impedance is shifted right: 19 for S.LSI and 27
        // for Qualcomm, with case ignored.
        if ("S.LSI".equalsIgnoreCase(mGetChipsetInfo)) {
            mImpShiftbit = 19;
        } else if ("Qualcomm".equalsIgnoreCase(mGetChipsetInfo)) {
            mImpShiftbit = 27;
        } else {
            FtUtil.log_e(CLASS_NAME, "SpkCalMaxim", "CHIPSET_MANUFACTURE is not Support");
            // This return comes after calibration was switched off and before any pass or fail is
            // written.
            return null;
        }

        // right shift
        for (int i = 0; i < mImpShiftbit; i++) {
            // Halving in a double loses no precision while the value stays well above the smallest
            // double, so n halvings equal dividing by 2^n. With shift 19, a raw "a0000" (655360)
            // becomes 655360 / 524288 = 1.25.
            dTempImpedance = dTempImpedance / 2.0;
        }

        // US symbols force '.' as the decimal separator whatever the device locale, so
        // Double.valueOf can parse the formatted text back.
        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
        // Rounds to two decimals. Continuing the example, 1.25 times 3.33F (3.3299999237 as a
        // float) is 4.1624999, which formats as "4.16" and parses back to 4.16.
        mImpedance = Double.valueOf(mdfZ.format(dTempImpedance * 3.33F));

        DecimalFormat mdfZ2 = new DecimalFormat("#.#", decimalFormatSymbols);
        // The division is floating point because the operand is a double: raw "fa" (250) becomes
        // 25.0.
        mTempC = Double.valueOf(mdfZ2.format(dTempTemperature / 10));

        FtUtil.log_d(CLASS_NAME, "SpkCalMaxim", "Impedance : " + mImpedance + ", Temperature : " + mTempC);

        // The spec check is inclusive at both ends: a value equal to min or max passes.
        if (mImpedance < mImpSpecMIN || mImpedance > mImpSpecMAX) {
            FtUtil.log_e(CLASS_NAME, "SpkCalMaxim", "Impedance Spec out");
            mRetResult[0] = 0;
        } else {
            mRetResult[0] = 1;
        }

        if (mTempC < mTempSpecMIN || mTempC > mTempSpecMAX) {
            FtUtil.log_e(CLASS_NAME, "SpkCalMaxim", "Temperature Spec out");
            mRetResult[1] = 0;
        } else {
            mRetResult[1] = 1;
        }

        // On a pass the result is committed with the target type for param, then read back. The
        // stored raw strings are compared with what was measured, ignoring case, and any
        // difference turns both flags to 0.
        if (mRetResult[0] == 1 && mRetResult[1] == 1) {
            mAudioManager.setParameters("spk_calibration=pass" + mModuleAudio.getTargetType(param));
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "Maxim SPK CAL", "efsValue: " + mCalResult);

            String mStrCheckvalueImpedance = getParameter(mCalResult, param);
            String mStrCheckvalueTemp = getParameter(mCalResult, "temp=");

            // The comparison is done on the raw hex strings, before scaling, so formatting cannot
            // cause a mismatch.
            if (mStrCheckvalueImpedance.equalsIgnoreCase(mStrImpedance) == false ||
                    mStrCheckvalueTemp.equalsIgnoreCase(mStrTemp) == false) {
                mRetResult[0] = 0;
                mRetResult[1] = 0;
            }
        } else {
            // A fail is reported to the audio layer for the same target type, so the stored state
            // reflects this run.
            mAudioManager.setParameters("spk_calibration=fail" + mModuleAudio.getTargetType(param));
        }

        return mRetResult;
    }

    /**
     * Qualcomm variant of the calibration. Results are plain decimal numbers that are only
     * rounded, not scaled. Unlike the Maxim and Cirrus routines it writes no pass or fail and does
     * no read-back, so its flags depend only on the spec checks.
     */
    public int[] SpkCalQualcomm(String param) {
        int[] mRetResult = {-1, -1};
        int Status = -1;
        double mImpSpecMIN = -1, mImpSpecMAX = -1, mTempSpecMIN = -1, mTempSpecMAX = -1;
        double mImpedance = -1, mTempC = -1;

        String mImpSpec = Support.Spec.getString("SPK_CAL_QUALCOMM_IMPEDANCE_SPEC");
        String mTempSpec = Support.Spec.getString("SPK_CAL_QUALCOMM_TEMPERATURE_SPEC");
        String[] tempSpec = null;
        String[] tempTemp = null;

        if(mImpSpec != null) {
            tempSpec = mImpSpec.split(",");
        }

        if(mTempSpec != null) {
            tempTemp = mTempSpec.split(",");
        }

        // As in the Maxim routine, missing spec data leaves every bound at -1.
        if (((tempSpec == null) || (tempTemp == null))) {
            FtUtil.log_e(CLASS_NAME, "SpkCalQualcomm", "No Spec data");
        } else {
            try {
                mImpSpecMIN = Double.parseDouble(tempSpec[0]);
                mImpSpecMAX = Double.parseDouble(tempSpec[1]);
                mTempSpecMIN = Double.parseDouble(tempTemp[0]);
                mTempSpecMAX = Double.parseDouble(tempTemp[1]);
            } catch (NumberFormatException e) {
                mImpSpecMIN = mImpSpecMAX = mTempSpecMIN = mTempSpecMAX = -1;
                FtUtil.log_e(e);
            }
            FtUtil.log_d(CLASS_NAME, "SpkCalQualcomm", "mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
            FtUtil.log_d(CLASS_NAME, "SpkCalQualcomm", "mTempSpecMIN : " + mTempSpecMIN + ", mTempSpecMAX : " + mTempSpecMAX);
        }

        mAudioManager.setParameters("spk_calibration=on" + mModuleAudio.getAmpType());

        do {
            FtUtil.Sleep.sleep(100);
            String mCalStatus = mAudioManager.getParameters("spk_calibration=status").trim();
            FtUtil.log_d(CLASS_NAME, "SpkCalQualcomm", "Status: " + mCalStatus);
            Status = mCalStatus.equalsIgnoreCase("Enabled") ? 1 : 0;
        } while (Status == 1);

        String mResult = mAudioManager.getParameters("spk_calibration=off").trim();
        FtUtil.log_d(CLASS_NAME, "SpkCalQualcomm", "Result: " + mResult);

        String mStrImpedance = getParameter(mResult, param);
        String mStrTemp = getParameter(mResult, "temp=");

        // A missing key gives "-1", which parses to -1.0; anything that is not a number throws out
        // of this method uncaught.
        double dTempImpedance = Double.parseDouble(mStrImpedance);
        double dTempTemperature = Double.parseDouble(mStrTemp);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
        // Rounds impedance to two decimals and temperature to one, both with US symbols so the
        // formatted text parses back.
        mImpedance = Double.valueOf(mdfZ.format(dTempImpedance));

        DecimalFormat mdfZ2 = new DecimalFormat("#.#", decimalFormatSymbols);
        mTempC = Double.valueOf(mdfZ2.format(dTempTemperature));

        FtUtil.log_d(CLASS_NAME, "SpkCalQualcomm", "Impedance : " + mImpedance + ", Temperature : " + mTempC);

        // Inclusive range checks; each flag is set independently, so {1,0} means only temperature
        // failed.
        if (mImpedance < mImpSpecMIN || mImpedance > mImpSpecMAX) {
            FtUtil.log_e(CLASS_NAME, "SpkCalQualcomm", "Impedance Spec out");
            mRetResult[0] = 0;
        } else {
            mRetResult[0] = 1;
        }

        if (mTempC < mTempSpecMIN || mTempC > mTempSpecMAX) {
            FtUtil.log_e(CLASS_NAME, "SpkCalQualcomm", "Temperature Spec out");
            mRetResult[1] = 0;
        } else {
            mRetResult[1] = 1;
        }

        return mRetResult;
    }

    /**
     * Cirrus variant of the calibration. It reads no spec itself; CheckCirrusREPT and
     * CheckCirrusTemp each load their own range and judge the raw strings. It then writes pass or
     * fail and verifies the read-back the same way as the Maxim routine.
     */
    public int[] SpkCalCirrus(String param) {
        int[] mRetResult = {-1, -1};
        int Status = -1;

        // Starts the calibration without playing media; startSpkCal starts the calibration tone
        // before calling this.
        mAudioManager.setParameters("spk_calibration=on" + mModuleAudio.getAmpType());

        do {
            FtUtil.Sleep.sleep(100);
            String mCalStatus = mAudioManager.getParameters("spk_calibration=status").trim();
            FtUtil.log_d(CLASS_NAME, "SpkCalCirrus", "Status: " + mCalStatus);
            Status = mCalStatus.equalsIgnoreCase("Enabled") ? 1 : 0;
        } while (Status == 1);

        String mResult = mAudioManager.getParameters("spk_calibration=off").trim();
        FtUtil.log_d(CLASS_NAME, "SpkCalCirrus", "Result: " + mResult);

        String mStrImpedance = getParameter(mResult, param);
        String mStrTemp = getParameter(mResult, "temp=");

        // Raw strings are passed unparsed, so the "-1" sentinel for a missing key reaches
        // CheckCirrusREPT, which treats it as a fail.
        if (CheckCirrusREPT(mStrImpedance)) {
            mRetResult[0] = 1;
        } else {
            mRetResult[0] = 0;
        }

        if (CheckCirrusTemp(mStrTemp)) {
            mRetResult[1] = 1;
        } else {
            mRetResult[1] = 0;
        }

        // Both checks must pass before the result is committed with pass and the stored values are
        // compared.
        if (mRetResult[0] == 1 && mRetResult[1] == 1) {
            mAudioManager.setParameters("spk_calibration=pass" + mModuleAudio.getTargetType(param));
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "Cirrus SPK CAL", "efsValue: " + mCalResult);

            String mStrCheckvalueImpedance = getParameter(mCalResult, param);
            String mStrCheckvalueTemp = getParameter(mCalResult, "temp=");

            if (mStrCheckvalueImpedance.equalsIgnoreCase(mStrImpedance) == false ||
                    mStrCheckvalueTemp.equalsIgnoreCase(mStrTemp) == false) {
                mRetResult[0] = 0;
                mRetResult[1] = 0;
            }
        } else {
            mAudioManager.setParameters("spk_calibration=fail" + mModuleAudio.getTargetType(param));
        }

        return mRetResult;
    }

    /**
     * Newer Richtek calibration: checks impedance only and returns 1 for pass or 0 for fail. The
     * raw result is a decimal number divided by 2^22 (4194304), so 33554432 becomes 8.0. It writes
     * pass or fail and compares the read-back like the two-value routines.
     */
    public int SpkCalRichtekNew(String param) {
        int mRetResult = 0;
        int Status = -1;
        double mImpSpecMIN = -1, mImpSpecMAX = -1;
        double mImpedance = -1;
        // The number of halvings applied to the raw impedance.
        int sCodec_Cal = 22;

        String mImpSpec = Support.Spec.getString("SPK_CAL_RICHTEK_IMPEDANCE_SPEC");
        String[] tempSpec = null;

        if(mImpSpec != null) {
            tempSpec = mImpSpec.split(",");
        }

        // With no spec both bounds stay -1, so only a result of exactly -1 passes.
        if (tempSpec == null) {
            FtUtil.log_e(CLASS_NAME, "SpkCalRichtekNew", "No Spec data");
        }else {
            try {
                mImpSpecMIN = Double.parseDouble(tempSpec[0]);
                mImpSpecMAX = Double.parseDouble(tempSpec[1]);
            } catch (NumberFormatException e) {
                mImpSpecMIN = mImpSpecMAX = -1;
                FtUtil.log_e(e);
            }
            FtUtil.log_d(CLASS_NAME, "SpkCalRichtekNew", "mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
        }

        mAudioManager.setParameters("spk_calibration=on" + mModuleAudio.getAmpType());

        do {
            FtUtil.Sleep.sleep(100);
            String mCalStatus = mAudioManager.getParameters("spk_calibration=status").trim();
            FtUtil.log_d(CLASS_NAME, "SpkCalRichtekNew", "Status: " + mCalStatus);
            Status = mCalStatus.equalsIgnoreCase("Enabled") ? 1 : 0;
        } while (Status == 1);

        String mResult = mAudioManager.getParameters("spk_calibration=off").trim();
        FtUtil.log_d(CLASS_NAME, "SpkCalRichtekNew", "Result: " + mResult);

        String mStrImpedance = getParameter(mResult, param);
        // A missing key yields "-1", which parses to -1.0 and after 22 halvings becomes about
        // -2.4e-7. That rounds to -0 and fails a real spec range.
        double mTempImpedance = Double.parseDouble(mStrImpedance);

        for (int i = 0; i < sCodec_Cal; i++) {
            mTempImpedance = mTempImpedance / 2;
        }

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
        mImpedance = Double.valueOf(mdfZ.format(mTempImpedance));

        FtUtil.log_d(CLASS_NAME, "SpkCalRichtekNew", "Impedance : " + mImpedance);

        if (mImpedance < mImpSpecMIN || mImpedance > mImpSpecMAX) {
            FtUtil.log_e(CLASS_NAME, "SpkCalRichtekNew", "Impedance Spec out");
            mRetResult = 0;
        } else {
            mRetResult = 1;
        }

        // Only a passing impedance is committed and verified; a mismatch between the stored and
        // measured raw strings turns the result back to 0.
        if (mRetResult == 1) {
            mAudioManager.setParameters("spk_calibration=pass" + mModuleAudio.getTargetType(param));
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "Richtek SPK CAL", "efsValue: " + mCalResult);

            String mStrCheckvalueImpedance = getParameter(mCalResult, param);

            if (mStrCheckvalueImpedance.equalsIgnoreCase(mStrImpedance) == false) {
                mRetResult = 0;
            }
        } else {
            mAudioManager.setParameters("spk_calibration=fail" + mModuleAudio.getTargetType(param));
        }

        return mRetResult;
    }

    /**
     * Older Richtek calibration driven through kernel nodes rather than audio parameters. It
     * writes a fixed value to the SPK_CAL_RICHTEK_CAL node, reads the hex impedance from
     * SPK_CAL_RICHTEK_IMPEDANCE, divides it by 2^20 (1048576) and range-checks it. Raw "800000"
     * (8388608) becomes 8.0. It returns 1 for pass and 0 for fail, and stores no result.
     */
    public int SpkCalRichtek() {
        int mRetResult = 0;
        double mImpSpecMIN = -1, mImpSpecMAX = -1;
        double mImpResult = 0, mImpedance = -1;

        String mImpSpec = Support.Spec.getString("SPK_CAL_RICHTEK_IMPEDANCE_SPEC");
        String[] tempSpec = null;

        if(mImpSpec != null) {
            tempSpec = mImpSpec.split(",");
        }

        if (tempSpec == null) {
            FtUtil.log_e(CLASS_NAME, "SpkCalRichtek", "No Spec data");
        }else {
            try {
                mImpSpecMIN = Double.parseDouble(tempSpec[0]);
                mImpSpecMAX = Double.parseDouble(tempSpec[1]);
            } catch (NumberFormatException e) {
                mImpSpecMIN = mImpSpecMAX = -1;
                FtUtil.log_e(e);
            }
            FtUtil.log_d(CLASS_NAME, "SpkCalRichtek", "mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
        }

        // The impedance node is read right after this write, with no wait or status poll in
        // between.
        Support.Kernel.write("SPK_CAL_RICHTEK_CAL", "5526799");
        String mResult = Support.Kernel.read("SPK_CAL_RICHTEK_IMPEDANCE");
        FtUtil.log_d(CLASS_NAME, "SpkCalRichtek", "mImpResult : " + mResult);

        try {
            mImpResult = Integer.parseInt(mResult, 16);
        } catch (NumberFormatException e) {
            // On a parse error, -0x100000 (-1048576) divided by 2^20 below becomes exactly -1.0,
            // the same value as the missing-spec bounds.
            mImpResult = -0x100000;
            FtUtil.log_e(e);
        }

        FtUtil.log_d(CLASS_NAME, "SpkCalRichtek", "mImpedance : " + mImpResult);

        // Twenty halvings equal dividing by 1048576.
        for (int i = 0; i < 20; i++) {
            mImpResult = mImpResult / 2;
        }

        FtUtil.log_d(CLASS_NAME, "SpkCalRichtek", "mImpedance after shift : " + mImpResult);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
        mImpedance = Double.valueOf(mdfZ.format(mImpResult));

        // The check is inclusive, and with no spec only -1.0 passes.
        if (mImpedance < mImpSpecMIN || mImpedance > mImpSpecMAX) {
            mRetResult = 0;
        } else {
            mRetResult = 1;
        }

        FtUtil.log_d(CLASS_NAME, "SpkCalRichtek", "mImpedance : " + mImpedance + "dResult : " + mRetResult);

        return mRetResult;
    }

    /**
     * TI variant of the calibration. Both the impedance key (calParam) and the temperature key
     * (tempParam) come from the caller, rather than a fixed "temp=" key. Values are decimal and
     * only rounded. It writes pass or fail and verifies the read-back using calParam for the
     * target type.
     */
    public int[] SpkCalTI(String calParam, String tempParam) {
        int[] mRetResult = {-1, -1};
        int Status = -1;
        double mImpSpecMIN = -1, mImpSpecMAX = -1, mTempSpecMIN = -1, mTempSpecMAX = -1;
        double mImpedance = -1, mTempC = -1;

        String mImpSpec = Support.Spec.getString("SPK_CAL_TI_IMPEDANCE_SPEC");
        String mTempSpec = Support.Spec.getString("SPK_CAL_TI_TEMPERATURE_SPEC");
        String[] tempSpec = null;
        String[] tempTemp = null;

        if(mImpSpec != null) {
            tempSpec = mImpSpec.split(",");
        }

        if(mTempSpec != null) {
            tempTemp = mTempSpec.split(",");
        }

        if (((tempSpec == null) || (tempTemp == null))) {
            FtUtil.log_e(CLASS_NAME, "SpkCalTI", "No Spec data");
        } else {
            try {
                mImpSpecMIN = Double.parseDouble(tempSpec[0]);
                mImpSpecMAX = Double.parseDouble(tempSpec[1]);
                mTempSpecMIN = Double.parseDouble(tempTemp[0]);
                mTempSpecMAX = Double.parseDouble(tempTemp[1]);
            } catch (NumberFormatException e) {
                mImpSpecMIN = mImpSpecMAX = mTempSpecMIN = mTempSpecMAX = -1;
                FtUtil.log_e(e);
            }
            FtUtil.log_d(CLASS_NAME, "SpkCalTI", "mImpSpecMIN : " + mImpSpecMIN + ", mImpSpecMAX : " + mImpSpecMAX);
            FtUtil.log_d(CLASS_NAME, "SpkCalTI", "mTempSpecMIN : " + mTempSpecMIN + ", mTempSpecMAX : " + mTempSpecMAX);
        }

        mAudioManager.setParameters("spk_calibration=on" + mModuleAudio.getAmpType());

        do {
            FtUtil.Sleep.sleep(100);
            String mCalStatus = mAudioManager.getParameters("spk_calibration=status").trim();
            FtUtil.log_d(CLASS_NAME, "SpkCalTI", "Status: " + mCalStatus);
            Status = mCalStatus.equalsIgnoreCase("Enabled") ? 1 : 0;
        } while (Status == 1);

        String mResult = mAudioManager.getParameters("spk_calibration=off").trim();
        FtUtil.log_d(CLASS_NAME, "SpkCalTI", "Result: " + mResult);

        // startSpkCal supplies the keys from getSpkCalPath and getSpkTempPath for the same speaker
        // type, and the read-back looks up the same two keys.
        String mStrImpedance = getParameter(mResult, calParam);
        String mStrTemp = getParameter(mResult, tempParam);

        // A missing key parses as -1.0; a non-numeric value throws uncaught.
        double dTempImpedance = Double.parseDouble(mStrImpedance);
        double dTempTemperature = Double.parseDouble(mStrTemp);

        DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
        DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
        mImpedance = Double.valueOf(mdfZ.format(dTempImpedance));

        DecimalFormat mdfZ2 = new DecimalFormat("#.#", decimalFormatSymbols);
        mTempC = Double.valueOf(mdfZ2.format(dTempTemperature));

        FtUtil.log_d(CLASS_NAME, "SpkCalTI", "Impedance : " + mImpedance + ", Temperature : " + mTempC);

        if (mImpedance < mImpSpecMIN || mImpedance > mImpSpecMAX) {
            FtUtil.log_e(CLASS_NAME, "SpkCalTI", "Impedance Spec out");
            mRetResult[0] = 0;
        } else {
            mRetResult[0] = 1;
        }

        if (mTempC < mTempSpecMIN || mTempC > mTempSpecMAX) {
            FtUtil.log_e(CLASS_NAME, "SpkCalTI", "Temperature Spec out");
            mRetResult[1] = 0;
        } else {
            mRetResult[1] = 1;
        }

        // The stored strings must match the measured ones, ignoring case, or both flags drop to 0.
        if (mRetResult[0] == 1 && mRetResult[1] == 1) {
            mAudioManager.setParameters("spk_calibration=pass" + mModuleAudio.getTargetType(calParam));
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "SpkCalTI", "efsValue: " + mCalResult);

            String mStrCheckvalueImpedance = getParameter(mCalResult, calParam);
            String mStrCheckvalueTemp = getParameter(mCalResult, tempParam);

            if (mStrCheckvalueImpedance.equalsIgnoreCase(mStrImpedance) == false ||
                    mStrCheckvalueTemp.equalsIgnoreCase(mStrTemp) == false) {
                mRetResult[0] = 0;
                mRetResult[1] = 0;
            }
        } else {
            mAudioManager.setParameters("spk_calibration=fail" + mModuleAudio.getTargetType(calParam));
        }

        return mRetResult;
    }

    /**
     * Judges a Cirrus raw impedance string against SPK_CAL_CIRRUS_REPT_SPEC. The string is
     * decimal, divided by 2^13 (8192) and multiplied by 5.85714, then rounded to two decimals. Raw
     * 49152 gives 6.0 times 5.85714, which is 35.14284 and rounds to 35.14. It returns false for
     * "-1", for "ffffffff" or when the value is outside the range.
     */
    public boolean CheckCirrusREPT(String reptResult) {
        boolean bRetValue = false;
        double mImpSpecMIN = -1, mImpSpecMAX = -1;
        double mReREF = -1, mImpedance = -1;
        String mReREFResult;

        String mReREFSpecRange = Support.Spec.getString("SPK_CAL_CIRRUS_REPT_SPEC");
        String[] tempSpec = null;

        if(mReREFSpecRange != null) {
            tempSpec = mReREFSpecRange.split(",");
        }

        // Missing or unparsable spec leaves both bounds at -1, so only a value of exactly -1 would
        // pass. The "-1" string is rejected first, though.
        if (tempSpec == null) {
            FtUtil.log_e(CLASS_NAME, "CheckCirrusREPT", "No REPT Spec data");
        }
        else {
            try {
                mImpSpecMIN = Double.parseDouble(tempSpec[0]);
                mImpSpecMAX = Double.parseDouble(tempSpec[1]);
            } catch (NumberFormatException e) {
                mImpSpecMIN = mImpSpecMAX = -1;
                FtUtil.log_e(e);
            }
            FtUtil.log_d(CLASS_NAME, "CheckCirrusREPT", "mRePTSpecMIN : " + mImpSpecMIN + ", mRePTSpecMAX : " + mImpSpecMAX);
        }

        mReREFResult = reptResult;
        FtUtil.log_d(CLASS_NAME, "CheckCirrusREPT", "mReREFResult : " + mReREFResult);

        // "-1" is the getParameter sentinel for a missing key, and "ffffffff" (any case) is
        // rejected as well; both skip parsing entirely.
        if ("-1".equals(mReREFResult) || "ffffffff".equalsIgnoreCase(mReREFResult)) {
            bRetValue = false;
        } else {
            // Parsed as decimal, unlike the hex values in the Maxim routine; a value outside int
            // range throws.
            mReREF = Integer.parseInt(mReREFResult);
            FtUtil.log_d(CLASS_NAME, "CheckCirrusREPT", "mReREF : " + mReREF);

            // Math.pow(2, 13) is 8192.0, the same divisor spkCalDataRead uses through 13 halvings,
            // so both report the same number for a given raw value.
            mReREF = mReREF / Math.pow(2, 13) * 5.85714;

            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
            DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
            mImpedance = Double.valueOf(mdfZ.format(mReREF));

            FtUtil.log_d(CLASS_NAME, "CheckCirrusREPT", "RePT : " + mImpedance);

            if (mImpedance < mImpSpecMIN || mImpedance > mImpSpecMAX) {
                FtUtil.log_d(CLASS_NAME, "CheckCirrusREPT", "mRePT spec out");
                bRetValue = false;
            } else {
                bRetValue = true;
            }
        }

        return bRetValue;
    }

    /**
     * Judges a Cirrus raw temperature string against SPK_CAL_CIRRUS_TEMPERATURE_SPEC. The value is
     * a decimal integer used unscaled, so "35" checks as 35.0. It returns false for "-1", for
     * "ffffffff" or when the value is out of range.
     */
    public boolean CheckCirrusTemp(String TempCResult) {
        boolean bRetValue = false;
        double mTempSpecMIN = -1, mTempSpecMAX = -1;
        double mTempResult = -1;

        String mTempSpecRange = Support.Spec.getString("SPK_CAL_CIRRUS_TEMPERATURE_SPEC");
        String[] tempSpec = null;

        if(mTempSpecRange != null) {
            tempSpec = mTempSpecRange.split(",");
        }

        if (tempSpec == null) {
            FtUtil.log_e(CLASS_NAME, "CheckCirrusTemp", "No Spec data");
        } else {
            try {
                mTempSpecMIN = Double.parseDouble(tempSpec[0]);
                mTempSpecMAX = Double.parseDouble(tempSpec[1]);
            } catch (NumberFormatException e) {
                mTempSpecMIN = mTempSpecMAX = -1;
                FtUtil.log_e(e);
            }
            FtUtil.log_d(CLASS_NAME, "CheckCirrusTemp", "mTempSpecMIN : " + mTempSpecMIN + ", mTempSpecMAX : " + mTempSpecMAX);
        }

        FtUtil.log_d(CLASS_NAME, "CheckCirrusTemp", "mTempResult : " + TempCResult);

        // The same sentinel rejection as CheckCirrusREPT: a missing key or an all-ones value fails
        // without parsing.
        if ("-1".equals(TempCResult) || "ffffffff".equalsIgnoreCase(TempCResult)) {
            bRetValue = false;
        } else {
            mTempResult = Integer.parseInt(TempCResult);

            DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
            DecimalFormat mdfZ = new DecimalFormat("#.#", decimalFormatSymbols);
            // Formatting an integer to one decimal leaves its value unchanged; the step only
            // converts it to a double through text.
            mTempResult = Double.valueOf(mdfZ.format(mTempResult));

            FtUtil.log_d(CLASS_NAME, "CheckCirrusTemp", "Temperature : " + mTempResult);

            if (mTempResult < mTempSpecMIN || mTempResult > mTempSpecMAX) {
                FtUtil.log_d(CLASS_NAME, "CheckCirrusTemp", "mTemperature spec out");
                bRetValue = false;
            } else {
                bRetValue = true;
            }
        }

        return bRetValue;
    }

    /**
     * NXP speaker calibration on result key calPath, returning {rdcFlag, temperatureFlag} with 1
     * for pass and 0 for fail. The raw rdc is divided by 1000, so "7250" becomes 7.25. Temperature
     * is used as read. Spec parsing copes with short spec strings, and a bad measurement sets both
     * flags to 0 instead of throwing.
     */
    public int[] SpkCalNxp(String calPath) {
        int[] mRetResult = {-1, -1};
        int Status = -1;
        Double mImpSpecMIN = -1.0, mImpSpecMAX = -1.0, mTempSpecMIN = -1.0, mTempSpecMAX = -1.0;
        Double dImpResult = -1.0, dTempResult = -1.0;

        String mImpSpec = Support.Spec.getString("SPK_CAL_NXP_IMPEDANCE_SPEC");
        String mTempSpec = Support.Spec.getString("SPK_CAL_NXP_TEMPERATURE_SPEC");
        String[] tempSpec = null;
        String[] tempTemp = null;

        if(mImpSpec != null) {
            tempSpec = mImpSpec.split(",");
        }

        if(mTempSpec != null) {
            tempTemp = mTempSpec.split(",");
        }

        // Length checks let a spec with one entry set only the minimum; a missing maximum stays
        // -1, so no positive value can pass it.
        try {
            if (tempSpec != null) {
                if (tempSpec.length > 0)
                    mImpSpecMIN = Double.parseDouble(tempSpec[0]);

                if (tempSpec.length > 1)
                    mImpSpecMAX = Double.parseDouble(tempSpec[1]);
            }

            if (tempTemp != null) {
                if (tempTemp.length > 0)
                    mTempSpecMIN = Double.parseDouble(tempTemp[0]);

                if (tempTemp.length > 1)
                    mTempSpecMAX = Double.parseDouble(tempTemp[1]);
            }
        } catch (NumberFormatException e) {
            // Any parse error resets all four bounds to -1, even those that were already parsed.
            mImpSpecMIN = mImpSpecMAX = mTempSpecMIN = mTempSpecMAX = -1.0;
            FtUtil.log_e(e);
        }

        FtUtil.log_d(CLASS_NAME, "SpkCalNxp", "mImpSpecMIN : " + mImpSpecMIN.toString() + ", mImpSpecMAX : " + mImpSpecMAX.toString());
        FtUtil.log_d(CLASS_NAME, "SpkCalNxp", "NXP, mTempSpecMIN : " + mTempSpecMIN.toString() + ", mTempSpecMAX : " + mTempSpecMAX.toString());

        // Same on/status/off sequence as the other vendors, but the busy reply checked below is
        // "Calibration is active" instead of "Enabled".
        mAudioManager.setParameters("spk_calibration=on" + mModuleAudio.getAmpType());

        do {
            FtUtil.Sleep.sleep(100);
            String mCalStatus = mAudioManager.getParameters("spk_calibration=status").trim();
            FtUtil.log_d(CLASS_NAME, "SpkCalNxp", "Status: " + mCalStatus);
            Status = mCalStatus.equalsIgnoreCase("Calibration is active") ? 1 : 0;
        } while (Status == 1);

        String mResult = mAudioManager.getParameters("spk_calibration=off").trim();
        FtUtil.log_d(CLASS_NAME, "SpkCalNxp", "Result: " + mResult);

        String mStrRDC = getParameter(mResult, calPath);
        String mStrTemperature = getParameter(mResult, "temp=");

        // Both values are parsed inside the try, so one bad value sends both flags to 0 through
        // the catch.
        try {
            dImpResult = Double.parseDouble(mStrRDC);
            dTempResult = Double.parseDouble(mStrTemperature);

            // Scales the rdc from thousandths: "7250" becomes 7.25 before the spec check.
            dImpResult /= 1e3;

            FtUtil.log_d(CLASS_NAME, "SpkCalNxp", "rdc : " + dImpResult + "temp : " + dTempResult);

            // Written as >= min and <= max, so it is inclusive just like the vendor checks above.
            if (dImpResult >= mImpSpecMIN && dImpResult <= mImpSpecMAX) {
                mRetResult[0] = 1;
            } else {
                mRetResult[0] = 0;
            }

            if (dTempResult >= mTempSpecMIN && dTempResult <= mTempSpecMAX) {
                mRetResult[1] = 1;
            } else {
                mRetResult[1] = 0;
            }
        } catch (NumberFormatException e) {
            mRetResult[0] = mRetResult[1] = 0;
            FtUtil.log_d(CLASS_NAME, "handleCommand", "NG, rdc Error");
        }

        // A pass is committed with the target type for calPath and verified against the stored raw
        // strings; a fail, including a parse failure, is reported with fail.
        if (mRetResult[0] == 1 && mRetResult[1] == 1) {
            mAudioManager.setParameters("spk_calibration=pass" + mModuleAudio.getTargetType(calPath));
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "SpkCalNxp", "efsValue: " + mCalResult);

            String mStrCheckvalueRDC = getParameter(mCalResult, calPath);
            String mStrCheckvalueTemperature = getParameter(mCalResult, "temp=");

            if (mStrCheckvalueRDC.equalsIgnoreCase(mStrRDC) == false ||
                    mStrCheckvalueTemperature.equalsIgnoreCase(mStrTemperature) == false) {
                mRetResult[0] = 0;
                mRetResult[1] = 0;
            }
        } else {
            mAudioManager.setParameters("spk_calibration=fail" + mModuleAudio.getTargetType(calPath));
        }

        return mRetResult;
    }

    /**
     * NXP receiver calibration, parallel to SpkCalNxp but on rcv_calibration parameters with RCV
     * specs. The pass and fail suffix is built from calPath, not from mModuleAudio.getTargetType.
     * A parse error leaves the flags at -1, which still leads to the fail branch.
     */
    public int[] RcvCalNxp(String calPath) {
        int[] mRetResult = {-1, -1};
        int Status = -1;
        Double mImpSpecMIN = -1.0, mImpSpecMAX = -1.0, mTempSpecMIN = -1.0, mTempSpecMAX = -1.0;
        Double dImpResult = -1.0, dTempResult = -1.0;

        String mImpSpec = Support.Spec.getString("RCV_CAL_NXP_IMPEDANCE_SPEC");
        String mTempSpec = Support.Spec.getString("RCV_CAL_NXP_TEMPERATURE_SPEC");
        String[] tempSpec = null;
        String[] tempTemp = null;

        if(mImpSpec != null) {
            tempSpec = mImpSpec.split(",");
        }

        if(mTempSpec != null) {
            tempTemp = mTempSpec.split(",");
        }

        try {
            if (tempSpec != null) {
                // A spec needs both entries to be used; with fewer than two the bounds stay -1 and
                // only -1.0 values pass.
                if (tempSpec.length >= 2) {
                    mImpSpecMIN = Double.parseDouble(tempSpec[0]);
                    mImpSpecMAX = Double.parseDouble(tempSpec[1]);
                }
            }
            if (tempTemp != null) {
                if (tempTemp.length >= 2) {
                    mTempSpecMIN = Double.parseDouble(tempTemp[0]);
                    mTempSpecMAX = Double.parseDouble(tempTemp[1]);
                }
            }
        } catch (NumberFormatException e) {
            mImpSpecMIN = mImpSpecMAX = mTempSpecMIN = mTempSpecMAX = -1.0;
            FtUtil.log_e(e);
        }

        FtUtil.log_d(CLASS_NAME, "RcvCalNxp", "mImpSpecMIN : " + mImpSpecMIN.toString() + ", mImpSpecMAX : " + mImpSpecMAX.toString());
        FtUtil.log_d(CLASS_NAME, "RcvCalNxp", "NXP, mTempSpecMIN : " + mTempSpecMIN.toString() + ", mTempSpecMAX : " + mTempSpecMAX.toString());

        // There is no amp type suffix here, unlike the speaker routines.
        mAudioManager.setParameters("rcv_calibration=on");

        do {
            FtUtil.Sleep.sleep(100);
            String mCalStatus = mAudioManager.getParameters("rcv_calibration=status").trim();
            FtUtil.log_d(CLASS_NAME, "RcvCalNxp", "Status: " + mCalStatus);
            Status = mCalStatus.equalsIgnoreCase("Calibration is active") ? 1 : 0;
        } while (Status == 1);

        String mResult = mAudioManager.getParameters("rcv_calibration=off").trim();
        FtUtil.log_d(CLASS_NAME, "RcvCalNxp", "Result: " + mResult);

        String mStrRDC = getParameter(mResult, calPath);
        String mStrTemperature = getParameter(mResult, "temp=");

        // On NumberFormatException the flags keep their -1 starting values, so the result is
        // {-1,-1}. startRcvCal reports that as NG_TEMP, because neither flag is 0.
        try {
            dImpResult = Double.parseDouble(mStrRDC);
            dTempResult = Double.parseDouble(mStrTemperature);

            dImpResult /= 1e3;

            FtUtil.log_d(CLASS_NAME, "RcvCalNxp", "rdc : " + dImpResult + "temp : " + dTempResult);

            if (dImpResult >= mImpSpecMIN && dImpResult <= mImpSpecMAX) {
                mRetResult[0] = 1;
            } else {
                mRetResult[0] = 0;
            }

            if (dTempResult >= mTempSpecMIN && dTempResult <= mTempSpecMAX) {
                mRetResult[1] = 1;
            } else {
                mRetResult[1] = 0;
            }
        } catch (NumberFormatException e) {
            FtUtil.log_d(CLASS_NAME, "handleCommand", "NG, rdc Error");
        }

        if (mRetResult[0] == 1 && mRetResult[1] == 1) {
            // The suffix is calPath with every '=' removed: a calPath of "rdc=" would send
            // "rcv_calibration=pass_rdc".
            mAudioManager.setParameters("rcv_calibration=pass_" + calPath.replaceAll("=", ""));
            String mCalResult = mAudioManager.getParameters("rcv_calibration=read").trim();
            FtUtil.log_d(CLASS_NAME, "RcvCalNxp", "efsValue: " + mCalResult);

            String mStrCheckvalueRDC = getParameter(mCalResult, calPath);
            String mStrCheckvalueTemperature = getParameter(mCalResult, "temp=");

            if (mStrCheckvalueRDC.equalsIgnoreCase(mStrRDC) == false ||
                    mStrCheckvalueTemperature.equalsIgnoreCase(mStrTemperature) == false) {
                mRetResult[0] = 0;
                mRetResult[1] = 0;
            }
        } else {
            mAudioManager.setParameters("rcv_calibration=fail_" + calPath.replaceAll("=", ""));
        }

        return mRetResult;
    }

    @Override
    public synchronized String handleCommand(String[] input) {
        String mStrResult = null;
        // Refreshed on every command, so the helpers below always use an AudioManager obtained in
        // this call.
        mAudioManager = ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));

        int iParmCnt = -1;
        // With NUM_ARGS 3 the input must have exactly 3 entries, or 4 when STAGE_PARALLEL is set;
        // any other count returns NA at once, before any audio change.
        iParmCnt = STAGE_PARALLEL ? this.NUM_ARGS + 1 : this.NUM_ARGS;
        if (input.length != iParmCnt) {
            return responseNA();
        }

        // Stops a sound left playing by an earlier command and waits 200 ms before the new
        // routing, so tones do not overlap.
        if (mModuleAudio.isPlayingSound()) {
            mModuleAudio.stopMedia();

            mModuleCommon.sleepThread(200);
        }

        // The tone, volume, validation and echo-reference commands are only accepted when the
        // BINARY_TYPE property is "factory", ignoring case.
        if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
            /* input format: !SPKSTEST=0,0,0; */
            if (checkArgu(input, new String[]{"0", "0", "0"})) {
                // Every tone branch follows one pattern: choose a path, apply volume_index, then
                // play a raw resource looked up by name. Resources.getIdentifier returns 0 when no
                // resource has that name. The reply echoes the first argument.
                mModuleAudio.setAudioPath(0);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("mp3_1khz", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "0", "2"})) {
                mModuleAudio.setAudioPath(0);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("mp3_500hz", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "0", "3"})) {
                mModuleAudio.setAudioPath(0);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_rcv_200hz_48000", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "0", "4"})) {
                mModuleAudio.setAudioPath(0);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("spk_rcv_auto_test", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "0", "5"})) {
                mModuleAudio.setAudioPath(0);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_spk_100_10khz_sweep_44100", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "0", "6"})) {
                // Path 8 when the combined receiver-speaker feature is on, otherwise path 9 on
                // four-speaker models, otherwise path 0; the 0,0,7 branch below makes the same
                // choice.
                if(Support.Feature.getBoolean("SUPPORT_RCV_SPK_COMBINANTION")){
                    mModuleAudio.setAudioPath(8);
                } else if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(9);
                } else {
                    mModuleAudio.setAudioPath(0);
                }

                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_spk_150_1500hz_multitone_44100", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "0", "7"})) {
                if(Support.Feature.getBoolean("SUPPORT_RCV_SPK_COMBINANTION")){
                    mModuleAudio.setAudioPath(8);
                } else if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(9);
                } else {
                    mModuleAudio.setAudioPath(0);
                }
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            }
            else if (checkArgu(input, new String[]{"0", "4", "0"})) {
                // Only switches to path 4, the path calibration and validation restore when they
                // finish; nothing is played.
                mModuleAudio.setAudioPath(4);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "5", "0"})) {
                mModuleAudio.setAudioPath(1);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_rcv_200hz_48000", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "5", "1"})) {
                mModuleAudio.setAudioPath(1);
                mModuleAudio.setStreamMusicVolume(volume_index);
                // When IS_DUAL_CLOCK_AUDIO is set the "_48" variant of the resource is chosen; the
                // 0,5,2 and 0,5,3 branches make the same switch.
                if (Support.Feature.getBoolean("IS_DUAL_CLOCK_AUDIO")) {
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("mp3_500hz_48", "raw", mContext.getPackageName()), true);
                } else {
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("mp3_500hz", "raw", mContext.getPackageName()), true);
                }
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "5", "2"})) {
                mModuleAudio.setAudioPath(1);
                mModuleAudio.setStreamMusicVolume(volume_index);
                if (Support.Feature.getBoolean("IS_DUAL_CLOCK_AUDIO")) {
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("mp3_1khz_48", "raw", mContext.getPackageName()), true);
                } else {
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("mp3_1khz", "raw", mContext.getPackageName()), true);
                }
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "5", "3"})) {
                mModuleAudio.setAudioPath(1);
                mModuleAudio.setStreamMusicVolume(volume_index);
                if (Support.Feature.getBoolean("IS_DUAL_CLOCK_AUDIO")) {
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("spk_rcv_auto_test_48", "raw", mContext.getPackageName()), true);
                } else {
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("spk_rcv_auto_test", "raw", mContext.getPackageName()), true);
                }
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "5", "4"})) {
                mModuleAudio.setAudioPath(1);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_rcv_100_10khz_sweep_48000", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "5", "5"})) {
                mModuleAudio.setAudioPath(1);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_rcv_100_10khz_sweep_48000", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "5", "6"})) {
                mModuleAudio.setAudioPath(1);
                mModuleAudio.setStreamMusicVolume(volume_index);
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_rcv_1hz_48000", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                mStrResult = responseOK(input[0]);
            } else if (checkArgu(input, new String[]{"0", "8"})) {

                String mStatusPath = null;
                String mValidationPath = null;
                int iAKmGain = 0;
                String strOPtions = null;
                Boolean isPlayAudio = false;
                Boolean isSetParam = false;
                String AKparam = null;
                Boolean timeOver = false;

                // The third argument selects which validation and status kernel nodes are used and
                // which option set applies. Only 0 to 3 (the speaker DSM nodes) and 9 (the
                // receiver nodes) are accepted; anything else returns NA.
                int iParam = Integer.parseInt(input[2]);
                switch (iParam) {
                    case 0:
                        mValidationPath = "DSM_AMP_VALIDATION";
                        mStatusPath = "DSM_AMP_STATUS";
                        strOPtions = "AUDIO_AMP_VALIDATION_OPTION";
                        iAKmGain = 0;
                        break;

                    case 1:
                        mValidationPath = "DSM_AMP_VALIDATION_2";
                        mStatusPath = "DSM_AMP_STATUS";
                        strOPtions = "AUDIO_AMP_VALIDATION_OPTION";
                        iAKmGain = 0;
                        break;

                    case 2:
                        mValidationPath = "DSM_AMP_VALIDATION_3";
                        mStatusPath = "DSM_AMP_STATUS";
                        strOPtions = "AUDIO_AMP_VALIDATION_OPTION";
                        iAKmGain = 0;
                        break;

                    case 3:
                        mValidationPath = "DSM_AMP_VALIDATION_4";
                        mStatusPath = "DSM_AMP_STATUS";
                        strOPtions = "AUDIO_AMP_VALIDATION_OPTION";
                        iAKmGain = 0;
                        break;

                    case 9:
                        mValidationPath = "RCV_AMP_VALIDATION_CHECK";
                        mStatusPath = "RCV_AMP_VALIDATION_STATUS";
                        strOPtions = "AUDIO_RCV_AMP_VALIDATION_OPTION";
                        // A nonzero value marks the receiver case, which switches to path 14
                        // before playback and back to path 4 afterwards.
                        iAKmGain = 1;
                        break;

                    default:
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "param : out of range");
                        return responseNA();
                }

                // The option string is itself a key=value list parsed with getParameter, for
                // example "mediaplay=on;setparam=off".
                String strGetOPtions = Support.TestCase.getOption(strOPtions);
                String strPlayAudio = getParameter(strGetOPtions, "mediaplay=");
                String strSetParam = getParameter(strGetOPtions, "setparam=");

                // Only the exact value "on", in any case, enables an option; the "-1" sentinel for
                // a missing key counts as off.
                isPlayAudio = "on".equalsIgnoreCase(strPlayAudio) ? true : false;
                isSetParam = "on".equalsIgnoreCase(strSetParam) ? true : false;
                FtUtil.log_d(CLASS_NAME, "handleCommand", "options= " + strGetOPtions + ", mediaplay=" + isPlayAudio + ", setparam=" + isSetParam);


                // Both kernel nodes must exist, or the command answers NG without touching audio.
                if (Support.Kernel.isExistFile(mStatusPath) &&
                        Support.Kernel.isExistFile(mValidationPath)) {
                    if (isPlayAudio) {
                        if (iAKmGain != 0) {
                            mModuleAudio.setAudioPath(14);
                        }
                        // The calibration file is played at zero music volume, and the 1 s sleep
                        // gives playback time to start before validation is triggered.
                        mModuleAudio.setStreamMusicVolumeZero();
                        mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
                        FtUtil.log_d(CLASS_NAME, "playMedia", "playMedia");
                        FtUtil.Sleep.sleep(1000);
                    }

                    // Writing "1" to the status node starts validation; the loop below waits for
                    // the same node to read Disabled.
                    Support.Kernel.write(mStatusPath, "1");

                    // When setparam is on, the parameter string from the test case is passed to
                    // setParameters after validation has started.
                    if (isSetParam) {
                        AKparam = Support.TestCase.getParam(strOPtions);
                        mAudioManager.setParameters(AKparam);
                    }

                    // Sleeps 500 ms, counts, and gives up on the 20th pass before reading the
                    // status again. The node is therefore read at most 19 times over roughly 10 s,
                    // and the loop ends early once it reads "Disabled" in any case.
                    int pollingCnt = 0;
                    do {
                        FtUtil.Sleep.sleep(500);
                        pollingCnt++;
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "pollingCnt : " + pollingCnt);

                        if (pollingCnt == 20) {
                            timeOver = true;
                            break;
                        }
                    } while (!("Disabled".equalsIgnoreCase(Support.Kernel.read(mStatusPath))));

                    // The validation node is read even after a timeout, but a timeout outranks its
                    // value in the verdict below.
                    String iResult = Support.Kernel.read(mValidationPath);

                    if (isPlayAudio) {
                        mModuleAudio.stopMedia();
                        if (iAKmGain != 0) {
                            mModuleAudio.setAudioPath(4);
                        }
                    }

                    // The order decides the answer: a timeout gives NG, then "1" exactly gives OK,
                    // and any other text gives NG.
                    if (timeOver) {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "TIME OUT timeOver : "+ timeOver);
                        mStrResult = responseNG(input[0]);
                    } else if ("1".equals(iResult)) {
                        mStrResult = responseOK(input[0]);
                    } else {
                        FtUtil.log_d(CLASS_NAME, "handleCommand", "status : " + iResult);
                        mStrResult = responseNG(input[0]);
                    }

                } else {
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"0", "9", "0"})) { /*input format: !SPKSTEST=0,9,0; */
                // Plays the 48 kHz tone without setting a path or volume, waits 5 s, then asks the
                // audio layer for the echo-reference status.
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("mp3_500hz_48", "raw", mContext.getPackageName()), true);
                FtUtil.Sleep.sleep(5000);
                String strValue = "";
                String param = "g_factory_echoref_status";
                String strNewValue = mAudioManager.getParameters(param).trim();
                FtUtil.log_d(CLASS_NAME, "handleCommand", "echoRef: " + strNewValue);
                String value = "g_factory_echoref_value=";
                // The reply is parsed for the g_factory_echoref_value key; a missing key gives
                // "-1", which falls to the NA branch.
                strValue = getParameter(strNewValue, value);
                // Playback stops before the verdict, so the NA return below also leaves no tone
                // running.
                mModuleAudio.stopMedia();
                if ("0".equalsIgnoreCase(strValue)) {                        // not tested
                    mStrResult = responseString(input[0], "TEST");
                } else if ("1".equalsIgnoreCase(strValue)) {                // OK
                    mStrResult = responseOK(input[0]);
                } else if ("2".equalsIgnoreCase(strValue)) {                // NG
                    mStrResult = responseNG(input[0]);
                } else {
                    return responseNA();
                }
            }
            else if (checkArgu(input, new String[]{"3", "0"})) {
                int nParam = -1;
                try {
                    // A non-numeric third argument becomes -1 and is rejected by the range check.
                    nParam = Integer.parseInt(input[2]);
                } catch (NumberFormatException e) {
                    nParam = -1;
                    FtUtil.log_d(CLASS_NAME, "NumberFormatException");
                }

                if (nParam >= 0 && nParam <= 9) {
                    // Steps of 5 from 0: 3,0,0 gives 0 and 3,0,9 gives 45. The value is stored in
                    // the static index for later tone commands as well as applied now.
                    volume_index = nParam * 5;
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"3", "1"})) {
                int nParam = -1;
                try {
                    nParam = Integer.parseInt(input[2]);
                } catch (NumberFormatException e) {
                    nParam = -1;
                    FtUtil.log_d(CLASS_NAME, "NumberFormatException");
                }

                if (nParam >= 0 && nParam <= 9) {
                    // The upper band starts at 50: 3,1,4 gives 70 and 3,1,9 gives 95; 3,2,0 below
                    // sets 100.
                    volume_index = nParam * 5 + 50;
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    mStrResult = responseNG(input[0]);
                }
            }
            else if (checkArgu(input, new String[]{"3", "4", "1"})) {
                // Speaker 1 test: path 8 with the combined feature; on models with at least two
                // speakers, path 6 when SEPARATE_SPK_PATH is set, else path 8 for four speakers or
                // path 0. Single-speaker models get NG.
                if(Support.Feature.getBoolean("SUPPORT_RCV_SPK_COMBINANTION")){
                    startAudioForSPKTest(8, "mp3_1khz");
                    mStrResult = responseOK(input[0]);
                } else if (mSpkCount >= 2) {
                    if (Support.Feature.getBoolean("SEPARATE_SPK_PATH")){
                        startAudioForSPKTest(6, "mp3_1khz");
                    }
                    else {
                        startAudioForSPKTest(mSpkCount == 4 ? 8 : 0, "mp3_1khz");
                    }
                    mStrResult = responseOK(input[0]);
                } else {
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"3", "4", "2"})) {
                // Speaker 2 test mirrors 3,4,1 with paths 9, 7 and 9-or-0.
                if(Support.Feature.getBoolean("SUPPORT_RCV_SPK_COMBINANTION")){
                    startAudioForSPKTest(9, "mp3_1khz");
                    mStrResult = responseOK(input[0]);
                } else if (mSpkCount >= 2) {
                    if (Support.Feature.getBoolean("SEPARATE_SPK_PATH")){
                        startAudioForSPKTest(7, "mp3_1khz");
                    }
                    else {
                        startAudioForSPKTest(mSpkCount == 4 ? 9 : 0, "mp3_1khz");
                    }
                    mStrResult = responseOK(input[0]);
                } else {
                    mStrResult = responseNG(input[0]);
                }

            } else if (checkArgu(input, new String[]{"3", "4", "3"})) {
                // Speaker 3 and 4 tests, paths 10 and 11, need more than three speakers.
                if(mSpkCount > 3){
                    startAudioForSPKTest(10, "mp3_1khz");
                    mStrResult = responseOK(input[0]);
                } else{
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"3", "4", "4"})) {
                if(mSpkCount > 3){
                    startAudioForSPKTest(11, "mp3_1khz");
                    mStrResult = responseOK(input[0]);
                } else{
                    mStrResult = responseNG(input[0]);
                }
            }

            else if (checkArgu(input, new String[]{"4", "2", "1"})) {
                // Multitone and sweep playback on the second speaker group: path 9 with the
                // combined feature, path 10 on four-speaker models, NG otherwise. 4,2,2 repeats
                // this with the sweep file.
                if(Support.Feature.getBoolean("SUPPORT_RCV_SPK_COMBINANTION")){
                    mModuleAudio.setAudioPath(9);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_spk_150_1500hz_multitone_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(10);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_spk_150_1500hz_multitone_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "one Speaker model or Not SUPPORT_RCV_SPK_COMBINANTION Feature");
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"4", "2", "2"})) {
                if(Support.Feature.getBoolean("SUPPORT_RCV_SPK_COMBINANTION")){
                    mModuleAudio.setAudioPath(9);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(10);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "Not SUPPORT_RCV_SPK_COMBINANTION Feature");
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"4", "2", "3"})) {
                // The remaining 4,2,x commands are accepted only on four-speaker models, each with
                // a fixed path: 11, 11, 8, 8, 12, 13 and 0 for x from 3 to 9.
                if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(11);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_spk_150_1500hz_multitone_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "do not support this cmd");
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"4", "2", "4"})) {
                if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(11);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "do not support this cmd");
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"4", "2", "5"})) {
                if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(8);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_spk_150_1500hz_multitone_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "do not support this cmd");
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"4", "2", "6"})) {
                if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(8);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "do not support this cmd");
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"4", "2", "7"})) {
                if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(12);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "do not support this cmd");
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"4", "2", "8"})) {
                if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(13);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "do not support this cmd");
                    mStrResult = responseNG(input[0]);
                }
            } else if (checkArgu(input, new String[]{"4", "2", "9"})) {
                if (mSpkCount == 4) {
                    mModuleAudio.setAudioPath(0);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);
                    FtUtil.log_d(CLASS_NAME, "playSound", "volume: " + volume_index);
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "do not support this cmd");
                    mStrResult = responseNG(input[0]);
                }
            }

            else if (checkArgu(input, new String[]{"4", "3", "2"})) {
                // Plays the receiver tone on path 1 for 1 s, then stops it and switches to the
                // combined sweep on path 9, whose playback is left running when the reply is sent.
                if(Support.Feature.getBoolean("SUPPORT_RCV_SPK_COMBINANTION")){
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "4,3,2: start cmd");
                    mModuleAudio.setAudioPath(1);
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "volume: " + volume_index);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver1_rcv_200hz_48000", "raw", mContext.getPackageName()), true);
					FtUtil.Sleep.sleep(1000);

                    mModuleAudio.stopMedia();
                    mModuleAudio.setAudioPath(9);
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "volume: " + volume_index);
                    mModuleAudio.setStreamMusicVolume(volume_index);
                    mModuleAudio.playMedia(mContext.getResources().getIdentifier("ver2_spk_150_1500hz_multi_100_10000hz_sweep_44100", "raw", mContext.getPackageName()), true);

                    FtUtil.log_d(CLASS_NAME, "handleCommand", "4,3,2: end cmd");
                    mStrResult = responseOK(input[0]);
                } else {
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "Not SUPPORT_RCV_SPK_COMBINANTION Feature");
                    // Without the feature this sets NA here; no later step replaces it, because
                    // the calibration patterns below do not match 4,3,2.
                    mStrResult = responseNA();
                }
            }
        }

        // Speaker/receiver calibration commands, handled for every binary type
        if (checkArgu(input, new String[]{"3", "2", "0"})) {
            // Stores 100 as the shared index, although the music volume is set through
            // setStreamMusicVolumeMax, not from the index.
            volume_index = 100;
            mModuleAudio.setStreamMusicVolumeMax();
            mStrResult = responseOK(input[0]);
        } else if (checkArgu(input, new String[]{"3", "3", "0"})) {
            // The third argument picks the speaker type passed on: 0, 2, 5 and 7 start calibration
            // for types 0 to 3, and 1, 3, 6 and 8 read stored data for the same types.
            mStrResult = startSpkCal(0);
        } else if (checkArgu(input, new String[]{"3", "3", "2"})) {
            mStrResult = startSpkCal(1);
        } else if (checkArgu(input, new String[]{"3", "3", "5"})) {
            mStrResult = startSpkCal(2);
        } else if (checkArgu(input, new String[]{"3", "3", "7"})) {
            mStrResult = startSpkCal(3);
        } else if (checkArgu(input, new String[]{"3", "3", "1"})) {
            mStrResult = spkCalDataRead(0);
        } else if (checkArgu(input, new String[]{"3", "3", "3"})) {
            mStrResult = spkCalDataRead(1);
        } else if (checkArgu(input, new String[]{"3", "3", "6"})) {
            mStrResult = spkCalDataRead(2);
        } else if (checkArgu(input, new String[]{"3", "3", "8"})) {
            mStrResult = spkCalDataRead(3);
        } else if (checkArgu(input, new String[]{"3", "5", "0"})) {
            // Receiver calibration start (3,5,0) and data read (3,5,1) for receiver type 0.
            mStrResult = startRcvCal(0);
        } else if (checkArgu(input, new String[]{"3", "5", "1"})) {
            mStrResult = rcvCalDataRead(0);
        }

        // if mStrResult is null
        if (mStrResult == null) {
            // Covers commands no branch matched and helpers that returned null, such as the Maxim
            // routine with an unknown chipset. It also covers a factory branch that matched
            // nothing while BINARY_TYPE is not factory.
            mStrResult = responseNA();
        }

        return mStrResult;
    }

    /**
     * Runs speaker calibration for spkType and returns the reply string. It chooses by amp type in
     * order: MAXIM, QUALCOMM, CIRRUS, RICHTEK and TI, all ignoring case. Next comes the NXP
     * feature flag, and last the TFA parameter queries. Before and after, it routes path 0 and
     * then stops media and restores path 4.
     */
    private String startSpkCal(int spkType) {
        int[] mResult = {0, 0};
        int[] mNewResult = {0, 0};
        double bResult = 0;
        String returnVal = null;

        FtUtil.log_d(CLASS_NAME, "startSpkCal", "SPK : " + spkType + "1");
        mModuleAudio.setAudioPath(0);

        // The kernel vendor node, when present, replaces the configured amp type and stays in the
        // field for later commands.
        if (Support.Kernel.isExistFile("AUDIO_AMP_VENDOR")) {
            mAmpType = Support.Kernel.read("AUDIO_AMP_VENDOR");
        }
        FtUtil.log_d(CLASS_NAME, "startSpkCal", "mAmpType: " + mAmpType);

        if ("MAXIM".equalsIgnoreCase(mAmpType)) {
            // The Maxim calibration tone plays muted when VOLUME_MUTE_WHEN_SPK_CAL is set,
            // otherwise at volume index 7. It runs for 400 ms before calibration starts, while the
            // other vendors wait 500 ms.
            if (Support.Feature.getBoolean("VOLUME_MUTE_WHEN_SPK_CAL")) {
                mModuleAudio.setStreamMusicVolumeZero();
            } else {
                mModuleAudio.setStreamMusicVolumeIndex(7);
                FtUtil.log_d(CLASS_NAME, "startSpkCal", "setvolumeindex to 7");
            }

            mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
            FtUtil.log_d(CLASS_NAME, "startSpkCal", "playMedia");
            FtUtil.Sleep.sleep(400);

            mNewResult = SpkCalMaxim(mModuleAudio.getSpkCalPath(spkType));

            // Null means the chipset was not recognised and is reported as plain NG. Otherwise
            // {1,1} gives OK, {0,0} gives NG_ALL, {0,1} gives NG_RDC and {1,0} gives NG_TEMP.
            if (mNewResult != null) {
                if ((mNewResult[0] == 1) && (mNewResult[1] == 1)) {
                    returnVal = responseOK("3");
                } else if ((mNewResult[0] == 0) && (mNewResult[1] == 0)) {
                    returnVal = responseString("3", "NG_ALL");
                } else if (mNewResult[0] == 0) {
                    returnVal = responseString("3", "NG_RDC");
                } else {
                    returnVal = responseString("3", "NG_TEMP");
                }
            } else {
                FtUtil.log_d(CLASS_NAME, "startSpkCal", "SpkCalMaxim result : mResult value null");
                returnVal = responseString("3", "NG");
            }
        } else if ("QUALCOMM".equalsIgnoreCase(mAmpType)) {
            // No calibration tone is played for Qualcomm before the routine runs.
            mNewResult = SpkCalQualcomm(mModuleAudio.getSpkCalPath(spkType));

            // Checks run in order, so {0,1} and {0,-1} hit NG_RDC before the {-1,-1} check; any
            // pair not caught earlier ends as NG_TEMP.
            if ((mNewResult[0] == 1) && (mNewResult[1] == 1)) {
                returnVal = responseOK("3");
            } else if ((mNewResult[0] == 0) && (mNewResult[1] == 0)) {
                returnVal = responseString("3", "NG_ALL");
            } else if (mNewResult[0] == 0) {
                returnVal = responseString("3", "NG_RDC");
            } else if ((mNewResult[0] == -1) && (mNewResult[1] == -1)) {
                returnVal = responseString("3", "NG_ALL");
            } else {
                returnVal = responseString("3", "NG_TEMP");
            }
        } else if ("CIRRUS".equalsIgnoreCase(mAmpType)) {
            mModuleAudio.setStreamMusicVolumeZero();
            mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
            FtUtil.log_d(CLASS_NAME, "startSpkCal", "playMedia");
            FtUtil.Sleep.sleep(500);

            mNewResult = SpkCalCirrus(mModuleAudio.getSpkCalPath(spkType));

            if ((mNewResult[0] == 1) && (mNewResult[1] == 1)) {
                returnVal = responseOK("3");
            } else if ((mNewResult[0] == 0) && (mNewResult[1] == 0)) {
                returnVal = responseString("3", "NG_ALL");
            } else if (mNewResult[0] == 0) {
                // Cirrus and TI label an impedance-only failure NG_RPT, where the other vendors
                // use NG_RDC.
                returnVal = responseString("3", "NG_RPT");
            } else if ((mNewResult[0] == -1) && (mNewResult[1] == -1)) {
                returnVal = responseString("3", "NG_ALL");
            } else {
                returnVal = responseString("3", "NG_TEMP");
            }
        } else if ("RICHTEK".equalsIgnoreCase(mAmpType)) {
            mModuleAudio.setStreamMusicVolumeZero();
            mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
            FtUtil.log_d(CLASS_NAME, "startSpkCal", "playMedia");
            FtUtil.Sleep.sleep(500);

            // SUPPORT_AUDIO_NEW_RICHTEK chooses the parameter-based routine with this speaker's
            // key, otherwise the kernel-node routine, which ignores spkType.
            if (Support.Feature.getBoolean("SUPPORT_AUDIO_NEW_RICHTEK")) {
                bResult = SpkCalRichtekNew(mModuleAudio.getSpkCalPath(spkType));
            } else {
                bResult = SpkCalRichtek();
            }
            // The Richtek result is a single pass value, so any failure is reported as NG_RDC.
            if (bResult == 1) {
                returnVal = responseOK("3");
            } else {
                returnVal = responseString("3", "NG_RDC");
            }
        } else if ("TI".equalsIgnoreCase(mAmpType)) {
            mModuleAudio.setStreamMusicVolumeZero();
            mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
            FtUtil.log_d(CLASS_NAME, "startSpkCal", "playMedia");
            FtUtil.Sleep.sleep(500);

            mNewResult = SpkCalTI(mModuleAudio.getSpkCalPath(spkType), mModuleAudio.getSpkTempPath(spkType));

            if ((mNewResult[0] == 1) && (mNewResult[1] == 1)) {
                returnVal = responseOK("3");
            } else if ((mNewResult[0] == 0) && (mNewResult[1] == 0)) {
                returnVal = responseString("3", "NG_ALL");
            } else if (mNewResult[0] == 0) {
                returnVal = responseString("3", "NG_RPT");
            } else if ((mNewResult[0] == -1) && (mNewResult[1] == -1)) {
                returnVal = responseString("3", "NG_ALL");
            } else {
                returnVal = responseString("3", "NG_TEMP");
            }
        } else if (Support.Feature.getBoolean("SUPPORT_AUDIO_NEW_NXP")) {
            mModuleAudio.setStreamMusicVolumeZero();
            mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
            FtUtil.log_d(CLASS_NAME, "startSpkCal", "playMedia");
            FtUtil.Sleep.sleep(500);

            mNewResult = SpkCalNxp(mModuleAudio.getSpkCalPath(spkType));

            if ((mNewResult[0] == 1) && (mNewResult[1] == 1)) {
                returnVal = responseOK("3");
            } else if ((mNewResult[0] == 0) && (mNewResult[1] == 0)) {
                returnVal = responseString("3", "NG_ALL");
            } else if (mNewResult[0] == 0) {
                returnVal = responseString("3", "NG_RDC");
            } else {
                returnVal = responseString("3", "NG_TEMP");
            }

        } else {
            // In the TFA fallback, types 1 to 3 use the receiver query and type 0 the speaker
            // query. Both play the calibration file at maximum volume, with 100 ms and 300 ms lead
            // times respectively.
            if ((spkType == 1) || (spkType == 2) || (spkType == 3)) {
                mModuleAudio.setStreamMusicVolumeMax();
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "startSpkCal", "playMedia");
                FtUtil.Sleep.sleep(100);
                FtUtil.log_d(CLASS_NAME, "startSpkCal", "TFA RCV calibration start");
                // The TFA query reply is parsed for "ret="; StrToDouble turns a missing key into
                // -1, so only exactly 0 is reported as OK.
                String strValue = mAudioManager.getParameters("TFA_DO_RCV_CALIBRATION");
                String target = "ret=";
                String mCalResult = getParameter(strValue, target);
                double dCalResult = StrToDouble(mCalResult);
                FtUtil.log_d(CLASS_NAME, "startSpkCal", "RCV calibration : " + dCalResult);

                if (dCalResult == 0) {
                    returnVal = responseOK("3");
                } else {
                    returnVal = responseNG("3");
                }

            } else {
                mModuleAudio.setStreamMusicVolumeMax();
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "startSpkCal", "playMedia");
                FtUtil.Sleep.sleep(300);
                FtUtil.log_d(CLASS_NAME, "startSpkCal", "TFA calibration start");
                String strValue = mAudioManager.getParameters("TFA_DO_CALIBRATION");
                String target = "ret=";
                String mCalResult = getParameter(strValue, target);
                double dCalResult = StrToDouble(mCalResult);
                FtUtil.log_d(CLASS_NAME, "startSpkCal", "calibration : " + dCalResult);

                if (dCalResult == 0) {
                    returnVal = responseOK("3");
                } else {
                    returnVal = responseNG("3");
                }
            }
        }
        // Cleanup runs after every branch above, so the tone started for calibration stops and
        // routing returns to path 4 before the reply is returned.
        mModuleAudio.stopMedia();
        mModuleAudio.setAudioPath(4);

        return returnVal;
    }

    /**
     * Reports stored calibration data for spkType as "impedance,temperature", or a single
     * impedance for Richtek and for TFA receiver types. It refreshes the amp type from the kernel
     * node first. It uses the same vendor order and scaling as startSpkCal but reads the values
     * back instead of running calibration, apart from the TFA fallback, which measures live.
     */
    private String spkCalDataRead(int spkType) {
        String returnVal = null;
        double Impedance = -1D;
        double TempC = -1D;

        FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "spkType : " + spkType);

        if (Support.Kernel.isExistFile("AUDIO_AMP_VENDOR")) {
            mAmpType = Support.Kernel.read("AUDIO_AMP_VENDOR");
        }
        FtUtil.log_d(CLASS_NAME, "startSpkCal", "mAmpType: " + mAmpType);

        if ("MAXIM".equalsIgnoreCase(mAmpType)) {
            FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Maxim SPK CAL");
            // Reads the stored values using the same amp type suffix the calibration used.
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Maxim SPK CAL Read Result: " + mCalResult);

            String mStrCheckvalueImpedance = getParameter(mCalResult, mModuleAudio.getSpkCalPath(spkType));
            String mStrCheckvalueTemp = getParameter(mCalResult, "temp=");
            String mGetChipsetInfo = Support.Spec.getString("CHIPSET_MANUFACTURE");
            int mImpShiftbit = 0;

            try {
                // The same hex parse, chipset shift and 3.33 scale as SpkCalMaxim, so the number
                // read back matches the one that was range-checked. A parse error gives "NG" for
                // the impedance field only.
                double dTempImpedance = Integer.parseInt(mStrCheckvalueImpedance, 16);

                if ("S.LSI".equalsIgnoreCase(mGetChipsetInfo)) {
                    mImpShiftbit = 19;
                } else if ("Qualcomm".equalsIgnoreCase(mGetChipsetInfo)) {
                    mImpShiftbit = 27;
                } else {
                    FtUtil.log_e(CLASS_NAME, "spkCalDataRead", "CHIPSET_MANUFACTURE is not Support");
                    // This returns before the media stop and path reset at the end of the method;
                    // handleCommand turns the null into NA.
                    return null;
                }

                for (int i = 0; i < mImpShiftbit; i++) {
                    dTempImpedance = dTempImpedance / 2.0;
                }
                DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
                Impedance = Double.valueOf(mdfZ.format(dTempImpedance * 3.33F));
                returnVal = "" + Impedance;
            } catch (NumberFormatException e) {
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Maxim SPK CAL mImpResult = " + mStrCheckvalueImpedance);
                returnVal = "" + "NG";
            }

            try {
                // Temperature is parsed as hex and divided by 10 as in SpkCalMaxim: "fa" reads as
                // 25.0. The field becomes "NG" on a parse error while the impedance field is kept.
                double dTempTemperature = Integer.parseInt(mStrCheckvalueTemp, 16);
                dTempTemperature = dTempTemperature / 10.0;
                DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                DecimalFormat mdfZ2 = new DecimalFormat("#.#", decimalFormatSymbols);
                TempC = Double.valueOf(mdfZ2.format(dTempTemperature));
                returnVal += "," + TempC;
            } catch (NumberFormatException e) {
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Maxim SPK CAL mTemperature = " + mStrCheckvalueTemp);
                returnVal += "," + "NG";
            }
            // The two fields are joined as "impedance,temperature" before framing: "4.16,25.0", or
            // "NG,25.0" when only the impedance failed.
            returnVal = responseString("3", returnVal);
        } else if ("QUALCOMM".equalsIgnoreCase(mAmpType)) {
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Qualcomm SPK CAL Read Result: " + mCalResult);

            String mStrCheckvalueImpedance = getParameter(mCalResult, mModuleAudio.getSpkCalPath(spkType));
            String mStrCheckvalueTemp = getParameter(mCalResult, "temp=");

            // Both values must parse or the whole reply is NG; they are rounded to two and one
            // decimals without scaling.
            try {
                Double Impedance1 = Double.parseDouble(mStrCheckvalueImpedance);
                Double TempC1 = Double.parseDouble(mStrCheckvalueTemp);

                DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
                Impedance1 = Double.valueOf(mdfZ.format(Impedance1));

                DecimalFormat mdfZ2 = new DecimalFormat("#.#", decimalFormatSymbols);
                TempC1 = Double.valueOf(mdfZ2.format(TempC1));

                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "rdc : " + Impedance1 + ", temp : " + TempC1);
                returnVal = responseString("3", Impedance1 + "," + TempC1);
            } catch (NumberFormatException e) {
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "NG, rdc error");
                returnVal = responseNG("3");
            }
        } else if ("CIRRUS".equalsIgnoreCase(mAmpType)) {
            FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Cirrus SPK CAL");
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Cirrus SPK CAL Read Result: " + mCalResult);

            String mStrCheckvalueImpedance = getParameter(mCalResult, mModuleAudio.getSpkCalPath(spkType));
            String mStrCheckvalueTemp = getParameter(mCalResult, "temp=");
            double dTempImpedance, dTempTemperature;
            int CirrusShiftbit = 13;

            // Each field is judged on its own: a null value, the "-1" sentinel or "ffffffff" makes
            // that field "NG" and leaves the other field as it is.
            if (mStrCheckvalueImpedance != null && !"-1".equals(mStrCheckvalueImpedance) && !"ffffffff".equalsIgnoreCase(mStrCheckvalueImpedance)) {
                try {
                    dTempImpedance = Integer.parseInt(mStrCheckvalueImpedance);

                    // Thirteen halvings and the 5.85714 factor reproduce CheckCirrusREPT's
                    // scaling: raw 49152 reads back as 35.14.
                    for (int i = 0; i < CirrusShiftbit; i++) {
                        dTempImpedance = dTempImpedance / 2.0;
                    }

                    DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                    DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
                    Impedance = Double.valueOf(mdfZ.format(dTempImpedance * 5.85714));
                    returnVal = "" + Impedance;
                } catch (NumberFormatException e) {
                    FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "CIRRUS SPK CAL mImpResult= " + mStrCheckvalueImpedance);
                    returnVal = "" + "NG";
                }
            } else {
                returnVal = "" + "NG";
            }

            if (mStrCheckvalueTemp != null && !"-1".equals(mStrCheckvalueTemp) && !"ffffffff".equalsIgnoreCase(mStrCheckvalueTemp)) {
                try {
                    // The temperature is a decimal integer used without scaling, as in
                    // CheckCirrusTemp.
                    dTempTemperature = Integer.parseInt(mStrCheckvalueTemp);
                    DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                    DecimalFormat mdfZ2 = new DecimalFormat("#.#", decimalFormatSymbols);
                    TempC = Double.valueOf(mdfZ2.format(dTempTemperature));
                    returnVal += "," + TempC;
                } catch (NumberFormatException e) {
                    FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "CIRRUS SPK CAL mTemperature= " + mStrCheckvalueTemp);
                    returnVal += "," + "NG";
                }
            } else {
                returnVal += "," + "NG";
            }
            returnVal = responseString("3", returnVal);
        } else if ("RICHTEK".equalsIgnoreCase(mAmpType)) {
            FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Richtek SPK CAL");

            // The feature flag must match the one used during calibration, since the two Richtek
            // modes keep the value in different places and scale it differently.
            if (Support.Feature.getBoolean("SUPPORT_AUDIO_NEW_RICHTEK")) {
                String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Richtek SPK CAL Read Result: " + mCalResult);

                String mStrCheckvalueImpedance = getParameter(mCalResult, mModuleAudio.getSpkCalPath(spkType));
                int impedancesbit = 22;

                try {
                    Double Impedance1 = Double.parseDouble(mStrCheckvalueImpedance);

                    // Divides by 2^22 as in SpkCalRichtekNew but rounds to three decimals, so the
                    // read-back can show one more digit than the spec check used.
                    for (int i = 0; i < impedancesbit; i++) {
                        Impedance1 = Impedance1 / 2.0;
                    }

                    DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                    DecimalFormat mdfZ = new DecimalFormat("#.###", decimalFormatSymbols);
                    Impedance1 = Double.valueOf(mdfZ.format(Impedance1));

                    FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "rdc : " + Impedance1);
                    returnVal = responseString("3", "" + Impedance1);
                } catch (NumberFormatException e) {
                    FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "NG, rdc error");
                    returnVal = responseNG("3");
                }
            } else {
                // The older mode reads the impedance node directly; its hex value is divided by
                // 2^20 as in SpkCalRichtek.
                String mCalResult = Support.Kernel.read("SPK_CAL_RICHTEK_IMPEDANCE");
                Support.Spec.getString("CHIPSET_MANUFACTURE");

                try {
                    double dTempImpedance = Integer.parseInt(mCalResult, 16);
                    for (int i = 0; i < 20; i++) {
                        dTempImpedance = dTempImpedance / 2.0;
                    }

                    DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                    DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
                    Impedance = Double.valueOf(mdfZ.format(dTempImpedance));
                    returnVal = responseString("3", "" + Impedance);
                } catch (NumberFormatException e) {
                    FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Maxim SPK CAL mImpResult = " + mCalResult);
                    returnVal = responseString("3", "" + "NG");
                }
            }
        } else if ("TI".equalsIgnoreCase(mAmpType)) {
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "TI SPK CAL Read Result: " + mCalResult);

            // The TI temperature key comes from getSpkTempPath for the same type, as in SpkCalTI.
            String mStrCheckvalueImpedance = getParameter(mCalResult, mModuleAudio.getSpkCalPath(spkType));
            String mStrCheckvalueTemp = getParameter(mCalResult, mModuleAudio.getSpkTempPath(spkType));

            try {
                Double Impedance1 = Double.parseDouble(mStrCheckvalueImpedance);
                Double TempC1 = Double.parseDouble(mStrCheckvalueTemp);

                DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                DecimalFormat mdfZ = new DecimalFormat("#.##", decimalFormatSymbols);
                Impedance1 = Double.valueOf(mdfZ.format(Impedance1));

                DecimalFormat mdfZ2 = new DecimalFormat("#.#", decimalFormatSymbols);
                TempC1 = Double.valueOf(mdfZ2.format(TempC1));

                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "rdc : " + Impedance1 + ", temp : " + TempC1);
                returnVal = responseString("3", Impedance1 + "," + TempC1);
            } catch (NumberFormatException e) {
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "NG, rdc error");
                returnVal = responseNG("3");
            }
        } else if (Support.Feature.getBoolean("SUPPORT_AUDIO_NEW_NXP")) {
            String mCalResult = mAudioManager.getParameters("spk_calibration=read" + mModuleAudio.getAmpType()).trim();
            FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "Nxp SPK CAL Read Result: " + mCalResult);

            String mStrRDC = getParameter(mCalResult, mModuleAudio.getSpkCalPath(spkType));
            String mStrTemperature = getParameter(mCalResult, "temp=");

            try {
                Double impedance1 = Double.parseDouble(mStrRDC);
                Double temperature = Double.parseDouble(mStrTemperature);

                // The rdc is stored in thousandths, as in SpkCalNxp: "7250" reads back as 7.25,
                // while temperature is passed through unchanged.
                impedance1 /= 1e3;

                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "rdc : " + impedance1 + "temp : " + temperature);
                returnVal = responseString("3", impedance1 + "," + temperature);
            } catch (NumberFormatException e) {
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "NG, rdc error");
                returnVal = responseNG("3");
            }
        } else {

            // The TFA receiver read for types 1 to 3 measures live. It routes path 1, plays the
            // calibration file at maximum volume and queries the receiver impedance after 100 ms.
            if ((spkType == 1) || (spkType == 2) || (spkType == 3)) {
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "setAudioPath RCV");
                mModuleAudio.setAudioPath(1);
                mModuleAudio.setStreamMusicVolumeMax();
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "playMedia");
                FtUtil.Sleep.sleep(100);
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "TFA_GET_RCV_IMPEDANCE start");
                String strValue = mAudioManager.getParameters("TFA_GET_RCV_IMPEDANCE");
                String target = "impedance=";
                String mCalResult = getParameter(strValue, target);
                double dCalResult = StrToDouble(mCalResult);
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "RCV impedance : " + dCalResult);

                DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                DecimalFormat mdfZ = new DecimalFormat("#.###", decimalFormatSymbols);
                // Rounds to three decimals. Only a result that rounds to "0" (anything below
                // 0.0005 in size) is NG; the -1 from a missing key is sent as "-1".
                String mString = mdfZ.format(dCalResult);

                if ("0".equalsIgnoreCase(mString)) {
                    returnVal = responseNG("3");
                } else {
                    returnVal = responseString("3", mString);
                }

                // Cleans up inside the branch; the cleanup at the end of the method then repeats
                // the same stop and path reset.
                mModuleAudio.stopMedia();
                mModuleAudio.setAudioPath(4);
            } else {
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "setAudioPath");
                mModuleAudio.setAudioPath(0);
                mModuleAudio.setStreamMusicVolumeMax();
                mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "playMedia");
                FtUtil.Sleep.sleep(300);
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "TFA_GET_IMPEDANCE start");
                String strValue = mAudioManager.getParameters("TFA_GET_IMPEDANCE");
                String target = "impedance=";
                String mCalResult = getParameter(strValue, target);

                double dCalResult = StrToDouble(mCalResult);
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "impedance : " + dCalResult);

                // The temperature reported with a TFA speaker impedance comes from the
                // BATTERY_TEMP node in tenths: "253" becomes 25.3.
                String strtemperature = Support.Kernel.read("BATTERY_TEMP");
                double dtemperature = StrToDouble(strtemperature);
                dtemperature = dtemperature / 10;
                FtUtil.log_d(CLASS_NAME, "spkCalDataRead", "temperature : " + dtemperature);


                DecimalFormatSymbols decimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US);
                DecimalFormat mdfZ = new DecimalFormat("#.###", decimalFormatSymbols);
                String mString = mdfZ.format(dCalResult);

                // "#.0" always keeps one decimal, so 25 formats as "25.0"; a missing battery
                // reading (-1, then -0.1 after the division) shows as "-.1".
                DecimalFormat mdfZ2 = new DecimalFormat("#.0", decimalFormatSymbols);
                String mString2 = mdfZ2.format(dtemperature);

                if ("0".equalsIgnoreCase(mString)) {
                    returnVal = responseNG("3");
                } else {
                    returnVal = responseString("3", mString + "," + mString2);
                }
            }
        }

        // Shared cleanup, so every branch that started a tone or changed the path ends on path 4
        // with playback stopped.
        mModuleAudio.stopMedia();
        mModuleAudio.setAudioPath(4);

        return returnVal;
    }

    /**
     * Runs receiver calibration and maps {rdc, temperature} flags to OK, NG_ALL, NG_RDC or
     * NG_TEMP. It only acts when RCV_AMP_TYPE is NXP, ignoring case, and always uses receiver path
     * key 0.
     */
    private String startRcvCal(int rcvType) {
        int[] mResult = {0, 0};
        String returnVal = "";

        // For any other receiver amp type nothing is measured and the empty string is returned.
        // handleCommand passes it on as is, since it only replaces null.
        if ("NXP".equalsIgnoreCase(Support.Feature.getString("RCV_AMP_TYPE"))) {
            FtUtil.log_d(CLASS_NAME, "startRcvCal", "setAudioPath");

            mModuleAudio.setAudioPath(1);
            // The calibration file plays on path 1 at zero volume, with 500 ms for playback to
            // start before RcvCalNxp runs.
            mModuleAudio.setStreamMusicVolumeZero();
            mModuleAudio.playMedia(mContext.getResources().getIdentifier("calibrationfile_samsung", "raw", mContext.getPackageName()), true);
            FtUtil.log_d(CLASS_NAME, "startRcvCal", "playMedia");
            FtUtil.Sleep.sleep(500);

            mResult = RcvCalNxp(mModuleAudio.getRcvCalPath(0));

            // {-1,-1} from a parse failure matches neither zero check and ends as NG_TEMP.
            if ((mResult[0] == 1) && (mResult[1] == 1)) {
                returnVal = responseOK("3");
            } else if ((mResult[0] == 0) && (mResult[1] == 0)) {
                returnVal = responseString("3", "NG_ALL");
            } else if (mResult[0] == 0) {
                returnVal = responseString("3", "NG_RDC");
            } else {
                returnVal = responseString("3", "NG_TEMP");
            }
        }

        // Stops media and restores path 4 for every amp type, including the case where nothing was
        // started.
        mModuleAudio.stopMedia();
        mModuleAudio.setAudioPath(4);

        return returnVal;
    }

    /**
     * Reads stored receiver calibration for key 0 and replies "rdc,temperature", with rdc divided
     * by 1000 as in RcvCalNxp. If either value fails to parse the reply is NG, and for a non-NXP
     * receiver it is the empty string.
     */
    private String rcvCalDataRead(int rcvType) {
        String returnVal = "";

        if ("NXP".equalsIgnoreCase(Support.Feature.getString("RCV_AMP_TYPE"))) {
            String mCalResult = mAudioManager.getParameters("rcv_calibration=read").trim();
            FtUtil.log_d(CLASS_NAME, "Nxp RCV CAL", "Read Result: " + mCalResult);

            String mStrRDC = getParameter(mCalResult, mModuleAudio.getRcvCalPath(0));
            String mStrTemperature = getParameter(mCalResult, "temp=");

            try {
                Double impedance1 = Double.parseDouble(mStrRDC);
                Double temperature = Double.parseDouble(mStrTemperature);

                impedance1 /= 1e3;

                FtUtil.log_d(CLASS_NAME, "handleCommand", "rdc : " + impedance1 + "temp : " + temperature);
                returnVal = responseString("3", impedance1 + "," + temperature);
            } catch (NumberFormatException e) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "NG, rdc error");
                returnVal = responseNG("3");
            }
        }

        return returnVal;
    }

    /**
     * Shared by the 3,4,x speaker tests: routes the path, applies the shared volume_index and
     * plays the named raw resource. On four-speaker models the display_rotation=0 parameter is set
     * before routing.
     */
    private void startAudioForSPKTest(int path, String fileName){
        if (mSpkCount == 4) {
            FtUtil.log_d(CLASS_NAME, "startAudioForSPKTest", "Fix Rotation for SPK4 model");
            mModuleAudio.setParam("display_rotation=0");
        }

        mModuleAudio.setAudioPath(path);
        mModuleAudio.setStreamMusicVolume(volume_index);
        mModuleAudio.playMedia(mContext.getResources().getIdentifier(fileName, "raw", mContext.getPackageName()), true);
        FtUtil.log_d(CLASS_NAME, "startAudioForSPKTest", "volume: " + volume_index);
    }
}
