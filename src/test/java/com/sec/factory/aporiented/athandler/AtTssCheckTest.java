/*
 * Checks AtTssCheck's check and clear sub-commands against one JSON file in a fake device tree.
 * Everything runs as one sequence, so the file's state carries over from each step to the next.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;

import com.sec.factory.host.DeviceRoot;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtTssCheckTest {

    @Test
    public void checkAnswersNoneUntilTheFileHoldsSomethingAndClearEmptiesIt() throws Exception {
        Path file = DeviceRoot.create().resolve("efs/imei/countryiso_code.json");
        XMLDataStorage.instance().parseXML(RuntimeEnvironment.getApplication());
        AtTssCheck handler = new AtTssCheck(RuntimeEnvironment.getApplication());
        String[] check = {"1", "0", "0"};
        String[] clear = {"0", "0", "0"};

        // A missing file is already clear.
        assertEquals("\r\n+TSSCHECK:1,NONE\r\n\r\nOK\r\n", handler.handleCommand(check));
        assertEquals("\r\n+TSSCHECK:0,OK\r\n\r\nOK\r\n", handler.handleCommand(clear));

        // createDirectories makes efs/imei if it is absent and does nothing if it already exists,
        // so the write below cannot fail for a missing parent.
        Files.createDirectories(file.getParent());
        Files.writeString(file, "{\"countryiso\":\"KR\"}");
        assertEquals("\r\n+TSSCHECK:1,NG\r\n\r\nOK\r\n", handler.handleCommand(check));
        assertEquals("\r\n+TSSCHECK:0,OK\r\n\r\nOK\r\n", handler.handleCommand(clear));
        // Clear truncates the file rather than deleting it, and the empty file then reads as NONE,
        // exactly like a missing one.
        assertEquals("", Files.readString(file));
        assertEquals("\r\n+TSSCHECK:1,NONE\r\n\r\nOK\r\n", handler.handleCommand(check));
    }
}
