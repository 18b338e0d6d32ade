/*
 * Reports the network as an int: 0 for none, 1 for mobile and 2 for Wi-Fi. getConnectionType needs
 * some active network, then checks the mobile and Wi-Fi entries by state, trying mobile first.
 * getActiveConnectionType looks only at the active network's type. In both, a NullPointerException
 * yields 0.
 */
package roid.spikesroid.apk_app_share;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ConnectivityHelper {
    private Context context;

    public ConnectivityHelper(Context c) {
        this.context = c;
    }

    public int getConnectionType() {
        int ret = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A null Wi-Fi NetworkInfo in the else branch raises a NullPointerException, which the
            // catch turns into 0.
            if (!(cm == null || cm.getActiveNetworkInfo() == null)) {
                // A device with no mobile radio has no mobile NetworkInfo; Wi-Fi is checked then.
                if (cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) {
                    ret = 1;
                } else if (cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                    ret = 2;
                }
            }
        } catch (NullPointerException e) {
        }
        return ret;
    }

    /**
     * With mobile and Wi-Fi both connected, this follows whichever one the system made active,
     * while getConnectionType returns 1.
     */
    public int getActiveConnectionType() {
        int ret = 0;
        try {
            ConnectivityManager cm = (ConnectivityManager) this.context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo ni = cm.getActiveNetworkInfo();
                if (ni != null) {
                    int activeType = ni.getType();
                    boolean activeConnected = ni.isConnected();
                    if (activeType == ConnectivityManager.TYPE_MOBILE && activeConnected) {
                        ret = 1;
                    } else if (activeType == ConnectivityManager.TYPE_WIFI && activeConnected) {
                        ret = 2;
                    }
                }
            }
        } catch (NullPointerException e) {
        }
        return ret;
    }
}
