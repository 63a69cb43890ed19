package com.sec.factory.aporiented.athandler;

import android.content.Context;

/**
 * Handles AT+LDUCCSUM: 1,0 reads the checksum of the LDU (demo unit) image; NG when it is missing.
 */
public class AtLduccsum extends AtHwindick {
    public AtLduccsum(Context context) {
        super(context, "LDUCCSUM", "AtLduccsum", "LDU_CHECKSUM");
    }
}
