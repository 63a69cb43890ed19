/*
 * Runs a factory test command that reports fingerprint enrollment, sensor module info, and the
 * results of a normal scan and an SNR scan performed by the fingerprint service. Each
 * handleCommand call registers a fingerprint client, matches the three arguments, and for a scan
 * sends a sensor-test command and then blocks on a shared lock until the client callback parses
 * the sensor's log file and wakes it. The callback fills a FingerPrintNormalData or
 * FingerPrintSNRData holder, which checks each value against limits from Support.Spec. Once a
 * holder is complete, the callback writes a PASS/FAIL summary file that a later read-only command
 * returns. The scan-state field tells the callback which log to parse, and the client is
 * unregistered before the response is returned.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.graphics.PixelFormat;
import com.sec.factory.dummy.FactoryTest;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.sec.factory.dummy.FingerprintEvent;
import com.sec.factory.dummy.FingerprintManager;
import com.sec.factory.dummy.IFingerprintClient;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Several threads touch the shared fields. These are the command thread in handleCommand, the
 * fingerprint callback thread, the main thread through handler, and, during an SNR scan, a popup
 * thread. handleCommand sets m_CurrentState and replaces the scan holder before it sends the
 * sensor command, so the callback always finds the holder for the scan in progress.
 */
public class AtFpsensor_comb extends AtCommandHandler {

    /**
     * Bound to the main looper, so runnables posted here run on the main thread rather than on the
     * callback or popup thread. The inherited context is already set here because field
     * initializers run after super(context) returns.
     */
    Handler handler = new Handler(context.getMainLooper());

    /**
     * Read once in the constructor. Compared against fixed vendor strings to decide whether a
     * sensor-test command is sent and whether a log parser runs, and echoed at the front of the
     * 1,4,0 response.
     */
    private String vendor;
    /**
     * Used only in the 1,4,0 response, where it follows the vendor.
     */
    private String chip_name;

    /**
     * Client token from registerClient, passed to cancel and unregisterClient. It is cleared on
     * unregister, so it is valid only for the length of one handleCommand call.
     */
    private IBinder mToken;
    private FingerprintManager mFingerprintManager;
    private Context mContext;
    /**
     * Lock and condition object. handleCommand waits on it for up to ten seconds per scan, and the
     * callback paths notify it once the log has been parsed or skipped.
     */
    private Object token;

    /**
     * Tells the SCRIPT_END and PUT callbacks and the Home-key handler which scan is running. It is
     * set at the start of each scan and never reset, so after the command returns it keeps the
     * last scan's value.
     */
    private int m_CurrentState;

    /**
     * Compared only for equality against m_CurrentState; the values carry no other meaning in this
     * class.
     */
    private final int STATE_NORMAL_SCAN = 1001;
    private final int STATE_SNR_SCAN = 1002;

    /**
     * Replaced by a fresh holder at the start of each scan, so counters and items never carry over
     * from an earlier run.
     */
    private FingerPrintNormalData mFingerPrintNormalData;
    private FingerPrintSNRData mFingerPrintSNRData;

    /**
     * Scratch list shared by both holders' save methods. Each save clears it before filling it, so
     * its contents are meaningful only during one save call.
     */
    private ArrayList<String> mResLogData = new ArrayList<String>();

    /*************************** SEC AP FACTORY CONSTANT **********************************/
    private final int FACTORY_TEST_EVT_SNSR_TEST_PUT_EGIS = 0x11000005;
    /**
     * Event ids matched in onFingerprintEvent. START is only logged, END triggers log parsing and
     * the wake-up, and PUT shows the Home-button popup during an SNR scan.
     */
    private static final int FACTORY_TEST_EVT_SNSR_TEST_SCRIPT_START = 0x11000003;
    private static final int FACTORY_TEST_EVT_SNSR_TEST_SCRIPT_END = 0x11000004;
    /**
     * Test codes passed as the first argument of verifySensorState. The normal-scan and SNR start
     * codes are sent from handleCommand, and the SNR final code is sent after the Home key is
     * pressed.
     */
    public static final int SENSOR_TEST_NORMALSCAN_COMMAND = 100103;
    public static final int SENSOR_TEST_SNR_ORG_COMMAND_EGIS = 100106;
    public static final int SENSOR_TEST_SNR_FINAL_COMMAND_EGIS = 100107;

    /**
     * Sets the command name, class name and argument count used by the base class, then reads the
     * vendor and chip name once. Values changed later in kernel data are not seen by this handler
     * instance.
     */
    public AtFpsensor_comb(Context context) {
        super(context);

        CMD_NAME = "FPSENSOR";
        CLASS_NAME = "AtFpsensor_comb";
        // Three arguments normally; handleCommand requires one more when STAGE_PARALLEL is set.
        NUM_ARGS = 3;

        token = new Object();
        mContext = context;

        vendor = Support.Kernel.read("FINGERPRINT_VENDOR");
        chip_name = Support.Kernel.read("FINGERPRINT_CHIP_NAME");
    }

    /**
     * Fetches the manager and registers mFingerprintClient so the service delivers test events to
     * it, asking for extra events and a manual timeout. Returns true only when a manager exists
     * and registration yields a non-null token. Each call overwrites mFingerprintManager.
     */
    private boolean registerClient() {
        boolean ret = false;

        mFingerprintManager = FingerprintManager.getInstance(mContext, 1);
        if (mFingerprintManager != null) {
            FingerprintManager.FingerprintClientSpecBuilder builder = new FingerprintManager.FingerprintClientSpecBuilder(
                    "testApp1");
            builder.demandExtraEvent(true);
            builder.useManualTimeout(true);
            mToken = mFingerprintManager.registerClient(mFingerprintClient, builder.build());
            ret = mToken == null ? false : true;
        }
        return ret;
    }

    /**
     * A no-op unless both a manager and a token are present, so a repeated call or a call after
     * failed registration does nothing. Clearing mToken keeps later calls no-ops.
     */
    public void unregisterClient() {
        if (mFingerprintManager == null || mToken == null) {
            return;
        }
        mFingerprintManager.unregisterClient(mToken);
        mToken = null;
    }

    /**
     * Synchronized, so commands run one at a time. token.wait releases only the token monitor, not
     * this object's, so a second command blocks until the first one returns, which can be after
     * its full ten-second wait.
     */
    @Override
    public synchronized String handleCommand(String[] argu) {
        String resData = null;

        // A wrong argument count answers NA without contacting the fingerprint service. For
        // example, with STAGE_PARALLEL set four elements are required, so a three-element array is
        // rejected.
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            resData = responseNA();
        } else {
            // Registration happens before any pattern is matched, so every accepted call, matched
            // or not, registers and then unregisters at the end.
            registerClient();

            // enroll
            if (checkArgu(argu, new String[]{"1", "2", "0"})) {
                // Reached for arguments 1,2,0 on any binary. Answers ON when the service lists at
                // least one user id, and OFF for a null or empty list.
                String fingerprint_array[] = mFingerprintManager.getUserIdList();
                if (fingerprint_array == null || fingerprint_array.length == 0)
                    resData = responseString(argu[0], "OFF");
                else {
                    resData = responseString(argu[0], "ON");
                }
            }

            // The remaining commands run only on a factory binary. On other builds resData stays
            // null and becomes NA below. None of these patterns equal 1,2,0, so the enrollment
            // answer above is never overwritten.
            if (FactoryTest.isFactoryBinary()) {
                // get Bin.data
                if (checkArgu(argu, new String[]{"1", "0", "0"})) {
                    // The sensor info is treated as at least two lines of key:value text. The
                    // first value is the product id and the second is the verdict mapped below.
                    String fp_module_resultString = mFingerprintManager.getSensorInfo();
                    // Trimming before the split drops leading and trailing newlines, so index 0 is
                    // the first real line.
                    String[] fp_module_result = fp_module_resultString.trim().split("\n");

                    String head = "0";
                    // Takes the text between the first and second colon of line one, trimmed. Head
                    // and firmware are always reported as 0.
                    String productid = fp_module_result[0].split(":")[1].trim();
                    String firmver = "0";
                    String unique = fp_module_result[1].split(":")[1].trim();

                    // Exact, case-sensitive match: Pass gives OK, Fail gives NG, and anything else
                    // gives NT. For example, info "ID: A1\nState: Pass" yields the response body
                    // 0_A1_0_OK.
                    if ("Pass".equals(unique))
                        unique = "OK";
                    else if ("Fail".equals(unique))
                        unique = "NG";
                    else
                        unique = "NT";

                    resData = responseString(argu[0], head + "_" + productid + "_" + firmver + "_"
                            + unique);
                }
                // Normal scan test
                else if (checkArgu(argu, new String[]{"1", "3", "0"})) {
                    // Set before the sensor command is sent, so the SCRIPT_END callback, which can
                    // arrive at any time afterwards, parses the normal-scan log.
                    m_CurrentState = STATE_NORMAL_SCAN;

                    //data log
                    mFingerPrintNormalData = new FingerPrintNormalData();

                    // Only the matched vendor gets a start command and, in the callback, a parser.
                    // For any other vendor the holder is never filled, so this command answers NG.
                    if ("EGISTEC".equals(vendor)) {
                        mFingerprintManager.verifySensorState(SENSOR_TEST_NORMALSCAN_COMMAND, 0, 0, 0, 0);
                    }

                    //wait for kernel event
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : SENSOR_TEST_NORMALSCAN_COMMAND");
                    // Waits at most ten seconds for the callback's notify. An interrupt or a
                    // timeout simply ends the wait, and the result is then decided only by whether
                    // the holder is complete.
                    synchronized (token) {
                        try {
                            token.wait(10 * 1000);
                        } catch (InterruptedException e) {
                        }
                    }

                    // isReadDone is true only after all ten items were added, which happens only
                    // for a full, well-formed first log line. A timeout, a missing file or a parse
                    // error therefore gives a plain NG with no values.
                    if (!mFingerPrintNormalData.isReadDone()) {
                        resData = responseNG(argu[0]);
                    } else {
                        // Values are joined in the order the parser reads them from the log, which
                        // is also the order that saveFinalNormalData writes.
                        String values = mFingerPrintNormalData.getBlackBadPixelValue() + ","
                                + mFingerPrintNormalData.getBlackDotValue() + ","
                                + mFingerPrintNormalData.getWhiteBadPixelValue() + ","
                                + mFingerPrintNormalData.getWhiteDotValue() + ","
                                + mFingerPrintNormalData.getTotalBadPixelValue() + ","
                                + mFingerPrintNormalData.getBadPixelValue() + ","
                                + mFingerPrintNormalData.getResetValue() + ","
                                + mFingerPrintNormalData.getEEPROMValue() + ","
                                + mFingerPrintNormalData.getCalResultValue() + ","
                                + mFingerPrintNormalData.getImageDeviationValue();

                        // The OK or NG prefix comes from processData, but all ten values are
                        // reported either way. For example, if reset, EEPROM and cal are 0 and
                        // black dot, white dot and bad pixel are within their limits, the answer
                        // is OK_ followed by the ten values.
                        if (mFingerPrintNormalData.processData())
                            resData = responseString(argu[0], "OK_" + values);
                        else
                            resData = responseString(argu[0], "NG_" + values);
                    }
                }
                // SNR original image test
                else if (checkArgu(argu, new String[]{"1", "3", "2"})) {
                    // Same wait pattern as the normal scan. Here the operator step in between
                    // (popup, Home key, final command) and the delayed log read must all finish
                    // inside the one ten-second wait, or the command answers NG.
                    m_CurrentState = STATE_SNR_SCAN;

                    //data log
                    mFingerPrintSNRData = new FingerPrintSNRData();

                    if ("EGISTEC".equals(vendor)) {
                        mFingerprintManager.verifySensorState(SENSOR_TEST_SNR_ORG_COMMAND_EGIS, 0, 0, 0, 0);
                    }

                    //wait for kernel event
                    FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : SENSOR_TEST_SNR_ORG_COMMAND_EGIS");
                    synchronized (token) {
                        try {
                            token.wait(10 * 1000);
                        } catch (InterruptedException e) {
                        }
                    }

                    // Complete only after all seven SNR items were parsed.
                    if (!mFingerPrintSNRData.isReadDone()) {
                        resData = responseNG(argu[0]);
                    } else {
                        // Order is interrupt pin, standard deviation, signal, noise, SNR,
                        // overwrite-cal, EEPROM version. This differs from the log, where standard
                        // deviation is column 4 after SNR; saveFinalSNRData uses this same order.
                        String values = mFingerPrintSNRData.getInterruptPinValue() + ","
                                      + mFingerPrintSNRData.getStandardDeviationValue() + ","
                                      + mFingerPrintSNRData.getSignalValue_Egis() + ","
                                      + mFingerPrintSNRData.getNoiseValue_Egis() + ","
                                      + mFingerPrintSNRData.getSNRValue_Egis() + ","
                                      + mFingerPrintSNRData.getOverwriteCalDataValue() + ","
                                      + mFingerPrintSNRData.getCorrectEEPROMverValue();

                        // The EEPROM-version item appears in the values but is not part of
                        // processData's verdict.
                        if (mFingerPrintSNRData.processData())
                            resData = responseString(argu[0], "OK_" + values);
                        else
                            resData = responseString(argu[0], "NG_" + values);
                    }
                }
                // do not test, read from log file
                else if (checkArgu(argu, new String[]{"1", "4", "0"})) {
                    // Read-only report: no test runs. It returns the PASS/FAIL summaries that the
                    // log parsers last wrote.
                    String values = "";
                    String mNormalvalues = "";
                    String mSNRvalues = "";
                    String mTempData;

                    // The defaults differ. A missing or unreadable normal summary leaves the
                    // normal verdict true, but a missing SNR summary leaves the SNR verdict false.
                    // An OK answer therefore needs an SNR summary whose first field is PASS.
                    boolean isNormalDataResult = true;
                    boolean isSNRDataResult = false;

                    File dataNormalFile = new File("/data/log/FingerNormalData.log");
                    File dataSNRFile = new File("/data/log/FingerSNRData.log");

                    if (dataNormalFile != null) {
                        // Reads the line written through saveFinalNormalData. A null result skips
                        // parsing and keeps the default verdict with empty values.
                        mTempData = Support.Kernel.readFromPath(dataNormalFile.getPath(), true);
                        if (mTempData != null) {
                            String[] mNormalData = mTempData.trim().split(",");
                            // The first field is the verdict word, compared ignoring case. The
                            // remaining fields are rejoined with commas, dropping the verdict.
                            isNormalDataResult = mNormalData[0].equalsIgnoreCase("PASS");
                            for (int i = 1; i < mNormalData.length; i++) {
                                mNormalvalues += mNormalData[i];
                                if (i != mNormalData.length - 1)
                                    mNormalvalues += ",";
                            }
                        }
                    }
                    if (dataSNRFile != null) {
                        mTempData = Support.Kernel.readFromPath(dataSNRFile.getPath(), true);
                        if (mTempData != null) {
                            String[] mSNRData = mTempData.trim().split(",");
                            // Same parsing as the normal summary: verdict first, then the values
                            // rejoined without it.
                            isSNRDataResult = mSNRData[0].equalsIgnoreCase("PASS");
                            for (int i = 1; i < mSNRData.length; i++) {
                                mSNRvalues += mSNRData[i];
                                if (i != mSNRData.length - 1)
                                    mSNRvalues += ",";
                            }
                        }
                    }

                    // Response layout is vendor,chip,1_ followed by the normal values, an
                    // underscore, then the SNR values. For example, vendor V, chip C, a normal
                    // file of PASS,1,2 and an SNR file of FAIL,0,5.5 give NG,V,C,1_1,2_0,5.5.
                    int concept_ver = 1;
                    values += vendor + "," + chip_name + "," + concept_ver + "_";
                    values += mNormalvalues + "_" + mSNRvalues;

                    if (isNormalDataResult && isSNRDataResult)
                        resData = responseString(argu[0], "OK," + values);
                    else
                        resData = responseString(argu[0], "NG," + values);
                }
            }

            // Any argument set not matched above, or a factory command on another binary, answers
            // NA.
            if (resData == null)
                resData = responseNA();

            // Pairs with the registration at the top, so the service holds this client only for
            // the duration of one command.
            if (mFingerprintManager != null)
                unregisterClient();
        }
        return resData;
    }

    /**
     * Event sink registered with the service. It runs on a thread other than the command thread,
     * which is blocked in token.wait during a scan.
     */
    private IFingerprintClient mFingerprintClient = new IFingerprintClient.Stub() {

        public void onFingerprintEvent(FingerprintEvent evt) throws RemoteException {
            switch (evt.eventId) {
                case FACTORY_TEST_EVT_SNSR_TEST_SCRIPT_START:
                    FtUtil.log_d(CLASS_NAME, "onFingerprintEvent", "Event is : FACTORY_TEST_EVT_SNSR_TEST_SCRIPT_START");
                    break;
                case FACTORY_TEST_EVT_SNSR_TEST_SCRIPT_END:
                    FtUtil.log_d(CLASS_NAME, "onFingerprintEvent", "Event is : FACTORY_TEST_EVT_SNSR_TEST_SCRIPT_END");

                    // Cancels this client's current service operation before any results are read.
                    mFingerprintManager.cancel(mToken);

                    // Normal-scan results are parsed directly on the callback thread, and the
                    // waiter is then woken at once. Only the matched vendor's parser runs. Every
                    // other vendor wakes the command with an incomplete holder, which answers NG.
                    if (m_CurrentState == STATE_NORMAL_SCAN) {
                        if (!"VELLAVIO".equals(vendor)) {
                            if ("EGISTEC".equals(vendor)) {
                                readNormalScanLogFile_egis();
                            }
                        }
                        // Wakes the command thread waiting in handleCommand; without it the
                        // command would sit out the full ten seconds.
                        synchronized (token) {
                            token.notify();
                        }
                    } else if (m_CurrentState == STATE_SNR_SCAN) {
                        // SNR results are read on the main thread after a 100 ms delay instead of
                        // on the callback thread. notify follows the read in the same runnable, so
                        // the woken command sees the filled holder. If the read lands after the
                        // ten-second wait has expired, the command has already answered NG.
                        handler.postDelayed(new Runnable() {
                            public void run() {
                                if ("EGISTEC".equals(vendor)) {
                                    readSNRLogFile_egis();
                                } else if ("VELLAVIO".equals(vendor)) {

                                }

                                synchronized (token) {
                                    token.notify();
                                }
                            }
                        }, 100);
                    }
                    break;
                case FACTORY_TEST_EVT_SNSR_TEST_PUT_EGIS:
                    FtUtil.log_d(CLASS_NAME, "onFingerprintEvent", "Event is : FACTORY_TEST_EVT_SNSR_TEST_PUT_EGIS");

                    // PUT starts the operator step. During an SNR scan it shows the Home-button
                    // popup, whose key handler later sends the final SNR command. In every state
                    // the current operation is then cancelled.
                    if (m_CurrentState == STATE_SNR_SCAN) {
                        createPopup();
                    }

                    mFingerprintManager.cancel(mToken);
                    break;
                default:
                    FtUtil.log_d(CLASS_NAME, "onFingerprintEvent", "Event is : UNKNOWN_EVT_MESSAGE");
                    break;
            }
        }
    };

    /**
     * Shows a translucent keyguard-dialog window with a text prompt on a new thread. Pressing Home
     * removes the window and quits the thread's looper so the thread ends. During an SNR scan,
     * Home also posts the final SNR command to the main thread after 100 ms.
     */
    private void createPopup() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // This thread needs its own Looper before the view is created and added on it.
                // Looper.loop() below blocks the thread to deliver the popup's events until the
                // Home key handler quits it.
                Looper.prepare();
                // The window manager comes from the stored context, not from this thread, so it
                // can be used from the new looper thread.
                WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
                WindowManager.LayoutParams params = new WindowManager.LayoutParams();
                params.height = WindowManager.LayoutParams.WRAP_CONTENT;
                params.width = WindowManager.LayoutParams.WRAP_CONTENT;
                params.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
                params.format = PixelFormat.TRANSLUCENT;
                TextView text = new TextView(mContext);
                text.setText("Push Home Button");
                // Returning false leaves every key event unconsumed, including Home.
                text.setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_HOME) {
                            if (m_CurrentState == STATE_SNR_SCAN) {
                                // The final command runs on the main thread, not on this popup
                                // thread, and is sent only while the state is still SNR. The null
                                // check covers the case where no manager was ever obtained.
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (mFingerprintManager != null) {
                                            if ("EGISTEC".equals(vendor)) {
                                                mFingerprintManager.verifySensorState(SENSOR_TEST_SNR_FINAL_COMMAND_EGIS, 0, 0, 0, 0);
                                            }
                                            FtUtil.log_d(CLASS_NAME, "createPopup", "Sensor status : SENSOR_TEST_SNR_FINAL_COMMAND_EGIS");
                                        }
                                    }
                                }, 100);
                            }

                            // The view is removed before the looper quits. quit makes Looper.loop
                            // below return, which ends the thread.
                            wm.removeView(v);
                            Looper.myLooper().quit();
                        }

                        return false;
                    }
                });

                // The view is added from this thread after Looper.prepare, so its events are
                // delivered to this thread's loop.
                wm.addView(text, params);
                Looper.loop();
            }
        }).start();
    }


    /**
     * Parses the first line of the sensor's normal-scan log into mFingerPrintNormalData. Columns
     * 0,1,3,4,6,7,9,10,11,12 are used in that order, and each add call counts one item, so all ten
     * must parse for the holder to be complete.
     */
    private void readNormalScanLogFile_egis() {
        FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile_egis", "Test : read Normal scan log-EGIS");
        FileInputStream fis = null;
        // The DEVICE_ROOT system property, or an empty string when it is unset, is prefixed to the
        // fixed log path.
        String path = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/egis_sensor_test_NS.log";
        File lfile = new File(path);

        // If the log file is missing, nothing is parsed and the finally block inside this branch
        // never runs, so no summary is written.
        if (lfile.exists()) {
            try {
                fis = new FileInputStream(path);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                // Only the first line is read; any further lines are ignored.
                String readStr = br.readLine();

                if (readStr != null) {
                    FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile_egis", " normal result : " + readStr);

                    // Parsing stops at the first missing column or bad number. Items already added
                    // stay, but the count falls short of ten, so no summary is written and the
                    // command answers NG.
                    try {
                        String[] splitStr = readStr.split(",");

                        String blackBadPixel = splitStr[0].trim();
                        mFingerPrintNormalData.addBlackBadPixel(Integer.parseInt(blackBadPixel));
                        Log.d(CLASS_NAME, "blackBadPixel : " + blackBadPixel);

                        String blackDot = splitStr[1].trim();
                        mFingerPrintNormalData.addBlackDot(Integer.parseInt(blackDot));
                        Log.d(CLASS_NAME, "blackDot : " + blackDot);

                        //2nd column ignored

                        String whiteBadPixel = splitStr[3].trim();
                        mFingerPrintNormalData.addWhiteBadPixel(Integer.parseInt(whiteBadPixel));
                        Log.d(CLASS_NAME, "whiteBadPixel : " + whiteBadPixel);

                        String whiteDot = splitStr[4].trim();
                        mFingerPrintNormalData.addWhiteDot(Integer.parseInt(whiteDot));
                        Log.d(CLASS_NAME, "whiteDot : " + whiteDot);

                        //5th column ignored

                        String totalBadPixel = splitStr[6].trim();
                        // Column 6 feeds the BadBad item, which getTotalBadPixelValue reports.
                        mFingerPrintNormalData.addBadBadPixel(Integer.parseInt(totalBadPixel));
                        Log.d(CLASS_NAME, "totalBadPixel : " + totalBadPixel);

                        String BadPixel = splitStr[7].trim();
                        mFingerPrintNormalData.addBadPixel(Integer.parseInt(BadPixel));
                        Log.d(CLASS_NAME, "BadPixel : " + BadPixel);

                        //8th column ignored

                        String resetTest = splitStr[9].trim();
                        mFingerPrintNormalData.addResetTest(Integer.parseInt(resetTest));
                        Log.d(CLASS_NAME, "resetTest : " + resetTest);

                        String eepromTest = splitStr[10].trim();
                        mFingerPrintNormalData.addEEPROMTest(Integer.parseInt(eepromTest));
                        Log.d(CLASS_NAME, "eepromTest : " + eepromTest);

                        String calResult = splitStr[11].trim();
                        mFingerPrintNormalData.addCalResult(Integer.parseInt(calResult));
                        Log.d(CLASS_NAME, "calResult : " + calResult);

                        String imageDeviation = splitStr[12].trim();
                        // Image deviation may be fractional. It is parsed as a float and the cast
                        // truncates toward zero, so 3.7 becomes 3 and -0.5 becomes 0, before the
                        // integer range check.
                        mFingerPrintNormalData.addImageDeviation((int)Float.parseFloat(imageDeviation));
                        Log.d(CLASS_NAME, "imageDeviation : " + imageDeviation);

                    } catch (IndexOutOfBoundsException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                // Closing fis is enough, since the reader only wraps this stream.
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e) {
                        FtUtil.log_e(e);
                    }

                // Written in finally, so the summary file is rewritten after each complete parse.
                // The 1,4,0 command reads it back.
                File dataNormalFile = new File("/data/log/FingerNormalData.log");
                // processData has to run before saveFinalNormalData because the save writes the
                // PASS/FAIL word that it sets. handleCommand later calls it again with the same
                // result.
                if (mFingerPrintNormalData.isReadDone()) {
                    mFingerPrintNormalData.processData();
                    if (dataNormalFile != null)
                        Support.Kernel.writeToPath(dataNormalFile.getPath(), mFingerPrintNormalData.saveFinalNormalData());
                }
            }
        }

    }

    /**
     * SNR counterpart of the normal-scan reader. Columns 0 to 4, 23 and 25 feed seven items, so a
     * line needs at least 26 fields. Float items are stored with one decimal.
     */
    private void readSNRLogFile_egis() {
        FtUtil.log_d(CLASS_NAME, "readSNRLogFile_egis", "Read SNR log-EGIS");

        FileInputStream fis = null;
        String path = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/egis_sensor_test_SNR.log";

        File file = new File(path);
        if (file.exists()) {
            FtUtil.log_d(CLASS_NAME, "readSNRLogFile_egis", path + " file Exist");

            try {
                fis = new FileInputStream(path);
                BufferedReader br = new BufferedReader(new InputStreamReader(fis));
                String readStr = br.readLine();

                if (readStr != null) {
                    try {
                        String[] splitStr = readStr.split(",");

                        // The interrupt pin passes only when the value is exactly 0.
                        String interruptPin = splitStr[0].trim();
                        mFingerPrintSNRData.addInterruptPin(Integer.parseInt(interruptPin));
                        Log.d(CLASS_NAME, "interruptPin : " + interruptPin);

                        String signal = splitStr[1].trim();
                        // Precision 1 sets one decimal for the stored text, but the range check
                        // uses the unrounded float. For example, with limits 100 to 200, a value
                        // of 99.96 is stored as 100.0 yet fails.
                        mFingerPrintSNRData.addSignal_Egis(Float.parseFloat(signal), 1);
                        Log.d(CLASS_NAME, "signal :" + signal);

                        String noise = splitStr[2].trim();
                        mFingerPrintSNRData.addNoise_Egis(Float.parseFloat(noise), 1);
                        Log.d(CLASS_NAME, "noise : " + noise);

                        String snr = splitStr[3].trim();
                        mFingerPrintSNRData.addSNR_Egis(Float.parseFloat(snr), 1);
                        Log.d(CLASS_NAME, "snr : " + snr);

                        String standard_deviation = splitStr[4].trim();
                        mFingerPrintSNRData.addStandardDeviation(Float.parseFloat(standard_deviation), 1);
                        Log.d(CLASS_NAME, "standard_deviation : " + standard_deviation);

                        /**
                         * columns 5 to 22 ignored
                         */

                        String overwriteCalData = splitStr[23].trim();
                        mFingerPrintSNRData.addOverwriteCalData(Integer.parseInt(overwriteCalData));
                        Log.d(CLASS_NAME, "overwriteCalData : " + overwriteCalData);

                        //skip 24th column

                        String correctEEPROMver = splitStr[25].trim();
                        mFingerPrintSNRData.addCorrectEEPROMver(Integer.parseInt(correctEEPROMver));
                        Log.d(CLASS_NAME, "correctEEPROMver : " + correctEEPROMver);

                    } catch (IndexOutOfBoundsException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();

            } finally {
                if (fis != null)
                    try {
                        fis.close();
                    } catch (IOException e) {
                        FtUtil.log_e(e);
                    }

                // Written in finally, so the SNR summary file is rewritten after each complete
                // parse. The 1,4,0 command reads it back.
                File dataSNRFile = new File("/data/log/FingerSNRData.log");
                // Same rule as the normal reader: the summary is rewritten only when all seven
                // items parsed. A failed run leaves the previous summary for 1,4,0 to report.
                if (mFingerPrintSNRData.isReadDone()) {
                    mFingerPrintSNRData.processData();
                    if (dataSNRFile != null)
                        Support.Kernel.writeToPath(dataSNRFile.getPath(), mFingerPrintSNRData.saveFinalSNRData());
                }
            }
        }
    }

    /**
     * Holds the ten normal-scan items. Each add method checks one value against its limits and
     * counts the call. Getters read the items directly, so they throw NullPointerException for any
     * item whose add method has not yet run.
     */
    private class FingerPrintNormalData {
        /**
         * Completion means exactly this many add calls. The counter counts calls, not distinct
         * items, so adding the same item twice also advances it.
         */
        private static final int ITEM_COUNT_EGIS = 10;
        private int isDone = 0;
        /**
         * PASS or FAIL, set by processData and written first by saveFinalNormalData; null until
         * processData runs.
         */
        private String mSpecResultFile;

        private NormalItem mItemBlackDot;
        private NormalItem mItemWhiteDot;
        private NormalItem mItemBadPixel;
        private NormalItem mItemReset;
        private NormalItem mItemEEPROM;
        private NormalItem mItemCalResult;
        private NormalItem mItemBlackBadPixel;
        private NormalItem mItemWhiteBadPixel;
        private NormalItem mItemBadBadPixel;
        private NormalItem mItemImageDeviation;

        public FingerPrintNormalData() {
        }

        public boolean isReadDone() {
            return isDone == ITEM_COUNT_EGIS;
        }

        /**
         * Creates the item on first use; a later call on the same holder overwrites its value,
         * pass flag and spec.
         */
        public void addBlackDot(int value) {
            if (mItemBlackDot == null)
                mItemBlackDot = new NormalItem();

            // Limits are read from Support.Spec on every call and wrapped in an inclusive range.
            int mBlackDotMin = Support.Spec.getInt("FINGERPRINT_BLACK_DOT_MIN");
            int mBlackDotMax = Support.Spec.getInt("FINGERPRINT_BLACK_DOT_MAX");
            Spec<Integer> mBlackDotSpec = new Spec<Integer>(mBlackDotMin, mBlackDotMax);

            addItem(mItemBlackDot, value, mBlackDotSpec);

            isDone++;
        }

        public void addWhiteDot(int value) {
            if (mItemWhiteDot == null)
                mItemWhiteDot = new NormalItem();

            int mWhiteDotMin = Support.Spec.getInt("FINGERPRINT_WHITE_DOT_MIN");
            int mWhiteDotMax = Support.Spec.getInt("FINGERPRINT_WHITE_DOT_MAX");
            Spec<Integer> mWhiteDotSpec = new Spec<Integer>(mWhiteDotMin, mWhiteDotMax);

            addItem(mItemWhiteDot, value, mWhiteDotSpec);

            isDone++;
        }

        public void addBadPixel(int value) {
            if (mItemBadPixel == null)
                mItemBadPixel = new NormalItem();

            int mBadPixelMin = Support.Spec.getInt("FINGERPRINT_BAD_PIXEL_MIN");
            int mBadPixelMax = Support.Spec.getInt("FINGERPRINT_BAD_PIXEL_MAX");
            Spec<Integer> mBadPixelSpec = new Spec<Integer>(mBadPixelMin, mBadPixelMax);

            addItem(mItemBadPixel, value, mBadPixelSpec);

            isDone++;
        }

        public void addBlackBadPixel(int value) {
            if (mItemBlackBadPixel == null)
                mItemBlackBadPixel = new NormalItem();

            int mBlackBadPixelMin = Support.Spec.getInt("FINGERPRINT_BLACK_TOTAL_BAD_PIXEL_MIN");
            int mBlackBadPixelMax = Support.Spec.getInt("FINGERPRINT_BLACK_TOTAL_BAD_PIXEL_MAX");
            Spec<Integer> mBlackBadPixelSpec = new Spec<Integer>(mBlackBadPixelMin, mBlackBadPixelMax);

            addItem(mItemBlackBadPixel, value, mBlackBadPixelSpec);

            isDone++;
        }

        public void addWhiteBadPixel(int value) {
            if (mItemWhiteBadPixel == null)
                mItemWhiteBadPixel = new NormalItem();

            int mWhiteBadPixelMin = Support.Spec.getInt("FINGERPRINT_WHITE_TOTAL_BAD_PIXEL_MIN");
            int mWhiteBadPixelMax = Support.Spec.getInt("FINGERPRINT_WHITE_TOTAL_BAD_PIXEL_MAX");
            Spec<Integer> mWhiteBadPixelSpec = new Spec<Integer>(mWhiteBadPixelMin, mWhiteBadPixelMax);

            addItem(mItemWhiteBadPixel, value, mWhiteBadPixelSpec);

            isDone++;
        }

        public void addBadBadPixel(int value) {
            if (mItemBadBadPixel == null)
                mItemBadBadPixel = new NormalItem();

            int mBadBadPixelMin = Support.Spec.getInt("FINGERPRINT_BAD_TOTAL_BAD_PIXEL_MIN");
            int mBadBadPixelMax = Support.Spec.getInt("FINGERPRINT_BAD_TOTAL_BAD_PIXEL_MAX");
            Spec<Integer> mBadBadPixelSpec = new Spec<Integer>(mBadBadPixelMin, mBadBadPixelMax);

            addItem(mItemBadBadPixel, value, mBadBadPixelSpec);

            isDone++;
        }

        /**
         * Reset, EEPROM and cal pass only when exactly 0. They use the exact-match overload, so
         * their items hold a spec array rather than a range.
         */
        public void addResetTest(int value) {
            if (mItemReset == null) {
                mItemReset = new NormalItem();
            }
            // A fresh one-element array on each call; the item keeps a reference to it as its
            // spec.
            int[] mResetSpec = {0};
            addItem(mItemReset, value, mResetSpec);
            isDone++;
        }

        public void addEEPROMTest(int value) {
            if (mItemEEPROM == null) {
                mItemEEPROM = new NormalItem();
            }
            int[] mEEPROMSpec = {0};
            addItem(mItemEEPROM, value, mEEPROMSpec);
            isDone++;
        }

        public void addCalResult(int value) {
            if (mItemCalResult == null) {
                mItemCalResult = new NormalItem();
            }
            int[] mCalResultSpec = {0};
            addItem(mItemCalResult, value, mCalResultSpec);
            isDone++;
        }

        public void addImageDeviation(int value) {
            if (mItemImageDeviation == null)
                mItemImageDeviation = new NormalItem();

            int mImageDeviationMin = Support.Spec.getInt("FINGERPRINT_IMAGE_DEVIATION_MIN");
            int mImageDeviationMax = Support.Spec.getInt("FINGERPRINT_IMAGE_DEVIATION_MAX");
            Spec<Integer> mImageDeviationSpec = new Spec<Integer>(mImageDeviationMin, mImageDeviationMax);

            addItem(mItemImageDeviation, value, mImageDeviationSpec);

            isDone++;
        }

        /**
         * Inclusive range check with unboxed bounds. For example, limits 0 and 5 pass 0 and 5 but
         * fail -1 and 6.
         */
        private void addItem(NormalItem item, int value, Spec<Integer> spec) {
            String strValue = String.valueOf(value);
            boolean pass = false;

            if (value >= spec.lower && value <= spec.upper) {
                pass = true;
            }

            item.setSpec(spec);
            item.setValue(strValue);
            item.setPass(pass);
        }

        /**
         * Passes when the value equals any listed entry. An empty array would fail every value.
         */
        private void addItem(NormalItem item, int value, int[] spec) {
            boolean pass = false;

            for (int i = 0; i < spec.length; i++) {
                if (value == spec[i]) {
                    pass = true;
                    break;
                }
            }

            item.setSpecArray(spec);
            item.setValue(value + "");
            item.setPass(pass);
        }

        /*********** GET VALUE *********/
        public String getBlackDotValue() {
            return mItemBlackDot.getValue();
        }

        public String getWhiteDotValue() {
            return mItemWhiteDot.getValue();
        }

        public String getBadPixelValue() {
            return mItemBadPixel.getValue();
        }

        public String getBlackBadPixelValue() {
            return mItemBlackBadPixel.getValue();
        }

        public String getWhiteBadPixelValue() {
            return mItemWhiteBadPixel.getValue();
        }

        public String getTotalBadPixelValue() {
            return mItemBadBadPixel.getValue();
        }

        public String getResetValue() {
            return mItemReset.getValue();
        }

        public String getEEPROMValue() {
            return mItemEEPROM.getValue();
        }

        public String getCalResultValue() {
            return mItemCalResult.getValue();
        }

        public String getImageDeviationValue() {
            return mItemImageDeviation.getValue();
        }

        /*********** GET PASS *********/
        public boolean getBlackDotPass() {
            return mItemBlackDot.getPass();
        }

        public boolean getWhiteDotPass() {
            return mItemWhiteDot.getPass();
        }

        public boolean getBadPixelPass() {
            return mItemBadPixel.getPass();
        }

        public boolean getResetPass() {
            return mItemReset.getPass();
        }

        public boolean getEEPROMPass() {
            return mItemEEPROM.getPass();
        }

        public boolean getCalResultPass() {
            return mItemCalResult.getPass();
        }

        public boolean getBlackBadPixelPass() {
            return mItemBlackBadPixel.getPass();
        }

        public boolean getWhiteBadPixelPass() {
            return mItemWhiteBadPixel.getPass();
        }

        public boolean getTotalBadPixelPass() {
            return mItemBadBadPixel.getPass();
        }

        public boolean getImageDeviationPass() {
            return mItemImageDeviation.getPass();
        }

        /*********** GET SPEC *********/
        public Spec<Integer> getBlackDotSpec() {
            return mItemBlackDot.getSpec();
        }

        public Spec<Integer> getWhiteDotSpec() {
            return mItemWhiteDot.getSpec();
        }

        public Spec<Integer> getBadPixelSpec() {
            return mItemBadPixel.getSpec();
        }

        public Spec<Integer> getBlackBadPixelSpec() {
            return mItemBlackBadPixel.getSpec();
        }

        public Spec<Integer> getWhiteBadPixelSpec() {
            return mItemWhiteBadPixel.getSpec();
        }

        public Spec<Integer> getTotalBadPixelSpec() {
            return mItemBadBadPixel.getSpec();
        }

        public int[] getResetSpec() {
            return mItemReset.getSpecArray();
        }

        public int[] getEEPROMSpec() {
            return mItemEEPROM.getSpecArray();
        }

        public int[] getCalResultSpec() {
            return mItemCalResult.getSpecArray();
        }

        public Spec<Integer> getImageDeviationSpec() {
            return mItemImageDeviation.getSpec();
        }

        /*********** PROCESS DATA *********/
        public boolean processData() {
            // The verdict combines six items: black dot, white dot, bad pixel, reset, EEPROM and
            // cal result. The three bad-pixel totals and image deviation are reported but do not
            // change it. Calling this before those six items were added throws
            // NullPointerException.
            boolean result = false;
            if (mItemBlackDot.getPass() && mItemWhiteDot.getPass() && mItemBadPixel.getPass() && mItemReset.getPass()
                    && mItemEEPROM.getPass() && mItemCalResult.getPass())
                result = true;

            if (result)
                mSpecResultFile = "PASS";
            else
                mSpecResultFile = "FAIL";

            return result;
        }

        private float round(float t, int decimal) {
            return (float) Math.round(t * Math.pow(10, decimal)) / (float) Math.pow(10, decimal);
        }

        /**
         * Writes the verdict word followed by the ten values, in the same order handleCommand
         * reports them. For example, a passing run with values 1 to 10 gives
         * PASS,1,2,3,4,5,6,7,8,9,10. It clears and refills the shared mResLogData.
         */
        public String saveFinalNormalData() {
            String retData = "";
            mResLogData.clear();
            mResLogData.add(mItemBlackBadPixel.getValue());
            mResLogData.add(mItemBlackDot.getValue());
            mResLogData.add(mItemWhiteBadPixel.getValue());
            mResLogData.add(mItemWhiteDot.getValue());
            mResLogData.add(mItemBadBadPixel.getValue());
            mResLogData.add(mItemBadPixel.getValue());
            mResLogData.add(mItemReset.getValue());
            mResLogData.add(mItemEEPROM.getValue());
            mResLogData.add(mItemCalResult.getValue());
            mResLogData.add(mItemImageDeviation.getValue());

            for (int i = 0; i < mResLogData.size(); i++) {
                retData += mResLogData.get(i);
                if (i != mResLogData.size() - 1)
                    retData += ",";
            }

            FtUtil.log_d(CLASS_NAME, "retNormalScanData : " + mSpecResultFile + "," + retData);
            return mSpecResultFile + "," + retData;
        }

        /**
         * One reported value with its pass flag and either a range or an exact-match array. Which
         * spec field gets set depends on the addItem overload used; the other stays null.
         */
        private class NormalItem {
            /**
             * Defaults of "0" and false hold until addItem sets them.
             */
            private String mValue = "0";
            private boolean mPass = false;
            private Spec<Integer> mSpec;
            private int[] mSpecArray;

            public NormalItem() {

            }

            public NormalItem(String value, boolean pass) {
                mValue = value;
                mPass = pass;
            }

            public void setValue(String value) {
                mValue = value;
            }

            public void setPass(boolean pass) {
                mPass = pass;
            }

            public void setSpec(Spec<Integer> spec) {
                mSpec = spec;
            }

            public void setSpecArray(int[] spec) {
                mSpecArray = spec;
            }

            public String getValue() {
                return mValue;
            }

            public boolean getPass() {
                return mPass;
            }

            public Spec<Integer> getSpec() {
                return mSpec;
            }

            public int[] getSpecArray() {
                return mSpecArray;
            }
        }
    }

    /**
     * Same pattern as FingerPrintNormalData, for the seven SNR items. Signal, noise, SNR and
     * standard deviation use float ranges; the other three use exact-match arrays.
     */
    private class FingerPrintSNRData {
        /**
         * Seven add calls complete the holder.
         */
        private static final int ITEM_COUNT_EGIS = 7;

        private int isDone = 0;
        private String[] mSNRZone = new String[ITEM_COUNT_EGIS];
        private String mSpecResultFile;

        private SNRItem mItemInterruptPin;
        private SNRItem mItemStandardDeviation;
        private SNRItem mItemSignal_Egis;
        private SNRItem mItemNoise_Egis;
        private SNRItem mItemSNR_Egis;
        private SNRItem mItemOverwriteCalData;
        private SNRItem mItemCorrectEEPROMver;

        public FingerPrintSNRData() {
        }

        /*********************** ADD ITEM *************************/
        public boolean isReadDone() {
            return isDone == ITEM_COUNT_EGIS;
        }

        public void addInterruptPin(int value) {
            if (mItemInterruptPin == null) {
                mItemInterruptPin = new SNRItem();
            }
            int[] mInterruptPinSpec = {0};
            addItem(mItemInterruptPin, value, mInterruptPinSpec);
            isDone++;
        }

        public void addSignal_Egis(float value, int precision) {
            if (mItemSignal_Egis == null) {
                mItemSignal_Egis = new SNRItem();
            }

            // Float limits are read from Support.Spec on each call.
            float mSignalMin_Egis = Support.Spec.getFloat("FINGERPRINT_SIGNAL_MIN_EGIS");
            float mSignalMax_Egis = Support.Spec.getFloat("FINGERPRINT_SIGNAL_MAX_EGIS");

            Spec<Float> mSignalSpec_Egis = new Spec<Float>(mSignalMin_Egis, mSignalMax_Egis);
            addItem(mItemSignal_Egis, value, mSignalSpec_Egis, precision);
            isDone++;
        }

        public void addNoise_Egis(float value, int precision) {
            if (mItemNoise_Egis == null) {
                mItemNoise_Egis = new SNRItem();
            }

            float mNoiseMin_Egis = Support.Spec.getFloat("FINGERPRINT_NOISE_MIN_EGIS");
            float mNoiseMax_Egis = Support.Spec.getFloat("FINGERPRINT_NOISE_MAX_EGIS");

            Spec<Float> mNoiseSpec_Egis = new Spec<Float>(mNoiseMin_Egis, mNoiseMax_Egis);
            addItem(mItemNoise_Egis, value, mNoiseSpec_Egis, precision);
            isDone++;
        }

        public void addSNR_Egis(float value, int precision) {
            if (mItemSNR_Egis == null) {
                mItemSNR_Egis = new SNRItem();
            }

            float mSNRMin_Egis = Support.Spec.getFloat("FINGERPRINT_SNR_MIN_EGIS");
            float mSNRMax_Egis = Support.Spec.getFloat("FINGERPRINT_SNR_MAX_EGIS");

            Spec<Float> mSNRSpec_Egis = new Spec<Float>(mSNRMin_Egis, mSNRMax_Egis);
            addItem(mItemSNR_Egis, value, mSNRSpec_Egis, precision);
            isDone++;
        }

        public void addStandardDeviation(float value, int precision) {
            if (mItemStandardDeviation == null) {
                mItemStandardDeviation = new SNRItem();
            }

            float mStandardDeviationMin = Support.Spec.getFloat("FINGERPRINT_STANDARD_DEVIATION_MIN");
            float mStandardDeviationMax = Support.Spec.getFloat("FINGERPRINT_STANDARD_DEVIATION_MAX");

            Spec<Float> mStandardDeviationSpec = new Spec<Float>(mStandardDeviationMin, mStandardDeviationMax);
            addItem(mItemStandardDeviation, value, mStandardDeviationSpec, precision);
            isDone++;
        }

        public void addOverwriteCalData(int value) {
            if (mItemOverwriteCalData == null) {
                mItemOverwriteCalData = new SNRItem();
            }
            // Overwrite-cal passes when the value is 0 or 2; any other value, such as 1, fails.
            int[] mOverwriteCalDataSpec = {0, 2};
            addItem(mItemOverwriteCalData, value, mOverwriteCalDataSpec);
            isDone++;
        }

        public void addCorrectEEPROMver(int value) {
            if (mItemCorrectEEPROMver == null) {
                mItemCorrectEEPROMver = new SNRItem();
            }
            int[] mCorrectEEPROMverSpec = {0};
            addItem(mItemCorrectEEPROMver, value, mCorrectEEPROMverSpec);
            isDone++;
        }

        /*********************** ADD ITEM *************************/
        private void addItem(SNRItem item, float value, Spec<Float> spec, int precision) {
            // Formats with a US locale so the decimal separator is always a dot, which keeps the
            // comma-separated response and summary file parseable. For example, 12.345 at
            // precision 1 gives 12.3.
            String strValue = String.format(Locale.US, "%." + precision + "f", value);
            boolean pass = false;

            // Bounds are unboxed Floats and the check is inclusive. A NaN value fails both
            // comparisons and so never passes.
            if (value >= spec.lower && value <= spec.upper) {
                pass = true;
            }

            item.setSpec(spec);
            item.setValue(strValue);
            item.setPass(pass);
        }

        private void addItem(SNRItem item, int value, int[] spec) {
            boolean pass = false;
            for (int i = 0; i < spec.length; i++) {
                if (value == spec[i]) {
                    pass = true;
                    break;
                }
            }

            item.setSpecArray(spec);
            item.setValue(value + "");
            item.setPass(pass);
        }

        /*********************** GET VALUE *************************/
        public String getInterruptPinValue() {
            return mItemInterruptPin.getValue();
        }

        public String getStandardDeviationValue() {
            return mItemStandardDeviation.getValue();
        }

        public String getSignalValue_Egis() {
            return mItemSignal_Egis.getValue();
        }

        public String getNoiseValue_Egis() {
            return mItemNoise_Egis.getValue();
        }

        public String getSNRValue_Egis() {
            return mItemSNR_Egis.getValue();
        }

        public String getOverwriteCalDataValue() {
            return mItemOverwriteCalData.getValue();
        }

        public String getCorrectEEPROMverValue() {
            return mItemCorrectEEPROMver.getValue();
        }

        /*********************** GET PASS *************************/
        public boolean getInterruptPinPass() {
            return mItemInterruptPin.getPass();
        }

        public boolean getStandardDeviationPass() {
            return mItemStandardDeviation.getPass();
        }

        public boolean getSignalPass_Egis() {
            return mItemSignal_Egis.getPass();
        }

        public boolean getNoisePass_Egis() {
            return mItemNoise_Egis.getPass();
        }

        public boolean getSNRPass_Egis() {
            return mItemSNR_Egis.getPass();
        }

        public boolean getOverwriteCalDataPass() {
            return mItemOverwriteCalData.getPass();
        }

        public boolean getCorrectEEPROMverPass() {
            return mItemCorrectEEPROMver.getPass();
        }

        /*********************** GET SPEC *************************/
        public int[] getInterruptPinSpec() {
            return mItemInterruptPin.getSpecArray();
        }

        public Spec<Float> getStandardDeviationSpec() {
            return mItemStandardDeviation.getSpec();
        }

        public Spec<Float> getSignalSpec_Egis() {
            return mItemSignal_Egis.getSpec();
        }

        public Spec<Float> getNoiseSpec_Egis() {
            return mItemNoise_Egis.getSpec();
        }

        public Spec<Float> getSNRSpec_Egis() {
            return mItemSNR_Egis.getSpec();
        }

        public int[] getOverwriteCalDataSpec() {
            return mItemOverwriteCalData.getSpecArray();
        }

        public int[] getCorrectEEPROMverSpec() {
            return mItemCorrectEEPROMver.getSpecArray();
        }

        /*********************** PROCESS DATA *************************/
        public boolean processData() {
            // The verdict combines interrupt pin, standard deviation, signal, noise, SNR and
            // overwrite-cal. The EEPROM-version item is reported but does not affect it.
            boolean result = false;

            if (mItemInterruptPin.getPass() && mItemStandardDeviation.getPass()
                    && mItemSignal_Egis.getPass() && mItemNoise_Egis.getPass()
                    && mItemSNR_Egis.getPass()
                    && mItemOverwriteCalData.getPass()) {
                result = true;
            }

            if (result)
                mSpecResultFile = "PASS";
            else
                mSpecResultFile = "FAIL";

            return result;
        }

        private float round(float t, int decimal) {
            return (float) Math.round(t * Math.pow(10, decimal)) / (float) Math.pow(10, decimal);
        }

        /**
         * Writes the verdict word, then the seven values in handleCommand's order rather than the
         * log column order, for example PASS,0,1.2,300.0,10.0,30.0,0,0.
         */
        public String saveFinalSNRData() {
            String retData = "";
            mResLogData.clear();

            mResLogData.add(mItemInterruptPin.getValue());
            mResLogData.add(mItemStandardDeviation.getValue());
            mResLogData.add(mItemSignal_Egis.getValue());
            mResLogData.add(mItemNoise_Egis.getValue());
            mResLogData.add(mItemSNR_Egis.getValue());
            mResLogData.add(mItemOverwriteCalData.getValue());
            mResLogData.add(mItemCorrectEEPROMver.getValue());

            for (int i = 0; i < mResLogData.size(); i++) {
                retData += mResLogData.get(i);
                if (i != mResLogData.size() - 1) {
                    retData += ",";
                }
            }

            FtUtil.log_d(CLASS_NAME, "retSNRData(SNR) : " + mSpecResultFile + "," + retData);
            return mSpecResultFile + "," + retData;
        }

        /**
         * Float-range counterpart of NormalItem, with the same "0" and false defaults.
         */
        private class SNRItem {
            private String mValue = "0";
            private boolean mPass = false;
            private Spec<Float> mSpec;
            private int[] mSpecArray;

            public SNRItem() {

            }

            public SNRItem(String value, boolean pass) {
                mValue = value;
                mPass = pass;
            }

            public void setValue(String value) {
                mValue = value;
            }

            public void setPass(boolean pass) {
                mPass = pass;
            }

            public void setSpec(Spec<Float> spec) {
                mSpec = spec;
            }

            public void setSpecArray(int[] spec) {
                mSpecArray = spec;
            }

            public String getValue() {
                return mValue;
            }

            public boolean getPass() {
                return mPass;
            }

            public Spec<Float> getSpec() {
                return mSpec;
            }

            public int[] getSpecArray() {
                return mSpecArray;
            }
        }
    }

    /**
     * Inclusive lower and upper bound pair. The comparisons in addItem unbox both bounds, so
     * neither may be null.
     */
    private static class Spec<T> {
        T lower = null;
        T upper = null;

        public Spec(T l, T u) {
            lower = l;
            upper = u;
        }
    }
}
