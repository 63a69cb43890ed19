/*
 * Answers the FPSENSOR factory command for a swipe fingerprint sensor. Each call picks a branch
 * from three argument values, runs a sensor test or query through the Fingerprint library, and
 * formats a plain, OK_ or NG_ reply. For most branches handleCommand creates a fresh Fingerprint,
 * blocks on the token monitor until onEvent reports sensor info or a test-script end, and cancels
 * that Fingerprint before returning. On a script end, onEvent picks a log reader by
 * mCurrentOperation; the readers fill shared string fields that the parse methods turn into
 * RawData, Method3Data or Method4Data values checked against Spec ranges. Prompt events open an
 * overlay on its own looper thread, and pressing Home there sends the continue notice.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;
import com.vellavio.fingerprint.Fingerprint;
import com.vellavio.fingerprint.FingerprintCore;
import com.vellavio.fingerprint.FingerprintEvent;
import com.vellavio.fingerprint.SensorInfo;
import com.vellavio.fingerprint.SensorTest;
import com.vellavio.fingerprint.VcsStringArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Acts as both the command handler and the Fingerprint event listener, so onEvent can run while
 * handleCommand is blocked on token; the two sides share the result fields below.
 */
public class AtFpsensor_swipe extends AtCommandHandler implements FingerprintCore.EventListener {
    /**
     * Operation codes kept in mCurrentOperation. On a script end, onEvent runs a log reader only
     * in NORMALSCAN, METHOD3_TERM_SCAN or METHOD4_SCAN; METHOD3_NOTERM_SCAN reads nothing until
     * event 2029 moves the state on.
     */
    private final int STATE_NORMALSCAN = 1001;
    private final int STATE_METHOD3_NOTERM_SCAN = 1006;
    private final int STATE_METHOD3_TERM_SCAN = 1007;
    private final int STATE_METHOD4_SCAN = 1009;
    /**
     * Firmware families chosen in onEvent from the firmware string prefix; the request builders
     * use them to pick a script id for the 65 and 68A labels.
     */
    private static final int SENSOR_FW_TN = 0;
    private static final int SENSOR_FW_TS = 1;
    /**
     * Created at the start of most commands and cancelled and cleared at the end of each; the
     * popup's key handler checks it for null because it can run after that.
     */
    private Fingerprint mFingerprint;
    /**
     * Filled by onEvent on event 428; getSensorVersion clears it first, so a null after its wait
     * means no reply arrived in time.
     */
    private SensorInfo mSensorInfo = null;
    /**
     * Short sensor label derived from flexId in onEvent; the three request builders choose
     * scriptId from it, and a label they do not list leaves scriptId as SensorTest sets it.
     */
    private String mVersion = "";
    /**
     * Holds SENSOR_FW_TN or SENSOR_FW_TS, set in the same event as mVersion.
     */
    private int mFwVersion;
    /**
     * Raw comma-separated lines copied from the normal-scan log: the average line, the deviation
     * line, and the lines after the first and second "Used Line Index" headers. An empty average
     * or deviation line after the wait marks the scan as NG.
     */
    private String mScanAverageString = "";
    private String mStdevString = "";
    private String mStdevPSString = "";
    private String mStdevSSString = "";
    /**
     * Stimulus pixel lines selected by each side's gain in readMethod3LogFile; parseMethod3Data
     * reads per-pixel values from them.
     */
    private String m_ReadMethod3PrimaryPixel = "";
    private String m_ReadMethod3SecondaryPixel = "";
    /**
     * Five slots per side from the method 3 log in the order gain, signal, noise, SNR, N.Noise; a
     * null slot means its address did not appear.
     */
    private String[] m_ReadMethod3PrimaryData = null;
    private String[] m_ReadMethod3SecondaryData = null;
    /**
     * Twelve slots per side from the method 4 log; only slots 8 to 11 feed Method4Data and the
     * completeness check.
     */
    private String[] m_ReadMethod4PrimaryData = null;
    private String[] m_ReadMethod4SecondaryData = null;
    /**
     * Written by handleCommand before a request and by onEvent on events 2024 and 2029; onEvent
     * reads it on a script end, and the popup reads it to decide whether to delay the continue
     * notice.
     */
    private int mCurrentOperation;
    private Context mContext;
    /**
     * Monitor shared by handleCommand and onEvent: the command side waits on it with a timeout and
     * onEvent notifies it once sensor info or log data is ready. Because a notify with no waiter
     * has no effect, the result fields, not the wake-up, decide whether a command succeeds.
     */
    private Object token;
    /**
     * Per-pixel collections rebuilt for each normal scan: the plain pair comes from the average
     * line, the vertical pair from the deviation line, and the section pair from the two section
     * lines.
     */
    private RawData mPrimaryRawData;
    private RawData mSecondaryRawData;
    private RawData mPrimarySectionRawData;
    private RawData mSecondarySectionRawData;
    private RawData mPrimaryVerticalRawData;
    private RawData mSecondaryVerticalRawData;
    /**
     * Per-pixel stimulus values of the gain-selected method 3 lines, one collection per side.
     */
    private RawData mMethod3PrimaryRawData;
    private RawData mMethod3SecondaryRawData;
    /**
     * Scaled method 3 and method 4 results built by the parse methods and read by both the spec
     * checks and the reply builders.
     */
    private Method3Data mMethod3PrimaryData;
    private Method3Data mMethod3SecondaryData;
    private Method4Data mMethod4PrimaryData;
    private Method4Data mMethod4SecondaryData;

    /**
     * Inclusive pixel index ranges from the spec config; a range from 10 to 12 reads three pixels,
     * taken from fields 11, 12 and 13 of a log line because the parse methods skip field 0.
     */
    private int mPrimaryStartPixel;
    private int mPrimaryEndPixel;
    private int mSecondaryStartPixel;
    private int mSecondaryEndPixel;

    /**
     * Ranges read from the spec config in the constructor; the primary and secondary ranges bound
     * each side's lowest and highest pixel average, the others bound averages and maxima of the
     * average, deviation and section data.
     */
    private Spec<Integer> mPrimarySpec;
    private Spec<Integer> mSecondarySpec;
    private Spec<Integer> mPrimaryAvgSpec;
    private Spec<Integer> mSecondaryAvgSpec;
    private Spec<Float> mStdevPrimaryAvgSpec;
    private Spec<Float> mStdevPrimaryMaxSpec;
    private Spec<Float> mStdevSecondaryAvgSpec;
    private Spec<Float> mStdevSecondaryMaxSpec;
    private Spec<Float> mStdevSection1AvgSpec;
    private Spec<Float> mStdevSection1MaxSpec;
    private Spec<Float> mStdevSection2AvgSpec;
    private Spec<Float> mStdevSection2MaxSpec;
    /**
     * Fixed ranges, not read from config, for the method 3 and method 4 results; the checks
     * compare inclusively, so a value equal to a bound passes.
     */
    private Spec<Float> mSignalSpec;
    private Spec<Float> mNoiseSpec;
    private Spec<Float> mSNRPrimarySpec;
    private Spec<Float> mSNRSecondarySpec;
    private Spec<Float> mNNoiseSpec;
    private Spec<Integer> mSignalLossRatePrimarySpec;
    private Spec<Integer> mSignalLossPixenlFailPrimarySpec;
    private Spec<Integer> mSignalLossCSTVFailPrimarySpec;
    private Spec<Integer> mSignalLossCalSNRPrimarySpec;
    private Spec<Integer> mSignalLossRateSecondarySpec;
    private Spec<Integer> mSignalLossPixenlFailSecondarySpec;
    private Spec<Integer> mSignalLossCSTVFailSecondarySpec;
    private Spec<Integer> mSignalLossCalSNRSecondarySpec;

    /**
     * Handler on the main looper; the popup uses it to post the delayed continue notice in the
     * method 4 state.
     */
    Handler handler = new Handler(this.context.getMainLooper());

    public AtFpsensor_swipe(Context context) {
        super(context);
        this.mContext = context;
        this.CMD_NAME = "FPSENSOR";
        this.CLASS_NAME = "AtFpsensor_swipe";
        // Three positional arguments are expected; handleCommand requires one more when
        // STAGE_PARALLEL is set.
        this.NUM_ARGS = 3;

        this.token = new Object();

        // Pixel bounds are read once here and stay fixed for the life of this instance.
        this.mPrimaryStartPixel = Support.Spec.getInt("FINGERPRINT_PRIMARY_PIXEL_START");
        this.mPrimaryEndPixel = Support.Spec.getInt("FINGERPRINT_PRIMARY_PIXEL_END");
        this.mSecondaryStartPixel = Support.Spec.getInt("FINGERPRINT_SECONDARY_PIXEL_START");
        this.mSecondaryEndPixel = Support.Spec.getInt("FINGERPRINT_SECONDARY_PIXEL_END");

        // Min and max come from separate integer keys, unlike the average and deviation specs
        // below, which each come as one string.
        this.mPrimarySpec = new Spec<Integer>(Support.Spec.getInt("FINGERPRINT_PRIMARY_SPEC_MIN"),
                Support.Spec.getInt("FINGERPRINT_PRIMARY_SPEC_MAX"));
        this.mSecondarySpec = new Spec<Integer>(Support.Spec.getInt("FINGERPRINT_SECONDARY_SPEC_MIN"),
                Support.Spec.getInt("FINGERPRINT_SECONDARY_SPEC_MAX"));

        // Each paired spec is one string "lower,upper"; "120,180" gives lower 120 and upper 180. A
        // string that does not split into exactly two fields falls back to a 0 to 0 range, and a
        // field that is not a number throws from parseInt or parseFloat here in the constructor.
        String temp = Support.Spec.getString("FINGERPRINT_PRIMARY_SPEC_AVG");
        if (temp.split(",").length == 2) {
            this.mPrimaryAvgSpec = new Spec<Integer>(Integer.parseInt(temp.split(",")[0]), Integer
                    .parseInt(temp.split(",")[1]));
        } else {
            this.mPrimaryAvgSpec = new Spec<Integer>(0, 0);
        }
        temp = Support.Spec.getString("FINGERPRINT_SECONDARY_SPEC_AVG");
        if (temp.split(",").length == 2) {
            this.mSecondaryAvgSpec = new Spec<Integer>(Integer.parseInt(temp.split(",")[0]),
                    Integer.parseInt(temp.split(",")[1]));
        } else {
            this.mSecondaryAvgSpec = new Spec<Integer>(0, 0);
        }

        // The deviation and section specs use the same "lower,upper" format but parse as floats,
        // so "1.5,4.0" gives 1.5 to 4.0.
        temp = Support.Spec.getString("FINGERPRINT_STDEV_PRIMARY_SPEC_AVG");
        if (temp.split(",").length == 2) {
            this.mStdevPrimaryAvgSpec = new Spec<Float>(Float.parseFloat(temp.split(",")[0]),
                    Float.parseFloat(temp.split(",")[1]));
        } else {
            this.mStdevPrimaryAvgSpec = new Spec<Float>((float) 0, (float) 0);
        }

        temp = Support.Spec.getString("FINGERPRINT_STDEV_PRIMARY_SPEC_MAX");
        if (temp.split(",").length == 2) {
            this.mStdevPrimaryMaxSpec = new Spec<Float>(Float.parseFloat(temp.split(",")[0]),
                    Float.parseFloat(temp.split(",")[1]));
        } else {
            this.mStdevPrimaryMaxSpec = new Spec<Float>((float) 0, (float) 0);
        }

        temp = Support.Spec.getString("FINGERPRINT_STDEV_SECONDARY_SPEC_AVG");
        if (temp.split(",").length == 2) {
            this.mStdevSecondaryAvgSpec = new Spec<Float>(Float.parseFloat(temp.split(",")[0]),
                    Float.parseFloat(temp.split(",")[1]));
        } else {
            this.mStdevSecondaryAvgSpec = new Spec<Float>((float) 0, (float) 0);
        }

        temp = Support.Spec.getString("FINGERPRINT_STDEV_SECONDARY_SPEC_MAX");
        if (temp.split(",").length == 2) {
            this.mStdevSecondaryMaxSpec = new Spec<Float>(Float.parseFloat(temp.split(",")[0]),
                    Float.parseFloat(temp.split(",")[1]));
        } else {
            this.mStdevSecondaryMaxSpec = new Spec<Float>((float) 0, (float) 0);
        }

        temp = Support.Spec.getString("FINGERPRINT_STDEV_SECTION1_SPEC_AVG");
        if (temp.split(",").length == 2) {
            this.mStdevSection1AvgSpec = new Spec<Float>(Float.parseFloat(temp.split(",")[0]),
                    Float.parseFloat(temp.split(",")[1]));
        } else {
            this.mStdevSection1AvgSpec = new Spec<Float>((float) 0, (float) 0);
        }

        temp = Support.Spec.getString("FINGERPRINT_STDEV_SECTION1_SPEC_MAX");
        if (temp.split(",").length == 2) {
            this.mStdevSection1MaxSpec = new Spec<Float>(Float.parseFloat(temp.split(",")[0]),
                    Float.parseFloat(temp.split(",")[1]));
        } else {
            this.mStdevSection1MaxSpec = new Spec<Float>((float) 0, (float) 0);
        }

        temp = Support.Spec.getString("FINGERPRINT_STDEV_SECTION2_SPEC_AVG");
        if (temp.split(",").length == 2) {
            this.mStdevSection2AvgSpec = new Spec<Float>(Float.parseFloat(temp.split(",")[0]),
                    Float.parseFloat(temp.split(",")[1]));
        } else {
            this.mStdevSection2AvgSpec = new Spec<Float>((float) 0, (float) 0);
        }

        temp = Support.Spec.getString("FINGERPRINT_STDEV_SECTION2_SPEC_MAX");
        if (temp.split(",").length == 2) {
            this.mStdevSection2MaxSpec = new Spec<Float>(Float.parseFloat(temp.split(",")[0]),
                    Float.parseFloat(temp.split(",")[1]));
        } else {
            this.mStdevSection2MaxSpec = new Spec<Float>((float) 0, (float) 0);
        }

        // Signal 100 to 256, noise 0.1 to 5, SNR 85 to 205 on both sides, and N.Noise 0.1 to 3
        // apply to values after Method3Data has scaled them and rounded them to one decimal.
        this.mSignalSpec = new Spec<Float>((float) 100, (float) 256);
        this.mNoiseSpec = new Spec<Float>((float) 0.1, (float) 5);
        this.mSNRPrimarySpec = new Spec<Float>((float) 85, (float) 205);
        this.mSNRSecondarySpec = new Spec<Float>((float) 85, (float) 205);
        this.mNNoiseSpec = new Spec<Float>((float) 0.1, (float) 3);
        // Method 4 ranges are compared with the integers as read from the log, with different rate
        // and Cal SNR ranges for each side.
        this.mSignalLossRatePrimarySpec = new Spec<Integer>(155, 310);
        this.mSignalLossPixenlFailPrimarySpec = new Spec<Integer>(0, 2);
        this.mSignalLossCSTVFailPrimarySpec = new Spec<Integer>(0, 1);
        this.mSignalLossCalSNRPrimarySpec = new Spec<Integer>(110, 225);
        this.mSignalLossRateSecondarySpec = new Spec<Integer>(165, 320);
        this.mSignalLossPixenlFailSecondarySpec = new Spec<Integer>(0, 2);
        this.mSignalLossCSTVFailSecondarySpec = new Spec<Integer>(0, 1);
        this.mSignalLossCalSNRSecondarySpec = new Spec<Integer>(120, 300);
    }

    /**
     * Synchronized so that only one command at a time uses mFingerprint and the shared result
     * fields; replies are built by the base class helpers responseString, responseNG and
     * responseNA.
     */
    @Override
    public synchronized String handleCommand(String[] argu) {
        String resData = "";
        int rsp = 0;
        // With STAGE_PARALLEL set the caller sends one extra argument, so four are needed instead
        // of three; any other count answers NA without touching the sensor.
        int numArgu = this.NUM_ARGS;
        if (this.STAGE_PARALLEL)
            numArgu = numArgu + 1;
        if (argu.length != numArgu) {
            resData = responseNA();
        } else {
            // Every command with the right argument count except the result-file query 1,4,0 opens
            // a new Fingerprint and first waits up to 3 seconds for sensor info, so the request
            // builders see this connection's label, or an empty one if no answer came.
            if (!checkArgu(argu, new String[] {
                    "1", "4", "0"
            })) {
                this.mFingerprint = new Fingerprint(this.context, this);
                getSensorVersion();
            }

            // Each branch tests the arguments against a fixed three-value pattern through
            // checkArgu; a pattern not listed falls through to the final NA reply.
            if (checkArgu(argu, new String[] {
                    "0", "0", "0"
            })) {
                resData = responseNA();
            } else if (checkArgu(argu, new String[] {
                    "1", "0", "0"
            })) {
                // Version query: the reply joins the label, product id and firmware string with
                // underscores, such as 65_<productId>_<fwVersion>; no sensor info within the wait
                // gives NG.
                if (mSensorInfo == null) {
                    resData = responseNG(argu[0]);
                } else {
                    resData = responseString(argu[0], mVersion + "_" + mSensorInfo.productId + "_"
                            + mSensorInfo.fwVersion);
                }
            } else if (checkArgu(argu, new String[] {
                    "1", "1", "0"
            })) {
                // Fresh RawData objects are needed because addData accumulates, and reuse would
                // mix pixels from two scans. Clearing the two strings lets the emptiness check
                // below detect a scan whose log was never read.
                this.mCurrentOperation = STATE_NORMALSCAN;
                mScanAverageString = "";
                mStdevString = "";
                mPrimaryRawData = new RawData();
                mSecondaryRawData = new RawData();
                mPrimarySectionRawData = new RawData();
                mSecondarySectionRawData = new RawData();
                mPrimaryVerticalRawData = new RawData();
                mSecondaryVerticalRawData = new RawData();

                // 11: sensor test request
                rsp = this.mFingerprint.request(11, requestNormalDataScan());
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : OPERATION_REQUEST_NORMALSCAN_DATA ["
                        + rsp + "]");
                // Waits up to 3 seconds for onEvent to read the log on event 2004; if nothing
                // wakes it, the strings stay empty and the reply is NG.
                synchronized (this.token) {
                    try {
                        this.token.wait(3000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Only the average and deviation lines are checked; an empty section string splits
                // into one field, so the loops from index 1 in parseNormalScan add no section
                // values for it.
                if ("".equals(mStdevString) || "".equals(mScanAverageString)) {
                    resData = responseNG(argu[0]);
                } else {
                    this.parseNormalScan();

                    // Reply lists every primary pixel rounded to a whole number, an underscore,
                    // then every secondary pixel; averages 123.4 and 125.6 print as "123,126".
                    resData = responseString(argu[0], mPrimaryRawData.getString(0) + "_"
                            + mSecondaryRawData.getString(0));
                }
            } else if (checkArgu(argu, new String[] {
                    "1", "1", "1"
            })) {
                // Starts in the no-term state, so a script end before event 2029 reads nothing;
                // onEvent switches to the term state on the stimulus-removal event, and the next
                // script end reads the method 3 log.
                this.mCurrentOperation = STATE_METHOD3_NOTERM_SCAN;
                m_ReadMethod3PrimaryPixel = "";
                m_ReadMethod3SecondaryPixel = "";
                mMethod3PrimaryRawData = new RawData();
                mMethod3SecondaryRawData = new RawData();
                rsp = this.mFingerprint.request(11, requestMethod3Data());
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : VCS_REQUEST_COMMAND_SENSOR_TEST ["
                        + rsp + "]");

                // The result check runs while still holding token, with a 10 second limit that
                // covers the prompt-and-continue sequence.
                synchronized (this.token) {
                    try {
                        this.token.wait(10000);
                    } catch (InterruptedException e) {
                    }
                    // Only the gain-selected pixel lines are required here; the reply lists each
                    // side's pixel values at one decimal, sides joined by an underscore.
                    if ("".equals(m_ReadMethod3PrimaryPixel) || "".equals(m_ReadMethod3SecondaryPixel)) {
                        resData = responseNG(argu[0]);
                    } else {
                        this.parseMethod3Data();
                        resData = responseString(argu[0], mMethod3PrimaryRawData.getString(1) + "_"
                                + mMethod3SecondaryRawData.getString(1));
                    }
                }
            } else if (checkArgu(argu, new String[] {
                    "1", "2", "0"
            })) {
                // Registered-user check: OFF when getUserList returns nothing, ON otherwise.
                // getUserList is called twice, once for the log line and once for the test.
                FtUtil.log_d(CLASS_NAME, "getUserList Size", "Size : " + getUserList().size());
                if (getUserList().size() == 0)
                    resData = responseString(argu[0], "OFF");
                else
                    resData = responseString(argu[0], "ON");
            } else if (checkArgu(argu, new String[] {
                    "1", "3", "0"
            })) {
                // Same normal scan as 1,1,0, but the reply carries summary values and a spec
                // verdict instead of every pixel.
                this.mCurrentOperation = STATE_NORMALSCAN;
                mScanAverageString = "";
                mStdevString = "";
                mPrimaryRawData = new RawData();
                mSecondaryRawData = new RawData();
                mPrimarySectionRawData = new RawData();
                mSecondarySectionRawData = new RawData();
                mPrimaryVerticalRawData = new RawData();
                mSecondaryVerticalRawData = new RawData();

                rsp = this.mFingerprint.request(11, requestNormalDataScan());
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : STATE_NORMALSCAN [" + rsp + "]");
                synchronized (this.token) {
                    try {
                        this.token.wait(3000);
                    } catch (InterruptedException e) {
                    }
                }
                if ("".equals(mStdevString) || "".equals(mScanAverageString)) {
                    resData = responseNG(argu[0]);
                } else {
                    this.parseNormalScan();
                    // Seven values per side: min, max and average of the pixel averages with no
                    // decimals, then max and average of the deviation data and of the section data
                    // with one decimal; the two sides are joined by an underscore.
                    String responseString = mPrimaryRawData.getMin(0) + ","
                            + mPrimaryRawData.getMax(0) + ","
                            + mPrimaryRawData.getAvg(0) + ","
                            + mPrimaryVerticalRawData.getMax(1) + ","
                            + mPrimaryVerticalRawData.getAvg(1) + ","
                            + mPrimarySectionRawData.getMax(1) + ","
                            + mPrimarySectionRawData.getAvg(1) + "_"
                            + mSecondaryRawData.getMin(0) + ","
                            + mSecondaryRawData.getMax(0) + ","
                            + mSecondaryRawData.getAvg(0) + ","
                            + mSecondaryVerticalRawData.getMax(1) + ","
                            + mSecondaryVerticalRawData.getAvg(1) + ","
                            + mSecondarySectionRawData.getMax(1) + ","
                            + mSecondarySectionRawData.getAvg(1);
                    // The OK_ or NG_ prefix comes from checkNormalScanSpec, which compares
                    // unrounded floats, so a minimum of 99.6 prints as 100 yet fails a lower bound
                    // of 100.
                    if (checkNormalScanSpec()) {
                        resData = responseString(argu[0], "OK_" + responseString);
                    } else {
                        resData = responseString(argu[0], "NG_" + responseString);
                    }
                }
            } else if (checkArgu(argu, new String[] {
                    "1", "3", "1"
            })) {
                // Method 3 with a full result set; clearing the data arrays means a log that was
                // never read leaves them null, and the check below answers NG.
                this.mCurrentOperation = STATE_METHOD3_NOTERM_SCAN;
                m_ReadMethod3PrimaryData = null;
                m_ReadMethod3SecondaryData = null;
                mMethod3PrimaryRawData = new RawData();
                mMethod3SecondaryRawData = new RawData();

                // Sends the same method 3 request as 1,1,1; only the result check and the reply
                // differ.
                rsp = this.mFingerprint.request(11, requestMethod3Data());
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : VCS_REQUEST_COMMAND_SENSOR_TEST ["
                        + rsp + "]");
                synchronized (this.token) {
                    try {
                        this.token.wait(10000);
                    } catch (InterruptedException e) {
                    }
                }
                // All five slots on both sides must be present and both pixel lines must have been
                // chosen by gain; readMethod3LogFile empties the pixel strings before reading, so
                // a log without them also gives NG.
                if (isIncomplete(m_ReadMethod3PrimaryData, 0) || isIncomplete(m_ReadMethod3SecondaryData, 0)
                        || "".equals(m_ReadMethod3PrimaryPixel) || "".equals(m_ReadMethod3SecondaryPixel)) {
                    resData = responseNG(argu[0]);
                } else {
                    this.parseMethod3Data();
                    // Gain prints as an integer; the other four values print with one decimal in
                    // Locale.US, so the decimal mark is a dot regardless of device locale.
                    String responseString = mMethod3PrimaryData.getGain() + ","
                            + String.format(Locale.US, "%.1f", mMethod3PrimaryData.getSignal()) + ","
                            + String.format(Locale.US, "%.1f", mMethod3PrimaryData.getNoise()) + ","
                            + String.format(Locale.US, "%.1f", mMethod3PrimaryData.getSNR()) + ","
                            + String.format(Locale.US, "%.1f", mMethod3PrimaryData.getNNoise()) + "_"
                            + mMethod3SecondaryData.getGain() + ","
                            + String.format(Locale.US, "%.1f", mMethod3SecondaryData.getSignal()) + ","
                            + String.format(Locale.US, "%.1f", mMethod3SecondaryData.getNoise()) + ","
                            + String.format(Locale.US, "%.1f", mMethod3SecondaryData.getSNR()) + ","
                            + String.format(Locale.US, "%.1f", mMethod3SecondaryData.getNNoise());
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "SNR value : " + responseString);
                    if (checkMethod3DataSpec()) {
                        resData = responseString(argu[0], "OK_" + responseString);
                    } else {
                        resData = responseString(argu[0], "NG_" + responseString);
                    }
                }
            } else if (checkArgu(argu, new String[] {
                    "1", "3", "2"
            })) {
                // This branch does not set mCurrentOperation: the method 4 log is read only if
                // event 2024 has switched the state to STATE_METHOD4_SCAN before the script end.
                // Clearing the arrays makes a missing read show as NG.
                this.m_ReadMethod4PrimaryData = null;
                this.m_ReadMethod4SecondaryData = null;

                rsp = this.mFingerprint.request(11, requestMethod4Data());
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : VCS_REQUEST_COMMAND_SENSOR_TEST ["
                        + rsp + "]");
                // Same 10 second limit as method 3; onEvent notifies token only when the state is
                // STATE_METHOD4_SCAN at the script end.
                synchronized (this.token) {
                    try {
                        this.token.wait(10000);
                    } catch (InterruptedException e) {
                    }
                }
                // Only slots 8 to 11 are required, because they are the only ones parseMethod4Data
                // uses.
                if (isIncomplete(this.m_ReadMethod4PrimaryData, 8) || isIncomplete(this.m_ReadMethod4SecondaryData, 8)) {
                    resData = responseNG(argu[0]);
                } else {
                    this.parseMethod4Data();
                    // Four integers per side: loss rate, pixel fail, CSTV fail and Cal SNR, joined
                    // by commas, with the sides joined by an underscore.
                    String responseString = mMethod4PrimaryData.getRate() + "," + mMethod4PrimaryData.getPixelFail()
                            + "," + mMethod4PrimaryData.getCSTVFail() + "," + mMethod4PrimaryData.getCalSNR() + "_"
                            + mMethod4SecondaryData.getRate() + "," + mMethod4SecondaryData.getPixelFail() + ","
                            + mMethod4SecondaryData.getCSTVFail() + "," + mMethod4SecondaryData.getCalSNR();
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "SNR value : " + responseString);
                    if (checkMethod4DataSpec()) {
                        resData = responseString(argu[0], "OK_" + responseString);
                    } else {
                        resData = responseString(argu[0], "NG_" + responseString);
                    }
                }
            } else if (checkArgu(argu, new String[] {
                    "1", "4", "0"
            })) {
                // Reads two result files instead of running a test; the defaults of seven and four
                // zeros per side are sent, with an NG verdict, when a file cannot be read.
                String mNormalvalues = "0,0,0,0,0,0,0" + "_" + "0,0,0,0,0,0,0";
                String mSNRvalues = "0,0,0,0" + "_" + "0,0,0,0";
                boolean isNormalDataResult = false;
                boolean isSNRDataResult = false;
                File dataNormalFile = null;
                File dataSNRFile = null;
                dataNormalFile = new File("/data/log/FingerNormalData.log");
                dataSNRFile = new File("/data/log/FingerSNRData.log");
                String mTempData = "";

                if (dataNormalFile != null) {
                    // Each file is one comma-separated line whose first field is the verdict and
                    // whose other fields are the values; the verdict counts as passed only when it
                    // equals PASS ignoring case.
                    mTempData = Support.Kernel.readFromPath(dataNormalFile.getPath(), true);
                    if (mTempData != null) {
                        String[] mNormalData = mTempData.trim().split(",");
                        mNormalvalues = "";
                        isNormalDataResult = mNormalData[0].equalsIgnoreCase("PASS") ? true : false;
                        // The underscore goes after the field at index length/2. For
                        // "PASS,a,b,c,d,e,f" the length is 7, so index 3 gets the underscore and
                        // the values become "a,b,c_d,e,f"; the last field gets no separator.
                        for (int i = 1; i < mNormalData.length; i++) {
                            mNormalvalues += mNormalData[i];

                            if (i == mNormalData.length / 2) {
                                mNormalvalues += "_";
                            } else if (!(i == mNormalData.length - 1)) {
                                mNormalvalues += ",";
                            }
                        }
                    }
                }

                // The SNR file is parsed the same way; both verdicts must be PASS for an OK_
                // reply.
                if (dataSNRFile != null) {
                    mTempData = Support.Kernel.readFromPath(dataSNRFile.getPath(), true);
                    if (mTempData != null) {
                        String[] mSNRData = mTempData.trim().split(",");
                        mSNRvalues = "";
                        isSNRDataResult = mSNRData[0].equalsIgnoreCase("PASS") ? true : false;
                        for (int i = 1; i < mSNRData.length; i++) {
                            mSNRvalues += mSNRData[i];

                            if (i == mSNRData.length / 2) {
                                mSNRvalues += "_";
                            } else if (!(i == mSNRData.length - 1)) {
                                mSNRvalues += ",";
                            }
                        }
                    }
                }

                // Reply layout is the normal values, an underscore, then the SNR values.
                String responseString = mNormalvalues + "_" + mSNRvalues;
                if (isNormalDataResult && isSNRDataResult) {
                    resData = responseString(argu[0], "OK_" + responseString);
                } else {
                    resData = responseString(argu[0], "NG_" + responseString);
                }
            } else {
                resData = responseNA();
            }

            // Cancel is called after every branch, including NA replies, and the field is cleared
            // when cancel returns normally, so the next command starts with its own Fingerprint;
            // exceptions from cancel are ignored.
            if (this.mFingerprint != null) {
                try {
                    this.mFingerprint.cancel();
                    this.mFingerprint = null;
                } catch (Exception e) {
                }
            }
        }
        return resData;
    }

    @Override
    public void onEvent(FingerprintEvent event) {
        // Handles library events; any event id not listed here is ignored.
        switch (event.eventId) {
            case 428: // sensor info
                this.mSensorInfo = (SensorInfo) event.eventData;
                // flexId 2041, 82 and 89 map to the labels 60, 65 and 68A; any other id is used as
                // its decimal text.
                if (this.mSensorInfo.flexId == 2041) {
                    mVersion = "60";
                } else if (this.mSensorInfo.flexId == 82) {
                    mVersion = "65";
                } else if (this.mSensorInfo.flexId == 89) {
                    mVersion = "68A";
                } else {
                    mVersion = String.valueOf(this.mSensorInfo.flexId);
                }
                // A firmware string beginning with 04.52 is treated as SENSOR_FW_TN, every other
                // one as SENSOR_FW_TS.
                if (this.mSensorInfo.fwVersion.startsWith("04.52")) {
                    this.mFwVersion = SENSOR_FW_TN;
                } else {
                    this.mFwVersion = SENSOR_FW_TS;
                }

                // Notifies only after both mVersion and mFwVersion are set, so getSensorVersion
                // and the request builders see a consistent pair.
                synchronized (this.token) {
                    this.token.notify();
                }
                break;
            case 2004: // sensor test script end
                // A script end reads a log only in three states; in STATE_METHOD3_NOTERM_SCAN it
                // just logs, so the waiting command keeps waiting until its timeout or a later
                // script end.
                if (this.mCurrentOperation == STATE_NORMALSCAN) {
                    readNormalScanLogFile();
                    synchronized (this.token) {
                        this.token.notify();
                    }
                } else if (this.mCurrentOperation == STATE_METHOD3_TERM_SCAN) {
                    readMethod3LogFile();
                    synchronized (this.token) {
                        this.token.notify();
                    }
                } else if (this.mCurrentOperation == STATE_METHOD4_SCAN) {
                    readMethod4LogFile();
                    synchronized (this.token) {
                        this.token.notify();
                    }
                }
                FtUtil.log_i(CLASS_NAME, "onEvent", "Event is : VCS_EVT_SNSR_TEST_SCRIPT_END");
                break;
            case 2023: // put term block on sensor
                FtUtil.log_i(CLASS_NAME, "onEvent", "Event is : VCS_EVT_SNSR_TEST_PUT_TERM_BLOCK_ON_SENSOR");
                // Both prompt events open the Home-key overlay; the continue notice for these
                // prompts is sent from there when Home is pressed.
                createPopup();
                break;
            case 2024: // remove term block from sensor
                FtUtil.log_d(CLASS_NAME, "onEvent", "Sensor status : VCS_EVT_SNSR_TEST_REMOVE_TERM_BLOCK_FROM_SENSOR");
                // Switching state before notify(1, null) makes the script end that follows read
                // the method 4 log.
                this.mCurrentOperation = STATE_METHOD4_SCAN;
                this.mFingerprint.notify(1, null);
                break;
            case 2028: // put stimulus on sensor
                FtUtil.log_i(CLASS_NAME, "onEvent", "Event is : VCS_EVT_SNSR_TEST_PUT_STON_SSS_ON_SENSOR");
                createPopup();
                break;
            case 2029: // remove stimulus from sensor
                FtUtil.log_i(CLASS_NAME, "onEvent", "Event is : VCS_EVT_SNSR_TEST_REMOVE_STON_SSS_FROM_SENSOR");
                // Switching state before notify(1, null) makes the script end that follows read
                // the method 3 log instead of being ignored.
                this.mCurrentOperation = STATE_METHOD3_TERM_SCAN;
                this.mFingerprint.notify(1, null);
                break;
        }
    }

    /**
     * Request 12 is answered by event 428, which fills mSensorInfo and mVersion and notifies
     * token; the result is null when no answer came within 3 seconds. handleCommand ignores the
     * return value and reads the fields directly.
     */
    private String getSensorVersion() {
        mSensorInfo = null;
        mVersion = "";
        // 12: sensor info request, answered by event 428
        this.mFingerprint.request(12, null);
        synchronized (this.token) {
            try {
                this.token.wait(3000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // mVersion is never empty once event 428 is handled, since each flexId maps to non-empty
        // text, so this test shows whether the event arrived.
        if (mSensorInfo == null || mVersion.isEmpty())
            return null;
        else
            return mVersion;
    }

    /**
     * True when the array is missing or any slot from the given index on is null.
     */
    private static boolean isIncomplete(String[] values, int from) {
        if (values == null) {
            return true;
        }
        // Starting at from lets callers require only the slots they use: method 3 checks from 0,
        // method 4 from 8.
        for (int i = from; i < values.length; i++) {
            if (values[i] == null) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the enrolled user names, or an empty list when the sensor status is not 0, when
     * getUserList returns non-zero, or when the library fills no array.
     */
    public ArrayList<String> getUserList() {
        int rsp = 0;
        ArrayList<String> retList = new ArrayList<String>();

        // Status 0 is the only state in which the list is requested; any other status gives an
        // empty list and a 1,2,0 reply of OFF.
        if (this.mFingerprint.getSensorStatus() == 0) {
            VcsStringArray userList = new VcsStringArray();
            rsp = this.mFingerprint.getUserList(userList);
            if ((rsp == 0)) {
                int i = 0;
                // A null strlist is treated as zero users.
                int arraySize = userList.strlist != null ? userList.strlist.length : 0;
                for (i = 0; i < arraySize; i++) {
                    retList.add(userList.strlist[i]);
                }
            }
        }
        return retList;
    }

    /**
     * Runs the overlay on a new thread with its own Looper, so the view's key callbacks run on
     * that thread and the event callback that opened it returns at once.
     */
    private void createPopup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Looper.prepare must run before addView on this thread; Looper.loop below then
                // keeps the thread alive to dispatch key events until quit is called.
                Looper.prepare();
                final WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                android.view.WindowManager.LayoutParams params = new android.view.WindowManager.LayoutParams();
                params.height = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = android.view.WindowManager.LayoutParams.WRAP_CONTENT;
                params.type = 2009;
                params.format = PixelFormat.TRANSLUCENT;
                TextView text = new TextView(AtFpsensor_swipe.this.mContext);
                text.setText("Push Home Button");
                // Keys other than Home are ignored and leave the overlay in place.
                text.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        int rsp = 0;
                        if (keyCode == KeyEvent.KEYCODE_HOME) {
                            // In STATE_METHOD4_SCAN the continue notice is posted to the
                            // main-looper handler with a 100 ms delay and checks mFingerprint
                            // again when it runs, because by then handleCommand may have cancelled
                            // and cleared it; in other states it is sent at once from this thread.
                            if (mCurrentOperation == STATE_METHOD4_SCAN) {
                                handler.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        if (mFingerprint != null) {
                                            int rsp = mFingerprint.notify(1, null);
                                            FtUtil.log_d(CLASS_NAME, "createPopup",
                                                    "Sensor status : VCS_NOTIFY_SNSR_TEST_CONTINUE [" + rsp + "]");
                                        }
                                    }

                                }, 100);
                            } else {
                                if (mFingerprint != null) {
                                    rsp = mFingerprint.notify(1, null);
                                    FtUtil.log_d(CLASS_NAME, "createPopup",
                                            "Sensor status : VCS_NOTIFY_SNSR_TEST_CONTINUE [" + rsp + "]");
                                }
                            }
                            // The overlay is removed and this thread's looper quit only on Home,
                            // which ends Looper.loop and lets the thread finish.
                            wm.removeView(v);
                            Looper.myLooper().quit();
                        }
                        // Returning false leaves the key unconsumed, so it still goes on to other
                        // handling.
                        return false;
                    }
                });

                // Shows the prompt; the thread then blocks in Looper.loop until the Home branch
                // quits it.
                wm.addView(text, params);

                Looper.loop();
            }
        }).start();
    }

    /**
     * Builds the normal-scan request: options, data-log bits and unitId 0 are fixed, and only
     * scriptId depends on the label and firmware family; a label other than 60, 65 or 68A leaves
     * scriptId as SensorTest sets it.
     */
    private SensorTest requestNormalDataScan() {
        SensorTest snrTest = new SensorTest();
        int options = 0;
        int dataLogOpts = 0;
        int unitId = 0;

        options |= 0x10000;

        dataLogOpts |= 0x10000000 | 0xc1;

        if ("60".equals(mVersion)) {
            snrTest.scriptId = 2060;
        } else if ("65".equals(mVersion) || "68A".equals(mVersion)) {
            if (mFwVersion == SENSOR_FW_TN) {
                snrTest.scriptId = 2070;
            } else {
                snrTest.scriptId = 2080;
            }
        }

        snrTest.options = options;
        snrTest.dataLogOpt = dataLogOpts;
        snrTest.unitId = unitId;
        FtUtil.log_i(CLASS_NAME, "handleCommand", "SensorTest[" + snrTest.scriptId + ", " + snrTest.options + ", "
                + snrTest.dataLogOpt + ", " + snrTest.unitId + "]");
        return snrTest;
    }

    /**
     * Same shape as the normal-scan builder with its own data-log mask and scripts 2067, 2077 and
     * 2087; handleCommand sends it with request code 11 for both method 3 commands.
     */
    private SensorTest requestMethod3Data() {
        SensorTest snrTest = new SensorTest();
        int options = 0;
        int dataLogOpts = 0;
        int unitId = 0;

        options |= 0x10000;

        dataLogOpts |= 0x8000 | 1 | 0x10000000;

        if ("60".equals(mVersion)) {
            snrTest.scriptId = 2067;
        } else if ("65".equals(mVersion) || "68A".equals(mVersion)) {
            if (mFwVersion == SENSOR_FW_TN) {
                snrTest.scriptId = 2077;
            } else {
                snrTest.scriptId = 2087;
            }
        }

        snrTest.options = options;
        snrTest.dataLogOpt = dataLogOpts;
        snrTest.unitId = unitId;
        FtUtil.log_i(CLASS_NAME, "handleCommand", "SensorTest[" + snrTest.scriptId + ", " + snrTest.options + ", "
                + snrTest.dataLogOpt + ", " + snrTest.unitId + "]");
        return snrTest;
    }

    /**
     * Method 4 shares script 2067 with method 3 for label 60 but uses 2078 and 2088 for the
     * others, with its own data-log mask.
     */
    private SensorTest requestMethod4Data() {
        SensorTest snrTest = new SensorTest();
        int options = 0;
        int dataLogOpts = 0;
        int unitId = 0;

        options |= 0x10000;

        dataLogOpts |= 0x10000 | 1 | 0x20000 | 0x10000000;

        if ("60".equals(mVersion)) {
            snrTest.scriptId = 2067;
        } else if ("65".equals(mVersion) || "68A".equals(mVersion)) {
            if (mFwVersion == SENSOR_FW_TN) {
                snrTest.scriptId = 2078;
            } else {
                snrTest.scriptId = 2088;
            }
        }

        snrTest.options = options;
        snrTest.dataLogOpt = dataLogOpts;
        snrTest.unitId = unitId;
        FtUtil.log_i(CLASS_NAME, "handleCommand", "SensorTest[" + snrTest.scriptId + ", " + snrTest.options + ", "
                + snrTest.dataLogOpt + ", " + snrTest.unitId + "]");
        return snrTest;
    }

    /**
     * Reads the normal-scan results on event 2004 and fills the four shared strings that
     * handleCommand checks after its wait.
     */
    private void readNormalScanLogFile() {
        // The value of the Support.Kernel.DEVICE_ROOT system property is prefixed to the path;
        // when it is unset, the bare path is used.
        String path = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/validity/ValiditySnsrTest.log";
        String Header = "Start of Normal Scan Waveform Data ";
        File lfile = new File(path);
        // All four strings are emptied first, so a missing file or header leaves them empty and
        // the command answers NG.
        mScanAverageString = "";
        mStdevString = "";
        mStdevPSString = "";
        mStdevSSString = "";

        if (lfile.exists()) {
            FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile", path + " File Exist");
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(path);
                BufferedReader bufferReader = null;
                String readStr = "";
                bufferReader = new BufferedReader(new InputStreamReader(fileInputStream));
                while ((readStr = bufferReader.readLine()) != null) {
                    // The header is followed by one skipped line, then the average line, then the
                    // deviation line; the loop breaks there so the second search starts after
                    // those lines.
                    if (readStr.contains(Header)) {
                        FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile", "Found!! " + Header);
                        // skip the line after the header, then read average and stdev lines
                        bufferReader.readLine();
                        mScanAverageString = bufferReader.readLine();
                        mStdevString = bufferReader.readLine();
                        break;
                    }
                }

                // The first "Used Line Index" header supplies the primary section line and the
                // second the secondary one, each being the line right after its header; reading
                // stops after the second.
                int foundCount = 0;
                Header = "Used Line Index";
                while ((readStr = bufferReader.readLine()) != null) {
                    if (readStr.contains(Header)) {
                        FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile", "Found!! " + Header);
                        if (foundCount == 0) {
                            mStdevPSString = bufferReader.readLine();
                            foundCount++;
                        } else if (foundCount == 1) {
                            mStdevSSString = bufferReader.readLine();
                            break;
                        } else {
                            foundCount++;
                        }
                    }
                }
            } catch (IOException e) {
                // An I/O error keeps whatever strings were read before it.
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the method 3 results on the script end that follows event 2029: it collects the
     * stimulus pixel lines and fills the five-slot arrays from address,value lines up to address
     * 3310, then uses each side's gain as an index into the collected lines.
     */
    private void readMethod3LogFile() {
        String path = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/validity/ValiditySnsrTest.log";
        // The no-stimulus header contains the stimulus header as a substring, so the test below
        // must exclude it explicitly.
        String pixelHeader = "Stimulus Av (x10)";
        String pixelHeader_NoStimulus = "No Stimulus Av (x10)";

        List<String> pixelList = new ArrayList<String>();
        File file = new File(path);
        m_ReadMethod3PrimaryPixel = "";
        m_ReadMethod3SecondaryPixel = "";
        // New arrays replace those of an earlier run, so slots not found in this log stay null and
        // fail the completeness check.
        m_ReadMethod3PrimaryData = new String[5];
        m_ReadMethod3SecondaryData = new String[5];

        if (file.exists()) {
            FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", path + " file Exist");
            FileInputStream fileInputStream = null;
            BufferedReader bufferReader = null;
            String readStr = "";
            String address = "", data = "";
            String gain1, gain2;
            try {
                fileInputStream = new FileInputStream(path);
                bufferReader = new BufferedReader(new InputStreamReader(fileInputStream));
                while ((readStr = bufferReader.readLine()) != null) {
                    // Lines are kept in file order; their position in pixelList is what the gain
                    // indexes.
                    if (readStr.contains(pixelHeader) && !readStr.contains(pixelHeader_NoStimulus)) {
                        pixelList.add(readStr);
                    }
                    address = "";
                    data = "";
                    // A line without a comma keeps its trimmed text as address and an empty value;
                    // a line whose first field matches no address below changes nothing.
                    try {
                        address = readStr.split(",")[0].trim();
                        data = readStr.split(",")[1].trim();
                    } catch (Exception e) {
                    }
                    // Addresses 2760 to 2790 and 3220 fill the primary slots, 2870 to 2900 and
                    // 3310 the secondary ones, in the slot order gain, signal, noise, SNR, N.Noise
                    // used by the log messages.
                    if ("2760".equals(address)) {
                        m_ReadMethod3PrimaryData[0] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "Gain 1 : " + m_ReadMethod3PrimaryData[0]);
                    } else if ("2770".equals(address)) {
                        m_ReadMethod3PrimaryData[1] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "Signal 1 : " + m_ReadMethod3PrimaryData[1]);
                    } else if ("2780".equals(address)) {
                        m_ReadMethod3PrimaryData[2] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "Noise 1 : " + m_ReadMethod3PrimaryData[2]);
                    } else if ("2790".equals(address)) {
                        m_ReadMethod3PrimaryData[3] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "SNR 1 : " + m_ReadMethod3PrimaryData[3]);
                    } else if ("2870".equals(address)) {
                        m_ReadMethod3SecondaryData[0] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "Gain 2 : " + m_ReadMethod3SecondaryData[0]);
                    } else if ("2880".equals(address)) {
                        m_ReadMethod3SecondaryData[1] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "Signal 2 : " + m_ReadMethod3SecondaryData[1]);
                    } else if ("2890".equals(address)) {
                        m_ReadMethod3SecondaryData[2] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "Noise 2 : " + m_ReadMethod3SecondaryData[2]);
                    } else if ("2900".equals(address)) {
                        m_ReadMethod3SecondaryData[3] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "SNR 2 : " + m_ReadMethod3SecondaryData[3]);
                    } else if ("3220".equals(address)) {
                        m_ReadMethod3PrimaryData[4] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "N.Noise 1 : " + m_ReadMethod3PrimaryData[4]);
                    } else if ("3310".equals(address)) {
                        m_ReadMethod3SecondaryData[4] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod3LogFile", "N.Noise 2 : " + m_ReadMethod3SecondaryData[4]);
                        // Reading stops at 3310, so pixel lines after it are not collected.
                        break;
                    }
                }
                // the gain value selects the stimulus pixel line to use
                gain1 = m_ReadMethod3PrimaryData[0];
                gain2 = m_ReadMethod3SecondaryData[0];
                // A gain of "2" selects the third collected stimulus line. A null or non-numeric
                // gain throws NumberFormatException and a gain beyond the list throws
                // IndexOutOfBoundsException; both are caught, so at least one pixel string stays
                // empty and the command answers NG.
                m_ReadMethod3PrimaryPixel = pixelList.get(Integer.parseInt(gain1));
                m_ReadMethod3SecondaryPixel = pixelList.get(Integer.parseInt(gain2));
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NumberFormatException e) {
                e.printStackTrace();
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Reads the method 4 results on a script end in STATE_METHOD4_SCAN, filling twelve slots per
     * side from address,value lines and stopping at the last secondary address 16790.
     */
    private void readMethod4LogFile() {
        String path = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/validity/ValiditySnsrTest.log";
        File file = new File(path);
        // Fresh twelve-slot arrays, so missing addresses leave nulls that handleCommand's check
        // catches for slots 8 to 11.
        m_ReadMethod4PrimaryData = new String[12];
        m_ReadMethod4SecondaryData = new String[12];

        if (file.exists()) {
            FtUtil.log_d(CLASS_NAME, "readMethod4LogFile()", path + " file Exist");
            FileInputStream fileInputStream = null;
            BufferedReader bufferReader = null;
            String readStr = "";
            String address = "", data = "";
            try {
                fileInputStream = new FileInputStream(path);
                bufferReader = new BufferedReader(new InputStreamReader(fileInputStream));
                // Each line is split on commas into an address and a value; a line without a comma
                // keeps its trimmed text as address and an empty value.
                while ((readStr = bufferReader.readLine()) != null) {
                    address = "";
                    data = "";
                    try {
                        address = readStr.split(",")[0].trim();
                        data = readStr.split(",")[1].trim();
                    } catch (Exception e) {
                    }

                    // Primary addresses run from 13550 to 14870 and secondary ones from 15470 to
                    // 16790, each mapped to a fixed slot named by its log message; slots 8 to 11
                    // of each side hold the signal loss values used for the result.
                    if ("13550".equals(address)) {
                        m_ReadMethod4PrimaryData[0] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term Signal Pri : "
                                + m_ReadMethod4PrimaryData[0]);
                    } else if ("13670".equals(address)) {
                        m_ReadMethod4PrimaryData[1] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term Noise Pri : "
                                + m_ReadMethod4PrimaryData[1]);
                    } else if ("13790".equals(address)) {
                        m_ReadMethod4PrimaryData[2] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term SNR Pri : "
                                + m_ReadMethod4PrimaryData[2]);
                    } else if ("13880".equals(address)) {
                        m_ReadMethod4PrimaryData[3] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term Pixel Fail Pri : "
                                + m_ReadMethod4PrimaryData[3]);
                    } else if ("13890".equals(address)) {
                        m_ReadMethod4PrimaryData[4] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term CSTV Fail Pri : "
                                + m_ReadMethod4PrimaryData[4]);
                    } else if ("14390".equals(address)) {
                        m_ReadMethod4PrimaryData[5] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Term Signal Pri : "
                                + m_ReadMethod4PrimaryData[5]);
                    } else if ("14510".equals(address)) {
                        m_ReadMethod4PrimaryData[6] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Term Signal Noise Pri : "
                                + m_ReadMethod4PrimaryData[6]);
                    } else if ("14630".equals(address)) {
                        m_ReadMethod4PrimaryData[7] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Term Signal SNR Pri : "
                                + m_ReadMethod4PrimaryData[7]);
                    } else if ("14750".equals(address)) {
                        m_ReadMethod4PrimaryData[8] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Signal Loss Rate Pri : "
                                + m_ReadMethod4PrimaryData[8]);
                    } else if ("14840".equals(address)) {
                        m_ReadMethod4PrimaryData[9] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Signal Loss Pixel Fail Pri : "
                                + m_ReadMethod4PrimaryData[9]);
                    } else if ("14850".equals(address)) {
                        m_ReadMethod4PrimaryData[10] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Signal Loss CSTC FAIL Pri : "
                                + m_ReadMethod4PrimaryData[10]);
                    } else if ("14870".equals(address)) {
                        m_ReadMethod4PrimaryData[11] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Signal Loss Cal SNR Pri : "
                                + m_ReadMethod4PrimaryData[11]);
                    } else if ("15470".equals(address)) {
                        m_ReadMethod4SecondaryData[0] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term Signal Sec : "
                                + m_ReadMethod4SecondaryData[0]);
                    } else if ("15590".equals(address)) {
                        m_ReadMethod4SecondaryData[1] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term Noise Sec : "
                                + m_ReadMethod4SecondaryData[1]);
                    } else if ("15710".equals(address)) {
                        m_ReadMethod4SecondaryData[2] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term SNR Sec : "
                                + m_ReadMethod4SecondaryData[2]);
                    } else if ("15800".equals(address)) {
                        m_ReadMethod4SecondaryData[3] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term Pixel Fail Sec : "
                                + m_ReadMethod4SecondaryData[3]);
                    } else if ("15810".equals(address)) {
                        m_ReadMethod4SecondaryData[4] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "No Term CSTV Fail Sec : "
                                + m_ReadMethod4SecondaryData[4]);
                    } else if ("16310".equals(address)) {
                        m_ReadMethod4SecondaryData[5] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Term Signal Sec : "
                                + m_ReadMethod4SecondaryData[5]);
                    } else if ("16430".equals(address)) {
                        m_ReadMethod4SecondaryData[6] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Term Signal Noise Sec : "
                                + m_ReadMethod4SecondaryData[6]);
                    } else if ("16550".equals(address)) {
                        m_ReadMethod4SecondaryData[7] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Term Signal SNR Sec : "
                                + m_ReadMethod4SecondaryData[7]);
                    } else if ("16670".equals(address)) {
                        m_ReadMethod4SecondaryData[8] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Signal Loss Rate Sec : "
                                + m_ReadMethod4SecondaryData[8]);
                    } else if ("16760".equals(address)) {
                        m_ReadMethod4SecondaryData[9] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Signal Loss Pixel Fail Sec : "
                                + m_ReadMethod4SecondaryData[9]);
                    } else if ("16770".equals(address)) {
                        m_ReadMethod4SecondaryData[10] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Signal Loss CSTC FAIL Sec : "
                                + m_ReadMethod4SecondaryData[10]);
                    } else if ("16790".equals(address)) {
                        m_ReadMethod4SecondaryData[11] = data;
                        FtUtil.log_d(CLASS_NAME, "readMethod4LogFile", "Signal Loss Cal SNR Sec : "
                                + m_ReadMethod4SecondaryData[11]);
                        // Stopping here means later lines in the file are not read.
                        break;
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fileInputStream != null) {
                        fileInputStream.close();
                    }
                } catch (IOException e) {
                    FtUtil.log_e(e);
                }
            }
        }
    }

    /**
     * Turns the four normal-scan strings into per-pixel floats. Log values are in tenths, so each
     * field is divided by 10: "1234" becomes 123.4. Whitespace inside a field is removed before
     * parsing.
     */
    private void parseNormalScan() {
        String[] normalDataArray = mScanAverageString.split(",");
        String[] normalStdevArray = mStdevString.split(",");
        float temp;
        int i = 0;

        // Field i+1 is read for pixel i, skipping field 0; a primary range of 0 to 2 reads fields
        // 1, 2 and 3. A range reaching past the line's fields throws
        // ArrayIndexOutOfBoundsException.
        for (i = mPrimaryStartPixel; i <= mPrimaryEndPixel; i++) {
            temp = Integer.parseInt(normalDataArray[i + 1].replaceAll("\\s", "")) / (float) 10.0;
            mPrimaryRawData.addData(temp);
        }

        for (i = mSecondaryStartPixel; i <= mSecondaryEndPixel; i++) {
            temp = Integer.parseInt(normalDataArray[i + 1].replaceAll("\\s", "")) / (float) 10.0;
            mSecondaryRawData.addData(temp);
        }

        // The deviation line uses the same pixel ranges and field offset as the average line.
        for (i = mPrimaryStartPixel; i <= mPrimaryEndPixel; i++) {
            temp = Integer.parseInt(normalStdevArray[i + 1].replaceAll("\\s", "")) / (float) 10.0;
            mPrimaryVerticalRawData.addData(temp);
        }

        for (i = mSecondaryStartPixel; i <= mSecondaryEndPixel; i++) {
            temp = Integer.parseInt(normalStdevArray[i + 1].replaceAll("\\s", "")) / (float) 10.0;
            mSecondaryVerticalRawData.addData(temp);
        }

        String[] primarySectionArray = mStdevPSString.split(",");
        String[] secondarySectionArray = mStdevSSString.split(",");

        // Section lines are read from field 1 to the end with no pixel range, so each line's
        // length sets how many section values its side gets.
        for (i = 1; i < primarySectionArray.length; i++) {
            temp = Integer.parseInt(primarySectionArray[i].replaceAll("\\s", "")) / (float) 10.0;
            mPrimarySectionRawData.addData(temp);
        }

        for (i = 1; i < secondarySectionArray.length; i++) {
            temp = Integer.parseInt(secondarySectionArray[i].replaceAll("\\s", "")) / (float) 10.0;
            mSecondarySectionRawData.addData(temp);
        }
    }

    /**
     * Builds method 3 values: per-pixel stimulus values in tenths from the two gain-selected
     * lines, then one Method3Data per side from the five slots.
     */
    private void parseMethod3Data() {
        String[] pixelArray1 = m_ReadMethod3PrimaryPixel.split(",");
        String[] pixelArray2 = m_ReadMethod3SecondaryPixel.split(",");

        float temp;
        int i = 0;
        // Same offset as the normal scan: pixel i reads field i+1 of the selected line.
        for (i = mPrimaryStartPixel; i <= mPrimaryEndPixel; i++) {
            temp = Integer.parseInt(pixelArray1[i + 1].replaceAll("\\s", "")) / (float) 10.0;
            mMethod3PrimaryRawData.addData(temp);
        }

        for (i = mSecondaryStartPixel; i <= mSecondaryEndPixel; i++) {
            temp = Integer.parseInt(pixelArray2[i + 1].replaceAll("\\s", "")) / (float) 10.0;
            mMethod3SecondaryRawData.addData(temp);
        }

        // Slots are passed in the order gain, signal, noise, SNR, N.Noise, matching the
        // constructor's parameters.
        mMethod3PrimaryData = new Method3Data(m_ReadMethod3PrimaryData[0], m_ReadMethod3PrimaryData[1],
                m_ReadMethod3PrimaryData[2], m_ReadMethod3PrimaryData[3], m_ReadMethod3PrimaryData[4]);

        mMethod3SecondaryData = new Method3Data(m_ReadMethod3SecondaryData[0], m_ReadMethod3SecondaryData[1],
                m_ReadMethod3SecondaryData[2], m_ReadMethod3SecondaryData[3], m_ReadMethod3SecondaryData[4]);
    }

    /**
     * Only slots 8 to 11 of each side become Method4Data; slots 0 to 7 are only logged by the
     * reader.
     */
    private void parseMethod4Data() {
        mMethod4PrimaryData = new Method4Data(m_ReadMethod4PrimaryData[8], m_ReadMethod4PrimaryData[9],
                m_ReadMethod4PrimaryData[10], m_ReadMethod4PrimaryData[11]);

        mMethod4SecondaryData = new Method4Data(m_ReadMethod4SecondaryData[8], m_ReadMethod4SecondaryData[9],
                m_ReadMethod4SecondaryData[10], m_ReadMethod4SecondaryData[11]);
    }

    /**
     * Returns true only when every value lies inside its range, bounds included. Pixel averages
     * use the min, max and average specs, vertical data the STDEV_PRIMARY and STDEV_SECONDARY
     * specs, and primary and secondary section data the SECTION1 and SECTION2 specs.
     */
    private boolean checkNormalScanSpec() {
        if ((mPrimaryRawData.getMin() < mPrimarySpec.lower) || (mPrimaryRawData.getMax() > mPrimarySpec.upper)
                || (mPrimaryRawData.getAvg() < mPrimaryAvgSpec.lower)
                || (mPrimaryRawData.getAvg() > mPrimaryAvgSpec.upper)
                || (mPrimarySectionRawData.getMax() < mStdevSection1MaxSpec.lower)
                || (mPrimarySectionRawData.getMax() > mStdevSection1MaxSpec.upper)
                || (mPrimarySectionRawData.getAvg() < mStdevSection1AvgSpec.lower)
                || (mPrimarySectionRawData.getAvg() > mStdevSection1AvgSpec.upper)
                || (mPrimaryVerticalRawData.getMax() < mStdevPrimaryMaxSpec.lower)
                || (mPrimaryVerticalRawData.getMax() > mStdevPrimaryMaxSpec.upper)
                || (mPrimaryVerticalRawData.getAvg() < mStdevPrimaryAvgSpec.lower)
                || (mPrimaryVerticalRawData.getAvg() > mStdevPrimaryAvgSpec.upper)
                || (mSecondaryRawData.getMin() < mSecondarySpec.lower)
                || (mSecondaryRawData.getMax() > mSecondarySpec.upper)
                || (mSecondaryRawData.getAvg() < mSecondaryAvgSpec.lower)
                || (mSecondaryRawData.getAvg() > mSecondaryAvgSpec.upper)
                || (mSecondarySectionRawData.getMax() < mStdevSection2MaxSpec.lower)
                || (mSecondarySectionRawData.getMax() > mStdevSection2MaxSpec.upper)
                || (mSecondarySectionRawData.getAvg() < mStdevSection2AvgSpec.lower)
                || (mSecondarySectionRawData.getAvg() > mStdevSection2AvgSpec.upper)
                || (mSecondaryVerticalRawData.getMax() < mStdevSecondaryMaxSpec.lower)
                || (mSecondaryVerticalRawData.getMax() > mStdevSecondaryMaxSpec.upper)
                || (mSecondaryVerticalRawData.getAvg() < mStdevSecondaryAvgSpec.lower)
                || (mSecondaryVerticalRawData.getAvg() > mStdevSecondaryAvgSpec.upper)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns true only when both sides' signal, noise, SNR and N.Noise lie within the fixed
     * ranges, bounds included. The getters round to one decimal first, so a noise of 5.04 becomes
     * 5.0 and passes.
     */
    private boolean checkMethod3DataSpec() {

        if ((mMethod3PrimaryData.getSignal() < mSignalSpec.lower)
                || (mMethod3PrimaryData.getSignal() > mSignalSpec.upper)
                || (mMethod3SecondaryData.getSignal() < mSignalSpec.lower)
                || (mMethod3SecondaryData.getSignal() > mSignalSpec.upper)
                || (mMethod3PrimaryData.getNoise() < mNoiseSpec.lower)
                || (mMethod3PrimaryData.getNoise() > mNoiseSpec.upper)
                || (mMethod3SecondaryData.getNoise() < mNoiseSpec.lower)
                || (mMethod3SecondaryData.getNoise() > mNoiseSpec.upper)
                || (mMethod3PrimaryData.getSNR() < mSNRPrimarySpec.lower)
                || (mMethod3PrimaryData.getSNR() > mSNRPrimarySpec.upper)
                || (mMethod3SecondaryData.getSNR() < mSNRSecondarySpec.lower)
                || (mMethod3SecondaryData.getSNR() > mSNRSecondarySpec.upper)
                || (mMethod3PrimaryData.getNNoise() < mNNoiseSpec.lower)
                || (mMethod3PrimaryData.getNNoise() > mNNoiseSpec.upper)
                || (mMethod3SecondaryData.getNNoise() < mNNoiseSpec.lower)
                || (mMethod3SecondaryData.getNNoise() > mNNoiseSpec.upper)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Same inclusive test for the four integer signal loss values per side; a primary rate of 155
     * passes and 154 fails.
     */
    private boolean checkMethod4DataSpec() {
        if ((mMethod4PrimaryData.getRate() < mSignalLossRatePrimarySpec.lower)
                || (mMethod4PrimaryData.getRate() > mSignalLossRatePrimarySpec.upper)
                || (mMethod4PrimaryData.getPixelFail() < mSignalLossPixenlFailPrimarySpec.lower)
                || (mMethod4PrimaryData.getPixelFail() > mSignalLossPixenlFailPrimarySpec.upper)
                || (mMethod4PrimaryData.getCSTVFail() < mSignalLossCSTVFailPrimarySpec.lower)
                || (mMethod4PrimaryData.getCSTVFail() > mSignalLossCSTVFailPrimarySpec.upper)
                || (mMethod4PrimaryData.getCalSNR() < mSignalLossCalSNRPrimarySpec.lower)
                || (mMethod4PrimaryData.getCalSNR() > mSignalLossCalSNRPrimarySpec.upper)
                || (mMethod4SecondaryData.getRate() < mSignalLossRateSecondarySpec.lower)
                || (mMethod4SecondaryData.getRate() > mSignalLossRateSecondarySpec.upper)
                || (mMethod4SecondaryData.getPixelFail() < mSignalLossPixenlFailSecondarySpec.lower)
                || (mMethod4SecondaryData.getPixelFail() > mSignalLossPixenlFailSecondarySpec.upper)
                || (mMethod4SecondaryData.getCSTVFail() < mSignalLossCSTVFailSecondarySpec.lower)
                || (mMethod4SecondaryData.getCSTVFail() > mSignalLossCSTVFailSecondarySpec.upper)
                || (mMethod4SecondaryData.getCalSNR() < mSignalLossCalSNRSecondarySpec.lower)
                || (mMethod4SecondaryData.getCalSNR() > mSignalLossCalSNRSecondarySpec.upper)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Inclusive lower and upper bound pair; the checks read the fields directly and unbox them for
     * comparison.
     */
    private static class Spec<T> {
        T lower = null;
        T upper = null;

        public Spec(T l, T u) {
            lower = l;
            upper = u;
        }
    }

    /**
     * Accumulates float samples while keeping a running min, max and sum, so those getters need no
     * pass over the list; only getString walks the stored values.
     */
    private static class RawData {
        private ArrayList<Float> mData;
        private float mMax, mMin;
        private float mSum;

        public RawData() {
            mMax = Float.MIN_VALUE;
            mMin = Float.MAX_VALUE;
            mData = new ArrayList<Float>();
        }

        /**
         * Duplicates are stored and added to the sum each time, so they weigh in the average.
         */
        public void addData(float t) {
            mData.add(t);
            if (t > mMax) {
                mMax = t;
            }
            if (t < mMin) {
                mMin = t;
            }
            mSum += t;
        }

        /**
         * Rounds half up at the given decimal: round(12.34f, 1) scales to 123.4, rounds to 123 and
         * gives 12.3.
         */
        private float round(float t, int decimal) {
            return ((float) Math.round(t * Math.pow(10, decimal))) / ((float) Math.pow(10, decimal));
        }

        /**
         * Builds a DecimalFormat pattern with one 0 per decimal: 0 decimals gives "#", 1 gives
         * "#.0". With # before the point, a value under 1 such as 0.5 prints as ".5".
         */
        private String roundString(float t, int decimal) {
            String form = "";
            for (int i = 0; i < decimal; i++) {
                form += "0";
            }

            DecimalFormat df;
            if (form.isEmpty()) {
                df = new DecimalFormat("#");
            } else {
                df = new DecimalFormat("#." + form);
            }
            return df.format(round(t, decimal));
        }

        public float getMin() {
            return mMin;
        }

        /**
         * String form of the running min at the given decimals, used in the 1,3,0 reply.
         */
        public String getMin(int round) {
            return roundString(mMin, round);
        }

        public float getMax() {
            return mMax;
        }

        public String getMax(int round) {
            return roundString(mMax, round);
        }

        /**
         * Average over all stored values; with none stored this is 0 divided by 0, which in float
         * gives NaN.
         */
        public float getAvg() {
            return (mSum / mData.size());
        }

        public String getAvg(int round) {
            return roundString((mSum / mData.size()), round);
        }


        /**
         * Joins every stored value, rounded, with commas in insertion order; the trailing comma is
         * removed before returning.
         */
        public String getString(int round) {
            StringBuilder sb = new StringBuilder();
            for (float t : mData) {
                sb.append(roundString(t, round) + ",");
            }

            sb.deleteCharAt(sb.length() - 1);
            return sb.toString();
        }
    }

    /**
     * One side's method 3 result scaled from the integers in the log: signal and SNR are stored in
     * tenths, noise and N.Noise in hundredths.
     */
    private static class Method3Data {
        private int mGain;
        private float mSignal;
        private float mNoise;
        private float mSNR;
        private float mNNoise;

        /**
         * For signal "1503" and noise "312" the stored values are 150.3 and 3.12, and getNoise
         * then returns 3.1. A null or non-numeric argument throws from its parse call.
         */
        public Method3Data(String gain, String signal, String noise, String snr, String n_noise) {
            this.mGain = Integer.parseInt(gain);
            this.mNoise = Float.parseFloat(noise) / (float) 100.0;
            this.mSignal = Float.parseFloat(signal) / (float) 10.0;
            this.mSNR = Float.parseFloat(snr) / (float) 10.0;
            this.mNNoise = Float.parseFloat(n_noise) / (float) 100.0;
        }

        private float round(float t, int decimal) {
            return ((float) Math.round(t * Math.pow(10, decimal))) / ((float) Math.pow(10, decimal));
        }

        public int getGain() {
            return mGain;
        }

        /**
         * Each float getter rounds to one decimal on every call, so the spec check and the reply
         * see the same rounded value.
         */
        public float getNoise() {
            return round(mNoise, 1);
        }

        public float getSignal() {
            return round(mSignal, 1);
        }

        public float getSNR() {
            return round(mSNR, 1);
        }

        public float getNNoise() {
            return round(mNNoise, 1);
        }
    }

    /**
     * One side's four signal loss integers, stored as parsed from the log with no scaling.
     */
    private static class Method4Data {
        private int mSingnalLossRate;
        private int mSingnalLossPixelFail;
        private int mSingnalLossCSTVFail;
        private int mSingnalLossCalSNR;

        /**
         * A null or non-integer string throws NumberFormatException here; handleCommand checks
         * slots 8 to 11 for null before this runs.
         */
        public Method4Data(String rate, String pixelFail, String cSTVFail, String calSNR) {
            mSingnalLossRate = Integer.parseInt(rate);
            mSingnalLossPixelFail = Integer.parseInt(pixelFail);
            mSingnalLossCSTVFail = Integer.parseInt(cSTVFail);
            mSingnalLossCalSNR = Integer.parseInt(calSNR);
        }

        private float round(float t, int decimal) {
            return ((float) Math.round(t * Math.pow(10, decimal))) / ((float) Math.pow(10, decimal));
        }

        public int getRate() {
            return mSingnalLossRate;
        }

        public int getPixelFail() {
            return mSingnalLossPixelFail;
        }

        public int getCSTVFail() {
            return mSingnalLossCSTVFail;
        }

        public int getCalSNR() {
            return mSingnalLossCalSNR;
        }
    }
}
