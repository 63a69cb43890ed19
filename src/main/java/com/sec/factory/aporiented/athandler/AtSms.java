/*
 * Handles SMS: 0,number,text sends the text to the number through the default SmsManager and
 * answers OK, or NG when the send throws; anything else gets NA.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.telephony.SmsManager;

import com.sec.factory.support.FtUtil;

/**
 * SMS=0,number,text sends a text message through the telephony SmsManager.
 */
public class AtSms extends AtCommandHandler {
    public AtSms(Context context) {
        super(context);
        CMD_NAME = "SMS";
        CLASS_NAME = "AtSms";
        NUM_ARGS = 3;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] {"0"})) {
            try {
                // No sent or delivery intents are passed, so OK means only that SmsManager
                // accepted the message, not that it was delivered.
                SmsManager.getDefault().sendTextMessage(argu[1], null, argu[2], null, null);
                FtUtil.log_d(CLASS_NAME, "handleCommand", "sent to " + argu[1]);
                return responseOK(argu[0]);
            } catch (RuntimeException e) {
                FtUtil.log_e(e);
                return responseNG(argu[0]);
            }
        }
        return responseNA();
    }
}
