/*
 * Each test sets up a fresh host, parses the XML and registers UsbAtParser's handlers with a
 * writer whose listener collects every answer. run clears the collected answers, processes one
 * line, pumps the other-app host and the main looper five times and joins the answers into one
 * string. Some answers, such as DEBUGLVC and SYSDUMP, begin with the echoed command line, while
 * others begin with CRLF. An unknown command gets a bare "NA".
 */
package com.sec.factory.aporiented;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sec.factory.host.FactoryLauncher;
import com.sec.factory.host.OtherAppsHost;
import com.sec.xmldata.support.Support;
import com.sec.xmldata.support.XMLDataStorage;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One test a job of UsbFtClient's parser, registered as UsbFtClient registers it.
 */
@RunWith(RobolectricTestRunner.class)
public class UsbAtParserTest {
    private Application mApp;
    private final List<String> mAnswers = new ArrayList<>();
    private ResponseWriter mWriter;
    private UsbAtParser mParser;

    @Before
    public void setUp() throws Exception {
        mApp = FactoryLauncher.setUpHost();
        XMLDataStorage.instance().parseXML(mApp);
        mWriter = new ResponseWriter(mApp, false);
        mWriter.setResponseListener(resp -> mAnswers.add(resp));
        mParser = new UsbAtParser();
        mParser.registerAllHandler(mApp, mWriter);
    }

    private String run(String line) {
        mAnswers.clear();
        mParser.process(line, mWriter);
        for (int i = 0; i < 5; i++) {
            OtherAppsHost.poll(mApp);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Joined so that an echo and every answer of a joined line are compared as one string.
        return String.join("", mAnswers);
    }

    @Test
    public void debugLevelIsReadAndSet() {
        assertEquals("AT+DEBUGLVC=0,0\r\n\r\n+DEBUGLVC:0,LOW\r\n\r\nOK\r\n", run("AT+DEBUGLVC=0,0"));
        run("AT+DEBUGLVC=1,1");
        // The command name is matched without regard to case, and level 1 reads back as MID.
        assertTrue(run("at+debuglvc=0,0").endsWith("+DEBUGLVC:0,MID\r\n\r\nOK\r\n"));
        // Level 7 is not accepted, and the answer body becomes NA.
        assertTrue(run("AT+DEBUGLVC=1,7").endsWith("+DEBUGLVC:NA\r\n\r\nOK\r\n"));
    }

    @Test
    public void ledLampLightsTheColourAsked() {
        assertEquals("\r\n+LEDLAMPT:1,OK\r\n\r\nOK\r\n", run("AT+LEDLAMPT=1,3"));
        // Colour 3 lights only the blue LED at 255, and the read below reports BLUE.
        assertEquals("255", Support.Kernel.read("LED_BLUE"));
        assertEquals("0", Support.Kernel.read("LED_RED"));
        assertEquals("\r\n+LEDLAMPT:0,BLUE\r\n\r\nOK\r\n", run("AT+LEDLAMPT=0,0"));
    }

    @Test
    public void cameraTestsAnswerWhatTheCameraAppReplies() {
        assertTrue(run("AT+CAMETEST=0,1,0").endsWith("+CAMETEST:0,OK\r\n\r\nOK\r\n"));
        assertTrue(run("AT+NCAMTEST=0,4,0").endsWith("+NCAMTEST:0,NG\r\n\r\nOK\r\n"));
        run("AT+SCAMPARA=0,3,0,400");
        // The value 400 written first is read back by the second SCAMPARA.
        assertTrue(run("AT+SCAMPARA=1,0,0,3").endsWith("+SCAMPARA:1,OK,400\r\n\r\nOK\r\n"));
    }

    @Test
    public void displayTestOpensThePattern() {
        mParser.process("AT+DISPTEST=0,2", mWriter);
        // Run directly without pumping, and the test's answer is the second one written.
        assertTrue(mAnswers.get(1).endsWith("+DISPTEST:0,OK\r\n\r\nOK\r\n"));
        Intent started = shadowOf(mApp).getNextStartedActivity();
        assertEquals("com.sec.factory.app.ui.UIDisplayBG", started.getComponent().getClassName());
        assertEquals(2, started.getIntExtra("TEST_TYPE", -1));
    }

    @Test
    public void sysdumpRunsThroughTheServiceModeApp() {
        assertEquals("AT+SYSDUMP=0,0,0\r\n\r\n+SYSDUMP:0,OK\r\n\r\nOK\r\n", run("AT+SYSDUMP=0,0,0"));
        // Dump files are created under the device root's data/log directory.
        File log = new File(System.getProperty(Support.Kernel.DEVICE_ROOT), "data/log");
        assertEquals(1, log.list((dir, name) -> name.startsWith("dumpState_")).length);
        assertTrue(run("AT+SYSDUMP=2,0,0").endsWith("+SYSDUMP:2,OK\r\n\r\nOK\r\n"));
        // Mode 2 removes the dump file that mode 0 created.
        assertEquals(0, log.list((dir, name) -> name.startsWith("dumpState_")).length);
        // With only one argument, the command is answered with a bare NA.
        assertEquals("NA", run("AT+SYSDUMP=1"));
    }

    @Test
    public void unknownCommandsGetNaAndJoinedCommandsRunInTurn() {
        assertEquals("NA", run("AT+NOSUCH=1,0"));
        assertEquals("\r\n+LEDLAMPT:1,OK\r\n\r\nOK\r\n\r\n+LEDLAMPT:0,RED\r\n\r\nOK\r\n",
                run("AT+LEDLAMPT=1,1;AT+LEDLAMPT=0,0"));
    }

    @Test
    public void identicalQuotedArgumentsEachComeBackWhole() {
        // Commas inside quotes do not split an argument, and two identical quoted arguments each
        // come back whole and in place.
        assertArrayEquals(new String[] {"1", "\"a,b\"", "\"a,b\""}, mParser.splitArgu("AT+X=1,\"a,b\",\"a,b\""));
    }
}
