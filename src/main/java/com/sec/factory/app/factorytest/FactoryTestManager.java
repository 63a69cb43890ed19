package com.sec.factory.app.factorytest;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.XMLDataStorage;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The factory test items: the enabled items of the FactoryTestMenu section, in the order the XML
 * lists them. An item's id is its number and also its NV key; the results are kept by position.
 */
public class FactoryTestManager {
    private static final String CLASS_NAME = "FactoryTestManager";
    private static final HashMap<Integer, Byte> mItemResults = new HashMap<>();

    private static ArrayList<Integer> getItemIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        for (Element item : XMLDataStorage.instance().getChildElementSet("FactoryTestMenu")) {
            if ("true".equals(item.getAttribute("enable"))) {
                try {
                    ids.add(Integer.parseInt(item.getAttribute("id").trim()));
                } catch (NumberFormatException e) {
                    FtUtil.log_e(CLASS_NAME, "getItemIds", "wrong id : " + item.getAttribute("id"));
                }
            }
        }
        return ids;
    }

    /**
     * The position of the item with this id, -1 when it is not listed.
     */
    public static int getItemPosition_ID(byte id) {
        return getItemIds().indexOf((int) id);
    }

    public static int getItemNVKey(int position) {
        return getItemIds().get(position);
    }

    public static void setItemResult(int position, byte result) {
        FtUtil.log_i(CLASS_NAME, "setItemResult", "position : " + position + ", result : " + (char) result);
        mItemResults.put(position, result);
    }

    /**
     * Nothing in this app shows the item list, so there is no view to refresh.
     */
    public static void notifyDataSetChanged() {
        FtUtil.log_d(CLASS_NAME, "notifyDataSetChanged", "results : " + mItemResults);
    }
}
