/*
 * Runs the FPSENSOR factory AT command against the fingerprint sensor library and returns OK/NG/NA
 * response strings. handleCommand opens a Fingerprint session for every sub-command except 1,4,0
 * and sends requests to it. It then blocks on the shared token monitor until onEvent, called back
 * by the library, fills mSensorInfo or the scan data and calls notify. Scan results come from the
 * library's SynSnsrTest.log: lines are parsed into FingerPrintNormalData or FingerPrintSNRData,
 * which check each value against Support.Spec limits. The session is cancelled and cleaned up
 * before each response is returned.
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
import com.vellavio.fingerprint.DeviceInfo;
import com.vellavio.fingerprint.Fingerprint;
import com.vellavio.fingerprint.FingerprintCore;
import com.vellavio.fingerprint.FingerprintEvent;
import com.vellavio.fingerprint.SensorTest;
import com.vellavio.fingerprint.VcsStringArray;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Acts as both the command handler and the sensor event listener. So handleCommand and onEvent
 * share mCurrentOperation, the data holders and mFingerprint across the calling thread and the
 * library's callback thread.
 */
public class AtFpsensor_touch extends AtCommandHandler implements FingerprintCore.EventListener{

	/* ----- AT COMMAND -----
	 * AT+FPSENSOR=1,0,0 (Version)
	 * AT+FPSENSOR=1,2,0 (FPS Status)
	 * AT+FPSENSOR=1,3,0 (Normal Data Scan)
	 * AT+FPSENSOR=1,3,2 (SNR Data Scan)
	 * AT+FPSENSOR=1,4,0 (Get FingerPrint Normal & SNR Data)
	 */

    private String vendor;
    private String chip_name;
    private boolean supportNewAtFormat;
    /**
     * Static so the static nested FingerPrintNormalData can read it. Each constructor call
     * overwrites it from the feature flag, so every instance sees the last value read.
     */
    private static boolean supportNewItems_Vellavio = false;

	private Fingerprint mFingerprint;
	private Context mContext;
    /**
     * Lock used only for wait/notify between handleCommand and the event paths. It is separate
     * from the handler's own monitor, which handleCommand's synchronized holds for the whole
     * command.
     */
    private Object token;
	/**
	 * The two state values tell onEvent which scan is running, because the script-end and stimulus
	 * events are handled differently for each.
	 */
	private final int STATE_NORMALSCAN = 1001;
	private final int STATE_SNR_SCAN = 1011;
	private int mCurrentOperation;

	/**
	 * Filled only by event 405 and never reset, so a later 1,0,0 that times out can still see the
	 * info from an earlier call.
	 */
	private DeviceInfo mSensorInfo = null;
    /**
     * Bound to the main looper, so the delayed SNR log read and the delayed continue notify run on
     * the main thread, not on the library callback thread.
     */
    Handler handler = new Handler(context.getMainLooper());

	/**
	 * Reads the feature flags and the vendor and chip strings once. The 1,4,0 response and the
	 * normal-scan item count both depend on these values for the life of the handler.
	 */
	public AtFpsensor_touch(Context context) {
		super(context);
		CMD_NAME = "FPSENSOR";
		CLASS_NAME = AtFpsensor_touch.class.getSimpleName();
		NUM_ARGS = 3;
		mContext = context;
		token = new Object();
        supportNewItems_Vellavio = Support.Feature.getBoolean("FINGERPRINT_VELLAVIO_SUPPORT_NEWITEMS", false);
        supportNewAtFormat = Support.Feature.getBoolean("FINGERPRINT_SUPPORT_NEW_AT_FORMAT", false);
        vendor = Support.Kernel.read("FINGERPRINT_VENDOR");
        chip_name = Support.Kernel.read("FINGERPRINT_CHIP_NAME");
	}

	/**
	 * Expects three arguments, or four when STAGE_PARALLEL is set; any other count gives NA. The
	 * blocking sub-commands wait up to 10 s for a scan (3 s for version), and the whole call holds
	 * this object's monitor, so commands run one at a time.
	 */
	@Override
	public synchronized String handleCommand(String[] argu) {
		String resData = null;
		int result;

		// Example: with STAGE_PARALLEL false, {"1","3","0"} passes and {"1","3"} gives NA without
		// touching the sensor.
		if (argu.length != (STAGE_PARALLEL ? (NUM_ARGS + 1) : NUM_ARGS)) {
			resData = responseNA();
			return resData;
		}

		// Every command except 1,4,0 needs a live sensor session. A non-zero getSensorStatus
		// releases the session at once and answers NG, so the later branches can assume
		// mFingerprint is set.
		if (!checkArgu(argu, new String[] { "1", "4", "0"} )) {
			mFingerprint = new Fingerprint(context, this);
			if (mFingerprint.getSensorStatus() != 0){
				FtUtil.log_d(CLASS_NAME, "getSensorStatus : STATUS_FAIL");
				resData = responseNG(argu[0]);
				try {
					mFingerprint.cancel();
					mFingerprint.cleanUp();
				} catch (Exception e) {
					// Do nothing exception is OK.
				}
				mFingerprint = null;
				return resData;
			}
		}

		if (checkArgu(argu, new String[] { "1", "0", "0"} )) {
			// FPSENSOR=1,0,0 : MODULE_INFO
			getSensorVersion();
			// mSensorInfo stays null if event 405 never arrived within the 3 s wait in
			// getSensorVersion.
			if (mSensorInfo == null) {
				resData = responseNG(argu[0]);
			} else {
			int moduleTest = mSensorInfo.testInfo;
			FtUtil.log_d(CLASS_NAME, "mSensorInfo", "moduleTest : "+moduleTest);
			// Only the low two bits of testInfo count. Example: testInfo 7 gives 3, which yields
			// "OK"; 0 gives "NT"; 1 or 2 give "NG". The reply reads flexId_productId_fwVersion_OK.
			moduleTest = moduleTest&3;
			FtUtil.log_d(CLASS_NAME, "mSensorInfo", "moduleTest_result : "+moduleTest);
			String result_MT = ((moduleTest == 0) ? "NT":(moduleTest==3)?"OK":"NG");
			resData = responseString(argu[0], mSensorInfo.flexId+"_"+mSensorInfo.productId+"_"
					+mSensorInfo.fwVersion+"_"+result_MT);
			}

		} else if (checkArgu(argu, new String[] { "1", "2", "0"} )) {
			//FPSENSOR=1,2,0 : MODULE_STATUS
			FtUtil.log_d(CLASS_NAME, "getUserList Size", "Size : "+getUserList().size());

			// getUserList returns an empty list both when nothing is enrolled and when the library
			// call fails, so either case reports OFF.
			if (getUserList().size() == 0){
				resData = responseString(argu[0], "OFF");
			} else {
				resData = responseString(argu[0], "ON");
			}

		} else if (checkArgu(argu, new String[] { "1", "3", "0"} )) {
			//FPSENSOR=1,3,0 : NORMAL SCAN TEST
			String opString = "";
			// Both fields must be set before request() is issued, because the events that read
			// them can start as soon as the script runs.
			mCurrentOperation = STATE_NORMALSCAN;
			mFingerPrintNormalData = new FingerPrintNormalData();
			result = mFingerprint.request(11, requestNormalDataScan());
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : VCS_REQUEST_COMMAND_SENSOR_TEST ["+result+"]");
			
			// Woken by event 2004 after readNormalScanLogFile finishes. If 10 s pass first, the
			// wait just returns and the read-done check below decides the result.
			synchronized (token) {
				try {
					token.wait(10000);
				} catch (InterruptedException e) {
					// do nothing
				}
			}
			
			// Checking isReadDone first keeps the getters below from running on items that were
			// never added, which are still null.
			if (!mFingerPrintNormalData.isReadDone()) {
				resData = responseNG(argu[0]);
			} else {
	            // With the extra items enabled the reply has eight comma-separated values, RAM
	            // first; otherwise only the four pegged/floored counts. Example old format:
	            // "OK_0,0,1,0".
	            if(supportNewItems_Vellavio) {
				    opString = mFingerPrintNormalData.getRAMValue()
								+ "," + mFingerPrintNormalData.getVarianceValue()
								+ "," + mFingerPrintNormalData.getAFEValue()
								+ "," + mFingerPrintNormalData.getPeggedRowValue()
								+ "," + mFingerPrintNormalData.getPeggedColValue()
								+ "," + mFingerPrintNormalData.getFlooredRowValue()
								+ "," + mFingerPrintNormalData.getFlooredColValue()
								+ "," + mFingerPrintNormalData.getAllowedCountsValue();
				} else {
					opString = mFingerPrintNormalData.getPeggedRowValue()
								+ "," + mFingerPrintNormalData.getPeggedColValue()
								+ "," + mFingerPrintNormalData.getFlooredRowValue()
								+ "," + mFingerPrintNormalData.getFlooredColValue();
				}

				// OK or NG reflects the spec limits; the measured values are sent either way so a
				// failing unit still reports its numbers.
				if (mFingerPrintNormalData.processData()) {
					resData = responseString(argu[0], "OK_"+opString);
				} else {
					resData = responseString(argu[0], "NG_"+opString);
				}
			}
			
		} else if (checkArgu(argu, new String[] { "1", "3", "2"} )) {
			//FPSENSOR=1,3,2 : SIGNAL NOISE SCAN TEST
			mCurrentOperation = STATE_SNR_SCAN;
			// A fresh holder per run makes isDone start at zero, so counts from a previous SNR
			// scan cannot reach the done total.
			mFingerPrintSNRData = new FingerPrintSNRData();
			result = mFingerprint.request(11, requestSNRDataScan());
			FtUtil.log_d(CLASS_NAME, "handleCommand", "Sensor status : STATE_SNR_SCAN ["+result+"]");
			synchronized (token) {
				try {
					token.wait(10000);
				} catch (InterruptedException e) {
					// do nothing
				}
			}

			// The reply is NG_ or OK_ followed by delta row, delta col, signal, noise and SNR. The
			// six zone values are parsed but not included.
			if (!mFingerPrintSNRData.isReadDone()) {
				resData = responseNG(argu[0]);
			} else {
				String opString = mFingerPrintSNRData.getDeltaPixelRowValue()
									+ "," + mFingerPrintSNRData.getDeltaPixelColValue()
									+ "," + mFingerPrintSNRData.getSignalValue()
									+ "," + mFingerPrintSNRData.getNoiseValue()
									+ "," + mFingerPrintSNRData.getSNRValue();
			
				if (mFingerPrintSNRData.processData()) {
					resData = responseString(argu[0], "OK_"+opString);
				} else {
					resData = responseString(argu[0], "NG_"+opString);
				}
			}
		} else if (checkArgu(argu, new String[] { "1", "4", "0"} )) {
			//FPSENSOR=1,4,0 : GET FINGERPRINT NORMAL & SNR DATA
			String values = "";
			// This branch opens no sensor session; it only reads the two log files that earlier
			// test runs left behind.
			String mNormalvalues = "";
			String mSNRvalues = "";
			// The defaults are not symmetric: a missing normal log leaves its result as pass, but
			// a missing SNR log leaves SNR as fail, so the overall reply is NG.
			boolean isNormalDataResult = true;
			boolean isSNRDataResult = false;
			File dataNormalFile = new File("/data/log/FingerNormalData.log");
			File dataSNRFile = new File("/data/log/FingerSNRData.log");
			String mTempData;

			if (dataNormalFile != null) {
				mTempData = Support.Kernel.readFromPath(dataNormalFile.getPath(), true);
				if (mTempData != null) {
					// The first field is the verdict and the rest are re-joined as values.
					// Example: "PASS,3,0,1" gives true and "3,0,1"; any verdict other than PASS,
					// in any case, gives false.
					String[] mNormalData = mTempData.trim().split(",");
					isNormalDataResult = mNormalData[0].equalsIgnoreCase("PASS");
					for (int i = 1; i < mNormalData.length; i++) {
						mNormalvalues += mNormalData[i];
						if (i != (mNormalData.length - 1))
							mNormalvalues += ",";
					}
				}
			}
			if (dataSNRFile != null) {
				mTempData = Support.Kernel.readFromPath(dataSNRFile.getPath(), true);
				if (mTempData != null) {
					String[] mSNRData = mTempData.trim().split(",");
					isSNRDataResult = mSNRData[0].equalsIgnoreCase("PASS");
					for (int i = 1; i < mSNRData.length; i++) {
						mSNRvalues += mSNRData[i];
						if (i != (mSNRData.length - 1))
							mSNRvalues += ",";
					}
				}
			}

			// concept_ver is 0 unless the extra normal-scan items are enabled. It lets the reader
			// know how many normal values come before the first underscore.
			if (supportNewAtFormat) {
				int concept_ver = 0;

				if (supportNewItems_Vellavio) {
					concept_ver = 1;
				}
				// New format example: "OK,<vendor>,<chip>,1_<normal>_<snr>". concept_ver is 1 only
				// when the extra Vellavio items are enabled. The old format is
				// "OK_<normal>_<snr>".
				values += vendor + "," + chip_name + "," + concept_ver + "_";
			}
			values += mNormalvalues + "_" + mSNRvalues;

			// OK needs both file verdicts to be PASS. The separator after OK/NG is a comma in the
			// new format and an underscore in the old one.
			if (isNormalDataResult && isSNRDataResult) {
				if (supportNewAtFormat)
					resData = responseString(argu[0], "OK,"+values);
				else
					resData = responseString(argu[0], "OK_"+values);
			} else {
				if (supportNewAtFormat)
					resData = responseString(argu[0], "NG,"+values);
				else
					resData = responseString(argu[0], "NG_"+values);
			}

		} else {
			resData = responseNA();
		}
		
        // release the sensor after the command
		if (mFingerprint != null){

			// Runs after every branch, including NA. Cancel and cleanup errors are ignored so a
			// response is still returned, and clearing the field keeps stale sessions from being
			// reused by later events.
			try {
				mFingerprint.cancel();
				mFingerprint.cleanUp();
				mFingerprint = null;
			} catch (Exception e) {
				// Do nothing exception is OK.
			}
		}
		return resData;
	}

	/**
	 * Runs on the library's callback thread while handleCommand is blocked on token. The ids are
	 * matched as plain numbers; the log strings give the event names.
	 */
	@Override
	public void onEvent(FingerprintEvent event) {
		switch (event.eventId) {
			// Answers the request(12) from getSensorVersion. It stores the info, then wakes the 3
			// s wait.
			case 405: // sensor info
				mSensorInfo = (DeviceInfo) event.eventData;
				synchronized (token) {
					token.notify();
				}
				break;
			// The test script pauses at each step until notify(1, null) is sent. Start and
			// remove-stimulus events are acknowledged at once here.
			case 2001:
				FtUtil.log_i(CLASS_NAME, "onEvent", "Event is : EVT_SNSR_TEST_SCRIPT_START");
				mFingerprint.notify(1, null);
				break;
			case 2004:
				FtUtil.log_i(CLASS_NAME, "onEvent", "Event is : EVT_SNSR_TEST_SCRIPT_END");
				// The normal scan is parsed right on the callback thread before the waiting
				// command wakes. That way the data is complete by the time handleCommand checks
				// isReadDone.
				if (mCurrentOperation == STATE_NORMALSCAN) {
					readNormalScanLogFile();
					synchronized (token) {
						token.notify();
					}
				} else if (mCurrentOperation == STATE_SNR_SCAN) {
					// For SNR the script is acknowledged first, then the log is read 100 ms later
					// on the main thread; only after that read does the waiting command wake.
					mFingerprint.notify(1, null);
					handler.postDelayed(new Runnable(){
	                    @Override
	                    public void run() {	
                            readSNRLogFile();
                            /* wake up the waiting command */
            				synchronized (token) {
            					token.notify();
            				}
	                    }
					}, 100);
				}
				break;
			// The normal scan needs no operator action and continues at once. SNR shows a popup
			// and continues only when the home key is pressed there.
			case 2025:
				FtUtil.log_i(CLASS_NAME, "onEvent", "Event is : EVT_SNSR_TEST_PUT_STIMULUS_ON_SENSOR");
				if (mCurrentOperation == STATE_NORMALSCAN) {
					mFingerprint.notify(1, null);
				} else {
					createPopup();
				}
				break;
			case 2026:
				FtUtil.log_i(CLASS_NAME, "onEvent", "Event is : EVT_SNSR_TEST_REMOVE_STIMULUS_FROM_SENSOR");
				mFingerprint.notify(1, null);
				break;

		}
	}

	/**
	 * Sends request 12 and waits up to 3 s for event 405 to set mSensorInfo. An interrupt or
	 * timeout simply returns, leaving any earlier value in place.
	 */
	private void getSensorVersion() {
		mFingerprint.request(12, null);
		synchronized (token) {
			try {
				token.wait(3000);
			} catch (InterruptedException e) {
				// do nothing
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the enrolled user strings from the library. Any non-zero response, or a null
	 * strlist, gives an empty list rather than an error.
	 */
	public ArrayList<String> getUserList() {
		ArrayList<String> retList = new ArrayList<String>();

		VcsStringArray userList = new VcsStringArray();

		// request operation to obtain enrolled finger list.
		int rsp = mFingerprint.getUserList(userList);
		// check response from sensor
		if (rsp == 0) {

			int count = userList.strlist == null ? 0 : userList.strlist.length;

			for (int i = 0; i < count; i++) {
				retList.add(userList.strlist[i]);
			}
		}
		return retList;
	}
	
	/**
	 * Builds the window on its own thread with its own Looper, because addView and key dispatch
	 * need a looper thread. The window must not block the callback thread, which has to return to
	 * the library.
	 */
	private void createPopup() {
		new Thread(new Runnable() {
			public void run() {
				Looper.prepare();
				final WindowManager wm = (WindowManager) mContext
						.getSystemService(Context.WINDOW_SERVICE);
				WindowManager.LayoutParams params = new WindowManager.LayoutParams();

				params.height = WindowManager.LayoutParams.WRAP_CONTENT;
				params.width = WindowManager.LayoutParams.WRAP_CONTENT;
				params.type = WindowManager.LayoutParams.TYPE_KEYGUARD_DIALOG;
				params.format = PixelFormat.TRANSLUCENT;

				TextView text = new TextView(mContext);
				text.setText("Push Home Button");
				// Only the home key acts; every other key is ignored. The listener returns false,
				// so the event is not marked consumed.
				text.setOnKeyListener(new View.OnKeyListener() {
					@Override
					public boolean onKey(View v, int keyCode, KeyEvent event) {
						if (keyCode == KeyEvent.KEYCODE_HOME) {
							if (mCurrentOperation == STATE_SNR_SCAN) {
	                            // For SNR the continue is sent 100 ms later on the main thread.
	                            // The mFingerprint null check skips it if the command has already
	                            // released the session.
	                            handler.postDelayed(new Runnable(){
	                                @Override
	                                public void run() {
				            			if(mFingerprint != null){
				        					int result = mFingerprint.notify(1, null);
				        					FtUtil.log_d(CLASS_NAME, "createPopup", "Sensor status : VCS_NOTIFY_SNSR_TEST_CONTINUE ["+result+"]");
				        				}                    }
                                }, 100);
							} else {
								if(mFingerprint != null){
		        					int result = mFingerprint.notify(1, null);
		        					FtUtil.log_d(CLASS_NAME, "createPopup", "Sensor status : VCS_NOTIFY_SNSR_TEST_CONTINUE ["+result+"]");
		        				}                    											
							}
							// Removing the view and quitting the looper ends Looper.loop below, so
							// the popup thread exits after one home press.
							wm.removeView(v);
							Looper.myLooper().quit();
						}
						return false;
					}
				});
				// The keyguard-dialog type and translucent format show the window over the lock
				// screen with its content size.
				wm.addView(text, params);
				Looper.loop();
			}
		}).start();
	}

	/**
	 * Builds the script request for the normal scan: script 6011, options 0x10000 (logged as
	 * 65536), data log 0x10000001 (logged as 268435457), unit 0.
	 */
	private SensorTest requestNormalDataScan() {
		int opt = 0;
		int dataLogopt = 0;
		SensorTest snrTest = new SensorTest();
		// test options and data log flags for the normal scan script
		opt = opt | 0x10000;
		dataLogopt = dataLogopt | 1;
		dataLogopt = dataLogopt | 0x10000000;
		snrTest.scriptId = 6011;
		snrTest.options = opt;
		snrTest.dataLogOpt = dataLogopt;
		snrTest.unitId = 0;
		FtUtil.log_i(CLASS_NAME, "handleCommand", ("SensorTest[" + snrTest.scriptId + ", " + snrTest.options + ", " + snrTest.dataLogOpt + ", " + snrTest.unitId + "]"));
		return snrTest;
	}

	/**
	 * Builds the SNR script request: script 6010, options 0x10000|0x80000 = 589824, data log
	 * 0x10000003 = 268435459, unit 0.
	 */
	private SensorTest requestSNRDataScan() {
		int opt = 0;
		int dataLogopt = 0;
		SensorTest snrTest = new SensorTest();
		// test options and data log flags for the SNR scan script
		opt = opt | 0x10000;
		opt = opt | 0x80000;
		dataLogopt = dataLogopt | 1;
		dataLogopt = dataLogopt | 2;
		dataLogopt = dataLogopt | 0x10000000;
		snrTest.scriptId = 6010;
		snrTest.options = opt;
		snrTest.dataLogOpt = dataLogopt;
		snrTest.unitId = 0;
		FtUtil.log_i(CLASS_NAME, "handleCommand", ("SensorTest[" + snrTest.scriptId + ", " + snrTest.options + ", " + snrTest.dataLogOpt + ", " + snrTest.unitId + "]"));
		return snrTest;
	}

	/**
	 * Parses the library log into mFingerPrintNormalData. It must run after handleCommand has
	 * created that holder, and a missing file simply leaves the count short so the command reports
	 * NG.
	 */
	private void readNormalScanLogFile() {	
		FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile", "Start reading");
		// The path is the DEVICE_ROOT system property, or an empty string if unset, followed by
		// /data/SynSnsrTest.log; both scan types read the same file.
		String path = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/SynSnsrTest.log";
		File lfile = new File(path);
		if (!lfile.exists()){
			return;
		}

		FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile", path+" File Exist");
		String readStr = "";
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(path);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fileStream));

			while ((readStr = bufferReader.readLine()) != null) {
				String address = "";
				String data = "";
				try {
					// Each line is expected as address,data,reportable. With fewer fields the
					// exception is printed, and address and data keep whatever was parsed before
					// the missing index.
					String[] splitStr = readStr.split(",");
					
					address= splitStr[0].trim();	//address
					data = splitStr[1].trim();		//data
					splitStr[2].trim();	//reportable
							
				}
				catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

                // get additional value
                if (supportNewItems_Vellavio) {
                    // Example: line "9030,0,1" adds RAM 0, which passes because the RAM spec is
                    // 0..0. A repeated address counts again, which pushes isDone past the expected
                    // total.
                    if ("9030".equals(address)){    // RAM
                        mFingerPrintNormalData.addRAM(Integer.parseInt(data));
                        FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile : RAM");
                    }
                    else if ("3460".equals(address)) {  // Variance
                        mFingerPrintNormalData.addVariance(Integer.parseInt(data));
                        FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile : Variance");
                    }
                    else if ("8700".equals(address)) { // AFE
                        mFingerPrintNormalData.addAFE(Integer.parseInt(data));
                        FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile : AFE");
                    }
                    else if ("7030".equals(address)) { // Allowed counts
                        mFingerPrintNormalData.addAllowedCounts(Integer.parseInt(data));
                        FtUtil.log_d(CLASS_NAME, "readNormalScanLogFile : Allowed Counts");
                    }
                }

				// These four addresses are counted in both modes, so the old mode reaches its
				// total of 4 and the new mode reaches 8 with the four extras.
				if ("6070".equals(address)) {	//Pegged row
					mFingerPrintNormalData.addPeggedRow(Integer.parseInt(data));
				}
				else if ("6170".equals(address)) { //Pegged col
					mFingerPrintNormalData.addPeggedCol(Integer.parseInt(data));
				}
				else if ("6110".equals(address)) { //Floored row
					mFingerPrintNormalData.addFlooredRow(Integer.parseInt(data));
				}
				else if ("6210".equals(address)) { //Floored col
					mFingerPrintNormalData.addFlooredCol(Integer.parseInt(data));
				}
			}
			// The finally block closes the stream again. That also covers a parse exception thrown
			// out of the loop, which is not an IOException and so propagates to onEvent.
			fileStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fileStream != null){
				try {
					fileStream.close();
				} catch (IOException e) {
					FtUtil.log_e(e);
				}
			}
		}
	}
	
	/**
	 * Parses the SNR values from the same log file. Signal, noise, SNR and zone readings are
	 * stored in tenths; delta pixel counts are whole numbers.
	 */
	private void readSNRLogFile() {		
		FtUtil.log_d(CLASS_NAME, "readSNRLogFile", "Start reading");
		String path = System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/SynSnsrTest.log";
		
		File lfile = new File(path);
		if (!lfile.exists()){
			return;
		}
		FtUtil.log_d(CLASS_NAME, path+" file Exist");
		String readStr = "";
		FileInputStream fileStream = null;
		try {
			fileStream = new FileInputStream(path);
			BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fileStream));

			while ((readStr = bufferReader.readLine()) != null) {
				String address = "";
				String data = "";
				try {
					String[] splitStr = readStr.split(",");
					
					address= splitStr[0].trim();	//address
					data = splitStr[1].trim();		//data
					splitStr[2].trim();	//reportable
							
				}
				catch (IndexOutOfBoundsException e) {
					e.printStackTrace();
				}

				// Example: data "253" becomes 25.3f and is kept as "25.3" at one decimal place
				// before being checked against the signal spec.
				if ("4030".equals(address)) { //Signal value
					mFingerPrintSNRData.addSignal(Float.parseFloat(data)/10, 1);
				}
				else if ("4040".equals(address)) { //Noise value
					mFingerPrintSNRData.addNoise(Float.parseFloat(data)/10, 1);	
				}
				else if ("4050".equals(address)) { //SNR value
					mFingerPrintSNRData.addSNR(Float.parseFloat(data)/10, 1);				
				}
				else if ("4080".equals(address)) { //SNR zone 0
					mFingerPrintSNRData.addSNRZone(0, Float.parseFloat(data)/10, 1);
				}
				else if ("4110".equals(address)) { //SNR zone 1
					mFingerPrintSNRData.addSNRZone(1, Float.parseFloat(data)/10, 1);
				}
				else if ("4140".equals(address)) { //SNR zone 2
					mFingerPrintSNRData.addSNRZone(2, Float.parseFloat(data)/10, 1);
				}
				else if ("4170".equals(address)) { //SNR zone 3
					mFingerPrintSNRData.addSNRZone(3, Float.parseFloat(data)/10, 1);
				}
				else if ("4200".equals(address)) { //SNR zone 4
					mFingerPrintSNRData.addSNRZone(4, Float.parseFloat(data)/10, 1);
				}
				else if ("4230".equals(address)) { //SNR zone 5
					mFingerPrintSNRData.addSNRZone(5, Float.parseFloat(data)/10, 1);
				}
				else if ("6560".equals(address)) { //Delta pixel Row
					mFingerPrintSNRData.addDeltaPixelRow(Float.parseFloat(data), 0);
				}
				else if ("6600".equals(address)) { //Delta pixel Col
					mFingerPrintSNRData.addDeltaPixelCol(Float.parseFloat(data), 0);
					// Reading stops at the delta column line, so anything after it in the file is
					// ignored. That line is also the last of the 11 counted items.
					break;
				}
			}
			fileStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(fileStream != null){
				try {
					fileStream.close();
				} catch (IOException e) {
					FtUtil.log_e(e);
				}
			}
		}
	}
	
	/**
	 * Holds inclusive lower and upper limits; addItem passes a value when lower <= value <= upper.
	 */
	private static class Spec<T>{
		T lower = null;
		T upper = null;
		public Spec(T l,T u)
		{
			lower = l;
			upper = u;
		}
	}
	
	/**
	 * Created anew by each 1,3,0 command and filled by readNormalScanLogFile on the callback
	 * thread.
	 */
	private FingerPrintNormalData mFingerPrintNormalData;
	private static class FingerPrintNormalData
	{
		/**
		 * Holds one measured value as text together with its pass flag and the limits it was
		 * checked against.
		 */
		private static class NormalItem
		{
			private String mValue;
			private boolean mPass;
			private Spec<Integer> mSpec;
			
			public NormalItem()
			{
				mValue = "0";
				mPass = false;	
			}
			
			public NormalItem(String value, boolean pass)
			{
				mValue = value;
				mPass = pass;
			}

			public void setValue(String value)
			{
				mValue = value;
			}
			
			public void setPass(boolean pass)
			{
				mPass = pass;
			}

			public void setSpec(Spec<Integer> spec)
			{
				mSpec = spec;
			}

			public String getValue()
			{
				return mValue;
			}
			
			public boolean getPass()
			{
				return mPass;
			}
			
			public Spec<Integer> getSpec()
			{
				return mSpec;
			}
		
		}
		
		/**
		 * Done totals for isReadDone: 4 pegged/floored items, or 8 when the extra items are
		 * enabled.
		 */
		private static final int ITEM_COUNT = 4;
		private static final int ITEM_COUNT_NEW_VELLAVIO = 8;
		
		private NormalItem mItemPeggedRow;
		private NormalItem mItemPeggedCol;	
		private NormalItem mItemFlooredRow;
		private NormalItem mItemFlooredCol;

		private NormalItem mItemRAM;
		private NormalItem mItemVariance;
		private NormalItem mItemAFE;
		private NormalItem mItemAllowedCounts;
		
		private NormalItem mItemOpen;
		private NormalItem mItemShort;
		
		/**
		 * Counts add calls, not distinct items, so a duplicate line adds one more and equality
		 * with the total then fails.
		 */
		private int isDone = 0;
		private String mSpecResultFile;
		
		
		public FingerPrintNormalData()
		{
		}
		
		/**
		 * Exact equality with the total; both fewer and more lines than expected mean not done.
		 */
		public boolean isReadDone()
		{
            if (supportNewItems_Vellavio)
                return (isDone == ITEM_COUNT_NEW_VELLAVIO);
            else
                return (isDone == ITEM_COUNT);
		}
		
		public void addRAM(int value)
		{
			mItemRAM = new NormalItem();
			int mSpecRam = 0;
			// Lower and upper are both 0, so RAM passes only when the value read is exactly 0.
			addItem(mItemRAM, value, new Spec<Integer>(mSpecRam, mSpecRam));
			isDone++;
		}

		public void addVariance(int value)
		{
			mItemVariance = new NormalItem();
			int mVarianceMin = Support.Spec.getInt("FINGERPRINT_VARIANCE_MIN");
			int mVarianceMax = Support.Spec.getInt("FINGERPRINT_VARIANCE_MAX");
			addItem(mItemVariance, value, new Spec<Integer>(mVarianceMin, mVarianceMax));
			isDone++;
		}

		public void addAFE(int value)
		{
			mItemAFE = new NormalItem();
			int mAFEMin = Support.Spec.getInt("FINGERPRINT_AFE_MIN");
			int mAFEMax = Support.Spec.getInt("FINGERPRINT_AFE_MAX");
			addItem(mItemAFE, value, new Spec<Integer>(mAFEMin, mAFEMax));
			isDone++;
		}

		public void addAllowedCounts(int value)
		{
			mItemAllowedCounts = new NormalItem();
			int mAllowedCountsMin = Support.Spec.getInt("FINGERPRINT_ALLOWED_COUNTS_MIN");
			int mAllowedCountsMax = Support.Spec.getInt("FINGERPRINT_ALLOWED_COUNTS_MAX");
			addItem(mItemAllowedCounts, value, new Spec<Integer>(mAllowedCountsMin, mAllowedCountsMax));
			isDone++;
		}
		
		public void addPeggedRow(int value)
		{
			mItemPeggedRow = new NormalItem();
			int mPeggedRowMin = Support.Spec.getInt("FINGERPRINT_PEGGED_PIXEL_ROW_MIN");
			int mPeggedRowMax = Support.Spec.getInt("FINGERPRINT_PEGGED_PIXEL_ROW_MAX");
			addItem(mItemPeggedRow, value, new Spec<Integer>(mPeggedRowMin, mPeggedRowMax));
			isDone++;
		}

		public void addPeggedCol(int value)
		{
			mItemPeggedCol = new NormalItem();
			int mPeggedColMin = Support.Spec.getInt("FINGERPRINT_PEGGED_PIXEL_COL_MIN");
			int mPeggedColMax = Support.Spec.getInt("FINGERPRINT_PEGGED_PIXEL_COL_MAX");
			addItem(mItemPeggedCol, value, new Spec<Integer>(mPeggedColMin, mPeggedColMax));
			isDone++;
		}

		public void addFlooredRow(int value)
		{
			mItemFlooredRow = new NormalItem();
			int mFlooredRowMin = Support.Spec.getInt("FINGERPRINT_FLOORED_PIXEL_ROW_MIN");
			int mFlooredRowMax = Support.Spec.getInt("FINGERPRINT_FLOORED_PIXEL_ROW_MAX");
			addItem(mItemFlooredRow, value, new Spec<Integer>(mFlooredRowMin, mFlooredRowMax));
			isDone++;
		}

		public void addFlooredCol(int value)
		{
			mItemFlooredCol = new NormalItem();
			int mFlooredColMin = Support.Spec.getInt("FINGERPRINT_FLOORED_PIXEL_COL_MIN");
			int mFlooredColMax = Support.Spec.getInt("FINGERPRINT_FLOORED_PIXEL_COL_MAX");
			addItem(mItemFlooredCol, value, new Spec<Integer>(mFlooredColMin, mFlooredColMax));
			isDone++;
		}			
		
		/**
		 * Stores the value as decimal text and sets the pass flag from the inclusive spec.
		 * Example: value 5 with spec 0..3 stores "5" and fails.
		 */
		private void addItem(NormalItem item, int value, Spec<Integer> spec){
			String strValue = String.valueOf(value);
			boolean pass = false;
			
			if ((value >= spec.lower) && (value <= spec.upper)){
				pass = true;
			}
			
			item.setSpec(spec);
			item.setValue(strValue);
			item.setPass(pass);
		}

		/**
		 * The getters call through to items that stay null until their add method runs, so call
		 * them only after isReadDone is true.
		 */
		public String getPeggedRowValue() {return mItemPeggedRow.getValue(); }
		public String getPeggedColValue() {return mItemPeggedCol.getValue(); }
		public String getFlooredRowValue() {return mItemFlooredRow.getValue(); }
		public String getFlooredColValue() {return mItemFlooredCol.getValue();}

		public boolean getPeggedRowPass() {return mItemPeggedRow.getPass(); }
		public boolean getPeggedColPass() {return mItemPeggedCol.getPass();}
		public boolean getFlooredRowPass() {return mItemFlooredRow.getPass();}
		public boolean getFlooredColPass() {return mItemFlooredCol.getPass();}

		public Spec<Integer> getPeggedRowSpec() {return mItemPeggedRow.getSpec();}
		public Spec<Integer> getPeggedColSpec() {return mItemPeggedCol.getSpec();}
		public Spec<Integer> getFlooredRowSpec() {return mItemFlooredRow.getSpec();}
		public Spec<Integer> getFlooredColSpec() {return mItemFlooredCol.getSpec();}

		public String getRAMValue() {return mItemRAM.getValue();}
		public String getVarianceValue() {return mItemVariance.getValue();}
		public String getAFEValue() {return mItemAFE.getValue();}
		public String getAllowedCountsValue() {return mItemAllowedCounts.getValue();}

		public boolean getRAMPass() {return mItemRAM.getPass();}
		public boolean getVariancePass() {return mItemVariance.getPass();}
		public boolean getAFEPass() {return mItemAFE.getPass();}
		public boolean getAllowedCountsPass() {return mItemAllowedCounts.getPass();}

		public Spec<Integer> getRAMSpec() {return mItemRAM.getSpec();}
		public Spec<Integer> getVarianceSpec() {return mItemVariance.getSpec();}
		public Spec<Integer> getAFESpec() {return mItemAFE.getSpec();}
		public Spec<Integer> getAllowedCountsSpec() {return mItemAllowedCounts.getSpec();}

		/**
		 * Passes only if all four base items pass and, with the extra items enabled, all four
		 * extras pass too. mSpecResultFile mirrors the verdict as PASS or FAIL.
		 */
		public boolean processData()
		{
			boolean result = false;
			
			if (mItemPeggedRow.getPass()&& mItemPeggedCol.getPass() && mItemFlooredRow.getPass() && mItemFlooredCol.getPass())
			{
				result = true;
			}

            if (supportNewItems_Vellavio) {
                if(!mItemRAM.getPass() || !mItemVariance.getPass()
                    || !mItemAFE.getPass() || !mItemAllowedCounts.getPass()){
                    result = false;
                }
            }
			
			if(result){
				mSpecResultFile = "PASS";
			}else{
				mSpecResultFile = "FAIL";
			}
				
			return result;
		}
	}
	
	
	/**
	 * Created anew by each 1,3,2 command, then filled by readSNRLogFile on the main thread.
	 */
	private FingerPrintSNRData mFingerPrintSNRData;
	private static class FingerPrintSNRData
	{		
		private static class SNRItem
		{
			private String mValue;
			private boolean mPass;
			private Spec<Float> mSpec;
			
			public SNRItem()
			{
				mValue = "0";
				mPass = false;	
			}
			
			public SNRItem(String value, boolean pass)
			{
				mValue = value;
				mPass = pass;
			}

			public void setValue(String value)
			{
				mValue = value;
			}
			
			public void setPass(boolean pass)
			{
				mPass = pass;
			}

			public void setSpec(Spec<Float> spec)
			{
				mSpec = spec;
			}

			public String getValue()
			{
				return mValue;
			}
			
			public boolean getPass()
			{
				return mPass;
			}
			
			public Spec<Float> getSpec()
			{
				return mSpec;
			}		

		}
		private final int ITEM_COUNT = 14;
		private final int ITEM_COUNT_VIPER2 = 11;
		/**
		 * Eleven adds make a full read: signal, noise, SNR, six zones and the two delta counts.
		 */
		private int isDone = 0;
		/**
		 * One text slot per zone index 0 to 5. The zones count toward done but have no spec and do
		 * not affect processData.
		 */
		private String mSNRZone[] = new String[6];
		private String mSpecResultFile;
		
		private SNRItem mItemDPRow;
		private SNRItem mItemDPCol;
		private SNRItem mItemSignal;
		private SNRItem mItemNoise;
		private SNRItem mItemSNR;
		
		public FingerPrintSNRData()
		{
		}
		
		public boolean isReadDone()
		{
			return (isDone == ITEM_COUNT_VIPER2);
		}
		
		/**
		 * Formats with the default locale, unlike addItem, and assumes index is within 0 to 5.
		 */
		public void addSNRZone(int index, float value, int precision)
		{
			mSNRZone[index] = String.format("%."+precision+"f", value);
			isDone++;
		}

		public void addSignal(float value, int precision)
		{
			mItemSignal = new SNRItem();
			float mSignalSpecMin = Support.Spec.getFloat("FINGERPRINT_SIGNAL_SPEC_MIN");
			float mSignalSpecMax = Support.Spec.getFloat("FINGERPRINT_SIGNAL_SPEC_MAX");
			addItem(mItemSignal, value, new Spec<Float>(mSignalSpecMin, mSignalSpecMax), precision);
			isDone++;
		}
		
		public void addNoise(float value, int precision)
		{
			mItemNoise = new SNRItem();
			float mNoiseSpecMin = Support.Spec.getFloat("FINGERPRINT_NOISE_SPEC_MIN");
			float mNoiseSpecMax = Support.Spec.getFloat("FINGERPRINT_NOISE_SPEC_MAX");
			addItem(mItemNoise, value, new Spec<Float>(mNoiseSpecMin, mNoiseSpecMax), precision);
			isDone++;
		}

		public void addSNR(float value, int precision)
		{
			mItemSNR = new SNRItem();
			float mSNRSpecMin = Support.Spec.getFloat("FINGERPRINT_SNR_SPEC_MIN");
			float mSNRSpecMax = Support.Spec.getFloat("FINGERPRINT_SNR_SPEC_MAX");
			addItem(mItemSNR, value, new Spec<Float>(mSNRSpecMin, mSNRSpecMax), precision);
			isDone++;
		}

		public void addDeltaPixelRow(float value, int precision)
		{
			mItemDPRow = new SNRItem();
			float mDeltaPixelRowMin = Support.Spec.getFloat("FINGERPRINT_DELTA_PIXEL_ROW_MIN");
			float mDeltaPixelRowMax = Support.Spec.getFloat("FINGERPRINT_DELTA_PIXEL_ROW_MAX");
			addItem(mItemDPRow, value, new Spec<Float>(mDeltaPixelRowMin, mDeltaPixelRowMax), precision);
			isDone++;
		}

		public void addDeltaPixelCol(float value, int precision)
		{
			mItemDPCol = new SNRItem();
			float mDeltaPixelColMin = Support.Spec.getFloat("FINGERPRINT_DELTA_PIXEL_COL_MIN");
			float mDeltaPixelColMax = Support.Spec.getFloat("FINGERPRINT_DELTA_PIXEL_COL_MAX");
			addItem(mItemDPCol, value, new Spec<Float>(mDeltaPixelColMin, mDeltaPixelColMax), precision);
			isDone++;
		}			
		
		/**
		 * Rounds to a number of decimal places. Example: round(2.345f, 2) scales to 234.5,
		 * Math.round gives 235, and the result is 2.35.
		 */
		private float round(float t, int decimal)
		{
			double mt = Math.round(t*Math.pow(10, decimal));
			double mp = Math.pow(10, decimal);
			t = (float)mt/(float)mp;
			return t;
		}
		
		private void addItem(SNRItem item, float value, Spec<Float> spec, int precision){
			// Locale.US keeps the decimal point as "." so the commas in the reply only separate
			// fields. Example: 25.3f at precision 1 gives "25.3".
			String strValue = String.format(Locale.US, "%."+precision+"f", value);
			boolean pass = false;
			if ((value >= spec.lower) && (value <= spec.upper))
				pass = true;
			
			item.setSpec(spec);
			item.setValue(strValue);
			item.setPass(pass);
		}
		
		public String getSNRZoneValue(int index) { return mSNRZone[index]; }
		public String getDeltaPixelRowValue() { return mItemDPRow.getValue(); }
		public String getDeltaPixelColValue() { return mItemDPCol.getValue(); }
		public String getSignalValue() { return mItemSignal.getValue(); }
		public String getNoiseValue() { return mItemNoise.getValue(); }
		public String getSNRValue() { return mItemSNR.getValue(); }
		
		public boolean getDeltaPixelRowPass() { return mItemDPRow.getPass(); }
		public boolean getDeltaPixelColPass() { return mItemDPCol.getPass(); }
		public boolean getSignalPass() { return mItemSignal.getPass(); }
		public boolean getNoisePass() { return mItemNoise.getPass(); }
		public boolean getSNRPass() { return mItemSNR.getPass(); }

		public Spec<Float> getDeltaPixelRowSpec() { return mItemDPRow.getSpec(); }
		public Spec<Float> getDeltaPixelColSpec() { return mItemDPCol.getSpec(); }
		public Spec<Float> getSignalSpec() { return mItemSignal.getSpec(); }
		public Spec<Float> getNoiseSpec() { return mItemNoise.getSpec(); }
		public Spec<Float> getSNRSpec() { return mItemSNR.getSpec(); }

		/**
		 * Passes only when signal, noise, SNR and both delta counts are within their specs. All
		 * five must have been added, or the calls hit null items.
		 */
		public boolean processData()
		{
			boolean result = false;
			
			if (mItemSignal.getPass() && mItemNoise.getPass() && mItemSNR.getPass() && mItemDPRow.getPass() && mItemDPCol.getPass())
			{
				result = true;
			}

			if(result){
				mSpecResultFile = "PASS";
			}else{
				mSpecResultFile = "FAIL";
			}
			return result;			
		}
	}
}
