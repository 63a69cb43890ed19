package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;

/**
 * The camera test of the newer camera test app: the same request and reply as AT+CAMETEST, under
 * its own name.
 */
public class AtNcamtest extends AtCametest {
    public AtNcamtest(Context context, ResponseWriter writer) {
        this(context, writer, 0);
    }

    public AtNcamtest(Context context, ResponseWriter writer, int commandType) {
        super(context, writer, commandType);
        CMD_NAME = "NCAMTEST";
        CLASS_NAME = "AtNcamtest";
    }
}
