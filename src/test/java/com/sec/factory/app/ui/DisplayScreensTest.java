/*
 * Checks display test screens under Robolectric: the RGBPDISP handler's reply and the activity it
 * starts, the background screen picked by its test type, and how the VRR screen sets and restores
 * the refresh_rate_mode setting. Before each test, setUp creates the device root and parses the
 * XML data. Every check reads the color of the disptest_imageview background through background().
 */
package com.sec.factory.app.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;

import com.sec.factory.R;
import com.sec.factory.aporiented.athandler.AtRgbpdisp;
import com.sec.factory.host.DeviceRoot;
import com.sec.xmldata.support.XMLDataStorage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DisplayScreensTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        DeviceRoot.create();
        XMLDataStorage.instance().parseXML(mApp);
    }

    private static int background(Activity activity) {
        View view = activity.findViewById(R.id.disptest_imageview);
        // Casts the background to ColorDrawable, so a screen that puts any other drawable there
        // fails with a ClassCastException.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    @Test
    public void rgbpdispShowsTheColorItSends() {
        AtRgbpdisp handler = new AtRgbpdisp(mApp, null);
        assertEquals("\r\n+RGBPDISP:0,OK\r\n\r\nOK\r\n",
                handler.handleCommand(new String[] {"0", "0", "0", "255_0_128"}));
        // The handler starts the activity itself; the test takes that intent and builds the
        // activity from it.
        Intent intent = shadowOf(mApp).getNextStartedActivity();
        Activity activity = Robolectric.buildActivity(UIDisptestActivity.class, intent).setup().get();
        // "255_0_128" is read as red, green and blue, which gives 0xFF, 0xFF, 0x00, 0x80, that is
        // 0xFFFF0080.
        assertEquals(0xFFFF0080, background(activity));

        // A green value of 256 is out of range and ends as 00, so "0_256_7" shows 0xFF000007.
        handler.handleCommand(new String[] {"0", "1", "0", "0_256_7"});
        intent = shadowOf(mApp).getNextStartedActivity();
        activity = Robolectric.buildActivity(UIDisptestActivity.class, intent).setup().get();
        assertEquals(0xFF000007, background(activity));
    }

    @Test
    public void displayBackgroundShowsTheColorOfItsType() {
        Intent intent = new Intent(mApp, UIDisplayBG.class).putExtra("TEST_TYPE", 1);
        Activity activity = Robolectric.buildActivity(UIDisplayBG.class, intent).setup().get();
        assertEquals(Color.WHITE, background(activity));
        // getInstance returns the activity that was just built.
        assertEquals(activity, UIDisplayBG.getInstance());
    }

    @Test
    public void vrrScreenSetsTheRefreshRateModeAndRestoresIt() {
        Intent intent = new Intent(mApp, UIVrrDisptestActivity.class).putExtra("TEST_FILENAME", "BLACK")
                .putExtra("TEST_SPEED", 2).putExtra("TEST_RATE", 120);
        ActivityController<UIVrrDisptestActivity> controller =
                Robolectric.buildActivity(UIVrrDisptestActivity.class, intent).setup();
        assertEquals(Color.BLACK, background(controller.get()));
        // The TEST_SPEED extra of 2 is written to the secure setting while the screen is shown.
        assertEquals(2, Settings.Secure.getInt(mApp.getContentResolver(), "refresh_rate_mode", -1));

        mApp.sendBroadcast(new Intent(UIVrrDisptestActivity.VRRDISPTEST_END));
        // Idling the main looper delivers the end broadcast before isFinishing is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(true, controller.get().isFinishing());
        controller.pause().stop().destroy();
        // The mode reads 0 again only after the controller has been paused, stopped and destroyed.
        assertEquals(0, Settings.Secure.getInt(mApp.getContentResolver(), "refresh_rate_mode", -1));
    }
}
