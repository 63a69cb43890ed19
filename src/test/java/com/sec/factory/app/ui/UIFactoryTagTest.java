/*
 * Opens the factory tag activity under Robolectric, once with no intent and once from the intent
 * that a tag tap starts, and checks that it shows a single content view. Each test prepares the
 * app with FactoryLauncher.setUpHost.
 */
package com.sec.factory.app.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.view.ViewGroup;

import com.sec.factory.host.FactoryLauncher;
import com.sec.factory.host.RadioHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class UIFactoryTagTest {

    @Test
    public void tagScreenOpensWithItsLayoutAndClosesWithoutATag() throws Exception {
        FactoryLauncher.setUpHost();
        UIFactoryTag activity = Robolectric.buildActivity(UIFactoryTag.class).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
        // With no tag intent, the activity finishes right after setup.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aTagCommandWithoutItsValueIsSkippedWithoutACrash() throws Exception {
        Application app = FactoryLauncher.setUpHost();
        // The tag is read on the calling thread, so what the reading throws reaches the test.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Taps a tag of this MIME type that holds the AT command text.
        RadioHost.tap(app, "application/com.aircmd.tag", "AT+SETTESTNV=5");
        // Builds the activity from the intent that the tap started.
        UIFactoryTag activity = Robolectric.buildActivity(UIFactoryTag.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(1, ((ViewGroup) activity.findViewById(android.R.id.content)).getChildCount());
    }
}
