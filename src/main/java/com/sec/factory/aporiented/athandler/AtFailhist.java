/*
 * Handles the FAILHIST AT command, which writes, reads and clears a failure-history entry, reads
 * the version, manages a stored key, triggers and reads an ABC log, and requests a filesystem
 * sync. The entry's storage layout is chosen on every call by the FAILHIST_VERSION feature string:
 * "Unknown" and "V1" keep it in properties, "V2" in a single kernel-backed file, and "V3"/"V4"
 * append one line per write to that file. Write and clear are only reachable on a factory binary
 * or SDK 28 and below; every other sub-command goes through the shared dispatch after that gate.
 * The constructor binds a service and creates a Messenger, so that syncFS can send a request and
 * then block on token until CallbackHandler receives the reply.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

public class AtFailhist extends AtCommandHandler {

    /**
     * Refreshed from the feature config at the start of each handleCommand, so every branch in
     * that call sees the same version string.
     */
    private String mVersion = "";
    final static String FACTORY_CMD_PROPERTY = "ril.factory_cmd";
    final static String STAGE_PROPERTY = "ril.factory_mode";
    private static final String FAILHIST_DONE = "com.android.sec.FAILHIST.DONE";
    /**
     * Monitor shared by syncFS, which waits on it, and CallbackHandler, which notifies it when the
     * service replies.
     */
    private Object token;
    /**
     * Request code that syncFS sends, and reply code that CallbackHandler handles.
     */
    public static final int REQUEST_FSYNC_TO_FTLCLIENT = 1;
    public static final int RESPONSE_FSYNC_FROM_FTLCLIENT = 2;

    /**
     * Null until onServiceConnected runs and null again after a disconnect; syncFS returns false
     * while it is null.
     */
    private Messenger mServiceCallback = null;
    /**
     * Passed as replyTo on each request, so replies come back to CallbackHandler.
     */
    private Messenger mClientCallback = null;

    public AtFailhist(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "FAILHIST";
        CLASS_NAME = "AtFailhist";
        // Minimum argument count; WRITE and key write require exactly this many because they read
        // their payload from index 2, and READ needs one extra argument in the parallel stage.
        NUM_ARGS = 3;
        this.writer = writer;
        this.token = new Object();
        // Replies are handled on the main looper, so the notify in CallbackHandler runs on the
        // main thread.
        mClientCallback = new Messenger(new CallbackHandler(context.getMainLooper()));

        FtUtil.log_i(CLASS_NAME, "AtCommandHandler", "Trying to connect to FTLClient");
        Intent intent = new Intent();
        intent.setClassName("com.samsung.android.FactoryTestLauncher", "com.samsung.android.FactoryTestLauncher.addons.FTLClient.FTLClient");
        // Binding is asynchronous, so mServiceCallback stays null until the connection callback
        // fires.
        context.bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
    }

    private class CallbackHandler extends Handler {
        public CallbackHandler(Looper looper){
            super(looper);
        }
        @Override
        public void handleMessage(Message msg) {
            // Only the fsync reply is acted on; any other message code is ignored.
            switch(msg.what) {
                case RESPONSE_FSYNC_FROM_FTLCLIENT:
                    FtUtil.log_i(CLASS_NAME, "CallbackHandler", "RESPONSE_FSYNC_FROM_FTLCLIENT");
                    // Wakes a thread waiting in syncFS; if nothing is waiting yet, the notify has
                    // no effect and the next syncFS waits the full 1000 ms.
                    synchronized (token) {
						token.notify();
					}
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public synchronized String handleCommand(String[] atCmdArray){
        String atRet = null;

        if (atCmdArray.length < NUM_ARGS) {
            return responseNA();
        }

        mVersion = Support.Feature.getString("FAILHIST_VERSION");  //FailHistVersion

        // Outside this gate the WRITE and CLEAR patterns match none of the later branches and
        // return NA.
        if(FtUtil.isFactoryBinary() || Build.VERSION.SDK_INT <= 28) {
            /////////////////////////////// For OLD : WRITE / CLEAR
            if(checkArgu(atCmdArray, new String[]{"2", "0"})) {//WRITE
                if (atCmdArray.length != NUM_ARGS) {
                    return responseNA();
                }

                // Quotes are stripped before storing, so a payload of "\"CAM\"" is saved as CAM.
                if("Unknown".equals(mVersion)) {
                    String cmd = atCmdArray[2].replaceAll("\"", "");
                    FtUtil.log_d(CLASS_NAME, "setProperties", "cmd = " + cmd);
                    Support.Properties.set("FACTORYAPP_FAILHIST", cmd);

                    atRet = responseOK(atCmdArray[0]);

                } else if("V1".equals(mVersion)) {
                    // V1 stores the item and the current time as two separate properties; READ
                    // rejoins them with a colon.
                    Support.Properties.set("FACTORYAPP_FAILHIST", atCmdArray[2].replaceAll("\"", ""));
                    Support.Properties.set("FACTORYAPP_FAILHIST_TIME", mModuleCommon.getTimeToString());

                    atRet = responseOK(atCmdArray[0]);

                } else {
                    // Every version other than Unknown and V1 ends up here, including V2, V3, V4
                    // and any unrecognised string.
                    boolean result;
                    boolean fls_result;
                    String failhist;
                    String fls_failhist;

                    failhist = atCmdArray[2].replaceAll("\"", "");
                    // The item is mirrored to a property as well as to the file written below.
                    Support.Properties.set("FACTORYAPP_FAILHIST_FAILITEM", failhist);

                    FtUtil.log_d(CLASS_NAME, "write failhist", "failhist = " + failhist);

                    //for FLS
                    String result_string = failhist + ":" + mModuleCommon.getTimeToString();
                    // Splits on every colon, including any colon inside the item or the time text.
                    String[] temp_split = result_string.split(":");

                    //for FLS
                    fls_failhist = temp_split[0].replaceAll("\\p{Space}","") + "_" + temp_split[1].replaceAll("\\p{Space}","");
                    fls_result = Support.Kernel.writeNsync("FACTORY_FAILHIST_FLS", fls_failhist);
                    // A failed FLS write is only logged and does not change the OK/NG response.
                    if(!fls_result) {
                        FtUtil.log_e(CLASS_NAME, " write failhist for FLS", "fls result = fail");
                    } else {
                        FtUtil.log_d(CLASS_NAME, "write failhist for FLS", "fls result = " + fls_result);
                    }

                    FtUtil.log_d(CLASS_NAME, "write failhist", mVersion);

                    // V3/V4 append a line "item:time:rdmkey"; READ later takes the last line and
                    // cuts it at its last colon to drop the key.
                    if ("V3".equals(mVersion)||"V4".equals(mVersion)){
                        FtUtil.log_d(CLASS_NAME, "write failhist", mVersion);
                        String tmp;
                        String rdmkey;
                        rdmkey = Support.Properties.get("FACTORYAPP_FAILHIST_RDMKEY"); //exist
                        tmp = result_string + ':' + rdmkey + '\n';
                        result = Support.Kernel.writeNsyncContinuous("FACTORY_FAILHIST", tmp);
                    } else {
                        FtUtil.log_d(CLASS_NAME, "write failhist", mVersion);
                        // The other versions overwrite the file with "item:time", and V2 READ
                        // returns that text as it is.
                        result = Support.Kernel.writeNsync("FACTORY_FAILHIST", result_string);
                    }

                    // The response depends only on the main FACTORY_FAILHIST write.
                    if(!result) {
                        FtUtil.log_e(CLASS_NAME, " write failhist", "result = fail");
                        atRet = responseNG(atCmdArray[0]);
                    } else {
                        FtUtil.log_d(CLASS_NAME, "write failhist", "result = " + result);
                        atRet = responseOK(atCmdArray[0]);
                    }
                }
                return atRet;
            } else if(checkArgu(atCmdArray, new String[]{"0", "0", "0"})) { //CLEAR
                // Setting both properties to "NONE" makes a later V1 READ answer NONE.
                if("V1".equals(mVersion)) {
                    Support.Properties.set("FACTORYAPP_FAILHIST", "NONE");
                    Support.Properties.set("FACTORYAPP_FAILHIST_TIME", "NONE");
                    FtUtil.log_d(CLASS_NAME, "clear failhist", "failhist = null");

                    atRet = responseOK(atCmdArray[0]);

                } else {
                    if ("Unknown".equals(mVersion)) {
                        Support.Properties.set("FACTORYAPP_FAILHIST", "Unknown");
                    }
                    // Resets the property to "Unknown"; READ in the Unknown version treats that
                    // value as an empty history.
                    Support.Properties.set("FACTORYAPP_FAILHIST_FAILITEM", "Unknown");
                    File fhistFile = null;

                    fhistFile = new File(Support.Kernel.getFilePath("FACTORY_FAILHIST"));
                    // A missing file counts as already cleared and returns OK; NG is returned only
                    // when delete fails.
                    if(fhistFile.exists()) {
                        FtUtil.log_d(CLASS_NAME, "clear failhist", "file exits");
                        if(fhistFile.delete()) {
                            atRet = responseOK(atCmdArray[0]);
                        } else {
                            atRet = responseNG(atCmdArray[0]);
                        }
                    } else {
                        FtUtil.log_d(CLASS_NAME, "clear failhist", "file not exits");
                        atRet = responseOK(atCmdArray[0]);
                    }
                }
                return atRet;
            }
        }

        // READ and the sub-commands after it are reached on any binary and SDK level.
        if(checkArgu(atCmdArray, new String[]{"1", "0", "0"})) { //READ

            // In the parallel stage READ expects exactly one argument more than NUM_ARGS.
            if(STAGE_PARALLEL) {
                if (atCmdArray.length != (NUM_ARGS + 1)) {
                    return responseNA();
                }
            } else {
                if (atCmdArray.length != NUM_ARGS) {
                    return responseNA();
                }
            }

            if("Unknown".equals(mVersion)) {
                String result = Support.Properties.get("FACTORYAPP_FAILHIST");

                // A null property and the literal "Unknown" both report NONE.
                if(result!= null && !"Unknown".equals(result)) {
                    String res = result.replaceAll("\"", "");
                    atRet = responseString(atCmdArray[0], res);
                } else {
                    atRet = responseString(atCmdArray[0], "NONE");
                }
            } else if("V1".equals(mVersion)) {

                String result = Support.Properties.get("FACTORYAPP_FAILHIST");

                // "NONE" is the value CLEAR writes for V1, so a cleared history reports NONE.
                if(result!= null && !"Unknown".equals(result) && !"NONE".equalsIgnoreCase(result)) {
                    String res = result.replaceAll("\"", "") + ":" + Support.Properties.get("FACTORYAPP_FAILHIST_TIME");
                    atRet = responseString(atCmdArray[0], res);
                } else {
                    atRet = responseString(atCmdArray[0], "NONE");
                }
            } else if("V2".equals(mVersion)) {

                String result = Support.Kernel.read("FACTORY_FAILHIST");

                // The file content is returned unchanged unless it is null, "NONE" or "N",
                // ignoring case.
                if(result == null || "NONE".equalsIgnoreCase(result) || "N".equalsIgnoreCase(result)) {
                    FtUtil.log_d(CLASS_NAME, "readFailHist", "res = none");
                    atRet = responseString(atCmdArray[0], "NONE");
                } else {
                    atRet = responseString(atCmdArray[0], result);
                }
            } else if("V3".equals(mVersion)||"V4".equals(mVersion)) {
                // String.split drops trailing empty strings, so a final newline does not leave an
                // empty last element; empty content yields one empty string, which is reported as
                // NONE.
                String result[] = Support.Kernel.readNsyncContinuous("FACTORY_FAILHIST", false).split("\n");

                for(int i = 0; i<result.length; i++) {
                    FtUtil.log_d(CLASS_NAME, "readFailHist", result[i]);
                }

                // The last line is the most recent record because writes append.
                String res = result[result.length-1];
                String res_temp;
                if(res == null || "NONE".equalsIgnoreCase(res) || "N".equalsIgnoreCase(res)|| "".equalsIgnoreCase(res)) {
                    FtUtil.log_d(CLASS_NAME, "readFailHist", "res = none");
                    atRet = responseString(atCmdArray[0], "NONE");
                } else {
                    // Cuts at the last colon; for example, "CAM:TIME:KEY" returns "CAM:TIME".
                    res_temp = res.substring(0, res.lastIndexOf(":"));
                    FtUtil.log_d(CLASS_NAME, "readFailHist", "res = " + res_temp);
                    atRet = responseString(atCmdArray[0], res_temp);
                }
            }
        } else if(checkArgu(atCmdArray, new String[]{"1", "1", "0"})) { //Version Read
            // Unknown has no version to report, so the answer is NA.
            if ("Unknown".equals(mVersion)) {
                atRet = responseNA();
            } else {
                atRet = responseString(atCmdArray[0], mVersion);
            }
        } else if(checkArgu(atCmdArray, new String[]{"0", "1", "0"})) {
            //request fs sync
            if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
                FtUtil.log_i(CLASS_NAME, "handleCommand", "Flog sync start!");
                if (fullSyncFS()) {
                    atRet = responseOK(atCmdArray[0]);
                } else {
                    atRet = responseNG(atCmdArray[0]);
                }
            } else {
                return responseNA();
            }
        } else if(checkArgu(atCmdArray, new String[]{"1", "2", "0"})) {
            //Read rdm key
            if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
                // Returns the key stored by the key-write sub-command; V3/V4 WRITE appends the
                // same property to each history line.
                String result = Support.Properties.get("FACTORYAPP_FAILHIST_RDMKEY");
                FtUtil.log_d(CLASS_NAME, "Read rdmkey", "result = " + result);
                atRet = responseString(atCmdArray[0], result);
            } else {
                return responseNA();
            }
        } else if(checkArgu(atCmdArray, new String[]{"2", "1"})) {
            //Write rdm key
            if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
                // The key comes from index 2, so exactly NUM_ARGS arguments are required.
                if (atCmdArray.length != NUM_ARGS) {
                    return responseNA();
                }

                String result = atCmdArray[2].replaceAll("\"", "");
                Support.Properties.set("FACTORYAPP_FAILHIST_RDMKEY",result);
                FtUtil.log_d(CLASS_NAME, "Write rdmkey", "result = " + result);

                String factory_runningMode = "";
                String octa_manufactureCode = "";

                factory_runningMode = Support.Properties.get("ABC_LOG_RUNNING");

                // The trigger is skipped when the log is already marked running, or when the key
                // contains "SMD" or "NONE"; otherwise the trigger depends on the
                // OCTA_MANUFACTURE_CODE value.
                if ("1".equalsIgnoreCase(factory_runningMode)) {
                    FtUtil.log_d(CLASS_NAME, "ABC Log", "is already running(" + factory_runningMode + ")");
                } else if (result.contains("SMD") || result.contains("SMDDL") || result.contains("NONE")) {
                    FtUtil.log_d(CLASS_NAME, "ABC Log", "is Not Triggered");
                } else {
                    octa_manufactureCode = Support.Kernel.read("OCTA_MANUFACTURE_CODE");
                    // Either of these two fixed values is taken as no LCD present, and the trigger
                    // property is not set.
                    if ("null".equalsIgnoreCase(octa_manufactureCode) || "0000000000000000000000".equalsIgnoreCase(octa_manufactureCode)) {
                        FtUtil.log_d(CLASS_NAME, "ABC Log", "is Not Triggered due to lcd's absence");
                    } else {
                        FtUtil.log_d(CLASS_NAME, "ABC Log", "is Triggered");
                        Support.Properties.set("ABC_LOG_TRIGGER", "1");
                    }
                }
                // Answers OK whether or not the trigger property was set.
                atRet = responseOK(atCmdArray[0]);
            } else {
                return responseNA();
            }
        } else if(checkArgu(atCmdArray, new String[]{"1", "3", "0"})) {
            //read ABC log
            if ("factory".equalsIgnoreCase(Support.Properties.get("BINARY_TYPE"))) {
                // The existence check uses the path prefixed with the DEVICE_ROOT system property,
                // which defaults to empty, while the read passes the plain path to readFromPath.
                File file = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/ABC_Log.txt");
                String result = "";

                if (file.exists()) {
                    result = Support.Kernel.readFromPath("/data/ABC_Log.txt", true);
                    FtUtil.log_i(CLASS_NAME, "ABC Log", "message=" + result);

                    // A log containing "(FAIL)" anywhere is reported as "NG;" plus the log, and
                    // any other log as "OK;" plus the log.
                    if (result.contains("(FAIL)")) {
                        atRet = responseString(atCmdArray[0], "NG;" + result);
                    } else {
                        atRet = responseString(atCmdArray[0], "OK;" + result);
                    }

                    // Semicolons become newlines for the history copy, and then the log is
                    // deleted, so the next read answers NO FILE until a new log appears.
                    writeABCLogHistory(result.replaceAll(";", "\n") + "\n");

                    file.delete();
                } else {
                    FtUtil.log_i(CLASS_NAME, "ABC Log", "message=NO FILE");
                    atRet = responseString(atCmdArray[0], "NO FILE");
                }
            } else {
                return responseNA();
            }
        } else {
            atRet = responseNA();
        }
        return atRet;
    }

    @Override
    public void startReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(FAILHIST_DONE);
        context.registerReceiver(mReceiver, filter);
    }

    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FtUtil.log_d(CLASS_NAME, "onReceive", action);
            if (FAILHIST_DONE.equals(action)) {

            }
            // The receiver unregisters itself after the first broadcast it receives.
            stopReceiver(mReceiver);
        }
    };

    /**
     * Appends one ABC log entry to a persistent history file. A new file is created, writable by
     * the owner only and readable by all; an existing file gets a leading newline so that entries
     * stay separated. If creation fails, FileWriter still attempts to open the file in append
     * mode, and any write or close error is only logged.
     */
    public void writeABCLogHistory(String write_message) {
        File file_name = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/ABC_Log_History.txt");
        File file_chmod = null;
        FileWriter fos = null;

        if (!file_name.exists()) {
            try {
                file_name.createNewFile();
                file_chmod = new File(System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/data/ABC_Log_History.txt");
                file_chmod.setWritable(true,true);
                file_chmod.setReadable(true,false);
            } catch(IOException e) {
                FtUtil.log_e(CLASS_NAME, "writeABCLogHistory", "ABC_Log_History file create fail!!!");
            }
        } else {
            write_message = "\n" + write_message;
        }

        try {
            fos = new FileWriter(file_name, true);
            fos.write(write_message);
        } catch(IOException e) {
            FtUtil.log_e(CLASS_NAME, "writeABCLogHistory", "IOException: " + e.getMessage());
        } finally {
            if(fos != null) {
                try {
                    fos.close();
                } catch(IOException e) {
                    FtUtil.log_e(CLASS_NAME, "writeABCLogHistory", "ABC_Log_History file close fail!!!");
                }
            }
        }
    }

    /**
     * Sends an fsync request to the bound service with mClientCallback as replyTo, then waits on
     * token for at most 1000 ms. It returns true both on a reply and on a timeout; it returns
     * false only when the service is not bound or the send throws RemoteException.
     */
    public boolean syncFS(){

        if(mServiceCallback != null) {
            Message msg = Message.obtain(null, REQUEST_FSYNC_TO_FTLCLIENT);
            msg.replyTo = mClientCallback;
            try {
                mServiceCallback.send(msg);
            } catch (RemoteException e) {
                e.printStackTrace();
                return false;
            }
        } else {
            return false;
        }

        FtUtil.log_i(CLASS_NAME, "syncFS", "REQUEST_FSYNC_TO_FTLCLIENT");
        // The lock on token is released during wait, so CallbackHandler can acquire it and call
        // notify.
        synchronized (token) {
            try {
                token.wait(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return true;
    }

    /**
     * Tracks the binding; only the Messenger for the remote binder is kept.
     */
    private ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            FtUtil.log_i(CLASS_NAME, "onServiceConnected", "onServiceConnected");
            mServiceCallback = new Messenger(service);
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            FtUtil.log_i(CLASS_NAME, "onServiceDisconnected", "onServiceDisconnected");
            mServiceCallback = null;
        }
    };

    /**
     * Runs "sh -c sync" from the system shell, prefixed with DEVICE_ROOT, and blocks until the
     * process ends. The exit code is not checked; false is returned only when starting the process
     * throws IOException or SecurityException.
     */
    public boolean fullSyncFS() {
        String[] args = new String[]{System.getProperty(Support.Kernel.DEVICE_ROOT, "") + "/system/bin/sh", "-c", "sync"};
        FtUtil.log_i(CLASS_NAME, "syncFS", "exec start");

        try {
            Process proc = Runtime.getRuntime().exec(args);
            proc.waitFor();
            FtUtil.log_i(CLASS_NAME, "syncFS", "exec done");
        } catch (IOException e) {
            FtUtil.log_e(CLASS_NAME, "syncFS", "DoShellCmd - IOException");
            return false;
        } catch (SecurityException e) {
            FtUtil.log_e(CLASS_NAME, "syncFS", "DoShellCmd - SecurityException");
            return false;
        } catch (InterruptedException e) {
            // An interrupted wait falls through and still returns true.
            e.printStackTrace();
        }
        return true;
    }
}
