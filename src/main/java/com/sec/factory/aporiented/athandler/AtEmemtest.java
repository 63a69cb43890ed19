package com.sec.factory.aporiented.athandler;

import android.content.Context;

/**
 * Handles AT+EMEMTEST: 1,0 tests the SD card as AT+IMEMTEST tests the internal storage.
 */
public class AtEmemtest extends AtImemtest {
    public AtEmemtest(Context context) {
        super(context, "EMEMTEST", "AtEmemtest", 1);
    }
}
