/*
 * CPU frequency and state requests are only logged through GedDummyMonitor.warnLog; toString comes
 * from DummyFW.
 */
package com.sec.factory.dummy;

public class CustomFrequencyManager extends DummyFW {

    public void mpdUpdate(int state) {
        GedDummyMonitor.warnLog("CustomFrequencyManager", "mpdUpdate");
    }

    public void requestCPUUpdate(int coreNum, int freq) {
        GedDummyMonitor.warnLog("CustomFrequencyManager", "requestCPUUpdate");
    }
}
