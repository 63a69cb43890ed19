/*
 * Answers the HAICTEST factory command by reading and testing hall IC sensors, pairing the two
 * arguments to pick a branch in handleCommand. Most branches work synchronously: they write a
 * trigger value to a kernel node, sometimes sleep, read back, and format an OK/NG/NONE response;
 * several also save their result to a log file that a later read-only command returns. The 0,2
 * check is asynchronous: it posts a timeout message, registers mReceiver and broadcasts a camera
 * request, and whichever of the receiver or the handler fires first writes the answer through
 * writer. The 3,4 and 3,5 pair share hallCount and mUEventObserver, so 3,5 must follow 3,4 on the
 * same instance.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.UEventObserver;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.NVAccessor;
import com.sec.xmldata.support.Support;

import java.io.File;

/**
 * Besides the immediate return value of handleCommand, state lives in returnArgu, hallCount, the
 * pending timeout message and the registered receiver, all of which link a 0,2 or 3,4 call to its
 * later completion.
 */
public class AtHaictest extends AtCommandHandler {
    /**
     * Prefix of the per-counter files halldetect<n>.log that the uevent observer and the 3,4 and
     * 3,5 commands read and write; those places spell the path out in full.
     */
    private static final String HALL_DETECT_COUNT_BASE = "data/log/halldetect";
    /**
     * Same value as the message code that handleMessage and onReceive remove or test for the
     * camera timeout, though those places use the literal 0.
     */
    public static final int STOP_RECEIVE_FRS_RESPONSE = 0;
    /**
     * Milliseconds the 0,2 check waits for the camera broadcast before handleMessage gives up and
     * writes NG.
     */
    public static final int TIMEOUT = 2000;
    private static final int MSG_TEST_READ_CAMERA_ID = 1000;
    private static final int MSG_TEST_READ_CAMERA_ID_FAIL = 1001;
    /**
     * Open/close pairs for four hall counters: entries 2n and 2n+1 both map to counter n, so
     * hallCount should stay at most four for the observer's index to stay inside this table.
     */
    private static final String[] UEVENT_HALL_DETECT = new String[]{"hall=open", "hall=close", "certify_hall=open", "certify_hall=close", "folding_hall=open", "folding_hall=close", "keyboard_hall=open", "keyboard_hall=close"};
    /**
     * Static, so it is shared by every instance; handleCommand stores the latest first argument
     * here so the receiver can build its delayed response with the same prefix.
     */
    private static String returnArgu = "0";
    /**
     * Number of hall counters in use, set by the 3,4 command from PATH_HALLIC_NUMBER and read by
     * the observer and by 3,5.
     */
    private int hallCount;
    /**
     * Completes the 0,2 check: it unregisters itself and cancels the pending timeout first, so the
     * timeout handler cannot also write a second answer for the same request.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            AtHaictest.this.stopReceiver(AtHaictest.this.mReceiver);
            String cameraChipID = intent.getAction();
            AtHaictest.this.handler.removeMessages(0);
            FtUtil.log_d(AtHaictest.this.CLASS_NAME, "onReceive", "mAction : " + cameraChipID);
            // The filter only registers this action, but the check keeps other actions from
            // producing a response.
            if ("com.sec.factory.camera.ACTION_TEST_STATUS".equals(cameraChipID)) {
                FtUtil.log_d(AtHaictest.this.CLASS_NAME, "onReceive", "ACTION_TEST_STATUS");
                cameraChipID = intent.getStringExtra("result");
                FtUtil.log_d(AtHaictest.this.CLASS_NAME, "onReceive", "cameraChipID : " + cameraChipID);
                // The chip ID the camera reports is compared with the one the hall IC driver
                // exposes; for example camera "A1" and kernel "A1" give OK,A1,A1, while any
                // difference gives NG with both values so the mismatch is visible.
                String digitalHallCameraChipID = Support.Kernel.read("DIGITAL_HALL_IC_CAMERA_CHIP_ID", true);
                if (cameraChipID.equals(digitalHallCameraChipID)) {
                    AtHaictest.this.writer.write(AtHaictest.this.responseString(AtHaictest.returnArgu, "OK," + cameraChipID + "," + digitalHallCameraChipID));
                } else {
                    AtHaictest.this.writer.write(AtHaictest.this.responseString(AtHaictest.returnArgu, "NG," + cameraChipID + "," + digitalHallCameraChipID));
                }
            }
        }
    };
    /**
     * Counts hall open/close events while 3,4 has started observing: each matching uevent
     * increments the matching halldetect<n>.log counter by one.
     */
    private UEventObserver mUEventObserver = new UEventObserver() {
        public void onUEvent(UEventObserver.UEvent event) {
            String uevent = event.toString();
            FtUtil.log_d(AtHaictest.this.CLASS_NAME, "get UEvent : " + uevent);
            // Scanning runs from index hallCount*2-1 down to 0. Going from the top first means a
            // longer entry such as certify_hall=open is tested before hall=open, which is a
            // substring of it; for example with hallCount 2 the event certify_hall=close matches
            // index 3 and bumps counter 1.
            int i = AtHaictest.this.hallCount * 2;

            while (true) {
                --i;
                if (i >= 0) {
                    if (uevent.indexOf(AtHaictest.UEVENT_HALL_DETECT[i]) != -1) {
                        // Integer division folds each open/close pair onto one counter, so index 4
                        // or 5 both give counter 2.
                        int nCount = i / 2;
                        String strCount = Support.Kernel.readFromPath("data/log/halldetect" + nCount + ".log", true);
                        // The counter file holds a decimal count, reset to 0 by the 3,4 command,
                        // and is rewritten with the incremented value.
                        int newCount = Integer.parseInt(strCount) + 1;
                        Support.Kernel.writeToPathNsync("data/log/halldetect" + nCount + ".log", Integer.toString(newCount));
                        // Only the first match found counts, so one uevent adds at most one to one
                        // counter.
                        break;
                    }
                } else {
                    break;
                }
            }

        }
    };
    /**
     * Runs on the main looper and handles the 0,2 timeout: if no camera broadcast arrived within
     * TIMEOUT ms it unregisters the receiver and writes NG itself.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {
            if (msg.what == 0) {
                FtUtil.log_d(AtHaictest.this.CLASS_NAME, "handleMessage", "STOP_RECEIVER_RESPONSE");
                AtHaictest.this.handler.removeMessages(0);
                AtHaictest.this.stopReceiver(AtHaictest.this.mReceiver);
                // The NG answer uses the literal prefix 0 rather than returnArgu.
                AtHaictest.this.writer.write(AtHaictest.this.responseNG("0"));
            }

            super.handleMessage(msg);
        }
    };
    /**
     * Set only by the two-argument constructor; the methods shown here use the inherited context
     * field instead.
     */
    private Context mContext;

    /**
     * Leaves writer unassigned here, and writer is what the asynchronous 0,2 path needs to deliver
     * its answer.
     */
    public AtHaictest(Context context) {
        super(context);
        this.CMD_NAME = "HAICTEST";
        this.CLASS_NAME = "AtHaictest";
        // Two arguments are expected; handleCommand allows one more when STAGE_PARALLEL is set.
        this.NUM_ARGS = 2;
        this.hallCount = 0;
    }

    /**
     * Also stores the writer that mReceiver and the timeout handler use for the delayed 0,2
     * response.
     */
    public AtHaictest(Context context, ResponseWriter writer) {
        super(context);
        this.CMD_NAME = "HAICTEST";
        this.CLASS_NAME = "AtHaictest";
        this.NUM_ARGS = 2;
        this.hallCount = 0;
        this.mContext = context;
        this.writer = writer;
    }

    /**
     * Called by the 0,2 branch after the timeout has been posted; both mReceiver and the handler
     * unregister the receiver again.
     */
    public void startReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.sec.factory.camera.ACTION_TEST_STATUS");
        FtUtil.log_d(this.CLASS_NAME, "startReceiver", "request to register mReceiver - start");
        this.context.registerReceiver(this.mReceiver, filter);
        FtUtil.log_d(this.CLASS_NAME, "startReceiver", "request to register mReceiver - done");
    }

    /**
     * Asks the camera test component for its chip ID with test type CHIPIDTT; the reply arrives as
     * ACTION_TEST_STATUS with a result extra, handled by mReceiver.
     */
    private void sendCameraBroadcast() {
        Intent intent = new Intent("com.sec.samsungtest.ACTION_CAMERATEST");
        intent.putExtra("testtype", "CHIPIDTT");
        intent.putExtra("arg1", "1");
        intent.putExtra("arg2", "0");
        intent.putExtra("arg3", "0");
        intent.putExtra("arg4", "0");
        intent.addFlags(268435456);
        FtUtil.log_d(this.CLASS_NAME, "sendCameraBroadcast");
        // The broadcast is restricted to receivers holding the named permission.
        this.context.sendBroadcast(intent, "com.sec.factory.cameralyzer.PERMISSION_CAMERASCRIPT");
    }

    /**
     * Synchronized, so two commands on one instance cannot interleave their kernel writes, sleeps
     * and reads; note the 0,2 path returns before its answer is written, so only its start is
     * covered.
     */
    public synchronized String handleCommand(String[] argu) {
        String[] matrix;
        // Stored before the length check, so even a rejected command updates the prefix the
        // receiver uses.
        returnArgu = argu[0];
        // With NUM_ARGS 2, a normal call must pass exactly two arguments, or three when
        // STAGE_PARALLEL is true; anything else answers NA.
        if (argu.length != (this.STAGE_PARALLEL ? this.NUM_ARGS + 1 : this.NUM_ARGS)) {
            return this.responseNA();
        } else {
            String msg;
            if (this.checkArgu(argu, new String[]{"1", "0"})) {
                // Platforms above SDK 29 read the DETECT_STATE node, older ones the STATE node;
                // getResult maps the raw value to ON or OFF, and an unknown value yields NG.
                msg = this.getResult(Build.VERSION.SDK_INT > 29 ? "PATH_HALLIC_DETECT_STATE" : "PATH_HALLIC_STATE");
                return msg == null ? this.responseNG(argu[0]) : this.responseString(argu[0], msg);
            } else if (this.checkArgu(argu, new String[]{"1", "1"})) {
                msg = this.getResult(Build.VERSION.SDK_INT > 29 ? "PATH_HALLIC_DETECT_STATE2" : "PATH_HALLIC_STATE2");
                return msg == null ? this.responseNG(argu[0]) : this.responseString(argu[0], msg);
            } else {
                String resultString;
                String resultString1;
                // Every command other than 1,0 and 1,1 is available only on a factory binary;
                // elsewhere they fall through to NA.
                if (FtUtil.isFactoryBinary()) {
                    int i;
                    if (this.checkArgu(argu, new String[]{"0", "2"})) {
                        FtUtil.log_d(this.CLASS_NAME, "Cal Data matching Check");
                        // The timeout is posted before the receiver is registered and the
                        // broadcast sent, so a reply can always cancel it; returning null tells
                        // the caller the answer comes later through writer.
                        this.handler.sendEmptyMessageDelayed(0, TIMEOUT);
                        this.startReceiver();
                        this.sendCameraBroadcast();
                        // the result is written later by mReceiver
                        return null;
                    } else if (this.checkArgu(argu, new String[]{"0", "4"})) {
                        // Writing 1 starts the firmware self test; the 100 ms sleep gives it time
                        // before the node is read back, and a failed write answers NG without
                        // reading.
                        if (Support.Kernel.writeNsync("FW_SELFTEST_HALL", "1")) {
                            FtUtil.Sleep.sleep(100L);
                            msg = Support.Kernel.read("FW_SELFTEST_HALL");
                            resultString = "OK," + msg;
                            return this.responseString(argu[0], resultString);
                        } else {
                            return this.responseNG(argu[0]);
                        }
                    } else if (this.checkArgu(argu, new String[]{"0", "5"})) {
                        // Same sequence as 0,4 but on the reverse hall self-test node.
                        if (Support.Kernel.writeNsync("FW_SELFTEST_REVERSE_HALL", "1")) {
                            FtUtil.Sleep.sleep(100L);
                            msg = Support.Kernel.read("FW_SELFTEST_REVERSE_HALL");
                            resultString = "OK," + msg;
                            return this.responseString(argu[0], resultString);
                        } else {
                            return this.responseNG(argu[0]);
                        }
                    } else {
                        String resultString2;
                        String originalString;
                        int b;
                        String str;
                        if (this.checkArgu(argu, new String[]{"0", "6"})) {
                            // trimagneticSensorOn as shown logs an error and returns false, so
                            // this command answers NG and still calls trimagneticSensorOff.
                            if (this.trimagneticSensorOn()) {
                                msg = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_SELFTEST", true);
                                String[] string = new String[11];
                                if (msg != null && msg.indexOf(",") != -1) {
                                    // Expects at least 11 comma-separated fields; field 0 flags
                                    // I2C status, field 1 stuck status and fields 2 to 10 hold
                                    // three readings per axis.
                                    for (i = 0; i < 11; ++i) {
                                        string[i] = msg.split(",")[i];
                                    }

                                    // Regroups the nine values by taking every third field: fields
                                    // f2..f10 become f2,f5,f8_f3,f6,f9_f4,f7,f10.
                                    resultString1 = string[2] + "," + string[5] + "," + string[8] + "_" + string[3] + "," + string[6] + "," + string[9] + "_" + string[4] + "," + string[7] + "," + string[10];
                                    resultString = "OK," + resultString1;
                                    resultString = this.responseString(argu[0], resultString);
                                    // The checks run in order, so when both fields 0 and 1 are -1
                                    // the later NG_STUCK response replaces NG_I2C.
                                    if ("-1".equals(string[0])) {
                                        resultString = this.responseString(argu[0], "NG_I2C");
                                    }

                                    if ("-1".equals(string[1])) {
                                        resultString2 = "NG_STUCK," + resultString1;
                                        resultString = this.responseString(argu[0], resultString2);
                                    }
                                } else {
                                    resultString = this.responseNG(argu[0]);
                                }
                            } else {
                                resultString = this.responseNG(argu[0]);
                            }

                            this.trimagneticSensorOff();
                            return resultString;
                        } else if (this.checkArgu(argu, new String[]{"0", "7"})) {
                            // Result file that the 3,2 command later returns unchanged, so every
                            // outcome here writes a line to it, including NG,0,0,0,0,0 on failure.
                            File file = new File("data/log/3DDigitalHallIcTestResult_160.log");
                            byte selfTest = 6;
                            if (this.foldingSensorOn()) {
                                matrix = new String[selfTest];
                                // Writing 160 starts the read at that test point; after a 200 ms
                                // settle the reference angle node is read as two comma-separated
                                // fields.
                                Support.Kernel.writeNsync("THREE_DIMENSION_DIGITAL_HALL_IC_TEST_READ", "160");
                                FtUtil.Sleep.sleep(200L);
                                msg = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_REF_ANGLE", true);
                                if (msg != null && msg.indexOf(",") != -1) {
                                    resultString1 = msg.split(",")[0];
                                    resultString = msg.split(",")[1];
                                    resultString2 = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_TEST_READ", true);

                                    // The test read is expected to hold six fields: five values
                                    // followed by a status field.
                                    for (b = 0; b < selfTest; ++b) {
                                        matrix[b] = resultString2.split(",")[b];
                                    }

                                    resultString2 = "";

                                    // Joins only the first five fields and then drops the trailing
                                    // comma; for example 10,20,30,40,50,0 becomes 10,20,30,40,50.
                                    for (i = 0; i < selfTest - 1; ++i) {
                                        resultString2 = resultString2 + matrix[i];
                                        resultString2 = resultString2 + ",";
                                    }

                                    str = resultString2.substring(0, resultString2.length() - 1);
                                    // OK needs both the second reference field and the last test
                                    // field to be 0; with reference 45,0 and test 10,20,30,40,50,0
                                    // the answer and log become OK,10,20,30,40,50.
                                    if ("0".equals(resultString)) {
                                        if ("0".equals(matrix[selfTest - 1])) {
                                            Support.Kernel.writeToPathNsync(file.getPath(), "OK," + str);
                                            resultString2 = this.responseString(argu[0], "OK," + str);
                                        } else {
                                            Support.Kernel.writeToPathNsync(file.getPath(), "NG," + str);
                                            resultString2 = this.responseString(argu[0], "NG," + str);
                                        }
                                    } else {
                                        Support.Kernel.writeToPathNsync(file.getPath(), "NG," + str);
                                        resultString2 = this.responseString(argu[0], "NG," + str);
                                    }
                                } else {
                                    Support.Kernel.writeToPathNsync(file.getPath(), "NG,0,0,0,0,0");
                                    resultString2 = this.responseNG(argu[0]);
                                }
                            } else {
                                Support.Kernel.writeToPathNsync(file.getPath(), "NG,0,0,0,0,0");
                                resultString2 = this.responseNG(argu[0]);
                            }

                            // foldingSensorOff runs on every path, success or not.
                            this.foldingSensorOff();
                            return resultString2;
                        } else if (this.checkArgu(argu, new String[]{"0", "8"})) {
                            // Same flow as 0,7 with test point 50; the result file here is the one
                            // read back by 3,3.
                            File file = new File("data/log/3DDigitalHallIcTestResult_50.log");
                            byte selfTest = 6;
                            if (this.foldingSensorOn()) {
                                matrix = new String[selfTest];
                                Support.Kernel.writeNsync("THREE_DIMENSION_DIGITAL_HALL_IC_TEST_READ", "50");
                                FtUtil.Sleep.sleep(200L);
                                msg = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_REF_ANGLE", true);
                                if (msg != null && msg.indexOf(",") != -1) {
                                    resultString1 = msg.split(",")[0];
                                    resultString = msg.split(",")[1];
                                    resultString2 = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_TEST_READ", true);

                                    for (b = 0; b < selfTest; ++b) {
                                        matrix[b] = resultString2.split(",")[b];
                                    }

                                    resultString2 = "";

                                    for (i = 0; i < selfTest - 1; ++i) {
                                        resultString2 = resultString2 + matrix[i];
                                        resultString2 = resultString2 + ",";
                                    }

                                    str = resultString2.substring(0, resultString2.length() - 1);
                                    if ("0".equals(resultString)) {
                                        if ("0".equals(matrix[selfTest - 1])) {
                                            Support.Kernel.writeToPathNsync(file.getPath(), "OK," + str);
                                            resultString2 = this.responseString(argu[0], "OK," + str);
                                        } else {
                                            Support.Kernel.writeToPathNsync(file.getPath(), "NG," + str);
                                            resultString2 = this.responseString(argu[0], "NG," + str);
                                        }
                                    } else {
                                        Support.Kernel.writeToPathNsync(file.getPath(), "NG," + str);
                                        resultString2 = this.responseString(argu[0], "NG," + str);
                                    }
                                } else {
                                    Support.Kernel.writeToPathNsync(file.getPath(), "NG,0,0,0,0,0");
                                    resultString2 = this.responseNG(argu[0]);
                                }
                            } else {
                                Support.Kernel.writeToPathNsync(file.getPath(), "NG,0,0,0,0,0");
                                resultString2 = this.responseNG(argu[0]);
                            }

                            this.foldingSensorOff();
                            return resultString2;
                        } else if (this.checkArgu(argu, new String[]{"0", "9"})) {
                            // foldingSensorOn as shown logs an error and returns false, so this
                            // branch answers NG without touching the result file.
                            if (this.foldingSensorOn()) {
                                File file = new File("data/log/FolderTensionTestResult.log");
                                int[] fusionAngles = new int[3];
                                fusionAngles[0] = 0;
                                fusionAngles[1] = 0;
                                fusionAngles[2] = 0;
                                int minAngle = 999;
                                int maxAngle = -1;
                                // The spec supplies the allowed hall IC angle window as min,max
                                // and the largest allowed spread of angle readings.
                                String strTempAngleArray = Support.Spec.getString("FOLDER_TENSION_TEST_REF_ANGLE");
                                String strDelta = Support.Spec.getString("FOLDER_TENSION_TEST_DELTA");
                                int nIcMin = Integer.parseInt(strTempAngleArray.split(",")[0]);
                                int nIcMax = Integer.parseInt(strTempAngleArray.split(",")[1]);
                                int nDelta = Integer.parseInt(strDelta);
                                String refAngle = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_REF_ANGLE", true);
                                if (refAngle != null && refAngle.indexOf(",") != -1) {
                                    // The hall IC angle seeds both the running maximum and
                                    // minimum, so the spread covers it together with the three
                                    // fusion readings.
                                    int icAngle = Integer.parseInt(refAngle.split(",")[0]);
                                    if (icAngle > maxAngle) {
                                        maxAngle = icAngle;
                                    }

                                    if (icAngle < 999) {
                                        minAngle = icAngle;
                                    }

                                    int delta;
                                    // Only an IC angle inside the spec window starts the fusion
                                    // readings; outside it the answer is NG with zero readings and
                                    // spread 0.
                                    if (icAngle >= nIcMin && icAngle <= nIcMax) {
                                        // Three fusion angles are sampled one second apart;
                                        // readFusionAngle yields -1 on bad data, and that -1
                                        // becomes the minimum and widens the spread.
                                        FtUtil.Sleep.sleep(1000L);
                                        fusionAngles[0] = this.readFusionAngle();
                                        if (fusionAngles[0] > maxAngle) {
                                            maxAngle = fusionAngles[0];
                                        }

                                        if (fusionAngles[0] < minAngle) {
                                            minAngle = fusionAngles[0];
                                        }

                                        FtUtil.Sleep.sleep(1000L);
                                        fusionAngles[1] = this.readFusionAngle();
                                        if (fusionAngles[1] > maxAngle) {
                                            maxAngle = fusionAngles[1];
                                        }

                                        if (fusionAngles[1] < minAngle) {
                                            minAngle = fusionAngles[1];
                                        }

                                        FtUtil.Sleep.sleep(1000L);
                                        fusionAngles[2] = this.readFusionAngle();
                                        int maxTemp = maxAngle;
                                        if (fusionAngles[2] > maxAngle) {
                                            maxTemp = fusionAngles[2];
                                        }

                                        delta = minAngle;
                                        if (fusionAngles[2] < minAngle) {
                                            delta = fusionAngles[2];
                                        }

                                        // Spread is maximum minus minimum over all four angles; IC
                                        // 90 with fusion 92, 88 and 91 gives 92-88=4, which passes
                                        // when the spec delta is 4 or more.
                                        delta = maxTemp - delta;
                                        if (nDelta >= delta) {
                                            resultString = this.responseString(argu[0], "OK," + icAngle + "," + fusionAngles[0] + "," + fusionAngles[1] + "," + fusionAngles[2] + "," + delta);
                                            // The same line goes to the log so 1,9 can return it
                                            // later without rerunning the test.
                                            Support.Kernel.writeToPathNsync(file.getPath(), "OK," + icAngle + "," + fusionAngles[0] + "," + fusionAngles[1] + "," + fusionAngles[2] + "," + delta);
                                        } else {
                                            resultString = this.responseString(argu[0], "NG," + icAngle + "," + fusionAngles[0] + "," + fusionAngles[1] + "," + fusionAngles[2] + "," + delta);
                                            Support.Kernel.writeToPathNsync(file.getPath(), "NG," + icAngle + "," + fusionAngles[0] + "," + fusionAngles[1] + "," + fusionAngles[2] + "," + delta);
                                        }
                                    } else {
                                        resultString = this.responseString(argu[0], "NG," + icAngle + "," + fusionAngles[0] + "," + fusionAngles[1] + "," + fusionAngles[2] + "," + "0");
                                        Support.Kernel.writeToPathNsync(file.getPath(), "NG," + icAngle + "," + fusionAngles[0] + "," + fusionAngles[1] + "," + fusionAngles[2] + "," + "0");
                                    }
                                } else {
                                    resultString = this.responseNG(argu[0]);
                                }

                                resultString2 = resultString;
                            } else {
                                resultString2 = this.responseNG(argu[0]);
                            }

                            this.foldingSensorOff();
                            return resultString2;
                        } else if (this.checkArgu(argu, new String[]{"1", "2"})) {
                            msg = this.getResult("PATH_HALLIC_STATE3");
                            return msg == null ? this.responseNG(argu[0]) : this.responseString(argu[0], msg);
                        } else if (this.checkArgu(argu, new String[]{"1", "3"})) {
                            // Both calibration nodes must exist; otherwise NG is returned without
                            // reading the camera chip ID.
                            if (Support.Kernel.isExistFile("CAL_DIGITAL_HALL") && Support.Kernel.isExistFile("CAL_DIGITAL_REVERSE_HALL")) {
                                msg = Support.Kernel.read("CAL_DIGITAL_HALL", true);
                                resultString = Support.Kernel.read("CAL_DIGITAL_REVERSE_HALL", true);
                                resultString1 = "";
                                if (msg != null && resultString != null) {
                                    // Each value is cut from six characters past cal1 up to the
                                    // character before cal2; for cal1: 42,cal2: 7 that gives 42.
                                    // The index checks fail when either marker is missing, since
                                    // indexOf -1 then gives 5 or -2.
                                    int nCal1start = resultString.indexOf("cal1") + 6;
                                    int nCal1end = resultString.indexOf("cal2") - 1;
                                    i = msg.indexOf("cal1") + 6;
                                    b = msg.indexOf("cal2") - 1;
                                    if (nCal1start > 5 && nCal1end > 0 && i > 5 && b > 0) {
                                        // The reverse hall value comes first, then the normal hall
                                        // value, joined by an underscore; if extraction fails the
                                        // string stays empty and the answer starts with a bare
                                        // comma.
                                        resultString1 = resultString.substring(nCal1start, nCal1end) + "_" + msg.substring(i, b);
                                    }
                                }

                                resultString1 = resultString1 + "," + Support.Kernel.read("DIGITAL_HALL_IC_CAMERA_CHIP_ID", true);
                                FtUtil.log_d(this.CLASS_NAME, "Read DigitalHall Cal Data", "Cal Data = " + resultString1);
                                // The OK/NG verdict comes only from NV item 301 being 80, not from
                                // the calibration values themselves.
                                if (NVAccessor.getNV(301) == 80) {
                                    resultString1 = this.responseString(argu[0], "OK," + resultString1);
                                } else {
                                    resultString1 = this.responseString(argu[0], "NG," + resultString1);
                                }
                            } else {
                                resultString1 = this.responseNG(argu[0]);
                            }

                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"1", "4"})) {
                            // Like 1,3 the verdict is NV item 301 equal to 80, while the logged
                            // test text is passed along; a missing log answers NONE.
                            byte nv = NVAccessor.getNV(301);
                            resultString2 = Support.Kernel.readFromPath("data/log/DigitalHallTest.log", true);
                            FtUtil.log_d(this.CLASS_NAME, "Read DigitalHall Test Data", "Test Data = " + resultString2);
                            if (resultString2 != null) {
                                if (nv == 80) {
                                    resultString1 = this.responseString(argu[0], "OK," + resultString2);
                                    return resultString1;
                                }

                                resultString1 = this.responseString(argu[0], "NG," + resultString2);
                                return resultString1;
                            }

                            resultString2 = this.responseString(argu[0], "NONE");
                            return resultString2;
                        } else if (this.checkArgu(argu, new String[]{"1", "6"})) {
                            // Reads eight geared motor logs in fixed order, bottom set then top
                            // set; a null read is concatenated as the text null, and NV item 309
                            // equal to 80 decides OK or NG.
                            byte nv = NVAccessor.getNV(309);
                            matrix = new String[8];
                            matrix[0] = Support.Kernel.readFromPath("data/log/GearedMotorFirstBot.log", true);
                            matrix[1] = Support.Kernel.readFromPath("data/log/GearedMotorBotMin.log", true);
                            matrix[2] = Support.Kernel.readFromPath("data/log/GearedMotorBotMax.log", true);
                            matrix[3] = Support.Kernel.readFromPath("data/log/GearedMotorBotAvg.log", true);
                            matrix[4] = Support.Kernel.readFromPath("data/log/GearedMotorFirstTop.log", true);
                            matrix[5] = Support.Kernel.readFromPath("data/log/GearedMotorTopMin.log", true);
                            matrix[6] = Support.Kernel.readFromPath("data/log/GearedMotorTopMax.log", true);
                            matrix[7] = Support.Kernel.readFromPath("data/log/GearedMotorTopAvg.log", true);
                            resultString2 = "";

                            for (i = 0; i < 8; ++i) {
                                resultString2 = resultString2 + matrix[i];
                                resultString2 = resultString2 + ",";
                            }

                            str = resultString2.substring(0, resultString2.length() - 1);
                            if (nv == 80) {
                                resultString2 = this.responseString(argu[0], "OK," + str);
                            } else {
                                resultString2 = this.responseString(argu[0], "NG," + str);
                            }

                            return resultString2;
                        } else if (this.checkArgu(argu, new String[]{"1", "7"})) {
                            // Each of X, Y and Z must exist; a missing one answers NONE.
                            if (Support.Kernel.isExistFile("THREE_DIMENSION_DIGITAL_HALL_IC_CALDATA_X")) {
                                resultString1 = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_CALDATA_X", true);
                                if (Support.Kernel.isExistFile("THREE_DIMENSION_DIGITAL_HALL_IC_CALDATA_Y")) {
                                    resultString = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_CALDATA_Y", true);
                                    if (Support.Kernel.isExistFile("THREE_DIMENSION_DIGITAL_HALL_IC_CALDATA_Z")) {
                                        resultString2 = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_CALDATA_Z", true);
                                        // A value of 1 on the auto-cal check node marks the 57
                                        // joined values as OK, anything else as NG.
                                        originalString = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_CHECK_AUTO_CAL", true);
                                        matrix = new String[19];
                                        String[] stringarray1 = new String[19];
                                        String[] stringarray2 = new String[19];

                                        // the X calibration data starts one field later than Y and Z
                                        for (b = 0; b < 19; ++b) {
                                            matrix[b] = resultString1.split(",")[b + 1];
                                            stringarray1[b] = resultString.split(",")[b];
                                            stringarray2[b] = resultString2.split(",")[b];
                                        }

                                        str = "";

                                        // X, then Y, then Z values are appended, 19 each, and the
                                        // final trailing comma is removed below.
                                        for (b = 0; b < 19; ++b) {
                                            str = str + matrix[b];
                                            str = str + ",";
                                        }

                                        for (b = 0; b < 19; ++b) {
                                            str = str + stringarray1[b];
                                            str = str + ",";
                                        }

                                        for (b = 0; b < 19; ++b) {
                                            str = str + stringarray2[b];
                                            str = str + ",";
                                        }

                                        str = str.substring(0, str.length() - 1);
                                        if ("1".equals(originalString)) {
                                            resultString1 = this.responseString(argu[0], "OK," + str);
                                        } else {
                                            resultString1 = this.responseString(argu[0], "NG," + str);
                                        }

                                        return resultString1;
                                    }

                                    resultString1 = this.responseString(argu[0], "NONE");
                                    return resultString1;
                                }

                                resultString1 = this.responseString(argu[0], "NONE");
                                return resultString1;
                            }

                            resultString1 = this.responseString(argu[0], "NONE");
                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"1", "8"})) {
                            resultString1 = Support.Kernel.readFromPath("data/log/3DDigitalHallIcTestResult.log", true);
                            if (resultString1 != null) {
                                resultString1 = this.responseString(argu[0], "OK," + resultString1);
                                return resultString1;
                            }

                            resultString1 = this.responseString(argu[0], "NONE");
                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"1", "9"})) {
                            // The file written by 0,9 already starts with OK or NG, so its text is
                            // returned without adding a prefix.
                            resultString1 = Support.Kernel.readFromPath("data/log/FolderTensionTestResult.log", true);
                            if (resultString1 != null) {
                                resultString1 = this.responseString(argu[0], resultString1);
                                return resultString1;
                            }

                            resultString1 = this.responseString(argu[0], "NONE");
                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"3", "0"})) {
                            resultString1 = "1";
                            if (this.foldingSensorOn()) {
                                // Writing 1 starts the RF test and writing 0 in 3,1 stops it; here
                                // foldingSensorOn as shown returns false, so the start answers NG.
                                if (Support.Kernel.writeNsync("THREE_DIMENSION_DIGITAL_HALL_IC_RF_TEST", resultString1)) {
                                    resultString1 = this.responseOK(argu[0]);
                                } else {
                                    resultString1 = this.responseNG(argu[0]);
                                }
                            } else {
                                resultString1 = this.responseNG(argu[0]);
                            }

                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"3", "1"})) {
                            resultString1 = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_RF_TEST", true);
                            resultString1 = "0";
                            // The stop command answers OK only when the kernel write succeeds.
                            if (Support.Kernel.writeNsync("THREE_DIMENSION_DIGITAL_HALL_IC_RF_TEST", resultString1)) {
                                resultString1 = this.responseOK(argu[0]);
                            } else {
                                resultString1 = this.responseNG(argu[0]);
                            }

                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"3", "2"})) {
                            // Returns the line saved by 0,7 as is, or NONE if 0,7 never wrote one.
                            resultString1 = Support.Kernel.readFromPath("data/log/3DDigitalHallIcTestResult_160.log", true);
                            if (resultString1 != null) {
                                resultString1 = this.responseString(argu[0], resultString1);
                                return resultString1;
                            }

                            resultString1 = this.responseString(argu[0], "NONE");
                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"3", "3"})) {
                            resultString1 = Support.Kernel.readFromPath("data/log/3DDigitalHallIcTestResult_50.log", true);
                            if (resultString1 != null) {
                                resultString1 = this.responseString(argu[0], resultString1);
                                return resultString1;
                            }

                            resultString1 = this.responseString(argu[0], "NONE");
                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"3", "4"})) {
                            try {
                                // A non-numeric count falls back to 0, so observing still starts
                                // but no counters are reset and 3,5 later reports an empty list.
                                this.hallCount = Integer.parseInt(Support.Kernel.read("PATH_HALLIC_NUMBER", true));
                            } catch (NumberFormatException e) {
                                FtUtil.log_d(this.CLASS_NAME, "PATH_HALLIC_NUMBER is not Number");
                                this.hallCount = 0;
                            }

                            // Observes uevents from the hall detect device path; each match is
                            // counted by mUEventObserver until 3,5 stops it.
                            this.mUEventObserver.startObserving("DEVPATH=" + Support.Kernel.getFilePath("UEVENT_HALL_DETECT"));

                            for (i = 0; i < this.hallCount; ++i) {
                                // Every counter file is reset to 0 so the observer's increments
                                // count only events after this command.
                                Support.Kernel.writeToPathNsync((new File("data/log/halldetect" + i + ".log")).getPath(), "0");
                            }

                            resultString1 = this.responseOK(argu[0]);
                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"3", "5"})) {
                            // Observation stops before the counters are read, so the reported
                            // totals do not change mid-read.
                            this.mUEventObserver.stopObserving();
                            resultString1 = "";

                            // Counters are joined in index order; with hallCount 2 and counts 3
                            // and 1 the answer is 3,1, and with hallCount 0 it is empty.
                            for (i = 0; i < this.hallCount; ++i) {
                                msg = Support.Kernel.readFromPath("data/log/halldetect" + i + ".log", true);
                                resultString1 = resultString1 + msg + ",";
                            }

                            if (!resultString1.isEmpty()) {
                                resultString1 = resultString1.substring(0, resultString1.length() - 1);
                            }
                            resultString1 = this.responseString(argu[0], resultString1);
                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"3", "8"})) {
                            msg = Support.Kernel.read("WHEEL_DIGITAL_HALL_IC_SELFTEST_1", true);
                            if (msg != null && msg.indexOf(",") != -1) {
                                matrix = msg.split(",");
                                // The wheel self test must report exactly ten fields; any other
                                // count answers NG.
                                if (matrix.length == 10) {
                                    // Field 0 is a status code: 1 gives NG_I2C, 2 gives NG_STUCK
                                    // with fields 1 to 6, 3 gives NG_SELF with fields 7 to 9, and
                                    // any other value gives OK with all nine data fields.
                                    if ("1".equals(matrix[0])) {
                                        resultString1 = this.responseString(argu[0], "NG_I2C");
                                    } else {
                                        if ("2".equals(matrix[0])) {
                                            resultString1 = matrix[1] + "," + matrix[2] + "_" + matrix[3] + "," + matrix[4] + "_" + matrix[5] + "," + matrix[6];
                                            resultString1 = this.responseString(argu[0], "NG_STUCK," + resultString1);
                                            return resultString1;
                                        }

                                        if ("3".equals(matrix[0])) {
                                            resultString1 = matrix[7] + "," + matrix[8] + "," + matrix[9];
                                            resultString1 = this.responseString(argu[0], "NG_SELF," + resultString1);
                                            return resultString1;
                                        }

                                        // Pairs the first six data fields and keeps the last three
                                        // as one triple: 0,a,b,c,d,e,f,g,h,i becomes
                                        // OK,a,b_c,d_e,f_g,h,i.
                                        resultString1 = matrix[1] + "," + matrix[2] + "_" + matrix[3] + "," + matrix[4] + "_" + matrix[5] + "," + matrix[6] + "_" + matrix[7] + "," + matrix[8] + "," + matrix[9];
                                        resultString1 = this.responseString(argu[0], "OK," + resultString1);
                                        return resultString1;
                                    }

                                    return resultString1;
                                }

                                resultString1 = this.responseNG(argu[0]);
                                return resultString1;
                            }

                            resultString1 = this.responseNG(argu[0]);
                            return resultString1;
                        } else if (this.checkArgu(argu, new String[]{"3", "9"})) {
                            // Same parsing and status handling as 3,8, applied to the second wheel
                            // self-test node.
                            msg = Support.Kernel.read("WHEEL_DIGITAL_HALL_IC_SELFTEST_2", true);
                            if (msg != null && msg.indexOf(",") != -1) {
                                matrix = msg.split(",");
                                if (matrix.length == 10) {
                                    if ("1".equals(matrix[0])) {
                                        resultString1 = this.responseString(argu[0], "NG_I2C");
                                    } else {
                                        if ("2".equals(matrix[0])) {
                                            resultString1 = matrix[1] + "," + matrix[2] + "_" + matrix[3] + "," + matrix[4] + "_" + matrix[5] + "," + matrix[6];
                                            resultString1 = this.responseString(argu[0], "NG_STUCK," + resultString1);
                                            return resultString1;
                                        }

                                        if ("3".equals(matrix[0])) {
                                            resultString1 = matrix[7] + "," + matrix[8] + "," + matrix[9];
                                            resultString1 = this.responseString(argu[0], "NG_SELF," + resultString1);
                                            return resultString1;
                                        }

                                        resultString1 = matrix[1] + "," + matrix[2] + "_" + matrix[3] + "," + matrix[4] + "_" + matrix[5] + "," + matrix[6] + "_" + matrix[7] + "," + matrix[8] + "," + matrix[9];
                                        resultString1 = this.responseString(argu[0], "OK," + resultString1);
                                        return resultString1;
                                    }

                                    return resultString1;
                                }

                                resultString1 = this.responseNG(argu[0]);
                                return resultString1;
                            }

                            resultString1 = this.responseNG(argu[0]);
                            return resultString1;
                        } else {
                            return this.responseNA();
                        }
                    }
                }

                return this.responseNA();
            }
        }
    }

    /**
     * Maps a raw hall state string to ON or OFF by matching it case-insensitively against each
     * enum constant's accepted values; null, empty or unmatched input returns null, which callers
     * turn into NG.
     */
    public String getResult(String _path) {
        String readstate = Support.Kernel.read(_path);
        if (readstate != null && !readstate.isEmpty()) {
            HALL_IC_STATE[] states = HALL_IC_STATE.values();
            int stateCount = states.length;

            for (int stateIndex = 0; stateIndex < stateCount; ++stateIndex) {
                HALL_IC_STATE hstate = states[stateIndex];
                String[] values = hstate.mValue;
                int valueCount = values.length;

                for (int valueIndex = 0; valueIndex < valueCount; ++valueIndex) {
                    String mValue = values[valueIndex];
                    // For example a raw value of 1 or open matches OPEN and returns its name OFF,
                    // while 0 or close returns ON.
                    if (mValue.equalsIgnoreCase(readstate)) {
                        return hstate.toString();
                    }
                }
            }

            return null;
        } else {
            return null;
        }
    }

    /**
     * Returns the fifth comma-separated field of the read-data node as an int, or -1 when the node
     * is null or has fewer than five fields.
     */
    private int readFusionAngle() {
        int nFusionAngle = -1;
        String strFusionAngle = Support.Kernel.read("THREE_DIMENSION_DIGITAL_HALL_IC_READ_DATA", true);
        if (strFusionAngle != null) {
            int count = 0;

            int i;
            // Counts commas; four commas mean five fields, so index 4 exists, as in a,b,c,d,90
            // giving 90.
            for (i = -1; (i = strFusionAngle.indexOf(",", i + 1)) >= 0; ++count) {
            }

            if (count >= 4) {
                strFusionAngle = strFusionAngle.split(",")[4];
                FtUtil.log_d(this.CLASS_NAME, "readFusionAngle", strFusionAngle);
                nFusionAngle = Integer.parseInt(strFusionAngle);
            } else {
                FtUtil.log_d(this.CLASS_NAME, "readFusionAngle", "angleData is wrong");
            }
        } else {
            FtUtil.log_d(this.CLASS_NAME, "readFusionAngle", "angleData is null");
        }

        return nFusionAngle;
    }

    /**
     * Logs an error and returns false, so every caller takes its NG path.
     */
    private boolean foldingSensorOn() {
        FtUtil.log_e(this.CLASS_NAME, "foldingSensorOn", "Cannot use this function");
        return false;
    }

    private void foldingSensorOff() {
        FtUtil.log_e(this.CLASS_NAME, "foldingSensorOff", "Cannot use this function");
    }

    /**
     * Logs an error and returns false, so the 0,6 self test always answers NG.
     */
    private boolean trimagneticSensorOn() {
        FtUtil.log_e(this.CLASS_NAME, "trimagneticSensorOn", "Cannot use this function");
        return false;
    }

    private void trimagneticSensorOff() {
        FtUtil.log_e(this.CLASS_NAME, "foldingSensorOff", "Cannot use this function");
    }

    /**
     * Each state carries the raw node values it accepts and the name it prints; toString returns
     * that name, so OPEN prints OFF and CLOSE prints ON.
     */
    public enum HALL_IC_STATE {
        OPEN("OFF", new String[]{"1", "OPEN"}),
        CLOSE("ON", new String[]{"0", "CLOSE"});

        String[] mValue;
        String mName;

        HALL_IC_STATE(String name, String[] value) {
            this.mName = name;
            this.mValue = value;
        }

        public String toString() {
            return this.mName;
        }
    }

    /**
     * Both callbacks have empty bodies, so sensor events delivered to this listener have no
     * effect.
     */
    private class TrimagneticFieldListener implements SensorEventListener {
        public void onSensorChanged(SensorEvent event) {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public TrimagneticFieldListener() {
        }
    }

    /**
     * Both callbacks have empty bodies, matching TrimagneticFieldListener, so folding state events
     * are not recorded.
     */
    private class FoldingStateListener implements SensorEventListener {
        public void onSensorChanged(SensorEvent event) {
        }

        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }

        public FoldingStateListener() {
        }
    }
}
