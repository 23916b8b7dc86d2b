package com.solmetec.mkz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.List;

/** The background sync of the local reading history to the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataServiceTest {

    @Rule
    public final StubApp app = new StubApp();

    private List<ComicBean> serverHistory() {
        return RetrofitApiClient.getInstance(app.app).syncHistory("3001", "sign-3001", "[]", 1).toBlocking().first();
    }

    @Test
    public void historyIsSentOnlyForASignedInUser() throws InterruptedException {
        Gson gson = new Gson();
        ReadPreferences.saveReadHistory(app.app, gson.fromJson("{\"comic_id\":\"1001\",\"title\":\"Star Courier\"}", ComicBean.class),
                gson.fromJson("{\"chapter_id\":\"100101\",\"title\":\"Chapter 1\"}", ChapterInfo.class),
                "100101-2", "Chapter 3", 1700000000000L);

        // a guest's sync sends nothing
        ServiceController<SyncDataService> guest = Robolectric.buildService(SyncDataService.class).create();
        Thread.sleep(500);
        StubApp.waitFor(() -> true);
        guest.destroy();
        assertTrue(serverHistory().isEmpty());

        app.signIn("3001");
        ServiceController<SyncDataService> user = Robolectric.buildService(SyncDataService.class).create();
        StubApp.waitFor(() -> serverHistory().size() == 1);
        user.destroy();
        ComicBean sent = serverHistory().get(0);
        assertEquals("1001", sent.getComicId());
        assertEquals("Chapter 1", sent.getChapterTitle());
    }
}
