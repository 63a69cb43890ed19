/*
 * Checks that AtCommandInfo returns its command history newest first, keeps only the newest nine
 * entries and empties a history once it is read. It also checks that a fail record set on one
 * instance is read back from another, and that a real command line through AtParser appears in the
 * information dump.
 */
package com.sec.factory.aporiented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sec.factory.host.FactoryLauncher;
import com.sec.xmldata.support.XMLDataStorage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtCommandInfoTest {

    @Test
    public void historiesKeepTheNewestAndDrainWhenRead() {
        AtCommandInfo info = new AtCommandInfo();
        StringBuilder expected = new StringBuilder();
        // Twelve commands go in, and only the newest nine come back, newest first: CMD11 down to
        // CMD3.
        for (int i = 0; i < 12; i++) {
            info.addCommandHistory("AT+CMD" + i + "\r\n");
        }
        for (int i = 11; i >= 3; i--) {
            expected.append("AT+CMD").append(i).append("\r\n");
        }
        assertEquals(expected.toString(), info.getCommandHistory());
        assertEquals("", info.getCommandHistory());

        // Line breaks inside an entry are removed and one CRLF is added at the end, so "A\r\nB"
        // comes back as "AB\r\n".
        info.addCommandHistory("A\r\nB");
        info.addLogHistory("log");
        assertEquals("AB\r\n", info.getCommandHistory());
        assertEquals("log\r\n", info.getLogHistory());
        assertEquals("", info.getLogHistory());

        info.setFailInfo("AT+KEY=1,0", "timeout");
        // The record is read through a new AtCommandInfo, so it is kept in state that every
        // instance shares.
        assertEquals("Command : AT+KEY=1,0, Reason : timeout", new AtCommandInfo().getFailInfo());
    }

    @Test
    public void theParserRecordsEachCommandAndTheLastNgAnswer() throws Exception {
        Application app = FactoryLauncher.setUpHost();
        XMLDataStorage.instance().parseXML(app);
        ResponseWriter writer = new ResponseWriter(app, false);
        AtParser parser = new AtParser();
        parser.registerAllHandler(app, writer);
        // Reading the shared history empties it, so the dump below holds only this test's line.
        AtCommandInfo.getInstance().getCommandHistory();
        // The 32 G interrupt pin reads back what was written, not "1": NG.
        parser.process("AT+BATTTEST=1,2;AT+ACSENSOR=1,4", writer);
        String dump = AtCommandInfo.getInstance().getInformation();
        assertTrue(dump, dump.contains("Command : AT+ACSENSOR=1,4, Reason : +ACSENSOR:1,NG\r\n"));
        // The two commands of the line appear newest first: ACSENSOR before BATTTEST.
        assertTrue(dump, dump.contains("info : \r\nAT+ACSENSOR=1,4\r\nAT+BATTTEST=1,2\r\n\r\n"));
    }
}
