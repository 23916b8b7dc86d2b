/*
 * Shows cached comics in a list with download progress, last-read chapter and a per-row action,
 * and supports a multi-select mode for batch operations. Selection is kept as a set of comic ids
 * rather than positions, and getSelectedBeans and removeSelected map it back onto data. In normal
 * mode a tap on a row's action area carries the row position as its tag. Depending on cache
 * status, that tap opens the reader or pauses or starts the download through CacheService, then
 * redraws just that row through the ListView given to setListView. In select mode the row's select
 * area carries the bean as its tag and toggles its id. Last-read text and the reader's resume
 * point both come from the map supplied through setReadInfo.
 */
package com.solmetec.mkz.business.main.bookshelf2;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.StringUtils;
import com.solmetec.mkz.bean.ChapterInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.cache.CacheService;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.cache.data.ChapterCachePage;
import com.solmetec.mkz.business.cache.data.ComicCacheBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.common.views.MkzCircleProgressBar;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CacheAdapter extends BaseListAdapter<ComicCacheBean> implements View.OnClickListener {
    /**
     * Used only by refreshItem to redraw one visible row; while it is null, status changes made by
     * a click are not redrawn.
     */
    private ListView listView;
    /**
     * Ids of checked comics; a comic counts as selected when its getComicId is in this set, so
     * repeated ids collapse into one entry.
     */
    private HashSet<String> selectedIds = new HashSet<>();
    private boolean selectMode;
    private SelectionListener listener;
    /**
     * Keyed by comic id and null until setReadInfo is called; while null, every row shows the
     * not-read text and the reader falls back to the first cached page.
     */
    private Map<String, ComicBean> readInfoMap;

    public CacheAdapter(Context context, boolean selectMode) {
        super(context);
        this.selectMode = selectMode;
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * 设置选择模式
     *
     * @param selectMode 是否选择模式
     */
    public void setSelectMode(boolean selectMode, SelectionListener listener) {
        // Entering or leaving select mode always drops the previous selection.
        this.selectMode = selectMode;
        selectedIds.clear();
        notifyDataSetChanged();
        this.listener = listener;
    }

    public void setReadInfo(Map<String, ComicBean> readInfoMap) {
        this.readInfoMap = readInfoMap;
    }

    public boolean isSelectMode() {
        return this.selectMode;
    }

    /**
     * 全选
     */
    public void selectAll() {
        for (ComicCacheBean item : data) {
            selectedIds.add(item.getComicId());
        }
        notifyDataSetChanged();
    }

    /**
     * 取消全选
     */
    public void clearSelection() {
        selectedIds.clear();
        notifyDataSetChanged();
    }

    /**
     * 是否已经全选
     */
    public boolean isAllSelected() {
        // Compares counts only, not which ids are held; an empty list with no selection reports
        // true.
        return selectedIds.size() == data.size();
    }

    /**
     * 获取所有被勾选的项目
     */
    public List<ComicCacheBean> getSelectedBeans() {
        // The empty case returns a shared immutable list, so callers must not add to the result.
        if (selectedIds.isEmpty()) {
            return Collections.emptyList();
        }
        List<ComicCacheBean> beans = new ArrayList<>();
        // The result follows the order of data, not the order in which items were selected.
        for (ComicCacheBean item : data) {
            if (selectedIds.contains(item.getComicId())) {
                beans.add(item);
            }
        }
        return beans;
    }

    /**
     * Replaces the selection with the given beans' ids but does not refresh the views; the caller
     * must call notifyDataSetChanged for the checks to show.
     */
    public void selectBeans(List<ComicCacheBean> caches) {
        selectedIds.clear();
        for (ComicCacheBean cacheBean : caches) {
            selectedIds.add(cacheBean.getComicId());
        }
    }

    public void removeSelected() {
        // An explicit iterator is used so items can be removed while walking the list; selectedIds
        // is left as it is.
        for (Iterator<ComicCacheBean> it = data.iterator(); it.hasNext(); ) {
            ComicCacheBean cacheBean = it.next();
            if (selectedIds.contains(cacheBean.getComicId())) {
                it.remove();
            }
        }
        notifyDataSetChanged();
    }

    /**
     * 设置需要更新的列表项目
     */
    public void updateBean(ComicCacheBean cacheBean) {
        // Matches with ComicCacheBean.equals and swaps in the new instance for the first match
        // only; if nothing matches, the list is not redrawn.
        boolean needUpdate = false;
        for (int i = 0; i < data.size(); ++i) {
            ComicCacheBean cache = data.get(i);
            if (cache.equals(cacheBean)) {
                data.set(i, cacheBean);
                needUpdate = true;
                break;
            }
        }
        if (needUpdate) {
            notifyDataSetChanged();
        }
    }

    /**
     * 查找对应的bean
     * @return ComicCacheBean
     */
    public ComicCacheBean findBean(String comicId) {
        // Linear search by id that returns null when no bean matches; getComicId is dereferenced
        // on every bean, so each bean needs a non-null id.
        for (ComicCacheBean bean : data) {
            if (bean.getComicId().equals(comicId)) {
                return bean;
            }
        }
        return null;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CacheHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_comic_cache, parent, false);
            holder = new CacheHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (CacheHolder) convertView.getTag();
        }
        ComicCacheBean cacheBean = getItem(position);
        String imageUrl = ImageLoader2.buildImageUrl(cacheBean.getCover(), "!cover-200-x");
        ImageLoader2.loadImageWithHolder(context, imageUrl, 0, holder.image);

        holder.name.setText(cacheBean.getComicName());
        // Status 0 hides the action area and shows the undercarriage label and cover mask; any
        // other status shows the action area instead.
        if (cacheBean.getStatus() == 0) {
            holder.readLayout.setVisibility(View.GONE);
            holder.undercarriage.setVisibility(View.VISIBLE);
            holder.maskImage.setVisibility(View.VISIBLE);
        } else {
            holder.readLayout.setVisibility(View.VISIBLE);
            holder.undercarriage.setVisibility(View.GONE);
            holder.maskImage.setVisibility(View.GONE);
        }

        // Every recycled row is reset to these defaults first, because only cache status 40 below
        // hides the progress ring and shows the read icon.
        holder.cacheReadIcon.setVisibility(View.GONE);
        holder.cacheProgress.setVisibility(View.VISIBLE);
        int red = ContextCompat.getColor(context, R.color.mkz_red);
        int gray = ContextCompat.getColor(context, R.color.mkz_gray7);
        // Cache status picks the label, button text and ring state, and 30 and 20 render the same
        // pause label and start button. Progress is the cached share of all chapters as a percent:
        // 3 of 12 chapters gives 3 / 12.0 * 100 = 25.
        if (cacheBean.getCacheStatus() == 30) {
            String status = context.getString(R.string.mkz_cache_status_pause);
            holder.cacheStatus.setTextColor(red);
            holder.cacheStatus.setText(status);
            float progress = cacheBean.getCachedChapter() / (float) cacheBean.getTotalChapter() * 100;
            holder.cacheProgress.setProgress((int)progress);
            holder.cacheProgress.setStatus(MkzCircleProgressBar.ProgressStatus.End);
            holder.cacheButton.setText(context.getString(R.string.mkz_bookshelf_start_download));
        } else if (cacheBean.getCacheStatus() == 10) {
            String status = context.getString(R.string.mkz_cache_status_caching, cacheBean.getCachedChapter());
            SpannableString status2 = new SpannableString(status);
            // The first four characters of the formatted caching text are colored red; this branch
            // does not set the text color, so it keeps whatever an earlier bind set.
            status2.setSpan(new ForegroundColorSpan(red), 0, 4, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            holder.cacheStatus.setText(status2);
            holder.cacheProgress.setStatus(MkzCircleProgressBar.ProgressStatus.Starting);
            float progress = cacheBean.getCachedChapter() / (float) cacheBean.getTotalChapter() * 100;
            holder.cacheProgress.setProgress((int)progress);
            holder.cacheButton.setText(context.getString(R.string.mkz_bookshelf_pause_download));
        } else if (cacheBean.getCacheStatus() == 20) {
            String status = context.getString(R.string.mkz_cache_status_pause);
            holder.cacheStatus.setTextColor(red);
            holder.cacheStatus.setText(status);
            holder.cacheProgress.setStatus(MkzCircleProgressBar.ProgressStatus.End);
            float progress = cacheBean.getCachedChapter() / (float) cacheBean.getTotalChapter() * 100;
            holder.cacheProgress.setProgress((int)progress);
            holder.cacheButton.setText(context.getString(R.string.mkz_bookshelf_start_download));
        } else if (cacheBean.getCacheStatus() == 40) {
            String status = context.getString(R.string.mkz_cache_status_partial, cacheBean.getCachedChapter());
            SpannableString status2 = new SpannableString(status);
            holder.cacheStatus.setText(status2);
            holder.cacheButton.setText(context.getString(R.string.mkz_bookshelf_read));
            holder.cacheProgress.setVisibility(View.GONE);
            holder.cacheProgress.setStatus(MkzCircleProgressBar.ProgressStatus.End);
            holder.cacheReadIcon.setVisibility(View.VISIBLE);
            holder.cacheStatus.setTextColor(gray);
        } else {
            // Any other cache status is shown as pending with a start-download button.
            holder.cacheStatus.setText(R.string.mkz_cache_status_pending);
            holder.cacheProgress.setStatus(MkzCircleProgressBar.ProgressStatus.End);
            holder.cacheButton.setText(context.getString(R.string.mkz_bookshelf_start_download));
            holder.cacheStatus.setTextColor(red);
        }

        bindLastRead(holder, cacheBean);

        // In select mode the action area is hidden and the select area takes the clicks; the
        // listener is notified on every bind of a row, not only when the selection changes.
        if (selectMode) {
            holder.selectLayout.setVisibility(View.VISIBLE);
            if(selectedIds.contains(cacheBean.getComicId())) {
                holder.selectImage.setImageResource(R.drawable.mkz_book_choose_on);
            } else {
                holder.selectImage.setImageResource(R.drawable.mkz_book_choose_off_n);
            }
            holder.selectLayout.setTag(cacheBean);
            holder.selectLayout.setOnClickListener(this);
            holder.readLayout.setVisibility(View.GONE);
            if (listener != null) {
                listener.onSelectionChanged();
            }
        } else {
            holder.selectLayout.setVisibility(View.GONE);
            // The row position is the tag here, which is how onClick tells action clicks from
            // selection clicks.
            holder.readLayout.setTag(position);
            holder.readLayout.setOnClickListener(this);
        }

        return convertView;
    }

    private void bindLastRead(CacheHolder holder, ComicCacheBean cacheBean) {
        // A numeric last-read value uses one string format and anything else uses a second; for
        // example "12" goes to mkz_bookshelf_has_read1.
        if (readInfoMap != null && readInfoMap.containsKey(cacheBean.getComicId())) {
            String lastRead = readInfoMap.get(cacheBean.getComicId()).getLastReadChapter();
            if (StringUtils.isNumeric(lastRead)) {
                holder.lastChapter.setText(context.getString(R.string.mkz_bookshelf_has_read1, lastRead));
            } else {
                holder.lastChapter.setText(context.getString(R.string.mkz_bookshelf_has_read2, lastRead));
            }
        } else {
            holder.lastChapter.setText(context.getString(R.string.mkz_bookshelf_has_not_read));
        }
    }

    @Override
    public void onClick(View view) {
        // Integer tags come from readLayout in normal mode, and ComicCacheBean tags come from
        // selectLayout in select mode.
        if (view.getTag() instanceof Integer) {
            ComicCacheBean cacheBean = getItem((Integer) view.getTag());
            // The full chapter list for the reader is rebuilt from the cache store on every action
            // click, whatever the status.
            List<ChapterCacheInfo> chapterInfos = ComicCacheStore.loadChapterCaches(cacheBean);
            List<ChapterInfo> chapters = new ArrayList<>();
            for(ChapterCacheInfo cacheInfo : chapterInfos) {
                ChapterInfo chapterInfo = cacheInfo.toChapterInfo();
                chapters.add(chapterInfo);
            }
            String chapterId = null;
            String pageId = null;
            if (readInfoMap != null && readInfoMap.containsKey(cacheBean.getComicId())) {
                chapterId = readInfoMap.get(cacheBean.getComicId()).getLastReadChapterId();
                pageId = readInfoMap.get(cacheBean.getComicId()).getLastPageId();
            }
            // Without a stored resume point, reading starts at the first chapter returned by
            // loadChapterCachesOf and that chapter's first cached page; if either lookup is empty,
            // the ids stay null.
            if (chapterId == null || pageId == null) { // 本地未读记录
                List<ChapterCacheInfo> cacheInfos = ComicCacheStore.loadChapterCachesOf(cacheBean);
                if (!ListUtils.isNullOrEmpty(cacheInfos)) {
                    chapterId = cacheInfos.get(0).getChapterId();
                    List<ChapterCachePage> cachePages = ComicCacheStore.queryChapterPages(cacheBean.getComicId(),
                            cacheInfos.get(0).getChapterId());
                    if (!ListUtils.isNullOrEmpty(cachePages)) {
                        pageId = cachePages.get(0).getPageId();
                    }
                }

            }
            // Status 40 opens the reader at the resume point using the cached chapters; if no
            // chapter and page were found, it opens the reader through startWithAutoBuy instead.
            if(cacheBean.getCacheStatus() == 40) {
                // 直接打开阅读
                if (chapterId != null && pageId != null) {
                    Intent readIntent = ReadActivity.startWithChapters(context, cacheBean.toComicBean(), true,
                            chapters, chapterId, pageId, Collections.EMPTY_LIST, false);
                    context.startActivity(readIntent);
                } else {
                    Intent readIntent = ReadActivity.startWithAutoBuy(context, cacheBean.toComicBean(), false);
                    context.startActivity(readIntent);
                }
            } else if(cacheBean.getCacheStatus() == 10) {
                Intent pause = CacheService.createPauseIntent(context, cacheBean.getComicId(), null);
                context.startService(pause);
                cacheBean.setCacheStatus(30);
            } else {
                Intent start = CacheService.createStartComicIntent(context, cacheBean.getComicId());
                context.startService(start);
                cacheBean.setCacheStatus(10);
            }
            // Redraws only the clicked row instead of the whole list.
            refreshItem(listView, (Integer) view.getTag());
        } else if (view.getTag() instanceof ComicCacheBean) {
            String bookId = ((ComicCacheBean) view.getTag()).getComicId();
            // Toggles membership, then redraws all rows so the check images follow the set.
            if (selectedIds.contains(bookId)) {
                selectedIds.remove(bookId);
            } else {
                selectedIds.add(bookId);
            }
            notifyDataSetChanged();
            if (listener != null) {
                listener.onSelectionChanged();
            }
        }
    }

    private void refreshItem(ListView listView, int position) {
        if (listView != null) {
            // The child index is the position relative to the first visible row. For a row off
            // screen, getChildAt returns null, so getView inflates a new view that is then
            // discarded.
            getView(position, listView.getChildAt(position - listView.getFirstVisiblePosition()), listView);
        }
    }

    private class CacheHolder {
        final View selectLayout;
        final ImageView selectImage;
        final ImageView image;
        final ImageView maskImage;
        final TextView undercarriage;
        final TextView name;
        final TextView lastChapter;
        final TextView cacheStatus;
        final View readLayout;
        final TextView cacheButton;
        final MkzCircleProgressBar cacheProgress;
        final ImageView cacheReadIcon;

        CacheHolder(View root) {
            selectLayout = root.findViewById(R.id.select_layout);
            selectImage = (ImageView) root.findViewById(R.id.select_image);
            image = (ImageView) root.findViewById(R.id.image);
            maskImage = (ImageView) root.findViewById(R.id.mask_image);
            undercarriage = (TextView) root.findViewById(R.id.undercarriage);
            name = (TextView) root.findViewById(R.id.name);
            lastChapter = (TextView) root.findViewById(R.id.last_chapter);
            cacheStatus = (TextView) root.findViewById(R.id.cache_status);
            readLayout = root.findViewById(R.id.read_layout);
            cacheButton = (TextView) root.findViewById(R.id.cache_button);
            cacheProgress = (MkzCircleProgressBar) root.findViewById(R.id.cache_progress);
            cacheReadIcon = (ImageView) root.findViewById(R.id.cache_read_icon);
        }
    }

    /**
     * Called whenever the selection may have changed, so the host can update counts or select-all
     * state.
     */
    public interface SelectionListener {
        void onSelectionChanged();
    }
}
