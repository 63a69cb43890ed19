package com.sec.factory.aporiented.athandler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.modules.ModuleNfc;
import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.NVAccessor;

/**
 * Handles FLCRFCAL: has the NFC service calibrate the FeliCa RF (0,0,0,0), answering later with
 * the calibrated value and keeping pass or fail in the NFC calibration NV item, and reads that NV
 * item back (1,0,0,0). A device without FeliCa answers NA.
 */
public class AtFeliCaRfCal extends AtCommandHandler {
    private static final int CMD_FELICA_RF_CAL = 1;

    public AtFeliCaRfCal(Context context, ResponseWriter writer) {
        super(context);
        CMD_NAME = "FLCRFCAL";
        CLASS_NAME = "AtFeliCaRfCal";
        NUM_ARGS = 4;
        this.writer = writer;
    }

    /**
     * One-shot on the service's reply to the calibration command: data integer 0 is a pass and
     * the data string holds the value.
     */
    private void startReceiver(final String argu) {
        BroadcastReceiver calReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getIntExtra(ModuleNfc.EXTRA_CMD, -1) != CMD_FELICA_RF_CAL) {
                    return;
                }
                int status = intent.getIntExtra(ModuleNfc.EXTRA_DATA_INTEGER, -1);
                String value = intent.getStringExtra(ModuleNfc.EXTRA_DATA_STRING);
                FtUtil.log_i(CLASS_NAME, "calReceiver.onReceive", "status=" + status + ", value=" + value);
                boolean pass = status == 0 && value != null;
                NVAccessor.setNV(ModuleNfc.NV_NFC_CAL, (byte) (pass ? 'P' : 'F'));
                writer.write(pass ? responseString(argu, value) : responseNG(argu));
                stopReceiver(this);
            }
        };
        context.registerReceiver(calReceiver, new IntentFilter(ModuleNfc.ACTION_NFC_TEST_RESPONSE));
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        String response = null;

        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }
        if (!context.getPackageManager().hasSystemFeature(ModuleNfc.NFC_GLOBAL_FELICA_FEATURE)) {
            return responseNA();
        }

        if (checkArgu(args, new String[]{"0", "0", "0", "0"})) {
            startReceiver(args[0]);
            context.sendBroadcast(ModuleNfc.getNfcTestCommandV2(CMD_FELICA_RF_CAL, 0));
        } else if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            byte nv = NVAccessor.getNV(ModuleNfc.NV_NFC_CAL);
            response = nv == 'P' ? responseOK(args[0]) : nv == 'F' ? responseNG(args[0]) : responseString(args[0], "NONE");
        } else {
            response = responseNA();
        }
        return response;
    }
}
