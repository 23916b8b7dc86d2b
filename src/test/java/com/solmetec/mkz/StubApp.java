package com.solmetec.mkz;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.util.SparseArray;

import com.solmetec.library.cache.LruDiskCache;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.business.push.JpushTagAliasManager;
import com.solmetec.mkz.business.record.RecordClient;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.OkHttpClientHolder;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.stub.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * The set-up the screen tests share: a dev build (channel "dev", read from the manifest meta-data)
 * whose dev-host setting points at a fresh stub server, and a guest until {@link #signIn} is called.
 * Use as {@code @Rule public final StubApp app = new StubApp();}.
 */
public class StubApp extends ExternalResource {

    public Application app;
    public StubServer stub;

    @Override
    protected void before() throws Throwable {
        app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "dev");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        // as AppInitializer.initDeviceInfo reads it
        AppInitializer.channel = com.c.a.a.g.a(app);
        stub = StubServer.start(0);
        DevSettings.setDevHost(app, stub.url());
        // The app builds its clients once per process, with the first caller's context; here every test
        // is a new app, so they are built again now, under their locks, so that a late request of an
        // earlier test can't build them first with its own app.
        synchronized (OkHttpClientHolder.class) {
            resetStatic(OkHttpClientHolder.class, "client");
            OkHttpClientHolder.getClient(app);
        }
        synchronized (RetrofitApiClient.class) {
            resetStatic(RetrofitApiClient.class, "instance");
            RetrofitApiClient.getInstance(app);
        }
        resetStatic(RecordClient.class, "instance");
        // the disk caches are per process, and every test is a new app with its own files dir
        Field caches = LruDiskCache.class.getDeclaredField("instances");
        caches.setAccessible(true);
        ((SparseArray<?>) caches.get(null)).clear();
        // so is the file provider's map of its roots, which lie in each test's own storage
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        resetStatic(JpushTagAliasManager.class, "instance");
        UserAccountManager.getInstance().loadFromPreferences(app);
    }

    @Override
    protected void after() {
        stub.stop();
        // RxAndroid keeps the main-thread scheduler it first made; tests that hook it need it made again
        rx.android.schedulers.AndroidSchedulers.reset();
    }

    /** Signs in as one of the stub's users, the way the app finds a session at start: from the "account" preferences. */
    public void signIn(String uid) {
        app.getSharedPreferences("account", 0).edit()
                .putString("uid", uid).putString("sign", "sign-" + uid).commit();
        UserAccountManager.getInstance().loadFromPreferences(app);
    }

    /**
     * Runs the main looper until the condition holds (the app's requests run on Rx's io threads and
     * answer on the main thread); fails after 20 s.
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 20 s");
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void resetStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }
}
