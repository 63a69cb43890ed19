/*
 * Scans a two-dimensional grid of integers once. It returns the smallest and largest entries as a
 * two-element array, minimum first. It keeps a reference to the grid and logs each new extreme as
 * it is found.
 */
package com.sec.factory.modules.check;

import com.sec.factory.support.FtUtil;

public class CheckCxDataAll
{
    private static final String CLASS_NAME = "CxDataAllNode";
    private int[][] _cxDataArr;

    public int[] getMinMaxCxData(int[][] cxData) {
        final int MIN_CXDATA = 99999;
        final int NODE_MIN = 0;
        final int NODE_MAX = 1;
        final int[] checkMinMaxVal = new int[2];
        _cxDataArr = cxData;

        // Both bounds start from fixed values, not from the first element. So an all-negative grid
        // reports a maximum of 0, and an empty grid returns {99999, 0}.
        int cxDataMax = 0;
        int cxDataMin = MIN_CXDATA;
        for(int[] array: cxData) {
            for(int cxData_ : array) {
                if(cxData_ > cxDataMax) {
                    cxDataMax = cxData_;
                    FtUtil.log_d(CLASS_NAME, "getMinMaxCxData", "cxDataMax: " + cxDataMax);
                }
                if(cxData_ < cxDataMin) {
                    cxDataMin = cxData_;
                    FtUtil.log_d(CLASS_NAME, "getMinMaxCxData", "cxDataMin: " + cxDataMin);
                }
            }
        }
        FtUtil.log_d(CLASS_NAME, "getMaxCxData", "cxDataMin: " + cxDataMin + ", cxDataMax: " + cxDataMax);

        checkMinMaxVal[NODE_MIN] = cxDataMin;
        checkMinMaxVal[NODE_MAX] = cxDataMax;
        return checkMinMaxVal;
    }
}
