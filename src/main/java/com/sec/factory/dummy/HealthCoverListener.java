/*
 * Callback for received bytes and their length; HealthCoverManager never calls it.
 */
package com.sec.factory.dummy;

public interface HealthCoverListener {
    void onDataReceived(byte[] data, int length);
}
