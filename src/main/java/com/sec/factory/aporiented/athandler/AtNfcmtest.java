package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.modules.ModuleNfc;
import com.sec.factory.support.FtUtil;

/**
 * Handles NFCMTEST: switches NFC off (0,0,0,0) or on (0,0,0,1), reads its state (1,0,0,0) and has
 * the NFC service check the SIM's secure element over SWP (0,1,0,0) or the embedded secure
 * element (0,2,0,0). The two checks answer later, when the NFC service replies. A device without
 * NFC answers NA.
 */
public class AtNfcmtest extends AtCommandHandler {

    public AtNfcmtest(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "NFCMTEST";
        CLASS_NAME = "AtNfcmtest";
        NUM_ARGS = 4;
        this.writer = writer;
    }

    /**
     * One-shot: a data extra of 1 is a pass, anything else (a missing extra too) a fail.
     */
    private void startReceiver(final String argu, final String action, final String extra) {
        BroadcastReceiver nfcReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int data = intent.getIntExtra(extra, -1);
                FtUtil.log_i(CLASS_NAME, "nfcReceiver.onReceive", action + " " + extra + "=" + data);
                writer.write(data == 1 ? responseOK(argu) : responseNG(argu));
                stopReceiver(this);
            }
        };
        context.registerReceiver(nfcReceiver, new IntentFilter(action));
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response = null;

        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }
        if (!ModuleNfc.isSupportNfc(context)) {
            return responseNA();
        }

        if (checkArgu(args, new String[]{"0", "0", "0", "0"})) {
            ModuleNfc.disableNfc(context);
            response = NfcAdapter.getDefaultAdapter(context).isEnabled() ? responseNG(args[0]) : responseOK(args[0]);
        } else if (checkArgu(args, new String[]{"0", "0", "0", "1"})) {
            response = ModuleNfc.enableNfc(context) ? responseOK(args[0]) : responseNG(args[0]);
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            response = responseString(args[0], NfcAdapter.getDefaultAdapter(context).isEnabled() ? "ON" : "OFF");
        } else if (checkArgu(args, new String[]{"0", "1", "0", "0"})) {
            startReceiver(args[0], ModuleNfc.CHECK_SEC_NFC_SIM_RESP, "SIM_DATA");
            context.sendBroadcast(ModuleNfc.NfcFunctions.NFC_CHECK_SIM_TEST.getNfcIntent());
        } else if (checkArgu(args, new String[]{"0", "2", "0", "0"})) {
            startReceiver(args[0], ModuleNfc.CHECK_SEC_NFC_ESE_RESP, "ESE_DATA");
            context.sendBroadcast(ModuleNfc.NfcFunctions.NFC_CHECK_ESE_TEST.getNfcIntent());
        } else {
            response = responseNA();
        }
        return response;
    }
}
