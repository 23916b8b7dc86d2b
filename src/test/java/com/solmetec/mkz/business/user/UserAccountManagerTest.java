package com.solmetec.mkz.business.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.google.gson.Gson;
import com.solmetec.mkz.bean.auth.AccountInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import rx.Subscription;

@RunWith(RobolectricTestRunner.class)
public class UserAccountManagerTest {

    private Application app;
    private final UserAccountManager manager = UserAccountManager.getInstance();

    @Before
    public void offline() {
        app = RuntimeEnvironment.getApplication();
        // offline, logout skips the history upload
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /** The session (uid + sign) lives in the "account" prefs: the next start reads it back, logout ends it. */
    @Test
    public void sessionIsKeptInAccountPrefsUntilLogout() {
        AccountInfo account = new Gson().fromJson("{\"uid\":\"u7\",\"sign\":\"s7\",\"username\":\"reader\"}", AccountInfo.class);
        List<Integer> events = new ArrayList<>();
        Subscription subscription = manager.getStatusSubject().subscribe(events::add);

        manager.onLogin(app, account);
        manager.logout(app);
        manager.loadFromPreferences(app);
        assertFalse(manager.isLoggedIn());
        assertTrue(manager.isUidEmpty());

        manager.onLogin(app, account);
        manager.loadFromPreferences(app);
        assertTrue(manager.isLoggedIn());
        assertEquals("u7", manager.getUid());
        assertEquals("s7", manager.getSign());
        assertEquals("reader", manager.getUserInfo().getUsername());
        assertEquals(Arrays.asList(1, 2, 1), events);
        subscription.unsubscribe();
    }

    /** Logout drops the in-memory account too, so screens reading the getters see a guest at once. */
    @Test
    public void logoutClearsMemoryAndPrefs() {
        app.getSharedPreferences("account", Context.MODE_PRIVATE).edit()
                .putString("uid", "u1").putString("sign", "s1").putString("is_vip", "1").putLong("gold", 50).commit();
        manager.loadFromPreferences(app);
        assertTrue(manager.isVip());
        assertEquals(50, manager.getFundInfo().getGold());

        manager.logout(app);
        assertFalse(manager.isLoggedIn());
        assertEquals("", manager.getSign());
        assertFalse(manager.isVip());
        assertEquals(0, manager.getFundInfo().getGold());
        assertTrue(app.getSharedPreferences("account", Context.MODE_PRIVATE).getAll().isEmpty());
    }
}
