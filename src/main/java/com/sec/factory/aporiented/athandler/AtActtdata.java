/*
 * Handles the ACTTDATA command. Three of its forms broadcast a stop, start or status request to
 * the ACT app and block the command thread until a reply broadcast arrives or 15 seconds pass; two
 * other forms read a file and return its lines joined. The anonymous receiver and handleCommand
 * share mResult, isNotify and the token monitor. handleCommand resets both fields, registers the
 * receiver, sends the request and waits on token; the receiver stores the reply, notifies token,
 * sets isNotify and unregisters itself. Because handleCommand is synchronized, one request at a
 * time uses these fields.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class AtActtdata extends AtCommandHandler {
    private static final String ACTION_ACT_RESPONSE = "com.samsung.android.intent.action.ACT_RESPONSE";
    private static final String ACTION_ACT_START = "com.salab.act.intent.START_ACT";
    private static final String ACTION_ACT_STATUS = "com.salab.act.intent.STATUS_ACT";
    private static final String ACTION_ACT_STOP = "com.salab.act.intent.STOP_ACT";
    /**
     * Script and log names from the arguments are resolved under this external storage directory,
     * and isInsideActLogDir compares canonical paths against it.
     */
    private static final String PATH_ACT_LOG = (Environment.getExternalStorageDirectory().getPath() + "/AQI_TEST_DIR/");
    /**
     * Milliseconds handleCommand waits for a reply; the stop branch passes the same 15000 as a
     * literal.
     */
    private static final int RESPONSE_WAIT_TIME_OUT = 15000;
    /**
     * Set by the receiver under the token lock so handleCommand can tell whether a reply arrived
     * before or during the wait, since a return from wait alone does not distinguish a timeout
     * from a notify.
     */
    private boolean isNotify = false;
    /**
     * Reply text taken from the result extra; it is reset to NG before each request so a timed-out
     * status query reports NG.
     */
    private String mResult = "";
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FtUtil.log_d(AtActtdata.this.CLASS_NAME, "mReceiver", "ACTION : " + action);
            if (action.equals(AtActtdata.ACTION_ACT_RESPONSE)) {
                // Stored before notify so the waiting thread, which reads mResult after waking,
                // sees this reply.
                AtActtdata.this.mResult = intent.getStringExtra("result");
                // Wake up the command thread waiting for the ACT response
                synchronized (AtActtdata.this.token) {
                    AtActtdata.this.token.notify();
                    AtActtdata.this.isNotify = true;
                }
                AtActtdata atActtdata = AtActtdata.this;
                // Unregisters after the first reply. handleCommand removes the receiver itself
                // only when no reply came, so each registration is removed once.
                atActtdata.stopReceiver(atActtdata.mReceiver);
            }
        }
    };
    private final Context mContext;
    /**
     * Monitor shared by handleCommand and the receiver for the wait and notify handshake.
     */
    private Object token;

    public AtActtdata(Context context) {
        super(context);
        this.CMD_NAME = "ACTTDATA";
        this.CLASS_NAME = "AtActtdata";
        this.NUM_ARGS = 4;
        this.mContext = context;
        this.token = new Object();
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        // With STAGE_PARALLEL one extra argument is expected, so the count must be exactly 5
        // rather than 4.
        if (args.length != (STAGE_PARALLEL ? this.NUM_ARGS + 1 : this.NUM_ARGS)) {
            return responseNA();
        }
        // Pattern 0,0,0,0 asks ACT to stop; OK is returned only when a reply came and it reads OK,
        // ignoring case.
        if (checkArgu(args, new String[]{"0", "0", "0", "0"})) {
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Send ACTION_ACT_STOP");
            // Reset before registering so an early reply is kept, and a wait that times out with
            // no reply reads as isNotify false and result "NG".
            this.isNotify = false;
            this.mResult = "NG";
            this.mContext.registerReceiver(this.mReceiver, new IntentFilter("com.samsung.android.intent.action.ACT_RESPONSE"));
            Intent intent = new Intent("com.salab.act.intent.STOP_ACT");
            intent.putExtra("RESPONSE", true);
            this.mContext.sendBroadcast(intent);
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Wait response from ACT");
            // Checking isNotify inside the lock skips the wait when the reply was already handled
            // between sendBroadcast and here, which would otherwise stall for the full 15 seconds.
            synchronized (this.token) {
                try {
                    if (!this.isNotify) {
                        this.token.wait(15000);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // On timeout the receiver is still registered, so it is removed here.
            if (!this.isNotify) {
                stopReceiver(this.mReceiver);
            }
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "isNotify : " + this.isNotify);
            return (this.isNotify && this.mResult.equalsIgnoreCase("OK")) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"0", "1", "0"})) {
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Send ACTION_ACT_START");
            // The fourth argument names a script relative to the log directory; a name such as
            // ../x resolves outside it and is answered NG before anything is registered or sent.
            if (!isInsideActLogDir(new File(PATH_ACT_LOG + args[3]))) {
                return responseNG(args[0]);
            }
            this.isNotify = false;
            this.mResult = "NG";
            this.mContext.registerReceiver(this.mReceiver, new IntentFilter("com.samsung.android.intent.action.ACT_RESPONSE"));
            Intent intent = new Intent("com.salab.act.intent.START_ACT");
            intent.putExtra("SCRIPT_FILE", PATH_ACT_LOG + args[3]);
            intent.putExtra("RESPONSE", true);
            // An explicit component makes the start request go to the named receiver class in
            // com.salab.act.
            intent.setClassName("com.salab.act", "com.salab.act.SystemEventReceiver");
            this.mContext.sendBroadcast(intent);
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Wait response from ACT");
            synchronized (this.token) {
                try {
                    if (!this.isNotify) {
                        this.token.wait((long) RESPONSE_WAIT_TIME_OUT);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!this.isNotify) {
                stopReceiver(this.mReceiver);
            }
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "isNotify : " + this.isNotify);
            // Result mapping: a reply of OK gives OK, a reply of NONE gives a NONE string
            // response, and any other reply or a timeout gives NG.
            if (!this.isNotify || !this.mResult.equalsIgnoreCase("OK")) {
                return (this.isNotify && this.mResult.equalsIgnoreCase("NONE")) ? responseString(args[0], "NONE") : responseNG(args[0]);
            }
            return responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "0"})) {
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Read ACT_NV");
            File file = new File(Support.Kernel.getFilePath("SECEFS_PATH_ACT_NV"));
            FileInputStream fileInputStream = null;
            String data = "";
            try {
                fileInputStream = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    data = data + readLine;
                }
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        FtUtil.log_e(e);
                    }
                }
            }
            return responseString(args[0], data.isEmpty() ? "NONE" : data);
        } else if (checkArgu(args, new String[]{"1", "0", "1"})) {
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Read ACT_NV");
            File file = new File(PATH_ACT_LOG + args[3]);
            if (!isInsideActLogDir(file)) {
                return responseNG(args[0]);
            }
            FileInputStream fileInputStream = null;
            String logData = "";
            try {
                fileInputStream = new FileInputStream(file);
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
                while (true) {
                    String readLine = bufferedReader.readLine();
                    if (readLine == null) {
                        break;
                    }
                    // Joined the same way as the NV read, with line breaks dropped and NONE for an
                    // empty or unreadable file.
                    logData = logData + readLine;
                }
                fileInputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (fileInputStream != null) {
                    try {
                        fileInputStream.close();
                    } catch (IOException e) {
                        FtUtil.log_e(e);
                    }
                }
            }
            return responseString(args[0], logData.isEmpty() ? "NONE" : logData);
        } else if (checkArgu(args, new String[]{"1", "1", "0", "0"})) {
            // Pattern 1,1,0,0 queries ACT status and returns the reply text unchanged, or NG when
            // no reply arrives within the timeout.
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Send ACTION_ACT_STATUS");
            this.isNotify = false;
            this.mResult = "NG";
            this.mContext.registerReceiver(this.mReceiver, new IntentFilter("com.samsung.android.intent.action.ACT_RESPONSE"));
            Intent intent = new Intent("com.salab.act.intent.STATUS_ACT");
            intent.putExtra("RESPONSE", true);
            this.mContext.sendBroadcast(intent);
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "Wait response from ACT");
            synchronized (this.token) {
                try {
                    if (!this.isNotify) {
                        this.token.wait((long) RESPONSE_WAIT_TIME_OUT);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            if (!this.isNotify) {
                stopReceiver(this.mReceiver);
            }
            FtUtil.log_i(this.CLASS_NAME, "handleCommand", "isNotify : " + this.isNotify);
            return responseString(args[0], this.mResult);
        } else {
            return responseNA();
        }
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the prefix test. The trailing
     * separator keeps a sibling such as AQI_TEST_DIR2 from matching, and any IOException counts as
     * outside.
     */
    private static boolean isInsideActLogDir(File file) {
        try {
            String base = new File(PATH_ACT_LOG).getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }
}
