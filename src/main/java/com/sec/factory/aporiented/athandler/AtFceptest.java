package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.modules.ModuleNfc;

/**
 * Handles FCEPTEST: checks that the FeliCa function has its embedded secure element (1,0,0,0),
 * OK when the device has both.
 */
public class AtFceptest extends AtCommandHandler {

    public AtFceptest(Context context) {
        super(context);
        CMD_NAME = "FCEPTEST";
        CLASS_NAME = "AtFceptest";
        NUM_ARGS = 4;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            boolean felica = context.getPackageManager().hasSystemFeature(ModuleNfc.NFC_GLOBAL_FELICA_FEATURE);
            return felica && ModuleNfc.isSupportEse(context) ? responseOK(args[0]) : responseNG(args[0]);
        }
        return responseNA();
    }
}
