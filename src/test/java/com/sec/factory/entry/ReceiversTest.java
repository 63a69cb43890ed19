/*
 * Sends broadcasts through the app that FactoryLauncher.setUpHost prepares, and checks what the
 * receivers do: which services start or stop, in what order, and which properties, kernel nodes,
 * wake lock and notifications they set. send() idles the main looper after each broadcast, so the
 * receivers have run before the assertions read the services that the shadow application queued.
 * Each nextStarted or nextStopped call takes one queued service, so the asserted sequence is the
 * order the receivers issued them. System properties set during a test change the branch that a
 * later broadcast takes in that same test.
 */
package com.sec.factory.entry;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemProperties;

import com.sec.factory.dummy.FactoryTest;
import com.sec.factory.host.FactoryLauncher;
import com.sec.factory.modules.ModuleCommon;
import com.sec.factory.modules.ModulePower;
import com.sec.xmldata.support.Support;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The broadcasts that start, stop and set up the app, delivered to the manifest's receivers.
 */
@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = FactoryLauncher.setUpHost();
    }

    private void send(Intent intent) {
        mApp.sendBroadcast(intent);
        // Delivery is posted to the main looper, and idling runs it before the test reads any
        // result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String nextStarted() {
        Intent intent = shadowOf(mApp).getNextStartedService();
        // Returns null when no further service start is queued, which lets a test assert that
        // nothing more was started.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private String nextStopped() {
        Intent intent = shadowOf(mApp).getNextStoppedService();
        return intent == null ? null : intent.getComponent().getClassName();
    }

    @Test
    public void factoryBootStartsFtClientAndSetsTheFactoryState() throws Exception {
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // On a factory boot, the two factory test services start before FtClient, in this order.
        assertEquals("com.sec.factory.app.factorytest.FactoryTestSupportService", nextStarted());
        assertEquals("com.sec.factory.app.factorytest.FactoryTestNvObserver", nextStarted());
        assertEquals("com.sec.factory.aporiented.FtClient", nextStarted());
        ModuleCommon common = ModuleCommon.instance(mApp);
        assertTrue(common.isRunningFtClient());
        assertTrue(common.is15TestEnable());
        assertEquals("1", Support.Properties.get("FTCLIENT_ENABLED"));
        assertEquals("OFF", Support.Kernel.read("FACTORY_MODE"));
        assertEquals("1", Support.Kernel.read("SWITCH_FACTORY_STATE"));
        // The first posted notification carries the title "Boot Completed".
        assertEquals("Boot Completed", shadowOf(mApp.getSystemService(NotificationManager.class))
                .getAllNotifications().get(0).extras.getString("android.title"));
    }

    @Test
    public void userBootStartsFtClientOnlyForAJig() throws Exception {
        SystemProperties.set(FactoryTest.PROP_FACTORY_BINARY, "user");
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // On a user binary, only FtClient starts, with FTCLIENT_ENABLED set to 0 and FACTORY_MODE
        // set to ON.
        assertEquals("com.sec.factory.aporiented.FtClient", nextStarted());
        assertEquals("0", Support.Properties.get("FTCLIENT_ENABLED"));
        assertEquals("ON", Support.Kernel.read("FACTORY_MODE"));

        Files.writeString(Paths.get(Support.Kernel.getFilePath("JIG_CONNECTION_CHECK")), "USB");
        // The FtClient state is cleared before the second boot, so with USB on the jig node that
        // boot starts DummyFtClient instead.
        ModuleCommon.instance(mApp).setFtClientState(false);
        send(new Intent(Intent.ACTION_BOOT_COMPLETED));
        assertEquals("com.sec.factory.aporiented.DummyFtClient", nextStarted());
    }

    @Test
    public void reconnectAndEmRequestsRestartFtClient() {
        send(new Intent("com.sec.atd.em_at_activation_request"));
        assertEquals("com.sec.factory.aporiented.FtClient", nextStopped());
        Intent started = shadowOf(mApp).getNextStartedService();
        // The default is false, so a true result shows the restart carried SEND_RESPONSE set to
        // true.
        assertTrue(started.getBooleanExtra("SEND_RESPONSE", false));

        send(new Intent("com.sec.atd.request_reconnect"));
        assertEquals("com.sec.factory.aporiented.FtClient", nextStopped());
        // The default here is true, so a false result shows the reconnect's restart carried the
        // extra set to false.
        assertFalse(shadowOf(mApp).getNextStartedService().getBooleanExtra("SEND_RESPONSE", true));

        send(new Intent("com.sec.factory.stop_ftclient"));
        assertEquals("com.sec.factory.aporiented.FtClient", nextStopped());
        // A stop request stops FtClient without starting it again.
        assertNull(nextStarted());

        // A user binary that isn't running the factory app does not reconnect.
        SystemProperties.set(FactoryTest.PROP_FACTORY_BINARY, "user");
        SystemProperties.set(FactoryTest.PROP_RUNNING_FACTORY_APP, "false");
        send(new Intent("com.sec.atd.request_reconnect"));
        // Nothing is stopped, so the reconnect is ignored in this state.
        assertNull(nextStopped());
    }

    @Test
    public void protectedActionsStartStopAndSetWhatTheyName() {
        send(new Intent("com.sec.factory.entry.REQUEST_FTCLIENT_START"));
        assertEquals("com.sec.factory.aporiented.FtClient", nextStarted());
        send(new Intent("com.samsung.datadistributor.request_reconnect"));
        assertEquals("com.sec.factory.aporiented.UsbFtClient", nextStarted());
        send(new Intent("com.samsung.datadistributor.disconnect"));
        assertEquals("com.sec.factory.aporiented.UsbFtClient", nextStopped());

        send(new Intent("com.sec.factory.entry.REQUEST_FACTORY_RESET"));
        // A factory reset request leaves the reset flag file in place.
        assertTrue(new File(Support.Kernel.getFilePath("SECEFS_RESET_FLAG_FILE")).exists());

        send(new Intent("com.sec.android.app.factorytest").putExtra("COMMAND", "FFFFFF01"));
        // FFFFFF01 takes the wake lock and writes 1 to BATT_FACTORY_MODE; FFFFFF00 writes 0 again.
        assertTrue(ModulePower.instance(mApp).isHeldWakeLock());
        assertEquals("1", Support.Kernel.read("BATT_FACTORY_MODE"));
        send(new Intent("com.sec.android.app.factorytest").putExtra("COMMAND", "FFFFFF00"));
        assertEquals("0", Support.Kernel.read("BATT_FACTORY_MODE"));
    }

    @Test
    public void rilReleaseCommandReleasesTheWakeLockThatItsAcquireTook() {
        send(new Intent("com.sec.android.app.factorytest").putExtra("COMMAND", "FFFFFF01"));
        assertTrue(ModulePower.instance(mApp).isHeldWakeLock());
        send(new Intent("com.sec.android.app.factorytest").putExtra("COMMAND", "FFFFFF00"));
        // The release command frees the same wake lock that the acquire took.
        assertFalse(ModulePower.instance(mApp).isHeldWakeLock());
    }

    @Test
    public void secretCodeOpensTheFactoryTestOnceItIsEnabled() {
        // The secret code is handled only once factory mode is set.
        SystemProperties.set(FactoryTest.PROP_FACTORY_MODE, "true");
        Intent code = new Intent("com.samsung.android.action.SECRET_CODE", Uri.parse("android_secret_code://$$15"));
        // Robolectric does not match the secret code's data against the manifest's filter, so the
        // code goes to the receiver that the manifest names for it.
        assertEquals(1, mApp.getPackageManager().queryBroadcastReceivers(code, 0).size());
        ProtectedFactoryTestBroadcastReceiver receiver = new ProtectedFactoryTestBroadcastReceiver();
        // The first code starts no activity and only sets the static mPrepare15Test flag.
        receiver.onReceive(mApp, code);
        assertNull(shadowOf(mApp).getNextStartedActivity());
        assertTrue(ProtectedFactoryTestBroadcastReceiver.mPrepare15Test);

        // After enable15Test, the same code opens FactoryTestMain and clears the flag.
        ModuleCommon.instance(mApp).enable15Test();
        receiver.onReceive(mApp, code);
        assertEquals("com.sec.factory.app.factorytest.FactoryTestMain",
                shadowOf(mApp).getNextStartedActivity().getComponent().getClassName());
        assertFalse(ProtectedFactoryTestBroadcastReceiver.mPrepare15Test);
    }
}
