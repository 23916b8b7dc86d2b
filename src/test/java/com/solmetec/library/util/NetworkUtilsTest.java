package com.solmetec.library.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {

    /** 0 offline, 1 WIFI, 2..4 the mobile generation: the reader, cache and feedback screens branch on these. */
    @Test
    public void networkTypesFollowTheActiveConnection() {
        Context context = RuntimeEnvironment.getApplication();
        ShadowConnectivityManager connectivity = Shadows.shadowOf(
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_WIFI, 0));
        assertEquals(1, NetworkUtils.getNetworkType(context));
        assertEquals("WIFI", NetworkUtils.getNetworkTypeName(context));

        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        assertEquals(4, NetworkUtils.getNetworkType(context));
        connectivity.setActiveNetworkInfo(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_EDGE));
        assertEquals("2G", NetworkUtils.getNetworkTypeName(context));
        assertTrue(NetworkUtils.isNetworkAvailable(context));

        connectivity.setActiveNetworkInfo(null);
        assertEquals(0, NetworkUtils.getNetworkType(context));
        assertFalse(NetworkUtils.isNetworkAvailable(context));
        assertFalse(NetworkUtils.isConnected(context));
    }

    private static NetworkInfo network(int type, int subType) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subType, true,
                NetworkInfo.State.CONNECTED);
    }
}
