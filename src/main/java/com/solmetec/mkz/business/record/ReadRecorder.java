/*
 * Tracks which chapters and pages a reader goes through and reports them to the server. recordPage
 * is called for each page shown. The first call of a session sends a click record and a read log.
 * Each later chapter change sends a read log for the new chapter and a read record, with page
 * count and time span, for the chapter just left. flush sends the record for the last chapter and
 * resets state, so the next recordPage starts a new session. All sends run on the io scheduler,
 * and their errors are dropped.
 */
package com.solmetec.mkz.business.record;

import android.content.Context;
import android.text.TextUtils;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import java.util.HashSet;
import java.util.Set;

import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * 阅读记录
 */

public final class ReadRecorder {

    private final Context context;
    private final ComicBean comic;
    /**
     * Page ids seen in the current chapter. Being a set, a revisited page counts once, so pages A,
     * B, A give a count of 2.
     */
    private final Set<String> readPageIds;

    /**
     * null means no session is active, and recordPage uses this to detect the first page.
     */
    private ChapterInfo currentChapter;
    private ChapterPage currentPage;

    /**
     * Seconds since the epoch, reset at session start and on every chapter change.
     */
    private long startTime;
    private String comicId;

    public ReadRecorder(Context context, ComicBean comic) {
        this.context = context;
        this.comic = comic;
        this.readPageIds = new HashSet<>();
        this.comicId = comic.getComicId();
    }

    /**
     * 阅读记录
     *
     * @param chapter 当前阅读页码所在的章节实体
     * @param page    当前阅读的页码实体
     */
    public void recordPage(ChapterInfo chapter, ChapterPage page) {
        if (currentChapter == null) {
            currentChapter = chapter;
            // The click record uses the page's chapter index, not a field of the chapter.
            sendComicClick(page.getChapterIndex());
            markStartTime();
            //上传阅读记录
            if (!chapter.hasBought() && chapter.getPrice() != 0) {
                // An unbought chapter with a nonzero price is logged only when both the chapter
                // and the user are VIP. Bought or price-0 chapters are always logged. For example,
                // an unbought chapter priced 5 that is not VIP sends no log.
                if (chapter.isVip() && UserAccountManager.getInstance().isVip()) {
                    sendReadLog(chapter);
                }
            } else {
                sendReadLog(chapter);
            }

            // Cleared before the add at the end of the method, so the first page of the session is
            // counted.
            readPageIds.clear();
        } else if (!currentChapter.getChapterId().equals(chapter.getChapterId())) {
            //上传阅读记录
            if (!chapter.hasBought() && chapter.getPrice() != 0) {
                // Same logging rule as for the first page, applied to the chapter being entered.
                if (chapter.isVip() && UserAccountManager.getInstance().isVip()) {
                    sendReadLog(chapter);
                }
            } else {
                sendReadLog(chapter);
            }

            // currentPage still points at the previous chapter's last page here, because it is
            // updated only at the end. startTime is reset after the send, so each record's span
            // covers only the chapter just left.
            sendReadRecord(currentPage.getChapterIndex(), readPageIds.size());
            markStartTime();
            currentChapter = chapter;
            readPageIds.clear();
        }

        // Runs on every call, including calls within the same chapter, so the page count keeps
        // growing until the next chapter change or flush.
        readPageIds.add(page.getPageId());
        currentPage = page;
    }

    /**
     * Does nothing if no page was recorded since the last flush. After it runs, the next
     * recordPage counts as a first page and sends another click record.
     */
    public void flush() {
        if (currentPage != null) {
            sendReadRecord(currentPage.getChapterIndex(), readPageIds.size());
            currentChapter = null;
            currentPage = null;
            readPageIds.clear();
        }
    }

    /**
     * 章节点击记录，目前只记录第一次阅读的章节点击记录
     *
     * @param chapterNumber 章节索引
     */
    private void sendComicClick(int chapterNumber) {
        // Fire and forget: the response is only logged in debug builds, and errors are ignored.
        RecordClient.getInstance(context)
                .recordClick(comic.getComicId(), comic.getComicName(), String.valueOf(chapterNumber))
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RecordResponse>() {
                    @Override
                    public void call(RecordResponse recordResponse) {
                        if (LogUtils.isDebug()) {
                            LogUtils.debug(String.format("recordResponse.code=%s", recordResponse.code));
                            LogUtils.debug(String.format("recordResponse.msg=%s", recordResponse.message));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    private void markStartTime() {
        // Whole seconds, the same unit as endTime in sendReadRecord.
        startTime = System.currentTimeMillis() / 1000;
    }

    /**
     * 记录章节阅读状态记录
     * 每次切换章节，调用一次
     * @param chapterNumber 阅读章节索引
     * @param pageCount 阅读的页数
     */
    private void sendReadRecord(int chapterNumber, int pageCount) {
        // The span runs from the last markStartTime to now, for example start 1000 and end 1180
        // give 180 seconds.
        long endTime = System.currentTimeMillis() / 1000;
        RecordClient.getInstance(context)
                .recordRead(comic.getComicId(), comic.getComicName(), String.valueOf(chapterNumber), pageCount, startTime, endTime)
                .subscribeOn(Schedulers.io())
                .subscribe(new Action1<RecordResponse>() {
                    @Override
                    public void call(RecordResponse recordResponse) {
                        if (LogUtils.isDebug()) {
                            LogUtils.debug(String.format("recordResponse.code=%s", recordResponse.code));
                            LogUtils.debug(String.format("recordResponse.msg=%s", recordResponse.message));
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    private void sendReadLog(ChapterInfo chapterInfo) {
        String uid = UserAccountManager.getInstance().getUid();
        String sign = UserAccountManager.getInstance().getSign();
        // An empty uid falls back to "0" and an empty sign to "", so the request is still sent for
        // a signed-out reader.
        uid = TextUtils.isEmpty(uid) ? "0" : uid;
        sign = TextUtils.isEmpty(sign) ? "" : sign;
        String is_vip = chapterInfo.isVip() ? "1" : "0";
        // On success the daily READ task status is checked through the context. The response is
        // only logged in debug builds.
        RetrofitApiClient.getInstance(context).addChapterRead(uid, sign, comicId, chapterInfo.getChapterId(), is_vip, chapterInfo.getPrice()).subscribeOn(Schedulers.io()).subscribe(new Action1<RecordResponse>() {
            @Override
            public void call(RecordResponse recordResponse) {
                UserDailyTasks.checkTaskStatus((BaseRxActivity) context, UserDailyTasks.TaskType.READ);
                if (LogUtils.isDebug()) {
                    LogUtils.debug(String.format("recordReadLogResponse.code=%s", recordResponse.code));
                    LogUtils.debug(String.format("recordReadLogResponse.msg=%s", recordResponse.message));
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

}
