package com.sec.factory.aporiented.athandler;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.sec.factory.modules.ModuleNfc;

/**
 * Handles PAYMENTS: reads the package of the default NFC payment service (1,0,0,0), NG when none
 * is set and NA on a device without NFC.
 */
public class AtPayments extends AtCommandHandler {

    public AtPayments(Context context) {
        super(context);
        CMD_NAME = "PAYMENTS";
        CLASS_NAME = "AtPayments";
        NUM_ARGS = 4;
    }

    @Override
    public synchronized String handleCommand(String[] args) {
        if (args.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS) || !ModuleNfc.isSupportNfc(context)) {
            return responseNA();
        }

        if (checkArgu(args, new String[]{"1", "0", "0", "0"})) {
            // Settings.Secure.NFC_PAYMENT_DEFAULT_COMPONENT, a flattened component name.
            String flat = Settings.Secure.getString(context.getContentResolver(), "nfc_payment_default_component");
            ComponentName component = flat == null ? null : ComponentName.unflattenFromString(flat);
            return component == null ? responseNG(args[0]) : responseString(args[0], component.getPackageName());
        }
        return responseNA();
    }
}
