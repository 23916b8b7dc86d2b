/*
 * Binds comic page rows for a reader list that lays a scrolling comment marquee over each page
 * image. Full binds go through bindContent. It sizes the image view from a per-page height cache,
 * which the first successful Glide load fills, and then requests the bitmap. Partial binds carry a
 * String payload that opens, closes, pauses, resumes or appends to the marquee. Comments for a
 * page are keyed as comicId+chapterId+pageId and are copied from TalkInfoMemoryCache into the
 * page's own talkInfoList. The inherited autoSelected flag is shared by all rows and decides
 * whether a generic payload refreshes the marquee or only clears it.
 */
package com.solmetec.mkz.business.read.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.HeaderFooterRecyclerAdapter.FixedViewHolder;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.CanvasUtils;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.business.read.BigBitmapTransformation;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoMemoryCache;
import com.solmetec.mkz.common.views.MkzLoadingView;
import com.solmetec.mkz.common.views.MyMarqueeView3;
import com.solmetec.mkz.data.CnzzStats;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class DanmakuPageAdapter extends ReadPageAdapter {

    /**
     * Target width in pixels for every page image; each loaded bitmap is scaled to it, keeping its
     * aspect ratio.
     */
    private int width;
    private int readMode;
    /**
     * Maps a page id to the image height measured on its first successful load. An entry is never
     * replaced, so later binds reuse that first height.
     */
    private HashMap<String, Integer> pageHeights;
    /**
     * High priority, Glide's memory cache skipped, and bitmaps capped by BigBitmapTransformation
     * at the canvas's maximum dimension. Built once and shared by every load.
     */
    private RequestOptions glideOptions;
    /**
     * Page last passed to bindContent, and the value getCurrentPage returns. It tracks the most
     * recent bind, not a row chosen by position.
     */
    private ChapterPage currentPage2;
    private String comicId;

    @Override
    protected void onBindHeader(FixedViewHolder holder, int position) {
        showLoadingState((FixedViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(FixedViewHolder holder, int position, List payloads) {
        bindWithPayloads((FixedViewHolder) holder, position, payloads);
    }

    @Override
    public void onViewRecycled(FixedViewHolder holder) {
        releaseHolder((FixedViewHolder) holder);
    }

    public DanmakuPageAdapter(ReadActivity activity, List<ChapterPage> list, int width, int readMode, boolean selectDamAll, String comicId, boolean current) {
        super(list);
        // autoSelected being true is the state a close payload sets, so an adapter built with
        // current false starts with comments off.
        autoSelected = !current;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.width = width;
        this.readMode = readMode;
        this.pageHeights = new HashMap<>();
        this.selectAllByDefault = selectDamAll;
        this.comicId = comicId;
        glideOptions = ImageLoader2.defaultOptions().priority(Priority.HIGH)
                .skipMemoryCache(true)
                .transforms(new BigBitmapTransformation(CanvasUtils.maxBitmapDimension()));
    }

    /**
     * Only the first payload is read, and it is cast to String, so every payload posted to this
     * adapter must be a String. With no payload the row gets a full bind through the two-argument
     * onBindViewHolder. Rows that are not DanmakuHolder ignore payloads.
     */
    public void bindWithPayloads(FixedViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            onBindViewHolder(holder, position);
            return;
        }

        if (holder instanceof DanmakuHolder) {
            String tag = (String) payloads.get(0);
            DanmakuHolder vh = (DanmakuHolder) holder;
            ChapterPage chapterPage = getItem(position);
            // Cache key for this page's comments: comic "c1", chapter 5, page 12 gives "c1+5+12".
            // The capacity of 16 is only an initial size and grows as needed.
            StringBuilder sb = new StringBuilder(16);
            sb.append(comicId)
                    .append('+')
                    .append(chapterPage.getChapterId())
                    .append("+")
                    .append(chapterPage.getPageId());

            // Closing clears the marquee and, through the shared flag, marks comments off for
            // every row. Opening clears the marquee too, then refills it from the page list or the
            // cache.
            if ("mkz_danmaku_close".equals(tag)) {
                autoSelected = true;
                vh.marqueeView.reset();
            } else if ("mkz_danmaku_open".equals(tag)) {
                autoSelected = false;
                vh.marqueeView.reset();
                refreshDanmaku(vh, chapterPage, sb);
            } else if ("mkz_pause".equals(tag)) {//页面停止走此逻辑
                vh.marqueeView.stopTimer();
            } else if ("mkz_destory".equals(tag)) {//Activity销毁走此逻辑
                vh.marqueeView.stopTimer();
            } else if ("mkz_resume".equals(tag)) {//当Activity恢复的时候走此逻辑
                vh.marqueeView.startTimer();
            } else if (tag.contains("send_damaku")) {//发送弹幕成功走此逻辑
                int index = tag.indexOf('|');
                String content = tag.substring(index + 1);
                TalkInfo talkInfo = TalkInfoMemoryCache.getInstance().appendTalkInfo(sb.toString(), content);
                chapterPage.talkInfoList.add(talkInfo);
                vh.marqueeView.addTalk(talkInfo);
            } else {
                if (autoSelected) {
                } else if (vh.indexLoadLayout.getVisibility() == View.GONE) {
                    refreshDanmaku(vh, chapterPage, sb);
                    return;
                }
                if (!vh.marqueeView.idle) {
                    vh.marqueeView.reset();
                }
            }
        }
    }

    /**
     * Does nothing unless the marquee is idle, so a scrolling marquee is never handed a second
     * list. The page list is filled from the memory cache only while empty, so repeated refreshes
     * do not append the cached comments twice.
     */
    private void refreshDanmaku(DanmakuHolder vh, ChapterPage chapterPage, StringBuilder sb) {
        if (vh.marqueeView.idle) {
            if (chapterPage.talkInfoList.isEmpty()) {
                LogUtils.debug("refreshChapterPage index = " + chapterPage.getPageId());
                List<TalkInfo> talkInfoList = TalkInfoMemoryCache.getInstance().getTalkInfos(sb.toString());
                if (ListUtils.isNotEmpty(talkInfoList)) {
                    chapterPage.talkInfoList.addAll(talkInfoList);
                }
            }
            if (!chapterPage.talkInfoList.isEmpty()) {
                LogUtils.debug("mDanmakuView.addItem");
                vh.marqueeView.setMarquees(chapterPage.talkInfoList);
            }
        }
    }


    /**
     * The base recycling runs first; then a busy marquee is reset so the reused view does not
     * carry the previous page's comments.
     */
    public void releaseHolder(FixedViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof DanmakuHolder) {
            DanmakuHolder vh = (DanmakuHolder) holder;
            if (!vh.marqueeView.idle) {
                vh.marqueeView.reset();
            }
        }

    }

    /**
     * A page with a cached height gets that height on the image view before loading, so the row
     * takes its final size before the bitmap arrives. An unknown page shows the page-number
     * placeholder instead. Both paths then start the same load.
     */
    @Override
    protected void bindContent(FixedViewHolder holder, ChapterPage chapterPage, int position) {
        if (holder instanceof DanmakuHolder) {
            DanmakuHolder vh = (DanmakuHolder) holder;
            this.currentPage2 = chapterPage;

            String imageUrl = ImageLoader2.buildImageUrl(chapterPage.getImage(), chapterPage.getImageQuality());
            if (!pageHeights.containsKey(chapterPage.getPageId())) {
                showPageIndex(vh, chapterPage);
                loadImage(vh, imageUrl, chapterPage);
            } else {
                ViewGroup.LayoutParams params = vh.image.getLayoutParams();
                params.height = pageHeights.get(chapterPage.getPageId());
                vh.image.setLayoutParams(params);
                loadImage(vh, imageUrl, chapterPage);
            }
        }
    }

    @Override
    public FixedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type 100, when a header view is set, is wrapped in a LoadingHolder so onBindHeader
        // can switch its two layouts. Every other type goes to the base class.
        if (viewType == 100 && headerView != null) {
            return new LoadingHolder(headerView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    protected FixedViewHolder createContentHolder(ViewGroup parent) {
        return new DanmakuHolder(inflater.inflate(R.layout.mkz_layout_read_page_item, parent, false));
    }

    /**
     * Once the header is loaded the spinner is hidden and the no-previous layout is shown; before
     * that it is the reverse. Headers that are not a LoadingHolder are left unchanged.
     */
    protected void showLoadingState(FixedViewHolder holder, int pos) {
        if (holder instanceof LoadingHolder) {
            if (headerLoaded) {
                ((LoadingHolder) holder).loadingView.setVisibility(View.GONE);
                ((LoadingHolder) holder).noPreLayout.setVisibility(View.VISIBLE);
            } else {
                ((LoadingHolder) holder).loadingView.setVisibility(View.VISIBLE);
                ((LoadingHolder) holder).noPreLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public ChapterPage getCurrentPage() {
        return currentPage2;
    }

    private void loadImage(final DanmakuHolder holder, final String url, final ChapterPage page) {
        // Any earlier request on this ImageView or holder is cleared first, so a recycled holder
        // isn't filled by the previous page's late result.
        Glide.with(activity).clear(holder.image);
        if (holder.imageTarget != null) {
            Glide.with(activity).clear(holder.imageTarget);
        }
        holder.image.setTag(R.id.mkz_load_image_flag, null);
        // The success callback reaches the holder only through this weak reference. It skips all
        // view updates when the reference is cleared or the bitmap is null, but records the visit
        // either way.
        final WeakReference<DanmakuHolder> holderRef = new WeakReference<>(holder);
        // The target is kept on the holder so the next load for this holder can clear it first.
        holder.imageTarget = Glide.with(activity)
                .asBitmap()
                .load(url)
                .apply(glideOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (holderRef.get() != null && resource != null) {
                            // Height follows the bitmap's aspect ratio at the adapter width: an
                            // 800x1200 bitmap at width 1080 gives a ratio of 1.5 and a height of
                            // 1620.
                            float ratio = (float) resource.getHeight() / resource.getWidth();
                            ViewGroup.LayoutParams params = holderRef.get().image.getLayoutParams();
                            params.width = width;
                            params.height = (int) (width * ratio);
                            holderRef.get().image.setLayoutParams(params);
                            // Only the first measured height is stored for a page, so a later load
                            // of a different size does not change the cache.
                            if (!pageHeights.containsKey(page.getPageId())) {
                                pageHeights.put(page.getPageId(), params.height);
                            }
                            holderRef.get().indexLoadLayout.setVisibility(View.GONE);
                            holderRef.get().scrollLayout.setVisibility(View.VISIBLE);
                            holderRef.get().image.setImageBitmap(resource);
                            // The row's size has just changed, so the activity is asked to refresh
                            // the item at the holder's current adapter position.
                            activity.refreshPageItem(holder.getAdapterPosition());
                        }
                        CnzzStats.recordVisit(url);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // Marks the page as failed and rebinds its row at the holder's current
                        // adapter position.
                        page.setLoadFailure(true);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
    }

    /**
     * Shows the page number in the loading layout and hides the scrolling image area until the
     * bitmap has been set.
     */
    private void showPageIndex(DanmakuHolder holder, ChapterPage page) {
        holder.indexText.setText(String.valueOf(page.getPageIndex()));
        holder.indexLoadLayout.setVisibility(View.VISIBLE);
        holder.scrollLayout.setVisibility(View.GONE);
    }

    /**
     * Row for one page: the image, the index placeholder, the scroll area and the marquee, plus
     * the Glide target of the current load.
     */
    private class DanmakuHolder extends FixedViewHolder {
        MyMarqueeView3 marqueeView;
        View frameLayout, indexLoadLayout, scrollLayout;
        ImageView image;
        TextView indexText;
        SimpleTarget<Bitmap> imageTarget;

        DanmakuHolder(View itemView) {
            super(itemView);
            marqueeView = itemView.findViewById(R.id.marqueeView);
            scrollLayout = itemView.findViewById(R.id.scroll_layout);
            frameLayout = itemView.findViewById(R.id.frame_layout);
            image = itemView.findViewById(R.id.image);
            indexText = itemView.findViewById(R.id.index);
            indexLoadLayout = itemView.findViewById(R.id.index_load);
        }
    }

    private static class LoadingHolder extends FixedViewHolder {
        MkzLoadingView loadingView;
        View noPreLayout;

        public LoadingHolder(View itemView) {
            super(itemView);
            loadingView = itemView.findViewById(R.id.loading_layout);
            noPreLayout = itemView.findViewById(R.id.no_pre_layout);
        }
    }
}
