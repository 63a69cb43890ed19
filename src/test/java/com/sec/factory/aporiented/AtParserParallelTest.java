/*
 * Drives the parallel stage through a real parser. A writer subclass records each answer together
 * with the time it was written, so the tests can check both order and spacing. Answers arrive from
 * category threads, so both lists are synchronized and indexOf holds the list lock while it scans.
 * waitFor polls for up to five seconds and never fails by itself, which leaves the verdict to the
 * assertions after it. tearDown clears the static stage flag so a failed test cannot leave later
 * tests inside the stage.
 */
package com.sec.factory.aporiented;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sec.factory.aporiented.athandler.AtCommandHandler;
import com.sec.factory.host.FactoryLauncher;
import com.sec.xmldata.support.XMLDataStorage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The parallel stage as FtClient's parser runs it: commands queue into their categories, the end
 * command runs them on their threads, and the stage closes on both ends' END.
 */
@RunWith(RobolectricTestRunner.class)
public class AtParserParallelTest {
    /**
     * Written from category threads while the test thread reads it.
     */
    private final List<String> mAnswers = Collections.synchronizedList(new ArrayList<>());
    private final List<Long> mTimes = Collections.synchronizedList(new ArrayList<>());
    private ResponseWriter mWriter;
    private AtParser mParser;

    @Before
    public void setUp() throws Exception {
        Application app = FactoryLauncher.setUpHost();
        XMLDataStorage.instance().parseXML(app);
        mWriter = new ResponseWriter(app, false) {
            @Override
            public synchronized boolean write(String answer) {
                mAnswers.add(answer);
                mTimes.add(System.nanoTime());
                return super.write(answer);
            }
        };
        mParser = new AtParser();
        mParser.registerAllHandler(app, mWriter);
    }

    @After
    public void tearDown() {
        // The flag is static, so without this reset it would carry over into the next test.
        AtCommandHandler.STAGE_PARALLEL = false;
    }

    private int indexOf(String part) {
        // Iterating a synchronized list is not atomic on its own, so the list's lock is held for
        // the whole scan.
        synchronized (mAnswers) {
            for (int i = 0; i < mAnswers.size(); i++) {
                if (mAnswers.get(i).contains(part)) {
                    return i;
                }
            }
        }
        return -1;
    }

    private void waitFor(String part) throws InterruptedException {
        // Waits at most 200 × 25 ms = 5 s and returns silently on timeout.
        for (int i = 0; i < 200 && indexOf(part) < 0; i++) {
            Thread.sleep(25);
        }
    }

    @Test
    public void categoriesRunInTurnWithTheirDependenciesAndGaps() throws Exception {
        mParser.process("AT+PARALLEL=0,0,00000", mWriter);
        assertTrue(AtCommandHandler.STAGE_PARALLEL);
        mParser.process("AT+TEMPTEST=1,0,0,00001", mWriter);
        mParser.process("AT+LEDLAMPT=1,1,00002;AT+LEDLAMPT=1,1,00003", mWriter);
        mParser.process("AT+BATTTEST=1,2,00004;AT+BATTTEST=1,2,00005", mWriter);
        // Queued, not yet run.
        assertEquals(0, mAnswers.size());

        mParser.process("AT+PARALLEL=0,1", mWriter);
        waitFor("+TEMPTEST:");
        waitFor("+LEDLAMPT:");
        // Leaves time for the second LEDLAMPT, which comes only after its category's gap of at
        // least 300 ms.
        Thread.sleep(400);
        // TEMPTEST waits for the BATTTEST thread it depends on, gap included.
        assertTrue(mAnswers.lastIndexOf(mAnswers.get(indexOf("+BATTTEST:1,"))) < indexOf("+TEMPTEST:1,"));
        // The same command twice in a row waits the category's gap between them.
        List<Long> led = new ArrayList<>();
        // Collects the write times of the two LEDLAMPT answers, in the order they were written.
        for (int i = 0; i < mAnswers.size(); i++) {
            if (mAnswers.get(i).contains("+LEDLAMPT:1,OK")) {
                led.add(mTimes.get(i));
            }
        }
        assertEquals(2, led.size());
        // Converts nanoseconds to milliseconds: a difference of 350,000,000 ns gives 350.
        long gap = (led.get(1) - led.get(0)) / 1000000;
        assertTrue("gap " + gap, gap >= 300);
    }

    @Test
    public void theStageEndsOnlyWhenBothEndsHaveSaidEnd() throws Exception {
        mParser.process("AT+PARALLEL=0,0,00000", mWriter);
        mParser.process("AT+BATTTEST=1,2,00001", mWriter);
        mParser.process("AT+PARALLEL=0,1", mWriter);
        waitFor("+BATTTEST:");
        Thread.sleep(100);
        // Only the end command has been sent, not END, so the stage is still open and no PARALLEL
        // answer has been written.
        assertEquals(-1, indexOf("+PARALLEL:"));
        assertTrue(AtCommandHandler.STAGE_PARALLEL);

        mParser.process("AT+PARALLEL=END", mWriter);
        // Once both ends have said end and the command has finished, END is answered within this
        // call.
        assertTrue(indexOf("+PARALLEL:0,OK") >= 0);
        assertFalse(AtCommandHandler.STAGE_PARALLEL);

        // Out of the stage, a command runs at once again.
        mAnswers.clear();
        mParser.process("AT+LEDLAMPT=0,0", mWriter);
        // With the stage closed, the command is answered within process, so its one answer is
        // already there.
        assertEquals(1, mAnswers.size());

        // The RIL's END may come first: the stage then ends when the commands are done.
        mParser.process("AT+PARALLEL=0,0,00000", mWriter);
        mParser.process("AT+PARALLEL=END", mWriter);
        // The commands have not run yet, so this END alone does not close the stage.
        assertEquals(-1, indexOf("+PARALLEL:0,OK"));
        mParser.process("AT+BATTTEST=1,2,00001", mWriter);
        mParser.process("AT+PARALLEL=0,1", mWriter);
        waitFor("+PARALLEL:0,OK");
        assertFalse(AtCommandHandler.STAGE_PARALLEL);
    }

    @Test
    public void anAnswerWrittenWhileTheCommandRunsIsItsAnswer() throws Exception {
        mParser.process("AT+PARALLEL=0,0,00000", mWriter);
        mParser.process("AT+BATTTEST=1,2,00001;AT+UARTSWIT=0,1,00002", mWriter);
        mParser.process("AT+PARALLEL=0,1", mWriter);
        // END arrives while the queued commands may still be running, so the stage closes only
        // once they finish. The UARTSWIT answer written during that time must still be counted as
        // that command's own.
        mParser.process("AT+PARALLEL=END", mWriter);
        waitFor("+PARALLEL:0,OK");
        assertTrue(indexOf("+UARTSWIT:0,OK") >= 0);
        assertFalse(AtCommandHandler.STAGE_PARALLEL);
    }
}
