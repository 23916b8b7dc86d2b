package com.solmetec.mkz.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.read.ReadPreferences;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

/** The history sync service posts the local reading history for a signed-in user, and nothing for a guest. */
@RunWith(RobolectricTestRunner.class)
public class SyncDataServiceTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    @SuppressWarnings("unchecked")
    public void historyIsPostedOnlyWhenSignedIn() throws Exception {
        ComicBean comic = new ComicBean();
        comic.setComicId("1001");
        ChapterInfo chapter = new ChapterInfo();
        chapter.setChapterId("100102");
        ReadPreferences.saveReadHistory(app.app, comic, chapter, "p2", "Chapter 2", System.currentTimeMillis());
        final List<List<ComicBean>> synced = new ArrayList<>();
        LocalBroadcastManager.getInstance(app.app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                synced.add((List<ComicBean>) intent.getSerializableExtra("comic_bean_list_key"));
            }
        }, new IntentFilter("bc_read_history_list_update"));

        ServiceController<SyncDataService> guest = Robolectric.buildService(SyncDataService.class).create();
        Thread.sleep(1000);
        StubApp.waitFor(() -> true);
        guest.destroy();
        assertTrue(synced.isEmpty());

        app.signIn("3001");
        ServiceController<SyncDataService> user = Robolectric.buildService(SyncDataService.class).create();
        StubApp.waitFor(() -> !synced.isEmpty());
        user.destroy();
        assertEquals("1001", synced.get(0).get(0).getComicId());
        assertEquals("100102", synced.get(0).get(0).getLastReadChapterId());
    }
}
