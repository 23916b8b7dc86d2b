/*
 * Binds comic page rows in a reel-style reader where each page image sits in a frame with a
 * comment marquee over it. bindContent picks one of two load paths. When ImageLoader2.parseSize
 * finds a width and height in the image string, the frame is sized in advance and the bitmap is
 * requested at that exact size. Otherwise the full bitmap is loaded and the frame is sized from
 * its aspect ratio afterwards. Each path caches per-page heights in its own map, so a rebind can
 * set the frame before loading. String payloads drive the marquee, with comments keyed by
 * comicId+chapterId+pageId in TalkInfoMemoryCache, and the header and footer show loading states
 * from inherited flags.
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
import com.solmetec.library.util.CanvasUtils;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.business.read.BigBitmapTransformation;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.read.danmaku.db.TalkInfoMemoryCache;
import com.solmetec.mkz.common.views.MyMarqueeView3;
import com.solmetec.mkz.data.CnzzStats;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

public class ReelPageAdapter extends ReadPageAdapter {

    /**
     * Target width in pixels of every page frame and of every sized request.
     */
    private int width;
    private int readMode;
    /**
     * Maps a page id to the frame height measured from a full bitmap, for pages whose image string
     * gives no size. The first value stored for a page is kept.
     */
    private HashMap<String, Integer> defaultHeights;
    /**
     * Maps a page id to the height a sized load was requested at, recorded on its first success.
     * The first value stored for a page is kept.
     */
    private HashMap<String, Integer> imageHeights;
    /**
     * High-priority options; their override size is replaced on every sized load.
     */
    private RequestOptions sizedOptions;
    /**
     * Same transformation and memory-cache skip as sizedOptions, but with no priority and no fixed
     * size, so the bitmap keeps its own proportions.
     */
    private RequestOptions fullOptions;
    private String comicId;

    @Override
    protected void onBindHeader(FixedViewHolder holder, int position) {
        showLoadingText((FixedViewHolder) holder, position);
    }

    @Override
    public void onBindViewHolder(FixedViewHolder holder, int position, List payloads) {
        bindWithPayloads((FixedViewHolder) holder, position, payloads);
    }

    @Override
    public void onViewRecycled(FixedViewHolder holder) {
        releaseHolder((FixedViewHolder) holder);
    }

    public ReelPageAdapter(ReadActivity activity, List<ChapterPage> list, int width, int readMode, boolean selectDamAll, String comicId, boolean current) {
        super(list);
        // autoSelected being true means comments are off, so an adapter built with current false
        // starts with them off.
        autoSelected = !current;
        this.activity = activity;
        this.inflater = LayoutInflater.from(activity);
        this.width = width;
        this.readMode = readMode;
        this.defaultHeights = new HashMap<>();
        this.imageHeights = new HashMap<>();
        this.comicId = comicId;
        this.selectAllByDefault = selectDamAll;
        sizedOptions = ImageLoader2.defaultOptions()
                .priority(Priority.HIGH)
                .skipMemoryCache(true)
                .transforms(new BigBitmapTransformation(CanvasUtils.maxBitmapDimension()));
        fullOptions = ImageLoader2.defaultOptions()
                .skipMemoryCache(true)
                .transforms(new BigBitmapTransformation(CanvasUtils.maxBitmapDimension()));
    }

    @Override
    protected boolean isVerticalLayout() {
        return readMode == AppInitializer.screenHeight;
    }

    /**
     * Only the first payload is read, and it is cast to String. An empty list falls back to the
     * full two-argument bind, and only ReelHolder rows react to payloads.
     */
    public void bindWithPayloads(FixedViewHolder holder, int position, List<Object> payloads) {
        if (payloads.isEmpty()) {
            LogUtils.debug("position=" + position + "    payloads=null");
            onBindViewHolder(holder, position);
            return;
        }

        if (holder instanceof ReelHolder) {
            String tag = (String) payloads.get(0);
            LogUtils.debug("position=" + position + "    payloads=" + tag);
            ReelHolder vh = (ReelHolder) holder;
            ChapterPage chapterPage = getItem(position);
            // Comment cache key in the form comicId+chapterId+pageId: for example, "c1+5+12".
            StringBuilder sb = new StringBuilder(16);
            sb.append(comicId)
                    .append('+')
                    .append(chapterPage.getChapterId())
                    .append("+")
                    .append(chapterPage.getPageId());

            // Close sets the shared off flag and clears the marquee. Open clears the flag, clears
            // the marquee, then refills it from the page list or the cache.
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
                if (!vh.marqueeView.idle)
                    vh.marqueeView.reset();
            }

        }
    }

    /**
     * Works only on an idle marquee, so a scrolling one is never given a second list. The page
     * list is filled from the cache only while empty, so repeated refreshes do not add cached
     * comments twice.
     */
    private void refreshDanmaku(ReelHolder vh, ChapterPage chapterPage, StringBuilder sb) {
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
     * The base cleanup runs first; then a busy marquee is reset so the recycled row does not keep
     * the old page's comments.
     */
    public void releaseHolder(FixedViewHolder holder) {
        super.onViewRecycled(holder);
        if (holder instanceof ReelHolder) {
            ReelHolder vh = (ReelHolder) holder;
            if (!vh.marqueeView.idle) {
                vh.marqueeView.reset();
            }
        }
    }

    /**
     * parseSize yields {width, height} from the image string. Either value being zero means no
     * size is known, so the full-size path is used and the method returns before the sized path.
     */
    @Override
    protected void bindContent(FixedViewHolder holder, ChapterPage chapterPage, int position) {
        if (holder instanceof ReelHolder) {
            LogUtils.debug("bindDataToComicView ReelHolder+" + position);
            ReelHolder vh = (ReelHolder) holder;
            String imageUrl = ImageLoader2.buildImageUrl(chapterPage.getImage(), chapterPage.getImageQuality());
            int[] wh = ImageLoader2.parseSize(chapterPage.getImage());
            if (wh[0] == 0 || wh[1] == 0) {//服务器返回宽高不没有
                // A full-size page seen before gets its measured height on the frame before
                // loading; a new one shows the index placeholder. loadImage then sizes the frame
                // again from the bitmap.
                if (defaultHeights.containsKey(chapterPage.getPageId())) {
                    ViewGroup.LayoutParams params = vh.frameLayout.getLayoutParams();
                    params.height = defaultHeights.get(chapterPage.getPageId());
                    vh.frameLayout.setLayoutParams(params);
                    loadImage(vh, imageUrl, chapterPage);
                } else {
                    showPageIndex(vh, chapterPage, readMode);
                    loadImage(vh, imageUrl, chapterPage);
                }
                return;
            }

            // A sized page seen before reuses its recorded height as both the frame height and the
            // requested load size, so the decoded bitmap matches the frame.
            if (imageHeights.containsKey(chapterPage.getPageId())) {
                ViewGroup.LayoutParams params = vh.frameLayout.getLayoutParams();
                params.height = imageHeights.get(chapterPage.getPageId());
                vh.frameLayout.setLayoutParams(params);
                loadImageAtSize(vh, imageUrl, chapterPage, params.height);
            } else {
                // Scales the stated size to the adapter width using integer division: a stated
                // 800x1200 at width 1080 gives 1200*1080/800 = 1620. wh[0] is non-zero here
                // because the zero case already returned.
                int wantHeight = wh[1] * width / wh[0];
                showPageIndex(vh, chapterPage, wantHeight);
                loadImageAtSize(vh, imageUrl, chapterPage, wantHeight);
            }
        }
    }

    /**
     * Sets the frame height before showing the page number, so the placeholder takes up the page's
     * space while the image stays hidden.
     */
    private void showPageIndex(ReelHolder holder, ChapterPage page, int height) {
        ViewGroup.LayoutParams params = holder.frameLayout.getLayoutParams();
        params.height = height;
        holder.frameLayout.setLayoutParams(params);
        holder.indexText.setText(String.valueOf(page.getPageIndex()));
        holder.indexLoadLayout.setVisibility(View.VISIBLE);
        holder.image.setVisibility(View.GONE);
    }

    /**
     * Clears this holder's previous target and any request on the image view first, so a late
     * result from a recycled row's earlier page is not delivered here.
     */
    private void loadImageAtSize(final ReelHolder holder, final String url, final ChapterPage page, final int height) {
        if (holder.pageTarget != null) {
            Glide.with(activity).clear(holder.pageTarget);
        }
        Glide.with(activity).clear(holder.image);
        holder.image.setTag(R.id.mkz_load_image_flag, null);

        final WeakReference<ReelHolder> holderRef = new WeakReference<>(holder);
        // The result is stored back, so the field always carries the size of the latest sized
        // request. Each call sets its own width and height before applying the options.
        sizedOptions = sizedOptions.override(width, height);
        holder.pageTarget = Glide.with(activity).asBitmap()
                .load(url)
                .apply(sizedOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (holderRef.get() != null && resource != null) {
                            // The requested height, not the bitmap's own height, is recorded, and
                            // only on the first success for the page.
                            if (!imageHeights.containsKey(page.getPageId())) {
                                imageHeights.put(page.getPageId(), height);
                            }
                            holderRef.get().indexLoadLayout.setVisibility(View.GONE);
                            holderRef.get().image.setVisibility(View.VISIBLE);
                            holderRef.get().image.setImageBitmap(resource);
                            // The frame already has its height, and the activity is asked to
                            // refresh the row at the holder's current position.
                            activity.refreshPageItem(holder.getAdapterPosition());
                        }
                        CnzzStats.recordVisit(url);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The parent callback runs first. Then the page is marked as failed and
                        // its row is rebound at the holder's current position.
                        super.onLoadFailed(errorDrawable);
                        page.setLoadFailure(true);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
    }

    /**
     * Full-size load for pages with no stated size. When the bitmap arrives, the frame becomes
     * width times its height/width ratio: a 720x1440 bitmap at width 1080 gives 2160. That height
     * is cached in defaultHeights on first success.
     */
    private void loadImage(final ReelHolder holder, final String url, final ChapterPage page) {
        if (holder.pageTarget != null) {
            Glide.with(activity).clear(holder.pageTarget);
        }
        Glide.with(activity).clear(holder.image);
        holder.image.setTag(R.id.mkz_load_image_flag, null);

        // View updates go through this weak reference and are skipped when it is cleared or the
        // bitmap is null; the visit is still recorded.
        final WeakReference<ReelHolder> holderRef = new WeakReference<>(holder);
        holder.pageTarget = Glide.with(activity).asBitmap()
                .load(url)
                .apply(fullOptions)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        if (holderRef.get() != null && resource != null) {
                            float ratio = (float) resource.getHeight() / resource.getWidth();
                            ViewGroup.LayoutParams params = holderRef.get().frameLayout.getLayoutParams();
                            params.width = width;
                            params.height = (int) (width * ratio);
                            holderRef.get().frameLayout.setLayoutParams(params);
                            if (!defaultHeights.containsKey(page.getPageId())) {
                                defaultHeights.put(page.getPageId(), params.height);
                            }
                            holderRef.get().indexLoadLayout.setVisibility(View.GONE);
                            holderRef.get().image.setVisibility(View.VISIBLE);
                            holderRef.get().image.setImageBitmap(resource);
                            activity.refreshPageItem(holder.getAdapterPosition());
                        }
                        CnzzStats.recordVisit(url);
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        page.setLoadFailure(true);
                        notifyItemChanged(holder.getAdapterPosition());
                    }
                });
    }


    @Override
    protected FixedViewHolder createContentHolder(ViewGroup parent) {
        return new ReelHolder(inflater.inflate(R.layout.mkz_layout_read_reel_item, parent, false));
    }

    /**
     * Header text precedence: loaded wins over error, and the loading text shows only when neither
     * flag is set.
     */
    protected void showLoadingText(FixedViewHolder holder, int pos) {
        if (headerLoaded) {
            ((TextView) holder.itemView.findViewById(R.id.loading)).setText(R.string.mkz_read_no_pre);
        } else if (headerError) {
            ((TextView) holder.itemView.findViewById(R.id.loading)).setText(R.string.mkz_loading_error);
        } else {
            ((TextView) holder.itemView.findViewById(R.id.loading)).setText(R.string.mkz_loading);
        }
    }

    /**
     * After the base footer bind, the loading text is hidden once the footer has loaded and shown
     * again otherwise.
     */
    @Override
    protected void onBindFooter(FixedViewHolder holder, int pos) {
        super.onBindFooter(holder, pos);
        if (holder instanceof ReadPageAdapter.LoadingViewHolder) {
            if (footerLoaded) {
                ((LoadingViewHolder) holder).loadingText.setVisibility(View.GONE);
            } else {
                ((LoadingViewHolder) holder).loadingText.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Row for one page: the frame sized per page, the image, the index placeholder and the
     * marquee, plus the Glide target of the current load, kept so the next load can clear it.
     */
    public static class ReelHolder extends FixedViewHolder {
        MyMarqueeView3 marqueeView;
        View frameLayout, indexLoadLayout;
        ImageView image;
        TextView indexText;
        SimpleTarget<Bitmap> pageTarget;

        ReelHolder(View itemView) {
            super(itemView);
            marqueeView = itemView.findViewById(R.id.marqueeView);
            frameLayout = itemView.findViewById(R.id.frame_layout);
            image = itemView.findViewById(R.id.image);
            indexText = itemView.findViewById(R.id.index);
            indexLoadLayout = itemView.findViewById(R.id.index_load);
        }
    }
}
