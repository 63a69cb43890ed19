/*
 * Drives the LED through kernel nodes read and written by key with Support.Kernel. COLORS and
 * NODES are parallel arrays: index i is a colour's name and its node. Index 0 (off) has no node,
 * so every loop starts at 1.
 */
package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

/**
 * LED lamp: 1,n lights colour n (0 off, 1 red, 2 green, 3 blue) through the LED nodes; 0,0 reads
 * back the colour that is lit.
 */
public class AtLedlampt extends AtCommandHandler {
    private static final String[] COLORS = { "OFF", "RED", "GREEN", "BLUE" };
    /**
     * The null at index 0 is never read or written, because both loops start at 1.
     */
    private static final String[] NODES = { null, "LED_RED", "LED_GREEN", "LED_BLUE" };
    private static final String LED_ON = "255";
    private static final String LED_OFF = "0";

    public AtLedlampt(Context context) {
        super(context);
        CMD_NAME = "LEDLAMPT";
        CLASS_NAME = "AtLedlampt";
        NUM_ARGS = 2;
    }

    public AtLedlampt(Context context, int commandType) {
        this(context);
        mCommandType = commandType;
    }

    @Override
    public synchronized String handleCommand(String[] argu) {
        if (argu.length != (STAGE_PARALLEL ? NUM_ARGS + 1 : NUM_ARGS)) {
            return responseNA();
        }

        if (checkArgu(argu, new String[] { "0", "0" })) {
            String lit = COLORS[0];
            // Any node that reads other than "0" counts as lit, and a later index overwrites an
            // earlier one. With red and blue both at 255 the answer is BLUE; an unreadable node
            // counts as off.
            for (int i = 1; i < NODES.length; i++) {
                String value = Support.Kernel.read(NODES[i]);
                if (value != null && !LED_OFF.equals(value)) {
                    lit = COLORS[i];
                }
            }
            return responseString(argu[0], lit);
        }

        // The colour argument picks which node gets LED_ON. Every other node gets LED_OFF, so
        // "1,2" writes 0, 255, 0 to red, green and blue, and "1,0" turns all three off.
        for (int color = 0; color < COLORS.length; color++) {
            if (checkArgu(argu, new String[] { "1", String.valueOf(color) })) {
                FtUtil.log_d(CLASS_NAME, "handleCommand", "LED : " + COLORS[color]);
                boolean result = true;
                for (int i = 1; i < NODES.length; i++) {
                    // &= evaluates every write even after one fails, so all nodes are still set;
                    // one failure answers NG.
                    result &= Support.Kernel.write(NODES[i], i == color ? LED_ON : LED_OFF);
                }
                return result ? responseOK(argu[0]) : responseNG(argu[0]);
            }
        }

        // A colour outside 0 to 3, or any other first argument, answers NA.
        return responseNA();
    }
}
