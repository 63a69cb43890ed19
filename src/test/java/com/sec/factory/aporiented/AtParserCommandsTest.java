/*
 * Runs each table row's command line through a fully registered AtParser and compares the last
 * answer the writer reports with the expected one. walk sets up the host and the binary property,
 * parses the XML, registers the handlers and then adds its own listener. After each line it pumps
 * the other-app host and the main looper so that deferred answers arrive. Every mismatch is
 * collected and asserted once, so one failure lists all wrong rows.
 */
package com.sec.factory.aporiented;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.os.SystemProperties;

import com.sec.factory.host.FactoryLauncher;
import com.sec.factory.host.OtherAppsHost;
import com.sec.factory.modules.ModuleSensor;
import com.sec.xmldata.support.XMLDataStorage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * One line a registered command, through AtParser as FtClient builds it, answered from the host
 * stand-ins. Checked only by what they answer without the host's part (no read comes from input):
 * HMACMISM (NA on a factory binary), SWIZSKIP (never allowed: NG,DISALLOW), ARPCHECK (the host
 * sets no ro.boot.rp), IDCHIPTT (0,1,0 fails on the JVM, whose direct buffers have no array),
 * CALIDATE (not registered: parser NA); on the user binary LOCKCODE, PRECONFG and FCFMTEST (not
 * registered: parser NA).
 */
@RunWith(RobolectricTestRunner.class)
public class AtParserCommandsTest {
    /** {command line, answer to its last command}: "+NAME:" body, or "=" and the raw answer. */
    private static final String[][] FACTORY = {
        {"AT+ACSENSOR=3,0", "3,LSM6DSO"}, {"AT+ACTTDATA=1,0,0,0", "1,ACT_NV_20240115_PASS"},
        {"AT+AIRPMODE=0,0,0,1;AT+AIRPMODE=1,0,0,0", "1,AIRPLANE"}, {"AT+ALERTDIS=0,1,0", "0,OK"},
        {"AT+APCHIPTT=1,0,0", "1,10,3,12,5,12"}, {"AT+ARPCHECK=1,0,0", "1,Unknown"},
        {"AT+BAROMETE=0,0;AT+BAROMETE=1,0", "1,1013.25"}, {"AT+BATTTEST=1,2", "1,3.862"},
        {"AT+BIASENSO=1,2,0", "1,NONE"}, {"AT+BOOTMODE=1,0", "1,OK,IB"},
        {"AT+BTIDTEST=1,0,0,0", "1,00123456789B"}, {"AT+BTLETEST=1,0,0,19", "1,1485"},
        {"AT+CALIDATE=1,0", "=NA"}, {"AT+CAMETEST=0,1,0", "0,OK"}, {"AT+CHIPIDTT=1,0,0,0", "1,5A3B9C12"},
        {"AT+COFPDATA=1,0,0,0", "1,KR"}, {"AT+CONNTEST=1,1,0,0", "1,3"},
        {"AT+CONTROLN=1,1,0", "1,A1B2C3D4E5F60"}, {"AT+COUNTRST=1,0,0", "1,1,12,NA,3,NA,NA,NA"},
        {"AT+DEBUGLVC=0,0", "0,LOW"}, {"AT+DISPTEST=0,2", "0,OK"}, {"AT+EMEMTEST=1,0", "1,OK"},
        {"AT+FACMTEST=1,0,0,0", "1,OK"}, {"AT+FACTOLOG=0,0", "0,OK"}, {"AT+FACTORST=0,0", "0,OK"},
        {"AT+FAILDUMP=0,1", "0,OK"}, {"AT+FAILHIST=1,1,0", "1,V4"}, {"AT+FCBTTEST=1,0,0,0", "1,ON"},
        {"AT+FCEPTEST=1,0,0,0", "1,OK"}, {"AT+FCFMTEST=0,0,0,0", "0,OK"},
        {"AT+FIRMVERS=1,1,0", "1,SE0C0A0C"}, {"AT+FLCRFCAL=1,0,0,0", "1,NONE"},
        {"AT+FUELGAIC=1,0", "1,76"}, {"AT+FUNCTEST=1,0,0", "1,N"},
        {"AT+GEOMAGSS=0,0;AT+GEOMAGSS=1,0", "1,12.5,-30.2,-41.8"}, {"AT+GPSSTEST=1,0,0,0", "1,ON"},
        {"AT+GYROSCOP=0,0;AT+GYROSCOP=1,0", "1,0.01,-0.02,0.0"}, {"AT+HAICTEST=1,0", "1,ON"},
        {"AT+HEADINFO=1,2", "1,R5FT100A3KQ"}, {"AT+HMACMISM=0,0,0", "NA"},
        {"AT+HRMOSENS=0,1,0", "0,OK"}, {"AT+HWINDICK=1,0", "1,12"},
        {"AT+HWPARAMD=1,0,2,0", "1,PT21A0417"}, {"AT+IDCHIPTT=2,1,35", "2,OK"},
        {"AT+IFPMICCN=1,0,0,0", "1,OK"}, {"AT+IMEMTEST=1,0", "1,OK"}, {"AT+KEY=VOLUME_DOWN", "=OK\r\n"},
        {"AT+KEYHOLD=24,1;AT+KEYHOLD=24,0", "=OK\r\n"}, {"AT+KSTRINGB=1,0", "1,OFF"},
        {"AT+LDUCCSUM=1,0", "1,4F2A9C1E"}, {"AT+LEDLAMPT=1,3;AT+LEDLAMPT=0,0", "0,BLUE"},
        {"AT+LIGHTEST=0,0;AT+LIGHTEST=1,0", "1,250.0"}, {"AT+LOOPTEST=0,3,4", "0,63,63,63"},
        {"AT+NCAMTEST=0,1,0", "0,OK"}, {"AT+NEEDCMDT=1,0", "1,OFF"}, {"AT+NFCMTEST=1,0,0,0", "1,ON"},
        {"AT+OQCSBFTT=1,1,0,411", "1,1500,1510,1490"},
        {"AT+PAYMENTS=1,0,0,0", "1,org.example.wallet"}, {"AT+PDPBACKU=1,0,0", "1,OFF"},
        {"AT+POWRESET=2,0", "2,OK"}, {"AT+PRECONFG=1,0", "1,EUX"},
        {"AT+PROXIMIT=0,1;AT+PROXIMIT=1,0", "1,NOT FOUND"}, {"AT+RAMSIZEC=1,0", "1,8GB"},
        {"AT+RAPPLIST=1,0,0,0", "1,SETTINGS,FACTORY"}, {"AT+READRSSI=1,2,0", "1,3"},
        {"AT+RGBPDISP=0,0,0,255_0_128", "0,OK"}, {"AT+RSTCOMPC=0,0,0", "0,OK"},
        {"AT+SCAMPARA=0,3,0,400;AT+SCAMPARA=1,0,0,3", "1,OK,400"}, {"AT+SECUREBT=1,1,0", "1,NO"},
        {"AT+SELFTEST=1,0,0", "1,OK"}, {"AT+SENSORHB=0,0,1", "0,OK"},
        {"AT+SERIALNO=1,0", "1,R5FT100A3KQ"}, {"AT+SPKSTEST=3,3,1", "3,6.98,28.0"},
        {"AT+SVCAINIT=1,0,0", "1,NG"}, {"AT+SWDLMODE=3", "3,OK"}, {"AT+SWIZSKIP=0,0", "0,NG,DISALLOW"},
        {"AT+SYSSCOPE=1,0,0", "1,OK"}, {"AT+SYSSLEEP=0,0", "0,OK"}, {"AT+TEMPTEST=1,0,0", "1,28"},
        {"AT+TESTAPKU=1,0,1", "1,APK"}, {"AT+TJIGINFO=1,0,0", "1,JIG07"},
        {"AT+TOUCH=100,200,3;AT+TOUCH=100,200,4", "=OK\r\n"}, {"AT+TSPPTEST=1,0,0", "1,SEC,TSC0761"},
        {"AT+TSSCHECK=1,0,0", "1,NONE"}, {"AT+UARTSWIT=1,0", "1,AP"}, {"AT+UBCTTEST=0,0,0,0", "0,OK"},
        {"AT+UENCRYPT=1,0,0", "1,OK"}, {"AT+USBDEBUG=1", "1,OK"}, {"AT+USERDATA=1,0,0", "1,UD20240115"},
        {"AT+UWBDTEST=1,0,0,0", "1,1.3.2"}, {"AT+VERSNAME=1,1,0", "1,REV0.4"},
        {"AT+VIBRTEST=0,5", "0,OK_1,612,588,35,0.6,0.6,0.0"}, {"AT+WCOLORID=1,0,0,0", "1,2"},
        {"AT+WIFIIDRW=1,0,0,0", "1,00123456789A"}, {"AT+WIFITEST=1,0,0,0", "1,ON"},
        {"AT+WPROTECT=1,0", "1,0"}, {"AT+NOSUCH=1,0", "=NA"},
    };

    /** The user binary's registrations that differ: its own handlers, other forms, absences. */
    private static final String[][] USER = {
        {"AT+DEBUGLVC=0,0", "0,LOW"}, {"AT+DISPTEST=0,1", "0,OK"}, {"AT+EWRITECK=1,0", "1,OK"},
        {"AT+FPSENSOR=1,2,0", "1,OFF"}, {"AT+GRIPSENS=0,0;AT+GRIPSENS=1,0", "1,0.0,1534.0"},
        {"AT+HAICTEST=1,0", "1,ON"}, {"AT+HMACMISM=0,0,0", "0,OK"}, {"AT+MICSD", "1"},
        {"AT+SMS=0,0,0", "0,OK"}, {"AT+UVSENSOR=0,1,0;AT+UVSENSOR=1,0,0", "1,1520"},
        {"AT+LOCKCODE=1,0", "=NA"}, {"AT+PRECONFG=1,0", "=NA"}, {"AT+FCFMTEST=0,0,0,0", "=NA"},
        {"AT+VIBRTEST=0,5", "=NA"},
    };

    /**
     * Kept in a field so that tearDown switches off the sensors of the same application the walk
     * used.
     */
    private Application mApp;

    @After
    public void tearDown() {
        // Some rows switch sensors on, and this turns them off after each test.
        ModuleSensor.instance(mApp).SensorOff();
    }

    private void walk(String binary, String[][] table) throws Exception {
        mApp = FactoryLauncher.setUpHost();
        // Set before registration, because the set of registered handlers depends on it, as the
        // two tables show.
        SystemProperties.set("ro.factory.factory_binary", binary);
        XMLDataStorage.instance().parseXML(mApp);
        List<String> answers = new ArrayList<>();
        ResponseWriter writer = new ResponseWriter(mApp, false);
        AtParser parser = new AtParser();
        parser.registerAllHandler(mApp, writer);
        // registerAllHandler sets the writer's one listener (AtParser's own), so ours comes after.
        writer.setResponseListener(answers::add);
        StringBuilder wrong = new StringBuilder();
        for (String[] row : table) {
            // Cleared for each row, so the last answer collected belongs to this row alone.
            answers.clear();
            parser.process(row[0], writer);
            // Five rounds of polling the other-app host and idling the main looper let answers
            // that come through other apps or posted messages arrive. An answer that needs more
            // rounds counts as missing.
            for (int i = 0; i < 5; i++) {
                OtherAppsHost.poll(mApp);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // For "AT+KEYHOLD=24,1;AT+KEYHOLD=24,0", the text after the last "AT+" is
            // "KEYHOLD=24,0", and splitting at '=' gives "KEYHOLD".
            String last = row[0].substring(row[0].lastIndexOf("AT+") + 3).split("=")[0];
            // A "=" row is compared raw. Any other row is wrapped: BATTTEST with "1,3.862" expects
            // "\r\n+BATTTEST:1,3.862\r\n\r\nOK\r\n".
            String expected = row[1].startsWith("=") ? row[1].substring(1)
                    : "\r\n+" + last + ":" + row[1] + "\r\n\r\nOK\r\n";
            // Null when nothing was written, so the report shows "null" for that row.
            String answer = answers.isEmpty() ? null : answers.get(answers.size() - 1);
            if (!expected.equals(answer)) {
                wrong.append(row[0]).append(" -> ").append(answer).append('\n');
            }
        }
        // Comparing with an empty string prints every wrong row in the failure message.
        assertEquals("", wrong.toString());
    }

    @Test
    public void factoryBinaryAnswersEveryCommand() throws Exception {
        walk("factory", FACTORY);
    }

    @Test
    public void userBinaryAnswersItsOwnRegistrations() throws Exception {
        walk("user", USER);
    }
}
