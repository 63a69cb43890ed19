/*
 * Turns a grid of node values into gaps between neighbouring nodes, taken along rows or along
 * columns, and reports the largest gap in one of three ways: overall, split by position, or with
 * corners split off. Each public method first builds a fresh gap grid through makeNearNodeGap and
 * then scans it. The gap formula is fixed per instance. The constructor asks the kernel for the
 * chip vendor, and computeGap uses a percentage ratio only when the self-test flag is on and the
 * vendor contains SEC; otherwise it uses the absolute difference.
 */
package com.sec.factory.modules.check;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

import java.util.ArrayList;
import java.util.Locale;

public class CheckCxDataGap
{
    // direction
    public static final int DIRECTION_ADJACENT_X = 1000; // left, right
    public static final int DIRECTION_ADJACENT_Y = 1001; // up, down

    private String CLASS_NAME = "CheckCxDataGap";

    private int xChannel = 18;
    private int yChannel = 32;

    /**
     * Read while the object is created, before the constructor body runs; together with the vendor
     * string it selects the formula in computeGap.
     */
    private boolean isTSP_SEC = Support.TestCase.getEnabled("IS_TSP_SELFTEST_SEC");

    private String mVendorCmdRet;

    private int _gapMax;
    private int _gapOnlyCornerMax;

    private int[][] _nodes;

    /**
     * Sends the vendor query through the TSP command node and keeps the result only when the
     * status reads OK. Any other status leaves the vendor null, which forces the
     * absolute-difference formula.
     */
    public CheckCxDataGap(int xChannel, int yChannel) {
        this.xChannel = xChannel;
        this.yChannel = yChannel;
        Support.Kernel.write("TSP_COMMAND_CMD", "get_chip_vendor");
        if ("OK".equalsIgnoreCase(Support.Kernel.read("TSP_COMMAND_STATUS"))) {
            mVendorCmdRet = Support.Kernel.read("TSP_COMMAND_RESULT");
        } else {
            mVendorCmdRet = null;
        }
        FtUtil.log_d(CLASS_NAME, "CheckCxDataGap", mVendorCmdRet);
        if (mVendorCmdRet != null) {
            // Upper-casing with a fixed locale lets the later contains check for SEC match however
            // the kernel cases the vendor name.
            mVendorCmdRet = mVendorCmdRet.toUpperCase(Locale.ENGLISH);
        }
    }

    /**
     * Gap between two node values, independent of argument order. In ratio mode the smaller is
     * divided by the larger and the truncated percentage is taken from 100, so 90 and 60 give 100
     * - 66 = 34. Otherwise 90 and 60 give 30.
     */
    private int computeGap(int a, int b) {
        int gap = 0;
        if (isTSP_SEC && mVendorCmdRet != null && mVendorCmdRet.contains("SEC")) {
            double max = 0;
            double min = 0;

            if (a > b) {
                max = a;
                min = b;
            } else {
                max = b;
                min = a;
            }
            gap = 100 - (int) ((min / max) * 100);
        } else {
            gap = Math.abs(a - b);
        }

        return gap;
    }

    /**
     * Builds a gap grid shaped [yChannel][xChannel], indexed row then column like nodes. Along X
     * each cell holds the gap to its right neighbour, so the last column stays 0. Along Y each
     * cell holds the gap to the node below, so the last row stays 0. An unknown direction returns
     * all zeros.
     */
    private int[][] makeNearNodeGap(int[][] nodes, int direction) throws Exception {
        _nodes = nodes;

        int[][] gap_array = null;
        try {
            gap_array = new int[yChannel][xChannel];
        } catch (NumberFormatException e) {
            FtUtil.log_e(CLASS_NAME, "makeNearNodeGap", "NumberFormatException");
            return gap_array;
        }

        switch (direction) {
        case DIRECTION_ADJACENT_X:
            try {
                for(int j = 0; j < yChannel; j++) {
                    for(int i = 0; i < xChannel -1; i++) {
                        int firstVal = _nodes[j][i];
                        int secondVal = _nodes[j][i+1];

                        gap_array[j][i]= computeGap(firstVal, secondVal);
                    }
                }
            }catch(NumberFormatException e){
                FtUtil.log_e(CLASS_NAME, "makeNearNodeGap", "NumberFormatException");
            }
            break;
        case DIRECTION_ADJACENT_Y:
            try {
                for(int i = 0; i < xChannel; i++ ) {
                    for(int j = 0; j < yChannel -1; j++) {
                        int firstVal = _nodes[j][i];
                        int secondVal = _nodes[j+1][i];

                        gap_array[j][i] = computeGap(firstVal, secondVal);
                    }
                }
            } catch (NumberFormatException e) {
                FtUtil.log_e(CLASS_NAME, "makeNearNodeGap", "NumberFormatException");
            }
            break;
        }
        return gap_array;
    }

    /**
     * Returns the largest cell of the gap grid and also stores it in _gapMax. The running maximum
     * starts at 0, so the unfilled zero cells never change the result.
     */
    public int getMaxAdjacentNodeGap(int[][] nodes, int direction) throws Exception {
        int[][] gap_array = makeNearNodeGap(nodes, direction);

        int max = 0;
        for(int[] array : gap_array) {
            for(int gap : array) {
                if(gap > max) {
                    max = gap;
                    FtUtil.log_d(CLASS_NAME, "getMaxAdjacentNodeGap", "max: " + max);
                }
            }
        }

        FtUtil.log_d(CLASS_NAME, "getMaxAdjacentNodeGap", "max: " + max);
        _gapMax = max;
        return max;
    }

    /**
     * Splits the maximum gap by position into three slots. Along X, slot 0 covers center columns,
     * slot 1 covers side columns, and slot 2 stays 0. Along Y, slot 1 is row 0, slot 2 is row 15,
     * and slot 0 covers every other row. An unknown direction returns all zeros.
     */
    public int[] getMaxAdjacentNodeGapGreatStyle(int[][] nodes, int direction) throws Exception {
        int[][] gap_array = makeNearNodeGap(nodes, direction);

        final int ARRAY_LENGTH = 3;
        final int I_X_CENTER_MAX = 0;
        final int I_X_SIDE_MAX = 1;
        final int I_Y_NODE1_MAX = 0;
        final int I_Y_NODE2_MAX = 1;
        final int I_Y_NODE3_MAX = 2;
        final int[] gapMax = new int[ARRAY_LENGTH];

        int axisMax1 = 0;
        int axisMax2 = 0;
        int axisMax3 = 0;

        switch (direction) {
        case DIRECTION_ADJACENT_X:
            // Gaps at columns 0 and 14 count as side nodes, all others as center nodes.
            final int X_SIDE_LEFT = 0;
            final int X_SIDE_RIGHT = 14;

            for(int y = 0; y < yChannel; y++) {
                // Stopping one column short skips the unfilled last column, so column 14 is
                // reached only when xChannel is at least 16.
                for(int x = 0; x < xChannel -1; x++) {
                    boolean isSideNode = (x == X_SIDE_LEFT || x == X_SIDE_RIGHT);
                    if(isSideNode) {
                        if(gap_array[y][x] > axisMax2) {
                            axisMax2 = gap_array[y][x];
                        }
                    } else {
                        if(gap_array[y][x] > axisMax1) {
                            axisMax1 = gap_array[y][x];
                        }
                    }
                }
            }

            FtUtil.log_d(CLASS_NAME, "getMaxAdjacentNodeGapGreatStyle", "gapXCenterMax : " +
                         axisMax1 + "/ gapXSideMax : " + axisMax2);

            gapMax[I_X_CENTER_MAX] = axisMax1;
            gapMax[I_X_SIDE_MAX] = axisMax2;
            break;
        case DIRECTION_ADJACENT_Y:
            // Rows 0 and 15 are tracked separately from all other rows.
            final int Y_INDEX1_NODE = 0;
            final int Y_INDEX2_NODE = 15;

            for(int x = 0; x < xChannel; x++) {
                // The scan stops before the unfilled last row, so row 15 is reached only when
                // yChannel is at least 17.
                for(int y = 0; y < yChannel -1; y++) {
                    if(y == Y_INDEX1_NODE) {
                        if(gap_array[y][x] > axisMax2) {
                            axisMax2 = gap_array[y][x];
                        }
                    } else if(y == Y_INDEX2_NODE) {
                        if(gap_array[y][x] > axisMax3) {
                            axisMax3 = gap_array[y][x];
                        }
                    } else {
                        if(gap_array[y][x] > axisMax1) {
                            axisMax1 = gap_array[y][x];
                        }
                    }
                }
            }

            FtUtil.log_d(CLASS_NAME, "getMaxAdjacentNodeGapGreatStyle", "gapY1Max : " + axisMax1 +
                         "/ gapY2Max : " + axisMax2 + "/ gapY3Max : " + axisMax3);

            gapMax[I_Y_NODE1_MAX] = axisMax1;
            gapMax[I_Y_NODE2_MAX] = axisMax2;
            gapMax[I_Y_NODE3_MAX] = axisMax3;
            break;
        }

        return gapMax;
    }
    /**
     * Slot 0 is the largest gap outside the four corners and slot 1 is the largest corner gap;
     * both are also kept in fields. Corner gaps are collected into a list during the scan and
     * maximised afterwards, and both maxima start at 0.
     */
    public int[] getMaxAdjacentNodeGapSplitCorner(int[][] nodes, int direction) throws Exception {
        int[][] gap_array = makeNearNodeGap(nodes, direction);

        final int ARRAY_LENGTH = 2;
        final int I_MAX = 0;
        final int I_ONLY_CORNER_MAX = 1;
        final int[] gapMax = new int[ARRAY_LENGTH];

        int max = 0;
        ArrayList<Integer> gap_list = new ArrayList<Integer>();
        switch (direction) {
        case DIRECTION_ADJACENT_X:
            for(int y = 0; y < yChannel; y++) {
                for(int x = 0; x < xChannel -1 ; x++) {
                    if (checkCornerPosition(x, y, direction)) {
                        FtUtil.log_d(CLASS_NAME, "getMaxAdjacentNodeGapSplitCorner",
                                     "skip corner node x:" + x + ", y:" + y + ", index:" + gap_list.size());
                        int current = gap_array[y][x];
                        gap_list.add(Integer.valueOf(current));
                        continue;
                    }

                    if (gap_array[y][x] > max) {
                        max = gap_array[y][x];
                    }
                }
            }
            break;
        case DIRECTION_ADJACENT_Y:
            for(int y = 0; y < yChannel - 1; y++) {
                for(int x = 0; x < xChannel; x++) {
                    if (checkCornerPosition(x, y, direction)) {
                        FtUtil.log_d(CLASS_NAME, "getMaxAdjacentNodeGapSplitCorner",
                                     "skip corner node x:" + x + ", y:" + y + ", index:" + gap_list.size());
                        int current = gap_array[y][x];
                        gap_list.add(Integer.valueOf(current));
                        continue;
                    }

                    if (gap_array[y][x] > max) {
                        max = gap_array[y][x];
                    }
                }
            }
            break;
        }

        FtUtil.log_d(CLASS_NAME, "getMaxAdjacentNodeGapSplitCorner", "max: " + max);
        _gapMax = max;
        gapMax[I_MAX] = max;


        int onlyCornerMax = 0;
        for (int current : gap_list) {
            if (current > onlyCornerMax) {
                onlyCornerMax = current;
            }
        }

        FtUtil.log_d(CLASS_NAME, "getMaxAdjacentNodeGapSplitCorner", "onlyCornerMax: " + onlyCornerMax);
        _gapOnlyCornerMax = onlyCornerMax;
        gapMax[I_ONLY_CORNER_MAX] = onlyCornerMax;
        return gapMax;
    }

    /**
     * Tests whether a cell sits at a corner of the filled part of the gap grid. With 18 by 32
     * channels, the X corners are columns 0 and 16 of rows 0 and 31. The Y corners are columns 0
     * and 17 of rows 0 and 30. Any other direction gives false.
     */
    private boolean checkCornerPosition(int x, int y, int direction) {
        boolean checkCorner = false;

        switch (direction) {
        case DIRECTION_ADJACENT_X:
            if((x == 0 && y == 0) || (x == xChannel - 2 && y == 0) ||
               (x == 0 && y == yChannel -1) || (x == xChannel - 2 && y == yChannel - 1)) {
                checkCorner = true;
            }
            break;
        case DIRECTION_ADJACENT_Y:
            if((x == 0 && y == 0) || (x == xChannel - 1 && y == 0) ||
               (x == 0 && y == yChannel - 2) || (x == xChannel - 1 && y == yChannel - 2)) {
                checkCorner = true;
            }
            break;
        }

        return checkCorner;

    }
}
