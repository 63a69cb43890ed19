package com.sec.factory.dummy;

import android.os.Bundle;

/**
 * Only FingerprintManager makes instances, to report an event to its clients.
 */
public final class FingerprintEvent {
    public static final String FACTORY_APP_ID = "FACTORY_APP_ID";
    public final Bundle eventData = new Bundle();
    public final int eventId;

    FingerprintEvent(int eventId) {
        this.eventId = eventId;
    }
}
