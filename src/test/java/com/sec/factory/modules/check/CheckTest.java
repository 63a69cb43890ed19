/*
 * Checks the touch panel calculators that find the largest gap between neighbouring nodes and the
 * minimum and maximum over a node grid. TouchHost.setUp lets a file under
 * sys/class/sec/tsp/cmd_answers supply the chip vendor answer. Writing that file changes how a
 * calculator built afterwards measures a gap. Without it the gap is a percentage; with "STM" it is
 * a plain difference.
 */
package com.sec.factory.modules.check;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.sec.factory.host.DeviceRoot;
import com.sec.factory.host.TouchHost;
import com.sec.xmldata.support.XMLDataStorage;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CheckTest {
    private Path mRoot;

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mRoot = DeviceRoot.create();
        XMLDataStorage.instance().parseXML(app);
        TouchHost.setUp(app);
    }

    @Test
    public void cxDataGapIsAPercentageOnSecPanelsAndADifferenceElsewhere() throws Exception {
        // Two rows of three nodes, matching the width 3 and height 2 given to the constructor.
        int[][] nodes = {{80, 100, 100}, {1, 3, 3}};
        CheckCxDataGap sec = new CheckCxDataGap(3, 2);
        assertEquals(67, sec.getMaxAdjacentNodeGap(nodes, CheckCxDataGap.DIRECTION_ADJACENT_X));
        // Y: 80 vs 1 gives 99 (truncated from 98.75).
        assertEquals(99, sec.getMaxAdjacentNodeGap(nodes, CheckCxDataGap.DIRECTION_ADJACENT_Y));
        // Two zeros give NaN, which casts to 0, so the gap is 100.
        assertEquals(100, new CheckCxDataGap(2, 1).getMaxAdjacentNodeGap(new int[][] {{0, 0}},
                CheckCxDataGap.DIRECTION_ADJACENT_X));

        // A calculator built after this answer measures plain differences. X: |80-100| = 20 beats
        // |1-3| = 2. Y: |100-3| = 97 beats |80-1| = 79.
        Files.writeString(mRoot.resolve("sys/class/sec/tsp/cmd_answers/get_chip_vendor"), "STM");
        CheckCxDataGap stm = new CheckCxDataGap(3, 2);
        assertEquals(20, stm.getMaxAdjacentNodeGap(nodes, CheckCxDataGap.DIRECTION_ADJACENT_X));
        assertEquals(97, stm.getMaxAdjacentNodeGap(nodes, CheckCxDataGap.DIRECTION_ADJACENT_Y));
        // A direction other than the two constants gives 0.
        assertEquals(0, stm.getMaxAdjacentNodeGap(nodes, 0));
    }

    @Test
    public void cornerGapsAreKeptApart() throws Exception {
        Files.writeString(mRoot.resolve("sys/class/sec/tsp/cmd_answers/get_chip_vendor"), "STM");
        int[][] nodes = {
            {50, 10, 10, 10},
            {10, 10, 15, 10},
            {10, 10, 10, 10},
        };
        CheckCxDataGap gap = new CheckCxDataGap(4, 3);
        // The result is {largest gap away from the corner, corner gap}. The corner 50 against its
        // neighbour 10 gives 40 in either direction, and 15 against 10 gives 5 elsewhere.
        assertArrayEquals(new int[] {5, 40},
                gap.getMaxAdjacentNodeGapSplitCorner(nodes, CheckCxDataGap.DIRECTION_ADJACENT_X));
        assertArrayEquals(new int[] {5, 40},
                gap.getMaxAdjacentNodeGapSplitCorner(nodes, CheckCxDataGap.DIRECTION_ADJACENT_Y));
    }

    @Test
    public void rawCapGapIsAnUntruncatedPercentageAndSkipsZeroPairs() throws Exception {
        // Indexed [x][y]: X pairs y with y+1, Y pairs x with x+1.
        int[][] nodes = {{1, 3}, {0, 0}};
        CheckTSPRawCap rawCap = new CheckTSPRawCap(2, 2);
        // X compares (1,3), giving 2/3 of the larger value, 66.666 %. The (0,0) pair is skipped. Y
        // compares 1 with 0 and 3 with 0, both 100 %.
        assertEquals(66.666f, rawCap.getMaxAdjacentNodeGap(nodes, CheckTSPRawCap.DIRECTION_ADJACENT_X), 0.001f);
        assertEquals(100f, rawCap.getMaxAdjacentNodeGap(nodes, CheckTSPRawCap.DIRECTION_ADJACENT_Y), 0.001f);
    }

    @Test
    public void minMaxCoverEveryNode() {
        int[][] nodes = {{120, 95}, {130, 101}};
        // Each of the three calculators finds the minimum and maximum over all nodes. The two
        // values sit in different rows here, so every row is scanned.
        assertArrayEquals(new int[] {95, 130}, new CheckCxDataAll().getMinMaxCxData(nodes));
        assertArrayEquals(new int[] {95, 130}, new CheckDummyCpData().getMinMaxDummyCpData(nodes));
        assertArrayEquals(new int[] {95, 130}, new CheckViewCpData().getMinMaxViewCpData(nodes));
        // Max starts at 0, so negative data still reports 0.
        assertArrayEquals(new int[] {-5, 0}, new CheckCxDataAll().getMinMaxCxData(new int[][] {{-5}}));
    }
}
