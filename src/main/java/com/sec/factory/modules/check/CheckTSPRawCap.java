/*
 * Computes percentage gaps between neighbouring nodes of an integer grid and returns the largest
 * one as a float. getMaxAdjacentNodeGap builds the gap grid through makeNearNodeGap, which calls
 * computeGap for each pair, and then scans it. Grids here are indexed [x][y].
 */
package com.sec.factory.modules.check;

import com.sec.factory.support.FtUtil;

public class CheckTSPRawCap
{
    // direction
    public static final int DIRECTION_ADJACENT_X = 1000; // left, right
    public static final int DIRECTION_ADJACENT_Y = 1001; // up, down

    private String CLASS_NAME = "CheckTSPRawCap";

    private int xChannel = 18;
    private int yChannel = 32;


    private float _gapMax;
    private int[][] _nodes;

    public CheckTSPRawCap(int xChannel, int yChannel) {
        this.xChannel = xChannel;
        this.yChannel = yChannel;
    }

    /**
     * Always uses the ratio form without truncation: 100 minus the smaller value as a percentage
     * of the larger. For example, 200 and 150 give 100 - 75 = 25.0.
     */
    private double computeGap(double a, double b) {
        double max = 0;
        double min = 0;

        if (a > b) {
            max = a;
            min = b;
        } else {
            max = b;
            min = a;
        }
        return 100 - ((min / max) * 100);
    }

    /**
     * Builds a float gap grid shaped [xChannel][yChannel], and nodes must be indexed the same way.
     * For DIRECTION_ADJACENT_X each cell is compared with the next cell of the second index. For
     * DIRECTION_ADJACENT_Y it is compared with the next cell of the first index. A cell with no
     * neighbour in that direction stays 0, as does every cell for any other direction.
     */
    private float[][] makeNearNodeGap(int[][] nodes, int direction) throws Exception {
        _nodes = nodes;

        float[][] gap_array = null;
        try {
            gap_array = new float[xChannel][yChannel];
        } catch (NumberFormatException e) {
            FtUtil.log_e(CLASS_NAME, "makeNearNodeGap", "NumberFormatException");
            return gap_array;
        }

        switch (direction) {
        case DIRECTION_ADJACENT_X:
            try {
                for(int x = 0; x < xChannel; x++) {
                    for(int y = 0; y < yChannel -1; y++) {
                        float firstVal = (float) _nodes[x][y];
                        float secondVal = (float) _nodes[x][y+1];

                        gap_array[x][y]= (float) computeGap(firstVal, secondVal);
                    }
                }
            }catch(NumberFormatException e){
                FtUtil.log_e(CLASS_NAME, "makeNearNodeGap", "NumberFormatException");
            }
            break;
        case DIRECTION_ADJACENT_Y:
            try {
                for(int y = 0; y < yChannel; y++ ) {
                    for(int x = 0; x < xChannel -1; x++) {
                        float firstVal = (float) _nodes[x][y];
                        float secondVal = (float) _nodes[x+1][y];

                        gap_array[x][y] = (float) computeGap(firstVal, secondVal);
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
     * The maximum starts at 0, so cells at or below 0 never become the result. The value is also
     * stored in _gapMax.
     */
    public float getMaxAdjacentNodeGap(int[][] nodes, int direction) throws Exception {
        float[][] gap_array = makeNearNodeGap(nodes, direction);

        float max = 0;
        for(float[] array : gap_array) {
            for(float gap : array) {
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
}
