/*
 * Answers the FIRMVERS AT command by matching its three arguments against fixed triples, then
 * either starting a firmware update, reporting an update's progress, or reading firmware versions
 * from kernel nodes and device modules. Updates run in one of three ways: blocking polls of a
 * status node (TSP command node, IDT), an asynchronous request whose main-looper Handler later
 * stores PASS or FAIL in a status field, or a background polling thread that posts to such a
 * Handler (pen). A start triple must come before its status triple, which otherwise reports the
 * initial "NG". A second dispatch chain runs only on factory binaries and can replace the first
 * chain's NA. The tsp2 enable path and its prior value stay in instance fields from the start of a
 * second-TSP update until its Handler restores them.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.text.TextUtils;

import com.sec.factory.modules.ModuleTouchScreen;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class AtFirmvers extends AtCommandHandler {
	
	/**
	 * +FIRMVERS=<a>,<b>,<c>
	 * <a> 0: start an update or read its status, 1/3/4: read firmware versions
	 *
	 * +FIRMVERS=0,8,0 -> IDT update, result : no string,FAIL => NG
	 */

	private static final int DOWNLOADING_FIRMWARE_UPGRADE = 1001;
	/**
	 * Message codes the pen-update polling thread posts to mWacomFirmwareUpdateHandler, which
	 * turns them into the matching status strings below.
	 */
	private static final int DONE_PASS_FIRMWARE_UPGRADE = 1002;
	private static final int DONE_FAIL_FIRMWARE_UPGRADE = 1003;
	private static final int NO_STATUS_FIRMWARE_UPGRADE = 1000;

	/**
	 * Status strings returned to the AT caller; DOWNLOADING and PASS are also compared against the
	 * raw content of the pen update status node.
	 */
	private static final String DOWNLOADING_TSP_UPGRADE = "DOWNLOADING";
	private static final String DONE_PASS_TSP_UPGRADE = "PASS";
	private static final String DONE_FAIL_TSP_UPGRADE = "FAIL";
	private static final String NO_STATUS_TSP_UPGRADE = "NG";

	/**
	 * Static, so every instance shares them; they stay "NG" until an update is started and are
	 * read back by the 0,1,1 and 3,1,7 queries.
	 */
	private static String mTSPUpdateStatus = NO_STATUS_TSP_UPGRADE;
	private static String mTSP2UpdateStatus = NO_STATUS_TSP_UPGRADE;

	/**
	 * Written to the OTG_MUIC_SET node before IDT access; OTG_MUIC_OFF is written after it, when
	 * the node exists.
	 */
	private static final byte[] OTG_MUIC_ON = new byte[] {
			0x30, 0x00 };

	private static final byte[] OTG_MUIC_OFF = new byte[] {
			0x31, 0x00 };

	/**
	 * Non-null only between startCameraforFwRead and stopCameraforFwRead during a rear camera
	 * version read.
	 */
	private Camera mCameraDevice;

	protected boolean mDetected;
	/**
	 * Cleared at the start of an IDT update and set by its worker thread once the blocking kernel
	 * write returns; handleCommand polls it for up to about six seconds.
	 */
	protected boolean mFwupdateComplete;
	Handler mTsp2FirmwareUpdateHandler;
	Handler mTspFirmwareUpdateHandler;
	Handler mWacomFirmwareUpdateHandler;
	/**
	 * Content of the tsp2 enable node meaning it was already on; when read back as anything else,
	 * the node is switched on and later switched back to "0".
	 */
	private String TSP_ENABLED = "1";
	private int tspDevCount;
	/**
	 * Set by the TSP2 branches; the 3,0,7 Handler reads both fields later, so another TSP2 command
	 * run before that reply changes what gets restored.
	 */
	private String tspEnablePath;
	private String tspEnabledValue;
	/**
	 * Written by the pen Handler on the main looper and read by the 0,3,1 query on the command
	 * thread.
	 */
	private volatile String mWacomUpdateStatus = NO_STATUS_TSP_UPGRADE;
	PowerManager.WakeLock mWakeLock;
	public String tspUpdateStatus = "";
	public String tspUpdateResult = "";
	/**
	 * Selectors for readKeylessFW; any other value logs a parsing failure and yields null.
	 */
	private final int KEYLESS_FW_IC = 2001;
	private final int KEYLESS_FW_BIN = 2002;

	public AtFirmvers(Context context) {
		super(context);
		CMD_NAME = "FIRMVERS";
		CLASS_NAME = "AtFirmvers";
		NUM_ARGS = 3;

		// On factory binaries the constructing thread gets a Looper if it has none; the update
		// Handlers below use the main looper instead.
		if (FtUtil.isFactoryBinary()) {
			if (Looper.myLooper() == null)
				Looper.prepare();
		}
	}

	@Override
	public synchronized String handleCommand(String[] args) {
		String response = null;

		// Exactly three arguments are accepted, or four when STAGE_PARALLEL is set; any other
		// count is answered NA before any matching.
		if (args.length != ((STAGE_PARALLEL) ? (NUM_ARGS + 1) : NUM_ARGS))
			return responseNA();

		if (checkArgu(args, new String[] {"0", "0", "0"})) {
			response = responseNA(); // para. name deprecated.
		} else if (checkArgu(args, new String[] {"0", "0", "1"})) {
			response = responseNA(); // para. name deprecated.
		} else if (checkArgu(args, new String[] {"0", "1", "0"})) { // IC
							// Set before the request so a 0,1,1 query sent while the update runs
							// reports DOWNLOADING.
							mTSPUpdateStatus = DOWNLOADING_TSP_UPGRADE;
							mTspFirmwareUpdateHandler = null;

							mTspFirmwareUpdateHandler = new Handler(context
									.getMainLooper()) {
								@Override
								public void handleMessage(Message msg) {
									FtUtil.log_d(CLASS_NAME,
											"tspFirmwareUpdateHandler", "msg.what = "
													+ msg.what);
									if (msg.what == ModuleTouchScreen.TSP_WHAT_STATUS_OK) {
										FtUtil.log_d(CLASS_NAME,
												"tspFirmwareUpdateHandler",
												"TSP_WHAT_STATUS_OK");
										// Only a reply for the FW_UPDATE request decides the
										// result; an OK reply for another request id leaves the
										// status at DOWNLOADING.
										if (msg.arg1 == ModuleTouchScreen.TSP_ID__FW_UPDATE) {
											if (msg.obj.toString().contains("OK")) {
												mTSPUpdateStatus = DONE_PASS_TSP_UPGRADE;
											} else {
												mTSPUpdateStatus = DONE_FAIL_TSP_UPGRADE;
											}
										}
									} else if (msg.what == ModuleTouchScreen.TSP_WHAT_STATUS_NG) {
										mTSPUpdateStatus = DONE_FAIL_TSP_UPGRADE;
										FtUtil.log_d(CLASS_NAME,
												"tspFirmwareUpdateHandler",
												"TSP_WHAT_STATUS_NG");
									} else if (msg.what == ModuleTouchScreen.TSP_WHAT_STATUS_NA) {
										FtUtil.log_d(CLASS_NAME,
												"tspFirmwareUpdateHandler",
												mTSPUpdateStatus);
										mTSPUpdateStatus = DONE_FAIL_TSP_UPGRADE;
									}
									FtUtil.log_d(CLASS_NAME,
											"tspFirmwareUpdateHandler",
											mTSPUpdateStatus);
								}
							};

							// The request finishes asynchronously through the Handler; when it
							// cannot be issued, the status goes back to NG so 0,1,1 does not keep
							// reporting DOWNLOADING.
							if (mModuleTouchScreen.getTSPResult(
									ModuleTouchScreen.TSP_ID__FW_UPDATE, "0",
									mTspFirmwareUpdateHandler)) {
								response = responseOK(args[0]);
							} else {
								response = responseNG(args[0]);
								mTSPUpdateStatus = NO_STATUS_TSP_UPGRADE;
							}
			} else if (checkArgu(args, new String[] {"0", "1", "1"})) { // (IC)Complete
			response = responseString(args[0], mTSPUpdateStatus);
		} else if (checkArgu(args, new String[] {"0", "2", "0"})) {
				// Factory binaries drive the update through the TSP command node and wait here for
				// its result; other binaries hand the download to the device module.
				if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
					int retry = 20;
					String readvalue = "RUNNING";

					// Issue the fw_update command
					writeTspCmd("fw_update,0");

					// retry starts at 20 and is tested after each status read. That allows up to
					// 21 reads, each followed by a 5 s sleep, so about 105 s before the timeout
					// NG. A null or unexpected status ends the loop and is answered NG.
					do {
						// Each status read comes from cmd_status; RUNNING continues the loop, OK
						// or FAIL ends it.
						readvalue = readStatus();
						if (retry-- < 0) {
							FtUtil.log_e(CLASS_NAME, "Failed TSP update (Timeout 120s)");
							response = responseNG(args[0]);
							break;
						}

						// An OK status only means the command finished; the answer depends on
						// cmd_result also containing OK, so a null result is answered NG.
						if ("OK".equalsIgnoreCase(readvalue)) {
							readvalue = readResult();
							FtUtil.log_i(CLASS_NAME,
									"TSP update (result == " + readvalue + ")");

							if (readvalue != null && readvalue.contains("OK")) {
								response = responseOK(args[0]);
							} else {
								response = responseNG(args[0]);
							}
							break;
						} else if ("FAIL".equalsIgnoreCase(readvalue)) {
							FtUtil.log_e(CLASS_NAME, "Failed TSP update (Status == FAIL)");
							response = responseNG(args[0]);
							break;
						}

						try {
							Thread.sleep(5 * 1000);
						} catch (InterruptedException ie) {
							ie.printStackTrace();
						}
					} while ("RUNNING".equalsIgnoreCase(readvalue));
					if (response == null) {
						response = responseNG(args[0]);
					}
				} else {
					if (mModuleDevice.firmwareDownload(2)) {
						response = responseOK(args[0]);
					} else {
						response = responseNG(args[0]);
					}
				}
			} else if (checkArgu(args, new String[] {"0", "2", "1"})) { // (IC)Complete
				// The status string from the module is passed through unchanged.
				response = responseString(args[0],
						mModuleDevice.readModuleUpdateStatus(2));
			} else if (checkArgu(args, new String[] {"0", "3", "0"})) {
					// The OK/NG answer reflects only this write; the polling thread below starts
					// whether or not the write succeeded.
					Boolean result = Support.Kernel.writeToPath("/sys/class/sec/sec_epen/epen_firm_update", "k");
					// EPEN update status
					Thread t = new Thread(new Runnable() {
						public void run() {
							// The thread first posts DOWNLOADING, then re-reads the status node
							// every 50 ms for as long as it holds DOWNLOADING.
							Message msg = mWacomFirmwareUpdateHandler
									.obtainMessage();
							msg.what = DOWNLOADING_FIRMWARE_UPGRADE;
							mWacomFirmwareUpdateHandler.sendMessage(msg);

							String status = Support.Kernel.read("EPEN_FIRMWARE_UPDATE_STATUS");

							while (DOWNLOADING_TSP_UPGRADE
									.equals(status)) {
								try {
									Thread.sleep(50);
								} catch (Exception e) {
									e.printStackTrace();
								}
								status = Support.Kernel
										.read("EPEN_FIRMWARE_UPDATE_STATUS");
							}

							msg = mWacomFirmwareUpdateHandler.obtainMessage();
							// Only an exact PASS counts as success; a null read or any other text,
							// including one that ended the loop early, is posted as FAIL.
							if (DONE_PASS_TSP_UPGRADE
									.equals(status))
								msg.what = DONE_PASS_FIRMWARE_UPGRADE;
							else
								msg.what = DONE_FAIL_FIRMWARE_UPGRADE;

							mWacomFirmwareUpdateHandler.sendMessage(msg);
						}
					});

					// The Handler is assigned after the thread is built but before t.start();
					// run() reads the field when it runs, so starting the thread first could meet
					// an unset or old Handler.
					mWacomFirmwareUpdateHandler = new Handler(context
							.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							FtUtil.log_d(CLASS_NAME,
									"mWacomFirmwareUpdateHandler",
									"msg.what = " + msg.what);

							if (msg.what == DOWNLOADING_FIRMWARE_UPGRADE) {
								FtUtil.log_d(CLASS_NAME,
										"mWacomFirmwareUpdateHandler",
										"Downloading");
								mWacomUpdateStatus = DOWNLOADING_TSP_UPGRADE;
							} else if (msg.what == DONE_PASS_FIRMWARE_UPGRADE) {
								FtUtil.log_d(CLASS_NAME,
										"mWacomFirmwareUpdateHandler", "Pass");
								mWacomUpdateStatus = DONE_PASS_TSP_UPGRADE;
							} else if (msg.what == DONE_FAIL_FIRMWARE_UPGRADE) {
								FtUtil.log_d(CLASS_NAME,
										"mWacomFirmwareUpdateHandler", "Fail");
								mWacomUpdateStatus = DONE_FAIL_TSP_UPGRADE;
							}
							FtUtil.log_d(CLASS_NAME,
									"tspFirmwareUpdateHandler", mTSPUpdateStatus);
						}

					};
					// Set before the thread starts so a 0,3,1 query sent at once reports
					// DOWNLOADING even before the thread's first message is handled.
					mWacomUpdateStatus = DOWNLOADING_TSP_UPGRADE;
					t.start();
					if(result)
						response = responseOK(args[0]);
					else
						response = responseNG(args[0]);
			} else if (checkArgu(args, new String[] {"0", "3", "1"})) {
					response = responseString(args[0], mWacomUpdateStatus);
			} else if (checkArgu(args, new String[] {"0", "8", "0"})) { // (IDT)update
				// Cleared here so the wait loop below waits for this run's worker thread, not a
				// flag left from an earlier update.
				mFwupdateComplete = false;
				// Without SUPPORT_IDT the command is answered NG and no node is touched.
				if (Support.Feature.getBoolean("SUPPORT_IDT")) {
					// Power-up order: OTG MUIC first with 100 ms settle, then IDT OTP power with
					// 200 ms; the teardown below undoes them in reverse order.
					if (Support.Kernel.isExistFile("OTG_MUIC_SET")) {
						Support.Kernel.write("OTG_MUIC_SET", OTG_MUIC_ON);
						try {
							Thread.sleep(100);
						} catch (InterruptedException id) {
							id.printStackTrace();
						}
					}
					if (Support.Kernel.isExistFile("IDT_OTP_ON_OFF")) {
						Support.Kernel.write("IDT_OTP_ON_OFF", "1");
						try {
							Thread.sleep(200);
						} catch (InterruptedException id) {
							id.printStackTrace();
						}
					}

					// Presetting the status node to "2", which readIDTStatus maps to RUNNING,
					// keeps the poll loop from reading a 1 or 0 left by an earlier run as this
					// run's result.
					Support.Kernel.write("IDT_OTP_FIRMWARE_UPDATE_STATUS", "2");

					// The update write runs on its own thread so this thread can poll the status
					// node while the write is in progress.
					Thread thread = new Thread(new Runnable() {
						public void run() {
							Support.Kernel.write("IDT_OTP_FIRMWARE_UPDATE", "1");
							mFwupdateComplete = true;
						}
					});
					thread.start();

					try {
						// Gives the worker thread 500 ms to issue its write before the first
						// status read.
						Thread.sleep(500);
					} catch (InterruptedException i) {
						i.printStackTrace();
					}

					// flush & check completion of updating
					int retry = 12;
					String readvalue = "RUNNING";

					// retry starts at 12 and is tested after each read, so up to 13 reads spaced 2
					// s apart, about 26 s after the 500 ms delay, before the timeout NG; any
					// status other than RUNNING, PASS, FAIL or nostring ends the loop without
					// setting response.
					do {
						readvalue = readIDTStatus();
						if (retry-- < 0) {
							FtUtil.log_e(CLASS_NAME,
									"Failed IDT F/W update (Timeout 10s)");
							response = responseNG(args[0]);
							break;
						}
						// PASS comes from a "1" in the node; "nostring" means the node read null
						// or empty and is answered like FAIL.
						if ("PASS".equalsIgnoreCase(readvalue)) {
							FtUtil.log_i(CLASS_NAME, "IDT F/W update (result == " + readvalue + ")");
							response = responseOK(args[0]);
							break;
						} else if ("FAIL".equalsIgnoreCase(readvalue)
								|| "nostring".equalsIgnoreCase(readvalue)) {
							FtUtil.log_e(CLASS_NAME,
									"Failed IDT F/W update (Status == FAIL)");
							response = responseNG(args[0]);
							break;
						}
						try {
							Thread.sleep(2000);
						} catch (InterruptedException i) {
							i.printStackTrace();
						}
					} while ("RUNNING".equalsIgnoreCase(readvalue));

					// wait for the update thread to finish
					retry = 5;
					// Up to six 1 s sleeps; the seventh check breaks with retry at -2. A flag seen
					// only after the sixth sleep leaves retry at -1, which also gives NG below.
					while (!mFwupdateComplete) {
						if (retry-- < 0) {
							break;
						}
						try {
							Thread.sleep(1000);
						} catch (InterruptedException i) {
							i.printStackTrace();
						}

					}
					// Teardown runs on every outcome, including timeouts, so OTP power and the OTG
					// MUIC setting are always switched back off after this branch.
					if (Support.Kernel.isExistFile("IDT_OTP_ON_OFF")) {
						Support.Kernel.write("IDT_OTP_ON_OFF", "0");
						try {
							Thread.sleep(300);
						} catch (InterruptedException id) {
							id.printStackTrace();
						}
					}
					if (Support.Kernel.isExistFile("OTG_MUIC_SET")) {
						Support.Kernel.write("OTG_MUIC_SET", OTG_MUIC_OFF);
						try {
							Thread.sleep(300);
						} catch (InterruptedException id) {
							id.printStackTrace();
						}
					}
					// A worker thread still blocked after the wait overrides any PASS result with
					// NG.
					if (retry < 0) {
						response = responseNG(args[0]);
					}

				} else {
					response = responseNG(args[0]);
				}
			} else if (checkArgu(args, new String[] {"1", "0", "0"})) { // Rear
				// The camera is opened around the read unless NEED_CAMDRIVER_OPEN is explicitly
				// false; the stop call below is guarded the same way.
				if(Support.Feature.getBoolean("NEED_CAMDRIVER_OPEN", true)) {
					startCameraforFwRead();
				}
				String FwVer = null;
				String[] buff;
				try {
					FwVer = mModuleCommon.readCameraRearFWver();
					if (FwVer != null) {
						// A space takes the first field and otherwise an underscore takes the
						// second: "A1 B2" gives "A1" and "X_A1_B2" gives "A1"; text with neither
						// is kept whole.
						if (FwVer.contains(" ")) {
							buff = FwVer.split(" ");
							FwVer = buff[0];
						} else {
                            if (FwVer.contains("_")) {
                                buff = FwVer.split("_");
                                FwVer = buff[1];
                            }
                        }
					}
				} catch(Exception e) {
					// Any exception, including a string ending in an underscore that has no second
					// field, discards the version and uses the rear-type fallback below.
					FtUtil.log_e(CLASS_NAME, "handleCommand", "Failed to read rearCamera's F/W");
					FwVer = null;
				}

				if(Support.Feature.getBoolean("NEED_CAMDRIVER_OPEN", true)) {
					try {
						stopCameraforFwRead();
					} catch(Exception e) {
						FtUtil.log_e(CLASS_NAME, "handleCommand", "stopCamera failed");
					}
				}

				// A missing version or the literal "N" falls back to the rear camera type,
				// reported as its second underscore field when it has one, so "S5K_ABC" gives
				// "ABC".
				if (FwVer != null && !FwVer.equals("N")) {
					response = responseString(args[0], FwVer);
				} else {
					String RearType = mModuleCommon.readCameraRearType();
					if(RearType != null) {
						if(RearType.contains("_")) {
							buff = RearType.split("_");
							FtUtil.log_i(CLASS_NAME, "handleCommand", "rearCamType : " + buff[1]);
							response = responseString(args[0], buff[1]);
						}else {
							FtUtil.log_i(CLASS_NAME, "handleCommand", "rearCamType : " + RearType);
							response = responseString(args[0], RearType);
						}
				} else {
					response = responseNG(args[0]);
				}
				}
			} else if (checkArgu(args, new String[] {"1", "0", "1"})) { // Front
				response = responseNA(); // para. name deprecated.
			} else if (checkArgu(args, new String[] {"1", "1", "0"})) { // IC
				response = responseString(args[0],
						mModuleTouchScreen.getTSPFirmwareVersionIC());
			} else if (checkArgu(args, new String[] {"1", "1", "1"})) { // BIN
				response = responseString(args[0],
						mModuleTouchScreen.getTSPFirmwareVersionBinary());
			} else if (checkArgu(args, new String[] {"1", "2", "0"})) { // (IC) Key
				response = responseString(args[0],
						mModuleDevice.readModuleFirmwareVersion(2));
			} else if (checkArgu(args, new String[] {"1", "2", "1"})) { // (BIN) Key
				response = responseString(args[0],
						mModuleDevice.readModuleBinVersion(2));
			} else if (checkArgu(args, new String[] {"1", "3", "0"})) { // (IC) Wacom EPEN
				response = responseString(args[0],
						mModuleDevice.readModuleFirmwareVersion(4));
			} else if (checkArgu(args, new String[] {"1", "4", "0"})) { // (IC) BLE(Controller)
				// The module reports "IC,BIN" in one string: "1.0,1.1" gives "1.0" here and "1.1"
				// for 1,4,1; a null string or a missing field throws and is answered NG.
				try {
					String FwVer = mModuleDevice.readModuleFirmwareVersion(5)
							.split(",")[0];
					response = responseString(args[0], FwVer);
				} catch (Exception ex) {
					response = responseNG(args[0]);
				}
			} else if (checkArgu(args, new String[] {"1", "4", "1"})) { // (FILE) BLE(Bin)
				try {
					String FwVer = mModuleDevice.readModuleFirmwareVersion(5).split(",")[1];
					response = responseString(args[0], FwVer);
				} catch (Exception ex) {
					response = responseNG(args[0]);
				}
			} else if (checkArgu(args, new String[] {"1", "5", "0"})) { // MCU
				response = responseString(args[0],
						mModuleDevice.readModuleFirmwareVersion(7));
			}else if (checkArgu(args, new String[] {"1", "8", "0"})) { // (IDT) view
				// Version check uses the same power-up and reverse teardown as the IDT update,
				// with the reads done while OTP power is on.
				if (Support.Feature.getBoolean("SUPPORT_IDT")) {
					if (Support.Kernel.isExistFile("OTG_MUIC_SET")) {
						Support.Kernel.write("OTG_MUIC_SET", OTG_MUIC_ON);
						try {
							Thread.sleep(100);
						} catch (InterruptedException id) {
							id.printStackTrace();
						}
					}
					if (Support.Kernel.isExistFile("IDT_OTP_ON_OFF")) {
						Support.Kernel.write("IDT_OTP_ON_OFF", "1");
						try {
							Thread.sleep(200);
						} catch (InterruptedException id) {
							id.printStackTrace();
						}
					}
					String OTPversion = null;
					String Packageversion = null;

					OTPversion = Support.Kernel.read("IDT_OTP_FIRMWARE_VERSION");
					Packageversion = Support.Kernel.read("IDT_PACKAGING_FIRMWARE_VERSION");

					// Either version missing gives NG; versions that differ (compared ignoring
					// case) give NG_NONE.
					if (OTPversion == null || Packageversion == null) {
						response = responseNG(args[0]);
					} else {
						if (OTPversion.equalsIgnoreCase(Packageversion)) {
							String IDTupdate = Support.Kernel.read("IDT_OTP_FIRMWARE_UPDATE");
							if (IDTupdate != null) {
								// With matching versions, the OTP version is reported only when
								// the update node reads "1"; any other value gives NG_CS and a
								// null read gives NG.
								if("1".equalsIgnoreCase(IDTupdate)) {
									response = responseString(args[0], OTPversion);
								} else {
									response = responseString(args[0], "NG_CS");
								}
							} else {
								response = responseNG(args[0]);
							}
						} else {
							response = responseString(args[0], "NG_NONE");
						}
					}

					if (Support.Kernel.isExistFile("IDT_OTP_ON_OFF")) {
						Support.Kernel.write("IDT_OTP_ON_OFF", "0");
						try {
							Thread.sleep(300);
						} catch (InterruptedException id) {
							id.printStackTrace();
						}
					}
					if (Support.Kernel.isExistFile("OTG_MUIC_SET")) {
						Support.Kernel.write("OTG_MUIC_SET", OTG_MUIC_OFF);
						try {
							Thread.sleep(300);
						} catch (InterruptedException id) {
							id.printStackTrace();
						}
					}
				} else {
					response = responseNG(args[0]);
				}
			} else if (checkArgu(args, new String[] {"3", "2", "2"})) { // (IC) PDIC
				// A null read gives NG_CS; otherwise spaces become dots, so "1 2 3" is reported as
				// "1.2.3".
				String firmware = Support.Kernel.read("PDIC_FW_MODULE");
				if (firmware == null) {
					response = responseString(args[0], "NG_CS");
				} else {
					firmware = firmware.replace(" ", ".");
					response = responseString(args[0], firmware);
				}
			} else if (checkArgu(args, new String[] {"3", "2", "5"})) { // (IC) GRIP
				String gripFW = "";
				String result = "";
				// Reports one comma-separated entry per grip sensor, the first using the base node
				// names and sensor i>1 the names suffixed "_i".
				int temp = Support.TestCase.getInt("GRIPSENSOR_GRIP_COUNT");

				for (int i = 1; i <= temp; i++) {
					result = Support.Kernel.read("GRIP_TOUCH_SENSOR_CRC_CHECK"
							+ ((i == 1) ? "" : "_" + i));
					// OK is tested before NG, so a CRC result containing both counts as OK and the
					// panel version is read.
					if (result != null && result.contains("OK")) {
						gripFW += getGripFWVer("GRIP_SENSOR_FIRMWARE_VERSION_PANEL"
								+ ((i == 1) ? "" : "_" + i));
					} else if (result != null && result.contains("NG")) {
						gripFW += "NG_CS,";
					} else {
						gripFW += "NG,";
					}
				}

				// Pads with "N" entries to six in total; with more than six sensors nothing is
				// added.
				for (int i = (6 - temp); i > 0; i--) {
					gripFW += "N,";
				}
				// Drops the final comma: two sensors reading "v1," and "NG_CS," give
				// "v1,NG_CS,N,N,N,N". The string is never empty here because each entry ends in a
				// comma.
				gripFW = gripFW.substring(0, gripFW.length() - 1);
				response = responseString(args[0], gripFW);
			} else if (checkArgu(args, new String[] {"3", "2", "7"})) { // (IC) TSP2
				tspDevCount = mModuleTouchScreen.getTspDevCount();
				// A single touch device answers NA and leaves the tsp2 node and IC selection
				// untouched.
				if (tspDevCount > 1) {
					// if multiple TSPs have been attached,
					tspEnablePath = Support.Kernel.getFilePath("TSP_ENABLE");
					// The tsp2 enable node is found by replacing the "/tsp/" segment of the
					// TSP_ENABLE path, e.g. ".../tsp/enable" becomes ".../tsp2/enable".
					tspEnablePath = tspEnablePath.replace("/tsp/", "/tsp2/");
					tspEnabledValue = Support.Kernel.readFromPath(tspEnablePath, true);
					if (!TSP_ENABLED.equals(tspEnabledValue)) {
						Support.Kernel.writeToPath(tspEnablePath, "1");
					}
					// need to choice tsp(external ic)
					mModuleTouchScreen.getTSPResult(
							ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

					// The version must be read after the external IC is selected and before the
					// node and selection are restored below, or it would come from the internal
					// IC.
					String externalIcVersion = mModuleTouchScreen
							.getTSPFirmwareVersionIC();

					// need to recover /tsp2_enable
					if (!TSP_ENABLED.equals(tspEnabledValue)) {
						Support.Kernel.writeToPath(tspEnablePath, "0");
					}
					// need to recover ic setting(internal ic)
					mModuleTouchScreen.getTSPResult(
							ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

					response = responseString(args[0], externalIcVersion);
				} else {
					response = responseNA();
				}
			} else if (checkArgu(args, new String[] {"3", "3", "2"})) { // (BIN) PDIC
				String firmware = Support.Kernel.read("PDIC_FW_BINARY");
				if (firmware == null) {
					response = responseString(args[0], "NG_CS");
				} else {
					firmware = firmware.replace(" ", ".");
					response = responseString(args[0], firmware);
				}
			} else if (checkArgu(args, new String[] {"3", "3", "5"})) { // (BIN) GRIP
				String gripFW = "";
				final String gripFWPhone = "GRIP_SENSOR_FIRMWARE_VERSION_PHONE";
				int temp = Support.TestCase.getInt("GRIPSENSOR_GRIP_COUNT");

				for (int i = 1; i <= temp; i++) {
					// Unlike the IC form, no CRC check is done; each missing node gives an "NG"
					// entry, then padding and comma trimming match 3,2,5.
					gripFW += getGripFWVer(gripFWPhone + ((i == 1) ? "" : "_" + i));
				}

				for (int i = (6 - temp); i > 0; i--) {
					gripFW += "N,";
				}
				gripFW = gripFW.substring(0, gripFW.length() - 1);
				response = responseString(args[0], gripFW);
			} else if (checkArgu(args, new String[] {"3", "3", "7"})) { // (BIN) TSP2
				tspDevCount = mModuleTouchScreen.getTspDevCount();
				if (tspDevCount > 1) {
					// if multiple TSPs have been attached,
					tspEnablePath = Support.Kernel.getFilePath("TSP_ENABLE");
					tspEnablePath = tspEnablePath.replace("/tsp/", "/tsp2/");
					tspEnabledValue = Support.Kernel.readFromPath(tspEnablePath, true);
					if (!TSP_ENABLED.equals(tspEnabledValue)) {
						Support.Kernel.writeToPath(tspEnablePath, "1");
					}
					// need to choice tsp(external ic)
					mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");

					String externalBinVersion = mModuleTouchScreen.getTSPFirmwareVersionBinary();

					// need to recover /tsp2_enable
					if (!TSP_ENABLED.equals(tspEnabledValue)) {
						Support.Kernel.writeToPath(tspEnablePath, "0");
					}
					// need to recover ic setting(internal ic)
					mModuleTouchScreen.getTSPResult(ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

					response = responseString(args[0], externalBinVersion);
				} else {
					response = responseNA();
				}
			} else if (checkArgu(args, new String[] {"4", "0", "2"})) {
				String status = Support.Kernel.read("TOUCH_KEY_CRC_CHECK");
				// The raw node content is passed on as read.
				response = responseString(args[0], status);
			} else {
				response = responseNA();
			}


		// Triples handled only on factory binaries; none of them occurs in the chain above, so
		// each one replaces the NA that the first chain's final else set.
		if (FtUtil.isFactoryBinary()) {
			if (checkArgu(args, new String[] {"3", "0", "7"})) { // (IC) TSP2
				tspDevCount = mModuleTouchScreen.getTspDevCount();
				if (tspDevCount > 1) {
					// if multiple TSPs have been attached,
					tspEnablePath = Support.Kernel.getFilePath("TSP_ENABLE");
					tspEnablePath = tspEnablePath.replace("/tsp/", "/tsp2/");
					tspEnabledValue = Support.Kernel.readFromPath(tspEnablePath, true);
					if (!TSP_ENABLED.equals(tspEnabledValue)) {
						Support.Kernel.writeToPath(tspEnablePath, "1");
					}
					// need to choice tsp(external ic)
					mModuleTouchScreen.getTSPResult(
							ModuleTouchScreen.TSP_ID__SELECT_TSP, "1");
					// The update finishes asynchronously, so unlike 3,2,7 the tsp2 node and IC
					// selection stay switched until the Handler below receives the reply.
					mTSP2UpdateStatus = DOWNLOADING_TSP_UPGRADE;
					mTsp2FirmwareUpdateHandler = null;

					mTsp2FirmwareUpdateHandler = new Handler(context
							.getMainLooper()) {
						@Override
						public void handleMessage(Message msg) {
							FtUtil.log_d(CLASS_NAME,
									"tsp2FirmwareUpdateHandler", "msg.what = "
											+ msg.what);
							if (msg.what == ModuleTouchScreen.TSP_WHAT_STATUS_OK) {
								FtUtil.log_d(CLASS_NAME,
										"tsp2FirmwareUpdateHandler",
										"TSP_WHAT_STATUS_OK");
								if (msg.arg1 == ModuleTouchScreen.TSP_ID__FW_UPDATE) {
									if (msg.obj.toString().contains("OK")) {
										mTSP2UpdateStatus = DONE_PASS_TSP_UPGRADE;
									} else {
										mTSP2UpdateStatus = DONE_FAIL_TSP_UPGRADE;
									}
								}
							} else if (msg.what == ModuleTouchScreen.TSP_WHAT_STATUS_NG) {
								mTSP2UpdateStatus = DONE_FAIL_TSP_UPGRADE;
								FtUtil.log_d(CLASS_NAME,
										"tsp2FirmwareUpdateHandler",
										"TSP_WHAT_STATUS_NG");
							} else if (msg.what == ModuleTouchScreen.TSP_WHAT_STATUS_NA) {
								FtUtil.log_d(CLASS_NAME,
										"tsp2FirmwareUpdateHandler",
										mTSP2UpdateStatus);
								mTSP2UpdateStatus = DONE_FAIL_TSP_UPGRADE;
							}
							FtUtil.log_d(CLASS_NAME,
									"tsp2FirmwareUpdateHandler",
									mTSP2UpdateStatus);

							// need to recover /tsp2_enable
							if (!TSP_ENABLED.equals(tspEnabledValue)) {
								Support.Kernel.writeToPath(tspEnablePath, "0");
							}
							// need to recover ic setting(internal ic)
							mModuleTouchScreen.getTSPResult(
									ModuleTouchScreen.TSP_ID__SELECT_TSP, "-1");

						}
					};
					if (mModuleTouchScreen.getTSPResult(
							ModuleTouchScreen.TSP_ID__FW_UPDATE, "0",
							mTsp2FirmwareUpdateHandler)) {
						response = responseOK(args[0]);
					} else {
						response = responseNG(args[0]);
						mTSP2UpdateStatus = NO_STATUS_TSP_UPGRADE;
					}
				} else {
					response = responseNA();
				}
			} else if (checkArgu(args, new String[] {"3", "1", "7"})) { // (IC) TSP2
															// Completion
				tspDevCount = mModuleTouchScreen.getTspDevCount();
				// The status is reported only when more than one touch device is present;
				// otherwise NA, even after an earlier update.
				if (tspDevCount > 1) {
					// if multiple TSPs have been attached,
					response = responseString(args[0], mTSP2UpdateStatus);
				} else {
					response = responseNA();
				}
			} else if (checkArgu(args, new String[] {"3", "2", "8"})) { // (IC) DG HALL
				String buff = null;
				// The node holds both versions separated by a space, e.g. "12 34" gives "12" for
				// 3,2,8 and "34" for 3,3,8. Without a space, both forms return the whole
				// string.
				buff = Support.Kernel.read("FW_DIGITAL_HALL");

				if (buff != null) {
					// IC version is the part before the space
					int space = buff.indexOf(" ");
					response = responseString(args[0], space < 0 ? buff : buff.substring(0, space));
				} else {
					response = responseNG(args[0]);
				}
			} else if (checkArgu(args, new String[] {"3", "2", "9"})) { // (IC) DG REVERSE
															// HALL
				String buff = null;
				buff = Support.Kernel.read("FW_DIGITAL_REVERSE_HALL");

				if (buff != null) {
					int space = buff.indexOf(" ");
					response = responseString(args[0], space < 0 ? buff : buff.substring(0, space));
				} else {
					response = responseNG(args[0]);
				}
			} else if (checkArgu(args, new String[] {"3", "2", "A"})) { // (IC) KEYLESS
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Read Keyless FW From IC");
                // A null or empty version from the keyless reader, for example after a failed CRC
                // check, is answered NG.
                String fw = readKeylessFW(KEYLESS_FW_IC);
                response = TextUtils.isEmpty(fw) ? responseNG(args[0]) : responseString(args[0], fw);
            } else if (checkArgu(args, new String[] {"3", "2", "B"})) { // (MCU) POGOPIN
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Read Pogo MCU Firmware Version");
                // A missing node is reported as the string "NG" inside a normal response rather
                // than as an NG response.
                String fw = getMcuFirmwareVersion();
                response = responseString(args[0], fw);
            } else if (checkArgu(args, new String[] {"3", "3", "A"})) { // (BIN) KEYLESS
                FtUtil.log_d(CLASS_NAME, "handleCommand", "Read Keyless FW From BIN");
                String fw = readKeylessFW(KEYLESS_FW_BIN);
                response = TextUtils.isEmpty(fw) ? responseNG(args[0]) : responseString(args[0], fw);
            } else if (checkArgu(args, new String[] {"3", "3", "8"})) { // (BIN) DG HALL
					String buff = null;
					buff = Support.Kernel.read("FW_DIGITAL_HALL");

					if (buff != null) {
						// BIN version is the part after the space
						response = responseString(args[0],
								buff.substring(buff.indexOf(" ") + 1));
					} else {
						response = responseNG(args[0]);
					}
				} else if (checkArgu(args, new String[] {"3", "3", "9"})) { // (BIN) DG
																// REVERSE HALL
					String buff = null;
					buff = Support.Kernel.read("FW_DIGITAL_REVERSE_HALL");

					if (buff != null) {
						response = responseString(args[0],
								buff.substring(buff.indexOf(" ") + 1));
					} else {
						response = responseNG(args[0]);
					}
				}
			}

		return response;
	}

	/**
	 * Writes one command string to the TSP cmd node under the DEVICE_ROOT property prefix (empty
	 * by default); any failure is logged and not passed to the caller.
	 */
	public void writeTspCmd(String str) {
		FtUtil.log_d(CLASS_NAME, "writeTspCmd", "Command = " + str);
		BufferedWriter bw = null;
		try {
			bw = new BufferedWriter(new FileWriter(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sys/class/sec/tsp/cmd"));
			bw.write(str);
			FtUtil.log_d(CLASS_NAME, "writeTspCmd", "write(" + str + ")");
		} catch (Exception e) {
			FtUtil.log_e(CLASS_NAME, "writeTspCmd", e.getMessage());
		} finally {
			if (bw != null) {
				try {
					bw.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Returns the first line of the TSP cmd_status node, or null when it is empty or cannot be
	 * read; the 0,2,0 loop ends on null.
	 */
	public String readStatus() {
		FtUtil.log_d(CLASS_NAME, "readStatus", "***readStatus ()");
		BufferedReader br = null;
		String status = null;
		String line = status;
		try {
			br = new BufferedReader(new FileReader(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sys/class/sec/tsp/cmd_status"));

			line = br.readLine();
			status = line;
			FtUtil.log_d(CLASS_NAME, "readStatus", "status = " + status);
		} catch (IOException e) {
			FtUtil.log_e(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return status;
	}

	/**
	 * Maps the IDT update status node to a poll state: null or empty gives "nostring", "2"
	 * RUNNING, "1" PASS, and "0" or a failed read FAIL; other text is returned untrimmed.
	 */
	public String readIDTStatus() {
		String status = "FAIL";
		String readvalue = null;
		try {
			readvalue = Support.Kernel.read("IDT_OTP_FIRMWARE_UPDATE_STATUS");
		} catch (Exception e) {
			e.printStackTrace();
			readvalue = "FAIL";
		}
		if (readvalue == null || "".equals(readvalue)) {
			status = "nostring";
		} else if ("2".equalsIgnoreCase(readvalue.trim())) {
			status = "RUNNING";
		} else if ("1".equalsIgnoreCase(readvalue.trim())) {
			status = "PASS";
		} else if ("0".equalsIgnoreCase(readvalue.trim())) {
			// "0" is reported as FAIL
		} else {
			status = readvalue;
		}
		return status;
	}

	/**
	 * Returns the first line of the TSP cmd_result node, or null when it is empty or cannot be
	 * read; read only after cmd_status reports OK.
	 */
	public String readResult() {
		FtUtil.log_d(CLASS_NAME, "readResult", "***readResult ()");
		BufferedReader br = null;
		String result = null;
		String line = result;

		try {
			br = new BufferedReader(new FileReader(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/sys/class/sec/tsp/cmd_result"));

			line = br.readLine();
			result = line;
			FtUtil.log_d(CLASS_NAME, "readResult", "result = " + result);
		} catch (IOException e) {
			FtUtil.log_e(e);
		} finally {
			if (br != null) {
				try {
					br.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return result;
	}


	/**
	 * Opens camera 0 only when none is held; preview starts only on the EXYNOS5410 chipset. Open
	 * failures are logged and shown by a false return.
	 */
	private boolean startCameraforFwRead() {
		FtUtil.log_d(CLASS_NAME, "startCameraforFwRead", "openCameraDevice");

		if (mCameraDevice == null) {
			try {
				mCameraDevice = Camera.open(0);
				if ("EXYNOS5410".equalsIgnoreCase(Support.Feature.getString("CHIPSET_NAME"))) {
					if (mCameraDevice != null) {
						mCameraDevice.startPreview();
					}
				}
			} catch (Exception e) {
				FtUtil.log_e(e);
			}
		}
		return (mCameraDevice != null) ? true : false;
	}

	/**
	 * Mirrors startCameraforFwRead: preview is stopped only on the same chipset, then the device
	 * is released and the field cleared so the next read opens it again.
	 */
	private boolean stopCameraforFwRead() {
		FtUtil.log_d(CLASS_NAME, "stopCameraforFwRead",
				"releaseCameraDevice");
		if (mCameraDevice != null) {
			if ("EXYNOS5410".equalsIgnoreCase(Support.Feature.getString("CHIPSET_NAME"))) {
				mCameraDevice.stopPreview();
			}
			mCameraDevice.release();
			mCameraDevice = null;
		}
		return true;
	}


	/**
	 * Returns one grip list entry with its trailing comma, "NG," when the node reads null, so
	 * callers can join entries and trim the final comma.
	 */
	private String getGripFWVer(String name) {
		String fw = Support.Kernel.read(name);

		if (fw == null)
			return "NG,";

		return fw + ",";
	}

    /**
     * Returns the pogo MCU version node content, or the literal "NG" when the node reads null.
     */
    private String getMcuFirmwareVersion(){
        String ver = Support.Kernel.read("POGO_MCU_FIRMWARE_VERSION");

		if (ver == null) {
			return "NG";
		}

		return ver;
    }

	/**
	 * Each step writes a command to SIDEKEY_COMMAND_CMD, requires SIDEKEY_COMMAND_STATUS to read
	 * exactly "OK", then reads SIDEKEY_COMMAND_RESULT; any failed step returns null.
	 */
	public String readKeylessFW(int target) {
        final String GET_FW_VER_IC = "get_fw_ver_ic";
        final String GET_FW_VER_BIN = "get_fw_ver_bin";
        String readvalue, fw = null;

        if (target == KEYLESS_FW_IC) {
            // The IC version is read only after a CRC check whose status is OK and whose result
            // contains OK; the BIN path skips this check.
            Support.Kernel.write("SIDEKEY_COMMAND_CMD", "get_crc_check");
            if (!"OK".equals(Support.Kernel.read("SIDEKEY_COMMAND_STATUS"))) {
                FtUtil.log_d(CLASS_NAME, "checksumCheck", "CRC Status Check Fail");
                return fw;
            }

            readvalue = Support.Kernel.read("SIDEKEY_COMMAND_RESULT");
            if (readvalue == null || !readvalue.contains("OK")) {
                FtUtil.log_d(CLASS_NAME, "checksumCheck", "CRC Check Fail");
                return fw;
            }
            FtUtil.log_d(CLASS_NAME, "checksumCheck", "CRC Check Pass");

            Support.Kernel.write("SIDEKEY_COMMAND_CMD", GET_FW_VER_IC);
            if ("OK".equals(Support.Kernel.read("SIDEKEY_COMMAND_STATUS"))) {
                readvalue = Support.Kernel.read("SIDEKEY_COMMAND_RESULT");
                // The version starts a fixed length past the command name plus one separator
                // character, so "get_fw_ver_ic:AB12" gives "AB12"; this is correct only when the
                // result begins with the command name.
                if (readvalue != null && readvalue.contains(GET_FW_VER_IC))
                    fw = readvalue.substring(GET_FW_VER_IC.length() + 1, readvalue.length());
                else
                    FtUtil.log_d(CLASS_NAME, "checksumCheck", "Read FW Status Check Fail, readvalue: " + readvalue);
            } else {
                FtUtil.log_d(CLASS_NAME, "checksumCheck", "Read FW Status Check Fail");
            }
        } else if (target == KEYLESS_FW_BIN) {
            Support.Kernel.write("SIDEKEY_COMMAND_CMD", GET_FW_VER_BIN);
            if ("OK".equals(Support.Kernel.read("SIDEKEY_COMMAND_STATUS"))) {
                readvalue = Support.Kernel.read("SIDEKEY_COMMAND_RESULT");
                if (readvalue != null && readvalue.contains(GET_FW_VER_BIN))
                    fw = readvalue.substring(GET_FW_VER_BIN.length() + 1, readvalue.length());
                else
                    FtUtil.log_d(CLASS_NAME, "checksumCheck", "Read FW Status Check Fail, readvalue: " + readvalue);
            } else {
                FtUtil.log_d(CLASS_NAME, "checksumCheck", "Read FW Status Check Fail");
            }
        } else {
            FtUtil.log_d(CLASS_NAME, "checksumCheck", "Parsing Fail");
        }

		return fw;
	}
}
