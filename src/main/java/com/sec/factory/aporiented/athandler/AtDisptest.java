/*
 * Opens the UIDisplayBG activity filled white or black, depending on the second argument. It
 * answers OK once the start has been requested, and answers NA for any other pattern.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.support.FtUtil;

/**
 * Display test: 0,1 shows white and 0,2 black on UIDisplayBG, started as AtTspptestStandard
 * starts it.
 */
public class AtDisptest extends AtCommandHandler {
    /**
     * These values double as the second argument of the command and as the TEST_TYPE extra.
     */
    private static final int DISPLAY_WHITE = 1;
    private static final int DISPLAY_BLACK = 2;

    public AtDisptest(Context context) {
        super(context);
        CMD_NAME = "DISPTEST";
        CLASS_NAME = "AtDisptest";
        NUM_ARGS = 2;
    }

    public AtDisptest(Context context, ResponseWriter writer) {
        this(context);
        this.writer = writer;
    }

    public AtDisptest(Context context, ResponseWriter writer, int commandType) {
        this(context, writer);
        mCommandType = commandType;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        // With command type 1, the command line is echoed before the answer.
        if (mCommandType == 1) {
            writer.write(echoString(argu));
        }

        // "0,1" selects white and "0,2" black; the number matched is passed on unchanged.
        for (int type : new int[] { DISPLAY_WHITE, DISPLAY_BLACK }) {
            if (checkArgu(argu, new String[] { "0", String.valueOf(type) })) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "display type : " + type);
                Intent intent = new Intent();
                intent.setClassName("com.sec.factory", "com.sec.factory.app.ui.UIDisplayBG");
                intent.putExtra("TEST_TYPE", type);
                // NEW_TASK is needed because the context is not an activity. CLEAR_TOP reuses a
                // UIDisplayBG that is already open, so the new type reaches it.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
                // OK means the start was requested, not that the screen has shown the colour.
                return responseOK(argu[0]);
            }
        }

        return responseNA();
    }
}
