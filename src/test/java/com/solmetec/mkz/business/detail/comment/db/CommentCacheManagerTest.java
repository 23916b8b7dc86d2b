package com.solmetec.mkz.business.detail.comment.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.solmetec.mkz.bean.CommentBean;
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
public class CommentCacheManagerTest {

    @Before
    public void setUp() {
        MkzDatabase.init(RuntimeEnvironment.getApplication());
        RxJavaHooks.setOnIOScheduler(scheduler -> Schedulers.immediate());
    }

    @After
    public void tearDown() {
        RxJavaHooks.reset();
    }

    /** A posted comment comes back for its comic, top-level ones apart from replies, and a changed copy replaces it. */
    @Test
    public void savedCommentComesBackForItsComic() {
        CommentBean comment = new CommentBean();
        comment.setCommentId("c1");
        comment.setContent("first");
        CommentCacheManager.saveComment("u1", "7", comment);
        CommentBean reply = new Gson().fromJson("{\"comment_id\":\"c1\",\"reply_id\":\"r1\"}", CommentBean.class);
        CommentCacheManager.saveComment("u1", "7", reply);

        List<CommentBean> cached = CommentCacheManager.getCachedComments("u1", "7");
        assertEquals(1, cached.size());
        assertEquals("first", cached.get(0).getContent());
        assertTrue(CommentCacheManager.getCachedComments("u1", "8").isEmpty());

        comment.setContent("edited");
        CommentCacheManager.updateComment("u1", "7", comment);
        assertEquals("edited", CommentCacheManager.getCachedComments("u1", "7").get(0).getContent());
    }

    /** Comments saved a day ago are dropped from the result and from the table. */
    @Test
    public void dayOldCommentsExpire() {
        CommentCacheManager.saveCacheBean(new CommentCacheBean(null, "u1", "7",
                System.currentTimeMillis() - 24 * 60 * 60 * 1000L, "{\"comment_id\":\"c1\"}"));

        assertTrue(CommentCacheManager.getCachedComments("u1", "7").isEmpty());
        assertTrue(MkzDatabase.getSession().getCommentCacheBeanDao().loadAll().isEmpty());
    }
}
