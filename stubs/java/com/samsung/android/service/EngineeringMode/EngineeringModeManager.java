package com.samsung.android.service.EngineeringMode;

import android.content.Context;

import com.sec.factory.dummy.GedDummyMonitor;

/**
 * Stand-in for the vendor's engineering mode service, which this host does not have: it is never
 * connected and grants no mode.
 */
public class EngineeringModeManager {
    public EngineeringModeManager(Context context) {
        GedDummyMonitor.warnLog("EngineeringModeManager", "EngineeringModeManager");
    }

    public boolean isConnected() {
        return false;
    }

    public int getStatus(int mode) {
        return 0;
    }
}
