package com.vellavio.fingerprint;

/**
 * Stand-in for the fingerprint sensor vendor's SDK (SensorTest): the sensor test script a caller
 * asks Fingerprint.request to run.
 */
public class SensorTest {
    public int scriptId;
    public int options;
    public int dataLogOpt;
    public int unitId;
}
