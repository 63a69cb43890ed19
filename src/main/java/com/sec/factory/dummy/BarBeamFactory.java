/*
 * Each method logs its call through GedDummyMonitor.warnLog and does nothing else. The start and
 * stop calls report false, and the constructor taking an Activity always throws BarBeamException
 * after logging.
 */
package com.sec.factory.dummy;

import android.app.Activity;

public class BarBeamFactory {
    public BarBeamFactory(android.content.Context c, Hop[] hopSequence) throws BarBeamException {
        GedDummyMonitor.warnLog("BarBeamFactory", "BarBeamFactory");
    }

    public BarBeamFactory(android.content.Context c) throws BarBeamException {
        GedDummyMonitor.warnLog("BarBeamFactory", "BarBeamFactory");
    }

    /**
     * Ignores authKey and reports false without throwing BarBeamException, though warnLog can
     * still throw IllegalStateException.
     */
    public boolean StartBarBeamFactory(byte[] authKey) throws BarBeamException {
        GedDummyMonitor.warnLog("BarBeamFactory", "StartBarBeamFactory");
        return false;
    }

    public boolean StopBarBeamFactory() throws BarBeamException {
        GedDummyMonitor.warnLog("BarBeamFactory", "StopBarBeamFactory");
        return false;
    }

    public void setHopSequence(Hop[] mSequence) throws BarBeamException {
        GedDummyMonitor.warnLog("BarBeamFactory", "setHopSequence");
    }

    /**
     * An Activity argument picks this overload over the Context one because it is more specific,
     * so such calls always end in BarBeamException.
     */
    public BarBeamFactory(Activity a, Hop[] mSequence) throws BarBeamException {
        GedDummyMonitor.warnLog("BarBeamFactory", "BarBeamFactory");
        throw new BarBeamException("BarBeamException in getBarBeam");
    }
}
