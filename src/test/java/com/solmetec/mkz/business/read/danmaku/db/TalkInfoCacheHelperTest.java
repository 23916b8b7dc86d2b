package com.solmetec.mkz.business.read.danmaku.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.data.MkzDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import rx.plugins.RxJavaHooks;
import rx.schedulers.Schedulers;

@RunWith(RobolectricTestRunner.class)
public class TalkInfoCacheHelperTest {

    @Before
    public void setUp() {
        MkzDatabase.init(RuntimeEnvironment.getApplication());
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /** A message the user sent is saved for its page and merged back when that page loads. */
    @Test
    public void sentMessageIsServedForItsPage() {
        TalkInfoCacheHelper.saveTalkInfo("c1", "p1", new TalkInfo("u1", "hello", "1", "avatar"));

        List<TalkInfoCache> cached = TalkInfoCacheHelper.loadEntities("c1", "p1");
        assertEquals(1, cached.size());
        TalkInfo talk = new TalkInfo(cached.get(0));
        assertEquals("hello", talk.getContent());
        assertEquals("u1", talk.getUid());
        assertTrue(TalkInfoCacheHelper.loadEntities("c1", "p2").isEmpty());
    }

    /** Entries a day old are left out and deleted from the table. */
    @Test
    public void dayOldEntriesExpire() {
        TalkInfoCache old = new TalkInfoCache(null, "u1", "c1", "p1", "old", "0", null,
                System.currentTimeMillis() - 24 * 60 * 60 * 1000L);
        TalkInfoCacheHelper.saveEntity(old);

        assertTrue(TalkInfoCacheHelper.loadEntities("c1", "p1").isEmpty());
        assertTrue(MkzDatabase.getSession().getTalkInfoCacheDao().loadAll().isEmpty());
    }
}
