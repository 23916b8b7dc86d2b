/*
 * Declares the three roles of the page danmaku feature: a presenter that sends a comment and loads
 * a chapter's comments, a data source that returns Rx observables for sending, page lists and
 * per-page comments, and a view that is told to refresh pages and supplies the transformer applied
 * to each load.
 */
package com.solmetec.mkz.business.read.danmaku;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.PageTalkInfo;
import com.solmetec.mkz.bean.TalkInfo;

import rx.Observable;

import java.util.List;

public interface DanmakuContract {

    interface DanmakuPresenter{
        void sendTalk(BaseRxActivity activity, String uid, String avatar, String comicId, String chapterId, String pageId, String content, int Position, int font);
        void loadTalkInfo(String chapterId, String pageId);

    }

    interface DanmakuDataSource{
        Observable<BaseResult> sendTalk(String uid, String avatar, String comicId, String chapterId, String pageId, String content, int Position, int font);
        Observable<List<TalkInfo>> fetchTalkInfos(PageTalkInfo pageTalkInfo, String chapterId, String cachePolicy);
        Observable<List<PageTalkInfo>> fetchPageTalkInfo(String chapterId,String cachePolicy);
    }

    interface DanmakuView{
        void notifyPages(String tag);
        <T> Observable.Transformer<T, T> getLoadTransformer();
    }

}
