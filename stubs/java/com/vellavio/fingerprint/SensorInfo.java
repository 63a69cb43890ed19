package com.vellavio.fingerprint;

/**
 * Stand-in for the fingerprint sensor vendor's SDK (SensorInfo): what a swipe sensor reports
 * about itself.
 */
public class SensorInfo {
    public int flexId;
    public int productId;
    public String fwVersion;
}
