/*
 * Answers RGBPDISP by showing a solid color on screen. It parses an R_G_B argument, packs it into
 * an opaque ARGB int and starts UIDisptestActivity with that color and the RGB test type. It
 * replies OK as soon as the activity is started.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;
import android.content.Intent;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.app.ui.UIDisptestActivity;
import com.sec.factory.support.FtUtil;

public class AtRgbpdisp extends AtCommandHandler {
    /**
     * Test type passed as TEST_TYPE, which selects the solid-color test in the display activity.
     */
    private static final int RGBPDIST_RGB = 300;
    private final Context mContext;

    public AtRgbpdisp(Context context, ResponseWriter writer) {
        super(context);
        this.CMD_NAME = "RGBPDISP";
        this.CLASS_NAME = "AtRgbpdisp";
        this.NUM_ARGS = 4;
        this.mContext = context;
        this.writer = writer;
    }

    public synchronized String handleCommand(String[] args) {
        int numArgs;
        if (STAGE_PARALLEL) {
            numArgs = this.NUM_ARGS + 1;
        } else {
            numArgs = this.NUM_ARGS;
        }
        if (args.length != numArgs) {
            return responseNA();
        } else if (checkArgu(args, new String[]{"0", "0", "0"}) || checkArgu(args, new String[]{"0", "1", "0"})) {
            // "255_0_128" gives R=255, G=0 and B=128. Fewer than three parts or a non-number
            // throws, and nothing here catches it.
            String[] RgbArray = args[3].split("_");
            int R = Integer.parseInt(RgbArray[0]);
            int G = Integer.parseInt(RgbArray[1]);
            int B = Integer.parseInt(RgbArray[2]);
            // Opaque ARGB color from the R_G_B argument
            int Color = (((0xff << 24) | ((R & 0xff) << 16)) | ((G & 0xff) << 8)) | (B & 0xff);
            FtUtil.log_d(this.CLASS_NAME, "RED is 0%x" + R + ", GREEN is 0%x" + G + ", BLUE is 0%x" + B + ", Color is 0%d" + Color);
            Intent intent = new Intent(this.mContext, UIDisptestActivity.class);
            intent.putExtra("TEST_TYPE", RGBPDIST_RGB);
            intent.putExtra("VALUE", Color);
            // CLEAR_TOP reuses a running display activity instead of stacking another; NEW_TASK is
            // required to start it from a non-activity context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            this.mContext.startActivity(intent);
            return responseOK(args[0]);
        } else {
            return responseNA();
        }
    }
}
