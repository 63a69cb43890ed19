/*
 * Registration and property calls each log through GedDummyMonitor.warnLog and change nothing.
 * setCAProperty reports false, so callers see every property write as failed.
 */
package com.sec.factory.dummy;

public class ContextAwareManager {
    /**
     * Codes passed as the dataType and property arguments of the methods below.
     */
    public static final int WAKE_UP_VOICE_SERVICE = 1;
    public static final int PROPERTY_WAKE_UP_VOICE_SOUND_SOURCE_AM = 16;
    public static final int PROPERTY_WAKE_UP_VOICE_SOUND_SOURCE_GRAMMER = 18;

    public final void registerListener(ContextAwareListener listener, int dataType){
        GedDummyMonitor.warnLog("ContextAwareManager", "registerListener");
    }

    public final void unregisterListener(ContextAwareListener listener, int dataType){
        GedDummyMonitor.warnLog("ContextAwareManager", "unregisterListener");
    }

    public final boolean setCAProperty(int dataType, int property, byte[] sensorData){
        GedDummyMonitor.warnLog("ContextAwareManager", "setCAProperty");
        return false;
    }
}
