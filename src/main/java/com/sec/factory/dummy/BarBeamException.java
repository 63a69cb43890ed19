/*
 * Checked exception for the BarBeamFactory calls. Each constructor first reports its use through
 * GedDummyMonitor.warnLog, so when the fatal flag is set, building one throws
 * IllegalStateException instead.
 */
package com.sec.factory.dummy;

public class BarBeamException extends Exception {
    private static final long serialVersionUID = 1L;

    /**
     * The no-argument form leaves the message null.
     */
    public BarBeamException() {
        GedDummyMonitor.warnLog("BarBeamException", "BarBeamException");
    }

    public BarBeamException(String detailMessage) {
        super(detailMessage);
        GedDummyMonitor.warnLog("BarBeamException", "BarBeamException");
    }

    public BarBeamException(Throwable throwable) {
        super(throwable);
        GedDummyMonitor.warnLog("BarBeamException", "BarBeamException");
    }

    public BarBeamException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
        GedDummyMonitor.warnLog("BarBeamException", "BarBeamException");
    }
}
