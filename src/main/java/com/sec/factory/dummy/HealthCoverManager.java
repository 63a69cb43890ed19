/*
 * Cover data calls only log through GedDummyMonitor.warnLog. getHealthCoverManager returns null,
 * so its callers must check before use.
 */
package com.sec.factory.dummy;

public class HealthCoverManager {
    /**
     * No instance is made here; callers get null every time.
     */
    public static HealthCoverManager getHealthCoverManager() {
        return null;
    }

    public void registerListener(HealthCoverListener healthCoverListener) {
        GedDummyMonitor.warnLog("HealthCoverManager", "registerListener");
    }

    public void unregisterListener(HealthCoverListener healthCoverListener) {
        GedDummyMonitor.warnLog("HealthCoverManager", "unregisterListener");
    }

    public void writeData(byte[] tx_data) {
        GedDummyMonitor.warnLog("HealthCoverManager", "writeData");
    }
}
