/*
 * Runs NfcTestService once per case against the radio host and reads the NFC result byte the
 * service leaves in NV. run sets the SIM answer and whether a tag is present, then starts the
 * service. It then lets the main looper run through the service's delayed steps before the byte is
 * read. 'P' is expected only when the SIM answers 1 and a tag is there; any other case leaves 'N'.
 */
package com.sec.factory.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.RadioHost;
import com.sec.xmldata.support.NVAccessor;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NfcTestServiceTest {
    // NFC is factory test item 9; its result goes to NV item 9.
    private static final int NV_NFC_ITEM = 9;
    private Application mApp;
    private Path mRoot;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        assertTrue(XMLDataStorage.instance().parseXML(mApp));
    }

    /**
     * The SIM answer must be written, and the tag node deleted when needed, before
     * RadioHost.setUp. The host reads the tree as it stands at that moment.
     */
    private byte run(String simData, boolean tag) throws Exception {
        Files.writeString(mRoot.resolve("host/radio/nfc_sim"), simData);
        if (!tag) {
            Files.delete(mRoot.resolve("host/radio/nfc_tag"));
        }
        RadioHost.setUp(mApp);
        Robolectric.buildService(NfcTestService.class).create().startCommand(0, 1);
        // Advances the main looper's clock by 11 seconds, so that every delayed message and
        // timeout of the service has run before NV is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        return NVAccessor.getNV(NV_NFC_ITEM);
    }

    @Test
    public void aSimPassAndATagRecordAPass() throws Exception {
        assertEquals('P', run("1", true));
    }

    @Test
    public void aSimFailOrNoTagRecordNothing() throws Exception {
        assertEquals('N', run("0", true));
        // Both runs share one device root. The second deletes the tag node that the first left in
        // place.
        assertEquals('N', run("1", false));
    }
}
