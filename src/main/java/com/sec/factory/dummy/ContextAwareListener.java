/*
 * Callback that ContextAwareManager accepts but only logs, never invoking it.
 */
package com.sec.factory.dummy;

import android.os.Bundle;

public interface ContextAwareListener {
    void onContextChanged(int dataType, Bundle bundle);
}
