package com.sec.factory.dummy;

import android.os.Bundle;

/**
 * The private constructor and lack of a factory mean no instance can be made outside this class.
 */
public final class FingerprintEvent {
    public static final String FACTORY_APP_ID = "FACTORY_APP_ID";
    public final Bundle eventData = new Bundle();

    private FingerprintEvent() {
    }
}
