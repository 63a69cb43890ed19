/*
 * Answers the POWRESET command: it either reboots the device directly, asks the system to shut
 * down, or hands a reboot or delayed power-off to PowResetService. handleCommand checks the
 * argument count and then matches the argument pattern. For the shutdown request it returns no
 * reply at once. Instead it registers mReceiver, which writes the OK line through the
 * ResponseWriter when the system broadcasts ACTION_SHUTDOWN and then unregisters itself. The
 * writer passed to the constructor must therefore be set before that branch runs.
 */
package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.modules.PowResetService;
import com.sec.factory.support.FtUtil;

public class AtPowreset extends AtCommandHandler {

    /**
     * The writer is kept because the shutdown branch answers later from the broadcast receiver,
     * not from the return value.
     */
    public AtPowreset(final Context context, ResponseWriter writer) {
        super(context);
        this.CMD_NAME = "POWRESET";
        this.CLASS_NAME = "AtPowreset";
        this.NUM_ARGS = 2;
        this.writer = writer;
    }

    /**
     * In parallel-stage mode the command carries one extra argument, so the expected count is
     * NUM_ARGS + 1, for example 3 instead of 2.
     */
    public synchronized String handleCommand(String[] args) {
        int numArgs;
        if (STAGE_PARALLEL) {
            numArgs = this.NUM_ARGS + 1;
        } else {
            numArgs = this.NUM_ARGS;
        }
        if (args.length != numArgs) {
            return responseNA();
        }
        String returnMsg;
        // The reply is built before reboot is called so the OK text is ready to return if the call
        // comes back.
        if (checkArgu(args, new String[]{"0", "0"})) {
            returnMsg = responseOK(args[0]);
            this.mModulePower.reboot((byte) 0);
            return returnMsg;
        } else if (checkArgu(args, new String[]{"0", "1"})) {
            try {
                // The receiver is registered before the shutdown activity starts so the
                // ACTION_SHUTDOWN broadcast cannot be missed.
                startReceiver();
                Intent in = new Intent("com.android.internal.intent.action.REQUEST_SHUTDOWN");
                in.putExtra("android.intent.extra.KEY_CONFIRM", false);
                in.putExtra("SHUTDOWN_NO_BATTERY", true);
                in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                this.context.startActivity(in);
                Log.e(this.CLASS_NAME, "power off");
                // Null means nothing is written now; mReceiver sends OK once the shutdown
                // broadcast arrives.
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return responseNG(args[0]);
            }
        } else if (checkArgu(args, new String[]{"0", "2"})) {
            FtUtil.log_e(this.CLASS_NAME, "handleCommand", "Cannot use this function");
            return null;
        } else if (checkArgu(args, new String[]{"0", "4"})) {
            try {
                Log.e(this.CLASS_NAME, "power off");
                returnMsg = responseOK(args[0]);
                Intent powerOffIntent = new Intent(this.context, PowResetService.class);
                powerOffIntent.putExtra("cmd", "REBOOT");
                this.context.startService(powerOffIntent);
                return returnMsg;
            } catch (Exception e) {
                e.printStackTrace();
                return responseNG(args[0]);
            }
        } else if (checkArgu(args, new String[]{"2"})) {
            if (args[1] == null) {
                return null;
            }
            try {
                Log.e(this.CLASS_NAME, "power off");
                // args[1] is the power-off delay passed to the service under "delay". A
                // non-numeric value makes parseInt throw, and the catch answers NG.
                int timer = Integer.parseInt(args[1]);
                returnMsg = responseOK(args[0]);
                Intent powerOffIntent = new Intent(this.context, PowResetService.class);
                powerOffIntent.putExtra("cmd", "POWEROFF");
                powerOffIntent.putExtra("delay", timer);
                this.context.startService(powerOffIntent);
                return returnMsg;
            } catch (Exception e) {
                e.printStackTrace();
                return responseNG(args[0]);
            }
        } else {
            return responseNA();
        }
    }

    /**
     * Reacts only to ACTION_SHUTDOWN. It writes "0" as the OK reply and then unregisters itself,
     * so each registration produces at most one reply.
     */
    public BroadcastReceiver mReceiver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            FtUtil.log_i(AtPowreset.this.CLASS_NAME, "onReceive", action);
            if ("android.intent.action.ACTION_SHUTDOWN".equals(action)) {
                FtUtil.log_i(AtPowreset.this.CLASS_NAME, "onReceive", "shutting down...");
                AtPowreset.this.writer.write(AtPowreset.this.responseOK("0"));
                AtPowreset.this.stopReceiver(AtPowreset.this.mReceiver);
            }
        }
    };

    protected void startReceiver() {
        FtUtil.log_i(this.CLASS_NAME, "startReceiver", "android.intent.action.ACTION_SHUTDOWN");
        IntentFilter intFilter = new IntentFilter();
        intFilter.addAction("android.intent.action.ACTION_SHUTDOWN");
        this.context.registerReceiver(this.mReceiver, intFilter);
    }
}
