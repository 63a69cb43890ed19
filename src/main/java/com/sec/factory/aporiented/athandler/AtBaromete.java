package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.aporiented.ResponseWriter;
import com.sec.factory.modules.ModuleSensor;

/**
 * Handles BAROMETE: the barometer (hPa). "0,0" switches it on, "0,1" off (OK when it reads back
 * off), "1,0" answers its reading, the values joined by commas.
 */
public class AtBaromete extends AtGyroscop {
    public AtBaromete(Context context) {
        super(context, "BAROMETE", "AtBaromete", ModuleSensor.ID_MANAGER_BAROMETER, ModuleSensor.ID_MANAGER_BAROMETER);
    }

    public AtBaromete(Context context, ResponseWriter writer) {
        this(context);
        this.writer = writer;
    }
}
