/*
 * Sends one factory-reset request, choosing the path from the MODEL_COMMUNICATION_MODE feature. It
 * answers OK once the request is sent, so the answer goes out before the reset takes place.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;

import com.sec.factory.support.FtUtil;
import com.sec.factory.sysdump.ModemReset;
import com.sec.xmldata.support.Support;

/**
 * FACTORST=0,0 asks for a factory reset as FactoryReset does: MASTER_CLEAR at once on a model
 * without a modem, otherwise through ModemReset, which resets the modem first.
 */
public class AtFactorst extends AtCommandHandler {
    public AtFactorst(Context context) {
        super(context);
        CMD_NAME = "FACTORST";
        CLASS_NAME = "AtFactorst";
        NUM_ARGS = 2;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"0", "0"})) {
            // Only the exact value "none" takes the direct path; any other value, including none
            // at all, goes through ModemReset.
            if ("none".equals(Support.Feature.getString("MODEL_COMMUNICATION_MODE"))) {
                Intent resetIntent = new Intent("android.intent.action.MASTER_CLEAR");
                resetIntent.putExtra("FactoryResetByCommand", true);
                resetIntent.putExtra(Intent.EXTRA_REASON, "FactoryApp");
                // This flag lets receivers that are not running in the foreground get the
                // broadcast too.
                resetIntent.addFlags(Intent.FLAG_RECEIVER_INCLUDE_BACKGROUND);
                context.sendBroadcast(resetIntent);
            } else {
                // The FACTORY extra tells ModemReset to go on to the factory reset after it resets
                // the modem.
                context.startService(new Intent(context, ModemReset.class).putExtra("FACTORY", true));
            }
            FtUtil.log_i(CLASS_NAME, "handleCommand", "factory reset requested");
            return responseOK(argu[0]);
        }
        return responseNA();
    }
}
