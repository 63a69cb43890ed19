package com.sec.factory.aporiented;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtCommandInfoTest {

    @Test
    public void historiesKeepTheNewestAndDrainWhenRead() {
        AtCommandInfo info = new AtCommandInfo();
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 12; i++) {
            info.addCommandHistory("AT+CMD" + i + "\r\n");
        }
        for (int i = 11; i >= 3; i--) {
            expected.append("AT+CMD").append(i).append("\r\n");
        }
        assertEquals(expected.toString(), info.getCommandHistory());
        assertEquals("", info.getCommandHistory());

        info.addCommandHistory("A\r\nB");
        info.addLogHistory("log");
        assertEquals("AB\r\n", info.getCommandHistory());
        assertEquals("log\r\n", info.getLogHistory());
        assertEquals("", info.getLogHistory());

        info.setFailInfo("AT+KEY=1,0", "timeout");
        assertEquals("Command : AT+KEY=1,0, Reason : timeout", new AtCommandInfo().getFailInfo());
    }
}
