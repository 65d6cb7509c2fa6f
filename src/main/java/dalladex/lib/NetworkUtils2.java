/*
 * Reads the device's connection state through ConnectivityManager, WifiManager and
 * TelephonyManager. getNetworkStatus fills a FieldBundle with whether a network is active, a
 * transport label, a detail string and a signal figure. It uses network capabilities on API 29 and
 * up and the older NetworkInfo path below that. isConnectionAllowed builds on isInternetAvailable,
 * which relies on getActiveNetworkCapabilities, and adds the connection_mode preference.
 */
package dalladex.lib;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.CellInfo;
import android.telephony.CellInfoCdma;
import android.telephony.CellInfoGsm;
import android.telephony.CellInfoLte;
import android.telephony.CellInfoWcdma;
import android.telephony.TelephonyManager;

import androidx.annotation.RequiresApi;

import java.util.List;

public class NetworkUtils2 {

    /**
     * Empty nested interface with no members.
     */
    public interface NetworkMarker {}

    /**
     * When no active network exists, both branches return early with only enabled set to false.
     * Label, value and count keep the bundle's defaults.
     */
    public static FieldBundle getNetworkStatus(Context context) {
        FieldBundle p = new FieldBundle();
        if (Build.VERSION.SDK_INT >= 29) {
            NetworkCapabilities nc = getActiveNetworkCapabilities(context);
            p.enabled = nc != null;
            if (!p.enabled) return p;
            // Wi-Fi is checked first and cellular second, so a network reporting both transports
            // ends as MOBILE. With neither transport, label keeps its default.
            if(nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) p.label = "WIFI";
            if(nc.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) p.label = "MOBILE";
            // On this path count is the raw signal strength from the capabilities, not a 0 to 4
            // level or a cell dBm reading. It may be the unspecified constant when the transport
            // reports none.
            p.count = nc.getSignalStrength();
            // The data network type is read even on Wi-Fi. It stays UNKNOWN when TelephonyManager
            // is unavailable or the call throws SecurityException, which is caught and ignored.
            String type = "UNKNOWN";
            TelephonyManager tm =
                    (TelephonyManager) context.getApplicationContext()
                            .getSystemService(Context.TELEPHONY_SERVICE);
            try {
                if (tm != null) {
                    switch (tm.getDataNetworkType()) {
                        case TelephonyManager.NETWORK_TYPE_GPRS:
                            type = "GPRS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EDGE:
                            type = "EDGE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            type = "UMTS";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSDPA:
                            type = "HSDPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                            type = "HSUPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                            type = "HSPA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            type = "IDEN";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                            type = "EVDO_0";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:
                            type = "EVDO_A";
                            break;
                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                            type = "1xRTT";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                            type = "EVDO_B";
                            break;
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            type = "LTE";
                            break;
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                            type = "EHRPD";
                            break;
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                            type = "HSPAP";
                            break;
                        case TelephonyManager.NETWORK_TYPE_TD_SCDMA:
                            type = "TD_SCDMA";
                            break;
                        case TelephonyManager.NETWORK_TYPE_IWLAN:
                            type = "IWLAN";
                            break;
                        case TelephonyManager.NETWORK_TYPE_NR:
                            type = "NR";
                            break;
                        case TelephonyManager.NETWORK_TYPE_GSM:
                            type = "GSM";
                            break;
                        // Any type not listed, including the unknown-type constant, becomes
                        // DEFAULT. This differs from UNKNOWN, which means no reading was possible.
                        default:
                            type = "DEFAULT";
                            break;
                    }
                }
            } catch (SecurityException e) {
            }
            p.value = type;
        } else {
            // Below API 29 the NetworkInfo of the active network is used. The network counts as
            // enabled only if it is available and connected or connecting.
            ConnectivityManager cm =
                    (ConnectivityManager) context
                            .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            p.enabled = networkInfo != null
                    && networkInfo.isAvailable()
                    && networkInfo.isConnectedOrConnecting();
            if (!p.enabled) return p;
            // Label is the network type name and value is the subtype name, unless the Wi-Fi
            // branch below replaces value with the SSID.
            p.label = networkInfo.getTypeName();
            p.value = networkInfo.getSubtypeName();
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                WifiInfo connectionInfo =
                        ((WifiManager) context.getApplicationContext()
                                .getSystemService(Context.WIFI_SERVICE))
                                .getConnectionInfo();
                if (connectionInfo != null) {
                    String ssid = connectionInfo.getSSID();
                    if (ssid != null) {
                        // Every double quote is removed from the SSID, which the platform wraps in
                        // quotes when it is readable text. count becomes a level from 0 to 4
                        // computed from the RSSI.
                        p.value = ssid.replace("\"", "");
                        p.count = WifiManager.calculateSignalLevel(connectionInfo.getRssi(), 5);
                    }
                }
            } else {
                // On non-Wi-Fi networks count is a dBm value from a registered cell. It stays -1
                // when cell info is unreadable or no registered cell is one of the four handled
                // kinds.
                int signalStrength = -1;
                List<CellInfo> info = null;
                TelephonyManager manager =
                        (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                try {
                    if(manager != null) {
                        info = manager.getAllCellInfo();
                    }
                }
                catch (SecurityException s) {

                }
                if(info != null){
                    // Every registered cell of a handled kind overwrites signalStrength, so the
                    // last one in the list wins. Other cell kinds, such as NR, leave it unchanged.
                    for(int x = 0; x < info.size(); x++) {
                        if (info.get(x).isRegistered()) {
                            if (info.get(x) instanceof CellInfoWcdma) {
                                signalStrength = ((CellInfoWcdma) info.get(x)).getCellSignalStrength().getDbm();
                            } else if (info.get(x) instanceof CellInfoGsm) {
                                signalStrength = ((CellInfoGsm) info.get(x)).getCellSignalStrength().getDbm();
                            } else if (info.get(x) instanceof CellInfoLte) {
                                signalStrength = ((CellInfoLte) info.get(x)).getCellSignalStrength().getDbm();
                            } else if (info.get(x) instanceof CellInfoCdma) {
                                signalStrength = ((CellInfoCdma) info.get(x)).getCellSignalStrength().getDbm();
                            }
                        }
                    }
                }
                p.count = signalStrength;
            }
        }
        return p;
    }

    /**
     * Checks if the active network provides Internet access; on Android 9 and above
     * the network must also be in the foreground.
     * @param context application context
     * @return true if internet is available, else false
     */
    public static boolean isInternetAvailable(Context context) {
        Object lock = DallaDex.lock;

        final int buildVersion = Build.VERSION.SDK_INT;
        NetworkCapabilities nc;
        nc = getActiveNetworkCapabilities(context);
        // A null capability object, which comes from no connectivity service or no active network,
        // short-circuits to false.
        return nc != null && (buildVersion < Build.VERSION_CODES.P ||
                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_FOREGROUND)) &&
                nc.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET);
    }

    @RequiresApi(Build.VERSION_CODES.M)
    public static NetworkCapabilities getActiveNetworkCapabilities(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkCapabilities nc = null;

        if (cm != null) {
            Network nw = cm.getActiveNetwork();

            if (nw != null) {
                nc =  cm.getNetworkCapabilities(nw);
            }
        }
        return nc;
    }

    // Checks if the current connection may be used according to the connection mode preference
    public static boolean isConnectionAllowed(Context context) {
        Object lock = DallaDex.lock;
        NetworkCapabilities nc;
        if (!isInternetAvailable(context)) {
            return false;
        }

        // connection_mode defaults to 2 when unset, and mode 1 is treated exactly like mode 2.
        int uploadTypeId = PrefsStore.getIntOrDefault(context, "connection_mode", 2);
        if (uploadTypeId == 1) {
            uploadTypeId = 2;
        }

        // Mode 0 only allows Wi-Fi
        if(uploadTypeId == 0){
            // Capabilities are fetched again here, independently of the read inside
            // isInternetAvailable.
            nc = getActiveNetworkCapabilities(context);
            if (nc == null || !nc.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                return false;
            }
        }

        // Modes other than 0, including unrecognised values, accept any transport once internet is
        // available.
        return true;
    }
}
