package com.sec.factory.aporiented.athandler;

import android.content.Context;

import com.sec.factory.modules.ModuleSensor;

/**
 * Handles GRIPSENS: the grip sensor. "0,0" switches it on, "0,1" off (OK when it reads back off),
 * "1,0" answers its reading, the values joined by commas.
 */
public class AtGripsens extends AtGyroscop {
    public AtGripsens(Context context) {
        super(context, "GRIPSENS", "AtGripsens", ModuleSensor.ID_MANAGER_GRIP_WIFI, ModuleSensor.ID_MANAGER_GRIP);
    }
}
