/*
 * Tests the shared behaviour of the AT command handlers through one concrete handler. It covers
 * how checkArgu compares the received arguments with an expected list, how the static
 * STAGE_PARALLEL flag changes which argument counts handleCommand accepts, and the exact text of
 * the reply helpers. STAGE_PARALLEL is static and shared by every handler, so tearDown clears it
 * after each test and no later test starts in the parallel stage.
 */
package com.sec.factory.aporiented.athandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sec.factory.host.FactoryLauncher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtCommandHandlerTest {

    @After
    public void tearDown() {
        AtCommandHandler.STAGE_PARALLEL = false;
    }

    @Test
    public void argumentsMatchInAndOutOfTheParallelStage() throws Exception {
        AtLedlampt handler = new AtLedlampt(FactoryLauncher.setUpHost());
        // The two-argument form matches letters regardless of case. Passing false as the third
        // argument makes case count, so "a" no longer matches "A".
        assertTrue(handler.checkArgu(new String[] { "1", "a" }, new String[] { "1", "A" }));
        assertFalse(handler.checkArgu(new String[] { "1", "a" }, new String[] { "1", "A" }, false));
        // Extra trailing received arguments still match the shorter expected list. A received list
        // that is shorter, or that has the same values in another order, does not match.
        assertTrue(handler.checkArgu(new String[] { "1", "0", "00001" }, new String[] { "1", "0" }));
        assertFalse(handler.checkArgu(new String[] { "1" }, new String[] { "1", "0" }));
        assertFalse(handler.checkArgu(new String[] { "0", "1" }, new String[] { "1", "0" }));

        // The parallel stage adds the command's index as one more argument.
        assertEquals(handler.responseNA(), handler.handleCommand(new String[] { "1", "1", "00001" }));
        AtCommandHandler.STAGE_PARALLEL = true;
        assertEquals(handler.responseOK("1"), handler.handleCommand(new String[] { "1", "1", "00001" }));
        assertEquals(handler.responseNA(), handler.handleCommand(new String[] { "1", "1" }));
    }

    @Test
    public void answersFollowTheAtFormat() throws Exception {
        AtLedlampt handler = new AtLedlampt(FactoryLauncher.setUpHost());
        assertEquals("\r\n+LEDLAMPT:1,OK\r\n\r\nOK\r\n", handler.responseOK("1"));
        assertEquals("\r\n+LEDLAMPT:1,NG\r\n\r\nOK\r\n", handler.responseNG("1"));
        assertEquals("\r\n+LEDLAMPT:0,RED\r\n\r\nOK\r\n", handler.responseString("0", "RED"));
        assertEquals("\r\n+LEDLAMPT:NA\r\n\r\nOK\r\n", handler.responseNA());
        assertEquals("AT+LEDLAMPT=0,0\r\n", handler.echoString(new String[] { "0", "0" }));
    }
}
