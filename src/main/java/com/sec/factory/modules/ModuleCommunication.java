package com.sec.factory.modules;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.sec.factory.support.FtUtil;
import com.sec.xmldata.support.Support;

public class ModuleCommunication extends ModuleObject {
    private static final String CLASS_NAME = "ModuleCommunication";
    private static ModuleCommunication mInstance = null;

    private ModuleCommunication(Context context) {
        super(context, CLASS_NAME);
    }

    /**
     * Only the first call's context builds the instance.
     */
    public static synchronized ModuleCommunication instance(Context context) {
        if (mInstance == null) {
            mInstance = new ModuleCommunication(context);
        }
        return mInstance;
    }

    /**
     * Bluetooth RF tests run in the Bluetooth service, which takes the request by broadcast and
     * answers with ACTION_BT_SERVICE_RESPONSE (extra "result").
     */
    public static final String ACTION_BT_SERVICE_REQUEST = "com.sec.factory.intent.ACTION_BT_SERVICE_REQUEST";
    public static final String ACTION_BT_SERVICE_RESPONSE = "com.sec.factory.intent.ACTION_BT_SERVICE_RESPONSE";
    /**
     * The FM radio is driven by the FM radio app, the same way.
     */
    public static final String ACTION_FM_SERVICE_REQUEST = "com.sec.factory.intent.ACTION_FM_SERVICE_REQUEST";
    public static final String ACTION_FM_SERVICE_RESPONSE = "com.sec.factory.intent.ACTION_FM_SERVICE_RESPONSE";
    public static final String EXTRA_COMMAND = "command";
    public static final String EXTRA_VALUE = "value";
    public static final String EXTRA_RESULT = "result";

    public void setBtLeTxOutputCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_TX_OUTPUT", ch);
    }

    public void setBtLeTxMod0FCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_TX_MOD_0F", ch);
    }

    public void setBtLeTxModAACh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_TX_MOD_AA", ch);
    }

    public void setBtLeTxCarrierCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_TX_CARRIER", ch);
    }

    public void setBtLeTxInbandCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_TX_INBAND", ch);
    }

    public void setBtLeRxCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_RX", ch);
    }

    public void setBtLeRxPhyCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_RX_PHY", ch);
    }

    public void setBtLeRxModeIndexCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_RX_MODE_INDEX", ch);
    }

    public void setBtLeTxModPhyCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_TX_MOD_PHY", ch);
    }

    public void setBtLeTxModCh(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_TX_MOD", ch);
    }

    public void btLeRxTestResult(int ch) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "LE_RX_RESULT", ch);
    }

    /**
     * Device under test mode of the Bluetooth controller, for the tester's link.
     */
    public void setBtDutMode(boolean on) {
        sendServiceRequest(ACTION_BT_SERVICE_REQUEST, "DUT_MODE", on ? 1 : 0);
    }

    public void setFmRadio(boolean on) {
        sendServiceRequest(ACTION_FM_SERVICE_REQUEST, "POWER", on ? 1 : 0);
    }

    /**
     * frequency in kHz; the answer is the RSSI there.
     */
    public void tuneFmRadio(int frequency) {
        sendServiceRequest(ACTION_FM_SERVICE_REQUEST, "TUNE", frequency);
    }

    private void sendServiceRequest(String action, String command, int value) {
        FtUtil.log_d(CLASS_NAME, "sendServiceRequest", action + " " + command + "=" + value);
        Intent intent = new Intent(action);
        intent.putExtra(EXTRA_COMMAND, command);
        intent.putExtra(EXTRA_VALUE, value);
        mContext.sendBroadcast(intent);
    }

    public boolean isWifiEnabled() {
        return getWifiManager().isWifiEnabled();
    }

    public boolean setWifiEnabled(boolean on) {
        return getWifiManager().setWifiEnabled(on);
    }

    /**
     * RSSI of the access point Wi-Fi is connected to; WifiInfo gives -127 when there is none.
     */
    public int getWifiRssi() {
        return getWifiManager().getConnectionInfo().getRssi();
    }

    /**
     * Starts a scan and gives the number of access points in the latest results, -1 when the scan
     * could not be started.
     */
    public int scanWifi() {
        WifiManager wifiManager = getWifiManager();
        if (!wifiManager.startScan()) {
            return -1;
        }
        return wifiManager.getScanResults().size();
    }

    private WifiManager getWifiManager() {
        return (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
    }

    public boolean isBtEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public boolean setBtEnabled(boolean on) {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter == null) {
            return false;
        }
        return on ? adapter.enable() : adapter.disable();
    }

    /**
     * The address the Bluetooth controller reports, null without one.
     */
    public String getBtRadioAddress() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter == null ? null : adapter.getAddress();
    }

    /**
     * The Wi-Fi and Bluetooth addresses are kept in their efs nodes as "00:11:22:33:44:55" and
     * given and taken as 12 hex digits ("001122334455").
     */
    public String readWifiMacAddress() {
        return readAddress("WIFI_MAC_ADDR");
    }

    public boolean writeWifiMacAddress(String address) {
        return writeAddress("WIFI_MAC_ADDR", address);
    }

    public String readBtAddress() {
        return readAddress("BT_ADDR");
    }

    public boolean writeBtAddress(String address) {
        return writeAddress("BT_ADDR", address);
    }

    private String readAddress(String id) {
        String value = Support.Kernel.read(id);
        return value == null ? null : value.replace(":", "").toUpperCase();
    }

    private boolean writeAddress(String id, String address) {
        if (address == null || !address.matches("[0-9A-Fa-f]{12}")) {
            FtUtil.log_e(CLASS_NAME, "writeAddress", "wrong address : " + address);
            return false;
        }
        return Support.Kernel.writeNsync(id, address.toUpperCase().replaceAll("(..)(?!$)", "$1:"));
    }
}
