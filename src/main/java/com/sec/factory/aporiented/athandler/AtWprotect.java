package com.sec.factory.aporiented.athandler;

import android.content.Context;

/**
 * Handles AT+WPROTECT: 1,0 reads the write protect state of the storage; NG when it is missing.
 */
public class AtWprotect extends AtHwindick {
    public AtWprotect(Context context) {
        super(context, "WPROTECT", "AtWprotect", "WRITE_PROTECT");
    }
}
