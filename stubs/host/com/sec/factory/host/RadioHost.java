package com.sec.factory.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ResolveInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.Ndef;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.CellSignalStrengthCdma;
import android.telephony.CellSignalStrengthGsm;
import android.telephony.CellSignalStrengthLte;
import android.telephony.CellSignalStrengthNr;
import android.telephony.CellSignalStrengthTdscdma;
import android.telephony.CellSignalStrengthWcdma;
import android.telephony.PhoneStateListener;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;

import com.sec.factory.aporiented.athandler.AtUwbdtest;
import com.sec.factory.modules.ModuleCommunication;
import com.sec.factory.modules.ModuleNfc;
import com.sec.xmldata.support.Support;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowNfcAdapter;
import org.robolectric.shadows.ShadowTelephonyManager;

/**
 * Host stand-in: the device's radios. Fills Robolectric's shadows of WifiManager, BluetoothAdapter,
 * NfcAdapter, LocationManager and TelephonyManager (and the NFC features and default payment
 * service) from the files under host/radio of the device root, and registers the stand-ins for
 * the apps that serve radio tests by broadcast: the Bluetooth service, the NFC service, the FM
 * radio app and the UWB service. Each stand-in computes its reply from the request and those
 * files. A missing file is a radio the device lacks or a value it does not have. {@link #tap}
 * is an NDEF tag held to the device, as the NFC service dispatches it.
 * {@link Telephony} is the telephony service (register it as a shadow, robolectric.properties
 * shadows=).
 */
public final class RadioHost {
    private static Path sRadio;
    private static boolean sFmOn = false;

    private RadioHost() {
    }

    private static String value(String name) {
        try {
            return Files.readString(sRadio.resolve(name)).trim();
        } catch (IOException e) {
            return null;
        }
    }

    private static List<String> lines(String name) {
        String all = value(name);
        List<String> list = new ArrayList<>();
        if (all != null && !all.isEmpty()) {
            list.addAll(List.of(all.split("\n")));
        }
        return list;
    }

    public static void setUp(Application app) {
        sRadio = Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT), "host", "radio");
        sFmOn = false;

        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled("on".equals(value("wifi_state")));
        WifiInfo.Builder info = new WifiInfo.Builder();
        if (value("wifi_rssi") != null) {
            info.setRssi(Integer.parseInt(value("wifi_rssi")));
        }
        shadowOf(wifi).setConnectionInfo(info.build());
        List<ScanResult> scan = new ArrayList<>();
        for (String line : lines("wifi_scan")) {
            String[] f = line.split(",");
            ScanResult result = new ScanResult();
            result.SSID = f[0];
            result.BSSID = f[1];
            result.level = Integer.parseInt(f[2]);
            result.frequency = Integer.parseInt(f[3]);
            scan.add(result);
        }
        shadowOf(wifi).setScanResults(scan);

        // The controller takes its address from the efs node, as it does at boot (before the
        // factory app has read its XML).
        BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
        shadowOf(bt).setEnabled("on".equals(value("bt_state")));
        try {
            shadowOf(bt).setAddress(Files.readString(Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT),
                    "efs", "bluetooth", "bt_addr")).trim());
        } catch (IOException e) {
            // a device without its address
        }

        boolean nfc = value("nfc") != null;
        ShadowNfcAdapter.setNfcHardwareExists(nfc);
        setFeature(app, "android.hardware.nfc", nfc);
        setFeature(app, "android.hardware.nfc.hce", nfc);
        setFeature(app, "android.hardware.nfc.ese", value("nfc_ese") != null);
        setFeature(app, "android.hardware.nfc.uicc", value("nfc_sim") != null);
        setFeature(app, ModuleNfc.NFC_GLOBAL_FELICA_FEATURE, value("felica_rf_cal") != null);
        if (nfc) {
            shadowOf(NfcAdapter.getDefaultAdapter(app)).setEnabled("on".equals(value("nfc")));
        }
        Settings.Secure.putString(app.getContentResolver(), "nfc_payment_default_component", value("nfc_payment"));

        LocationManager location = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(location).setLocationEnabled("on".equals(value("location")));
        shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = null;
        if (value("gps_fix") != null) {
            String[] f = value("gps_fix").split(",");
            fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(f[0]));
            fix.setLongitude(Double.parseDouble(f[1]));
        }
        shadowOf(location).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        // The LTE RSRP in dBm; the platform maps it to a level of 0 to 4.
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        if (value("cell_rsrp") != null) {
            CellSignalStrengthLte lte = new CellSignalStrengthLte(Integer.MAX_VALUE,
                    Integer.parseInt(value("cell_rsrp")), Integer.MAX_VALUE, Integer.MAX_VALUE,
                    Integer.MAX_VALUE, Integer.MAX_VALUE);
            shadowOf(phone).setSignalStrength(new SignalStrength(new CellSignalStrengthCdma(),
                    new CellSignalStrengthGsm(), new CellSignalStrengthWcdma(),
                    new CellSignalStrengthTdscdma(), lte, new CellSignalStrengthNr()));
        }

        register(app, BT_SERVICE, ModuleCommunication.ACTION_BT_SERVICE_REQUEST);
        register(app, FM_SERVICE, ModuleCommunication.ACTION_FM_SERVICE_REQUEST);
        register(app, NFC_SERVICE, ModuleNfc.ACTION_NFC_TEST_REQUEST,
                "com.sec.android.app.nfctest.NFC_CHECK_SIM",
                "com.sec.android.app.nfctest.NFC_DISCOVERY_ENABLE");
        register(app, UWB_SERVICE, AtUwbdtest.UWB_FACTORY_TEST);
    }

    private static void setFeature(Application app, String name, boolean present) {
        shadowOf(app.getPackageManager()).setSystemFeature(name, present);
    }

    /**
     * A second setUp on the same application replaces the stand-in instead of adding one.
     */
    private static void register(Application app, BroadcastReceiver receiver, String... actions) {
        try {
            app.unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // not registered yet
        }
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        app.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    private static void reply(Context context, String action, String result) {
        Intent intent = new Intent(action);
        intent.putExtra(ModuleCommunication.EXTRA_RESULT, result);
        context.sendBroadcast(intent);
    }

    /**
     * Bluetooth service: the LE tests take a channel of 0 to 39 and need Bluetooth on; the RX
     * result is the number of packets received; DUT mode needs Bluetooth on.
     */
    private static final BroadcastReceiver BT_SERVICE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra(ModuleCommunication.EXTRA_COMMAND);
            int value = intent.getIntExtra(ModuleCommunication.EXTRA_VALUE, -1);
            boolean on = BluetoothAdapter.getDefaultAdapter().isEnabled();
            String result;
            if ("DUT_MODE".equals(command)) {
                result = on ? "OK" : "NG";
            } else if (!on || value < 0 || value > 39) {
                result = "NG";
            } else if ("LE_RX_RESULT".equals(command)) {
                result = value("bt_le_rx_packets") == null ? "NG" : value("bt_le_rx_packets");
            } else {
                result = "OK";
            }
            reply(context, ModuleCommunication.ACTION_BT_SERVICE_RESPONSE, result);
        }
    };

    /**
     * FM radio app: tuning needs the radio on and answers the RSSI of the station on that
     * frequency (kHz), NG where there is none.
     */
    private static final BroadcastReceiver FM_SERVICE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String command = intent.getStringExtra(ModuleCommunication.EXTRA_COMMAND);
            int value = intent.getIntExtra(ModuleCommunication.EXTRA_VALUE, -1);
            String result = "NG";
            if ("POWER".equals(command) && value("fm_stations") != null) {
                sFmOn = value == 1;
                result = "OK";
            } else if ("TUNE".equals(command) && sFmOn) {
                for (String station : lines("fm_stations")) {
                    String[] f = station.split(" ");
                    if (Integer.parseInt(f[0]) == value) {
                        result = f[1];
                    }
                }
            }
            reply(context, ModuleCommunication.ACTION_FM_SERVICE_RESPONSE, result);
        }
    };

    /**
     * NFC service: the SIM (SWP) and eSE checks, the FeliCa commands (V2: data integer 0 and the
     * calibrated value), and a tag in the field once discovery is enabled.
     */
    private static final BroadcastReceiver NFC_SERVICE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            int id = intent.getIntExtra(ModuleNfc.EXTRA_ID, -1);
            boolean on = NfcAdapter.getDefaultAdapter(context) != null
                    && NfcAdapter.getDefaultAdapter(context).isEnabled();
            Intent response = null;
            if ("com.sec.android.app.nfctest.NFC_CHECK_SIM".equals(action) || id == 5) {
                response = new Intent(ModuleNfc.CHECK_SEC_NFC_SIM_RESP);
                response.putExtra("SIM_DATA", on && "1".equals(value("nfc_sim")) ? 1 : 0);
            } else if (id == 6) {
                response = new Intent(ModuleNfc.CHECK_SEC_NFC_ESE_RESP);
                response.putExtra("ESE_DATA", on && "1".equals(value("nfc_ese")) ? 1 : 0);
            } else if (id == ModuleNfc.INDICATION_V2_INTEGER) {
                String cal = value("felica_rf_cal");
                response = new Intent(ModuleNfc.ACTION_NFC_TEST_RESPONSE);
                response.putExtra(ModuleNfc.EXTRA_ID, id);
                response.putExtra(ModuleNfc.EXTRA_CMD, intent.getIntExtra(ModuleNfc.EXTRA_CMD, -1));
                response.putExtra(ModuleNfc.EXTRA_DATA_INTEGER, on && cal != null ? 0 : -1);
                response.putExtra(ModuleNfc.EXTRA_DATA_STRING, on ? cal : null);
            } else if ("com.sec.android.app.nfctest.NFC_DISCOVERY_ENABLE".equals(action)
                    && on && value("nfc_tag") != null) {
                response = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
            }
            if (response != null) {
                context.sendBroadcast(response);
            }
        }
    };

    /**
     * The NFC service's dispatch of an NDEF tag held to the device (NFC on) whose one record is of
     * the MIME type given and holds the text: ACTION_NDEF_DISCOVERED of that type, with the tag
     * (its Ndef technology holding the message), goes to the screen whose foreground dispatch
     * takes it while it is in front, else to the activity whose filter takes it; else to none.
     */
    public static void tap(Application app, String mime, String text) throws Exception {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(app);
        if (adapter == null || !adapter.isEnabled()) {
            return;
        }
        NdefMessage message = new NdefMessage(NdefRecord.createMime(mime, text.getBytes(StandardCharsets.UTF_8)));
        Bundle ndef = new Bundle();
        ndef.putParcelable(Ndef.EXTRA_NDEF_MSG, message);
        ndef.putInt(Ndef.EXTRA_NDEF_MAXLENGTH, message.getByteArrayLength());
        ndef.putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_ONLY);
        ndef.putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
        Tag tag = Tag.createMockTag(new byte[4], new int[] { TagTechnology.NDEF }, new Bundle[] { ndef }, 0);
        Intent intent = new Intent(NfcAdapter.ACTION_NDEF_DISCOVERED).setType(message.getRecords()[0].toMimeType());
        intent.putExtra(NfcAdapter.EXTRA_TAG, tag).putExtra(NfcAdapter.EXTRA_ID, tag.getId())
                .putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new NdefMessage[] { message });

        Activity front = shadowOf(adapter).getEnabledActivity();
        if (front != null && front.isResumed()) {
            for (IntentFilter filter : shadowOf(adapter).getFilters()) {
                if (filter.match(app.getContentResolver(), intent, false, "RadioHost") >= 0) {
                    shadowOf(adapter).getIntent().send(app, Activity.RESULT_OK, intent);
                    return;
                }
            }
        }
        List<ResolveInfo> activities = app.getPackageManager().queryIntentActivities(intent, 0);
        if (!activities.isEmpty()) {
            app.startActivity(intent.setClassName(activities.get(0).activityInfo.packageName,
                    activities.get(0).activityInfo.name).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * UWB service: replies under the request's ID, with the chip's firmware version to ID 1 and
     * OK to the others, NG without a chip.
     */
    private static final BroadcastReceiver UWB_SERVICE = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int id = intent.getIntExtra(AtUwbdtest.EXTRA_ID, -1);
            String version = value("uwb");
            Intent response = new Intent(AtUwbdtest.UWB_FACTORY_TEST_RESULT);
            response.putExtra(AtUwbdtest.EXTRA_ID, id);
            response.putExtra(AtUwbdtest.EXTRA_DATA_STRING, version == null ? "NG" : id == 1 ? version : "OK");
            context.sendBroadcast(response);
        }
    };

    /**
     * Android's telephony service: a listener of signal strengths hears the current one as soon as
     * it registers; the modem's radio power is kept in host/radio/radio_power ("on" or "off"; no
     * file, no modem) and each change is printed.
     */
    @Implements(TelephonyManager.class)
    public static class Telephony extends ShadowTelephonyManager {
        @Override
        protected void initListener(PhoneStateListener listener, int flags) {
            super.initListener(listener, flags);
            if ((flags & PhoneStateListener.LISTEN_SIGNAL_STRENGTHS) != 0 && getSignalStrength() != null) {
                listener.onSignalStrengthsChanged(getSignalStrength());
            }
        }

        @Implementation
        protected boolean setRadioPower(boolean turnOn) {
            Path power = Paths.get(System.getProperty(Support.Kernel.DEVICE_ROOT), "host", "radio", "radio_power");
            if (!Files.exists(power)) {
                return false;
            }
            try {
                Files.writeString(power, turnOn ? "on\n" : "off\n");
            } catch (IOException e) {
                return false;
            }
            System.out.println("RadioHost: radio power " + (turnOn ? "on" : "off"));
            return true;
        }
    }
}
