/*
 * Checks Support's lookups and NVAccessor against a device root and XML data parsed in setUp.
 * Kernel ids resolve to paths under the root and are read and written there. Ids that are not
 * defined give each accessor's fallback: "Unknown", null, false, 0 or a given default. NV items
 * keep their bytes in a file that Support also knows by id.
 */
package com.sec.xmldata.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.robolectric.RuntimeEnvironment;

import com.sec.factory.host.DeviceRoot;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SupportTest {
    private Path mRoot;

    @Before
    public void setUp() throws Exception {
        mRoot = DeviceRoot.create();
        assertTrue(XMLDataStorage.instance().parseXML(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void kernelIdResolvesUnderTheDeviceRootAndWritesAreReadBack() throws Exception {
        String path = Support.Kernel.getFilePath("PATH_HALLIC_STATE3");
        // The id resolves to its node under the device root, not to an absolute device path.
        assertEquals(mRoot.resolve("sys/class/sec/sec_key/hall_detect").toString(), path);
        assertEquals("OPEN", Support.Kernel.read("PATH_HALLIC_STATE3"));
        // A path that already starts with the root is not prefixed again.
        assertEquals("OPEN", Support.Kernel.readFromPath(path, true));

        // write replaces the node's content, so the file holds exactly CLOSE afterwards.
        assertTrue(Support.Kernel.write("PATH_HALLIC_STATE3", "CLOSE"));
        assertEquals("CLOSE", Files.readString(mRoot.resolve("sys/class/sec/sec_key/hall_detect")));
        assertEquals("CLOSE", Support.Kernel.read("PATH_HALLIC_STATE3"));

        // writeNsync starts the node with "A\n" and the continuous write appends "B\n". The
        // continuous read gives both lines without the final line end, while plain read gives only
        // the first line.
        assertTrue(Support.Kernel.writeNsync("FACTORY_FAILHIST", "A\n"));
        assertTrue(Support.Kernel.writeNsyncContinuous("FACTORY_FAILHIST", "B\n"));
        assertEquals("A\nB", Support.Kernel.readNsyncContinuous("FACTORY_FAILHIST", false));
        assertEquals("A", Support.Kernel.read("FACTORY_FAILHIST"));
    }

    @Test
    public void missingIdsGiveWhatTheirCallersExpect() {
        // An undefined id gives each accessor's fallback value rather than throwing.
        assertEquals("Unknown", Support.Kernel.getFilePath("NO_SUCH_NODE"));
        assertNull(Support.Kernel.read("NO_SUCH_NODE"));
        assertFalse(Support.Kernel.write("NO_SUCH_NODE", "1"));
        assertFalse(Support.Kernel.isExistFile("NO_SUCH_NODE"));
        assertEquals("Unknown", Support.Feature.getString("NO_SUCH_FEATURE"));
        assertFalse(Support.Feature.getBoolean("NO_SUCH_FEATURE"));
        assertTrue(Support.Feature.getBoolean("NO_SUCH_FEATURE", true));
        assertEquals(0, Support.Spec.getInt("NO_SUCH_SPEC"));
        assertFalse(Support.TestCase.getEnabled("NO_SUCH_TEST"));
        assertEquals("Unknown", Support.Properties.get("NO_SUCH_PROPERTY"));
        assertNull(Support.FactoryTestMenu.getEnable("NO_SUCH_ITEM"));
    }

    @Test
    public void nvItemsPersistInTheirFile() {
        // An item never set reads 'N'. Setting items 12 and 3 leaves item 4 at 'N'.
        assertEquals('N', NVAccessor.getNV(12));
        assertTrue(NVAccessor.setNV(12, (byte) 'P'));
        assertTrue(NVAccessor.setNV(3, (byte) 'F'));
        assertEquals('P', NVAccessor.getNV(12));
        assertEquals('F', NVAccessor.getNV(3));
        assertEquals('N', NVAccessor.getNV(4));
        assertTrue(Support.Kernel.isExistFile("FACTORY_NV"));
        String path = Support.Kernel.getFilePath("FACTORY_NV");
        // The permission reads back as an octal string.
        assertTrue(Support.Kernel.setPermission(path, true, false, true, true, true, false));
        assertEquals("755", Support.Kernel.getFilePermission(path));
    }
}
