/*
 * Opens two factory screens with SensorHost set up and checks what they show. The sensor test
 * screen's manager and file sections must show the same accelerometer values that ModuleSensor
 * reads in its own tests. The light calibration screen must open on its gray background. tearDown
 * switches off the sensors the screen turned on, so none stay on into the next test.
 */
package com.sec.factory.modules.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sec.factory.R;
import com.sec.factory.app.ui.UILightSensorCal;
import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.SensorHost;
import com.sec.factory.modules.ModuleSensor;
import com.sec.xmldata.support.XMLDataStorage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SensorScreensTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        DeviceRoot.create();
        XMLDataStorage.instance().parseXML(mApp);
        SensorHost.setUp(mApp);
    }

    @After
    public void tearDown() {
        ModuleSensor.instance(mApp).SensorOff();
    }

    @Test
    public void sensorTestScreenShowsManagerAndFileReadings() throws Exception {
        // setup() takes the activity through create, start and resume, so the screen has already
        // switched its sensors on.
        ActivityController<ModuleSensorTestActivity> controller = Robolectric.buildActivity(ModuleSensorTestActivity.class).setup();
        ModuleSensorTestActivity activity = controller.get();
        assertEquals("\n= SensorManager Read =", ((TextView) activity.findViewById(R.id.manager)).getText().toString());
        // Real time first, for the manager reading to arrive, then 500 ms of looper time so that
        // the screen's posted updates reach its views.
        Thread.sleep(100);
        Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        String manager = ((TextView) activity.findViewById(R.id.manager_once_test)).getText().toString();
        assertTrue(manager, manager.startsWith("[ Accelermeter ]\n\tXYZ>\n\t\t0.12\n\t\t-0.2\n\t\t9.79"));
        String file = ((TextView) activity.findViewById(R.id.file_once_test)).getText().toString();
        assertTrue(file, file.startsWith("\n[ Accelermeter ]\n\tXYZ>\n\t\t-6\n\t\t17\n\t\t509"));
        // Pausing lets the screen stop its own updates before tearDown switches the sensors off.
        controller.pause();
    }

    @Test
    public void lightCalibrationScreenOpensOnItsGrayScreen() {
        // The sensor number goes in as a string extra.
        Intent intent = new Intent(mApp, UILightSensorCal.class).putExtra("sensorNum", "1");
        UILightSensorCal activity = Robolectric.buildActivity(UILightSensorCal.class, intent).setup().get();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The first child of the content view carries the screen's background colour as a
        // ColorDrawable.
        assertEquals(0xFFE6E6E6, ((ColorDrawable) content.getChildAt(0).getBackground()).getColor());
    }
}
