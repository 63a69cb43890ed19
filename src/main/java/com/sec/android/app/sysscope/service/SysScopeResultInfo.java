/*
 * Holds the outcome of a check as a timestamp plus an ordered list of ResultCode values. It
 * reduces that list to OK or NOK, and converts it to and from a comma-separated string, a readable
 * text dump and an Android Parcel. Writing to and reading from a Parcel must follow the same field
 * order: the time as a long, a count, then a value and a description for each code. The parcel
 * constructor and CREATOR both go through readFromParcel, which replaces both the time and the
 * list.
 */
package com.sec.android.app.sysscope.service;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SysScopeResultInfo implements Parcelable, Serializable {

    private static final long serialVersionUID = -4933786939071730150L;

    public static final int OK = 1;
    public static final int NOK = 2;

    /**
     * Defaults to the moment of construction; setDate and parcel reading overwrite it.
     */
    Date mTime = new Date();
    
    private ArrayList<ResultCode> mResultCodes = new ArrayList<ResultCode>();

    public SysScopeResultInfo() {}

    public SysScopeResultInfo(Parcel parcel) {        
        readFromParcel(parcel);
    }
    
    public void addResultCode(ResultCode input) {
        mResultCodes.add(input);
    }
    
    public boolean hasResultCode(ResultCode input) {
        boolean retval = false;

        if (mResultCodes != null) {
            for (ResultCode elem : mResultCodes) {
                if (elem.equals(input)) {
                    retval = true;
                    break;
                }
            }
        }
        return retval;
    }
    
    /**
     * Returns OK when every code equals ResultCode.OK, which includes an empty list; the first
     * other code makes it NOK, so [OK, X] gives NOK.
     */
    public int getResult() {
        int retval = OK;
        
        if (mResultCodes != null) {
            for (ResultCode elem : mResultCodes) {
                if (!elem.equals(ResultCode.OK)) {
                    retval = NOK;
                    break;
                }
            }
        }
        return retval;
    }

    public List<ResultCode> getResultCodes() {
        return mResultCodes;
    }

    public void setDate(long time) {
        mTime = new Date(time);
    }

    public Date getDate() {
        return mTime;
    }

    /**
     * An empty list is written as the single value of ResultCode.OK, so it parses back as one OK
     * code; otherwise the values are joined with commas in list order.
     */
    public String getResultCodeString() {
        StringBuilder retval = new StringBuilder();
        if (mResultCodes != null) {
            if (mResultCodes.size() == 0) {
                retval.append(ResultCode.OK.value());
            }

            for (ResultCode elem : mResultCodes) {
                if (retval.length() > 0) {
                    retval.append(",");
                }
                retval.append(elem.value());
            }
            return retval.toString();
        }

        return null;
    }

    /**
     * Discards the current codes first. Each comma-separated piece must be a decimal integer that
     * ResultCode.fromInt accepts; Integer.valueOf throws NumberFormatException on a bad piece,
     * leaving only the codes parsed before it.
     */
    public void parseResultCodeString(String input) {
        mResultCodes = new ArrayList<ResultCode>();
        String[] resultCodes = input.split("[,]");
        for (int i=0; i<resultCodes.length; i++) {
            addResultCode(ResultCode.fromInt(Integer.valueOf(resultCodes[i])));
        }
    }

    /**
     * Prints the date on the first line, then one line per code with its name and, when the
     * description is non-empty, a colon and that description.
     */
    public String toString() {
        StringBuilder retval = new StringBuilder();

        if (mTime != null) {
            retval.append(mTime.toString());
            retval.append("\n");

            for (ResultCode elem : mResultCodes) {
                retval.append(elem.name());

                String description = elem.getDescription();
                if (description != null && !description.equals("")) {
                    retval.append(": ");
                    retval.append(description);
                }

                retval.append("\n");
            }
            return retval.toString();
        }

        return "";
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must mirror readFromParcel exactly, or every later read is
        // misaligned.
        out.writeLong(mTime.getTime());
        out.writeInt(mResultCodes.size());

        for (ResultCode elem : mResultCodes) {
            out.writeInt(elem.value());
            out.writeString(elem.getDescription());
        }
    }


    public static final Parcelable.Creator<SysScopeResultInfo> CREATOR = new Parcelable.Creator<SysScopeResultInfo>() {

        @Override
        public SysScopeResultInfo createFromParcel(Parcel parcel) {
            return new SysScopeResultInfo(parcel);
        }

        @Override
        public SysScopeResultInfo[] newArray(int size) {
            return new SysScopeResultInfo[size];
        }

    };
    
    /**
     * Reads fields back in writeToParcel order; each description is set on the object fromInt
     * returns, after its value is read.
     */
    public void readFromParcel(Parcel parcel) {
        setDate(parcel.readLong());

        int numResultCodes = parcel.readInt();
        mResultCodes = new ArrayList<ResultCode>();
        for (int i=0; i<numResultCodes; i++) {
            ResultCode rc = ResultCode.fromInt(parcel.readInt());
            rc.setDescription(parcel.readString());
            mResultCodes.add(rc);
        }
    }
}
