package com.solmetec.mkz.common.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Bundle;

import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.business.dev.DevSettings;
import com.solmetec.mkz.stub.StubServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RetrofitApiClientTest {

    private Application app;
    private StubServer stub;

    /** A dev build (channel "dev", read from the manifest meta-data) pointed at the stub server. */
    @Before
    public void pointDevBuildAtStub() throws Exception {
        // the app builds its clients once per process; here every test is a new app
        resetStatic(RetrofitApiClient.class, "instance");
        resetStatic(OkHttpClientHolder.class, "client");
        app = RuntimeEnvironment.getApplication();
        Bundle meta = new Bundle();
        meta.putString("CHANNEL", "dev");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = meta;
        // as AppInitializer.initDeviceInfo reads it
        AppInitializer.channel = com.c.a.a.g.a(app);
        stub = StubServer.start(0);
        DevSettings.setDevHost(app, stub.url());
    }

    @After
    public void stopStub() {
        stub.stop();
    }

    private static void resetStatic(Class<?> type, String name) throws ReflectiveOperationException {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    @Test
    public void comicDetailAndChaptersComeBackAsBeans() {
        RetrofitApiClient client = RetrofitApiClient.getInstance(app);
        ComicDetail detail = client.getComicDetail("1001", CacheConfig.NO_CACHE).toBlocking().single();
        assertEquals("Star Courier", detail.getComicName());
        assertEquals("2001", detail.getAuthorId());

        List<ChapterInfo> chapters = client.getChapters("1001", CacheConfig.NO_CACHE).toBlocking().single();
        assertEquals(3, chapters.size());
        assertEquals("100101", chapters.get(0).getChapterId());
        assertTrue(chapters.get(2).isVip());
        assertEquals(30, chapters.get(2).getPrice());
    }

    @Test
    public void errorCodeComesBackInTheResult() {
        BaseResult result = RetrofitApiClient.getInstance(app)
                .addCollection("3001", "not-the-sign", "1001").toBlocking().single();
        assertFalse(result.isSuccess());
        assertEquals("401", result.getCode());
        assertEquals("please log in", result.getMessage());
    }

    @Test
    public void unreachableServerEndsInOnError() throws IOException {
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        DevSettings.setDevHost(app, "http://127.0.0.1:" + closedPort + "/");
        try {
            RetrofitApiClient.getInstance(app).getComicDetailById("1001").toBlocking().single();
            fail();
        } catch (RuntimeException e) {
            assertTrue(e.getCause() instanceof IOException);
        }
    }

    @Test
    public void offlineTheCachedResponseAnswers() {
        // the key ComicDetailActivity uses: from the network, or up to a day old when offline
        String key = CacheConfig.buildNetCacheKey(0, 86400);
        RetrofitApiClient client = RetrofitApiClient.getInstance(app);
        assertEquals("Iron Garden", client.getComicDetail("1003", key).toBlocking().single().getComicName());

        stub.stop();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals("Iron Garden", client.getComicDetail("1003", key).toBlocking().single().getComicName());
    }
}
