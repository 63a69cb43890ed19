/*
 * Walks every element of an integer grid once and returns {min, max}. It keeps the grid in a field
 * and logs each time either extreme improves.
 */
package com.sec.factory.modules.check;

import com.sec.factory.support.FtUtil;

public class CheckViewCpData
{
    private static final String CLASS_NAME = "CpDataNode";
    private int[][] _cpDataArr;

    public int[] getMinMaxViewCpData(int[][] cpData){
        final int MIN_CPDATA = 99999;
        final int NODE_MIN = 0;
        final int NODE_MAX = 1;
        final int[] checkMinMaxVal = new int[2];
        _cpDataArr = cpData;

        // Because the maximum starts at 0 and the minimum at 99999, all-negative input reports a
        // maximum of 0, and empty input returns {99999, 0}.
        int cpDataMax = 0;
        int cpDataMin = MIN_CPDATA;
        for(int[] array: cpData) {
            for(int cpData_ : array) {
                if(cpData_ > cpDataMax) {
                    cpDataMax = cpData_;
                    FtUtil.log_d(CLASS_NAME, "getMinMaxViewCpData", "cpDataMax: " + cpDataMax);
                }
                if(cpData_ < cpDataMin) {
                    cpDataMin = cpData_;
                    FtUtil.log_d(CLASS_NAME, "getMinMaxViewCpData", "cpDataMin: " + cpDataMin);
                }
            }
        }

        FtUtil.log_d(CLASS_NAME, "getMaxViewCpData", "cpDataMin: " + cpDataMin + ", cpDataMax: " + cpDataMax);

        checkMinMaxVal[NODE_MIN] = cpDataMin;
        checkMinMaxVal[NODE_MAX] = cpDataMax;
        return checkMinMaxVal;
    }
}
