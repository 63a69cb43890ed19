package com.vellavio.fingerprint;

/**
 * Stand-in for the fingerprint sensor vendor's SDK (FingerprintCore): the listener through which
 * Fingerprint reports its events.
 */
public class FingerprintCore {
    public interface EventListener {
        void onEvent(FingerprintEvent event);
    }
}
