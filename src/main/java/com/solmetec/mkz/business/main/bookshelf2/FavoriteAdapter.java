/*
 * Lays out favorite comics as a grid in which each list item is one row of up to three comics,
 * held as a List<ComicBean>. getView fills the three cell holders of a row and hides cells that
 * have no comic. bindItem sizes each cover to the given column size and routes clicks back to this
 * adapter. Selection is a set of comic ids shared by all rows. In select mode a tap on a cell or
 * its select image toggles an id; outside select mode a cell tap opens the comic detail and asks
 * the server to clear its update flag. After a removal, regroupRemaining drops the selected comics
 * and rebuilds rows of three.
 */
package com.solmetec.mkz.business.main.bookshelf2;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteAdapter extends BaseListAdapter<List<ComicBean>> implements View.OnClickListener {
    private boolean selectMode;
    /**
     * Null when the second constructor is used, in which case the selection and update callbacks
     * are skipped.
     */
    private FavoriteListener listener;
    private HashSet<String> selectedIds = new HashSet<>();
    private final int columnWidth;
    private final int columnHeight;
    /**
     * When true, cells hide the chapter line and center the title.
     */
    private boolean compactLayout;

    public FavoriteAdapter(Context context, FavoriteListener listener, int columnWidth, int columnHeight) {
        super(context);
        this.listener = listener;
        this.columnWidth = columnWidth;
        this.columnHeight = columnHeight;
        this.compactLayout = false;
    }

    /**
     * Builds an adapter with no listener; every callback site checks for null.
     */
    public FavoriteAdapter(Context context, int columnWidth, int columnHeight, boolean compactLayout) {
        super(context);
        this.columnWidth = columnWidth;
        this.columnHeight = columnHeight;
        this.compactLayout = compactLayout;
    }

    public boolean isSelectMode() {
        return selectMode;
    }

    /**
     * Changing mode always clears the selection first.
     */
    public void setSelectMode(boolean selectMode) {
        selectedIds.clear();
        this.selectMode = selectMode;
        notifyDataSetChanged();
    }

    /**
     * Does nothing outside select mode, and clearSelection behaves the same way.
     */
    public void selectAll() {
        if (selectMode) {
            for (List<ComicBean> comics : data) {
                for (ComicBean comic : comics) {
                    selectedIds.add(comic.getComicId());
                }
            }
            notifyDataSetChanged();
        }
    }

    public void clearSelection() {
        if (selectMode) {
            selectedIds.clear();
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live set, not a copy, so changes made through it affect what the rows show.
     */
    public Set<String> getSelectedIds() {
        return selectedIds;
    }

    /**
     * Counts comics, not rows: rows of 3, 3 and 1 give 7.
     */
    public int countItems() {
        int count = 0;
        for (List<ComicBean> comics : data) {
            count += comics.size();
        }
        return count;
    }

    public void regroupRemaining() {
        List<ComicBean> comics = new ArrayList<>();
        for (List<ComicBean> items : data) {
            for (ComicBean item : items) {
                // Keeps the unselected comics in their original order, then empties the selection.
                if (!selectedIds.contains(item.getComicId())) {
                    comics.add(item);
                }
            }
        }
        selectedIds.clear();
        List<List<ComicBean>> groups = new ArrayList<>();
        List<ComicBean> group = null;
        // Starts a new group at every third index, so 7 remaining comics become rows of 3, 3 and
        // 1, and no row is ever empty.
        for (int i = 0; i < comics.size(); ++i) {
            if (i % 3 == 0) {
                group = new ArrayList<>(3);
                groups.add(group);
            }
            group.add(comics.get(i));
        }
        // Replaces the data reference with the rebuilt rows.
        data = groups;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FavoriteHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_item_favorite_comic, parent, false);
            holder = new FavoriteHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (FavoriteHolder) convertView.getTag();
        }

        List<ComicBean> items = getItem(position);
        int itemCount = items.size();
        // Rows of one or two comics pass null for the trailing cells so those cells are hidden;
        // only row sizes 1 to 3 are bound.
        if (itemCount == 1) {
            bindItem(holder.firstItem, items.get(0));
            bindItem(holder.secondItem, null);
            bindItem(holder.thirdItem, null);
        } else if (itemCount == 2) {
            bindItem(holder.firstItem, items.get(0));
            bindItem(holder.secondItem, items.get(1));
            bindItem(holder.thirdItem, null);
        } else if (itemCount == 3) {
            bindItem(holder.firstItem, items.get(0));
            bindItem(holder.secondItem, items.get(1));
            bindItem(holder.thirdItem, items.get(2));
        }

        return convertView;
    }

    private void bindItem(FavoriteHolder.FavoriteItemHolder holder, ComicBean comic) {
        if (comic != null) {
            holder.root.setVisibility(View.VISIBLE);
            holder.root.setTag(comic);
            holder.root.setOnClickListener(this);
            // The same layout params object goes to both the cover and the mask, so both take the
            // column size.
            ViewGroup.LayoutParams params = holder.image.getLayoutParams();
            params.width = columnWidth;
            params.height = columnHeight;
            holder.image.setLayoutParams(params);
            holder.maskImage.setLayoutParams(params);
            String imageUrl = ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x");
            ImageLoader2.loadImageWithHolder(context, imageUrl, 0, holder.image);

            // With no total chapter count the chapter line is blank. Otherwise the
            // collection-chapter string is filled with the last-read and total chapters, each with
            // the chapter suffix added, and "1" stands in for last-read when nothing has been
            // read.
            if (TextUtils.isEmpty(comic.getChapterNum())) {
                holder.updateChapter.setText("");
            } else {
                String lastReadChapter = comic.getLastReadChapter();
                if (TextUtils.isEmpty(lastReadChapter)) {
                    lastReadChapter = "1";
                }
                String chapter1 = DataFormatUtils.addChapterSuffix(lastReadChapter);
                String chapter2 = DataFormatUtils.addChapterSuffix(comic.getChapterNum());
                String chapter = context.getString(R.string.mkz_bookshelf_collection_chapter, chapter1, chapter2);
                holder.updateChapter.setText(chapter);
            }
            if (compactLayout) {
                holder.updateChapter.setVisibility(View.GONE);
                holder.name.setGravity(Gravity.CENTER);
            } else {
                holder.updateChapter.setVisibility(View.VISIBLE);
                holder.name.setGravity(Gravity.LEFT);
            }

            if (comic.hasUpdate()) {
                holder.updateImage.setVisibility(View.VISIBLE);
            } else {
                holder.updateImage.setVisibility(View.GONE);
            }
            if (comic.getStatus() == 0) { //0 下架
                holder.undercarriage.setVisibility(View.VISIBLE);
                holder.maskImageUndercarriage.setVisibility(View.VISIBLE);
            } else {
                holder.undercarriage.setVisibility(View.GONE);
                holder.maskImageUndercarriage.setVisibility(View.GONE);
            }

            // In select mode the select image is tagged with the id string while the cell root
            // keeps its ComicBean tag, and onClick handles both; the listener is notified on each
            // bind.
            if (selectMode) {
                holder.selectImage.setVisibility(View.VISIBLE);
                if (selectedIds.contains(comic.getComicId())) {
                    holder.selectImage.setImageResource(R.drawable.mkz_pic_favorite_choose_on);
                } else {
                    holder.selectImage.setImageResource(R.drawable.mkz_pic_favorite_choose_off);
                }
                holder.selectImage.setTag(comic.getComicId());
                holder.selectImage.setOnClickListener(this);
                holder.maskImage.setVisibility(View.VISIBLE);
                if (listener != null) {
                    listener.onSelectionChanged();
                }
            } else {
                holder.maskImage.setVisibility(View.GONE);
                holder.selectImage.setVisibility(View.GONE);
            }
            holder.name.setText(comic.getComicName());
        } else {
            // INVISIBLE rather than GONE keeps the empty cell's space, so the filled cells stay in
            // their columns.
            holder.root.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onClick(View view) {
        // ComicBean tags come from cell roots and String tags from select images; in select mode
        // both toggle the same id.
        if (view.getTag() instanceof ComicBean) {
            ComicBean comic = (ComicBean) view.getTag();
            if (selectMode) {
                String id = comic.getComicId();
                if (selectedIds.contains(id)) {
                    selectedIds.remove(id);
                } else {
                    selectedIds.add(id);
                }
                if (listener != null) {
                    listener.onSelectionChanged();
                }
                notifyDataSetChanged();
            } else {
                // Outside select mode the detail page opens, and the update flag is cleared
                // through a separate request.
                Intent intent = ComicDetailActivity.buildIntent(comic.getComicId());
                context.startActivity(intent);
                markUpdateRead(comic);
            }
        } else if (view.getTag() instanceof String) {
            String id = (String) view.getTag();
            if (selectedIds.contains(id)) {
                selectedIds.remove(id);
            } else {
                selectedIds.add(id);
            }
            if (listener != null) {
                listener.onSelectionChanged();
            }
            notifyDataSetChanged();
        }
    }

    /**
     * 获取漫画更新状态后，点击收藏列表的漫画，将该收藏漫画设置为以读取完成状态
     *
     * @param comic 收藏列表中的对象
     */
    private void markUpdateRead(final ComicBean comic) {
        // Comics without an update are skipped. The request runs on the io scheduler and errors
        // are ignored, so after a failure the flag stays set and the request is sent again on the
        // next tap.
        if (comic.hasUpdate()) {
            //已点击，设置为已经读取状态
            UserAccountManager userInfo = UserAccountManager.getInstance();
            RetrofitApiClient client = RetrofitApiClient.getInstance(context);
            client.setComicLookRecord(userInfo.getUid(), userInfo.getSign(), comic.getComicId())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .subscribe(new rx.functions.Action1<BaseResult>() {
                        @Override
                        public void call(BaseResult baseResult) {
                            // Only a successful result clears the local flag and notifies the
                            // listener, which can then refresh the view.
                            if (baseResult.isSuccess()) {
                                comic.resetHasUpdate();
                                if(null != listener){
                                    listener.onUpdateMarked();
                                }
                            }
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            //网络失败不做处理
                        }
                    });
        }
    }

    private class FavoriteHolder {
        final FavoriteItemHolder firstItem;
        final FavoriteItemHolder secondItem;
        final FavoriteItemHolder thirdItem;

        /**
         * Each row layout holds three cells, layout1, layout2 and layout3, and each is bound
         * through its own FavoriteItemHolder.
         */
        FavoriteHolder(View view) {
            firstItem = new FavoriteItemHolder(view.findViewById(R.id.layout1));
            secondItem = new FavoriteItemHolder(view.findViewById(R.id.layout2));
            thirdItem = new FavoriteItemHolder(view.findViewById(R.id.layout3));
        }

        private class FavoriteItemHolder {
            final View root;
            final ImageView selectImage;
            final ImageView image;
            final ImageView maskImage;
            final ImageView maskImageUndercarriage;
            final ImageView updateImage;
            final TextView updateChapter;
            final TextView name;
            final TextView undercarriage;

            FavoriteItemHolder(View root) {
                this.root = root;
                selectImage = (ImageView) root.findViewById(R.id.select_image);
                image = (ImageView) root.findViewById(R.id.image);
                maskImage = (ImageView) root.findViewById(R.id.mask_image);
                maskImageUndercarriage = (ImageView) root.findViewById(R.id.mask_image_undercarriage);
                updateImage = (ImageView) root.findViewById(R.id.update_image);
                updateChapter = (TextView) root.findViewById(R.id.update_chapter);
                name = (TextView) root.findViewById(R.id.name);
                undercarriage = (TextView) root.findViewById(R.id.undercarriage);
            }
        }
    }

    /**
     * onSelectionChanged follows selection toggles and binds in select mode; onUpdateMarked
     * follows a successful update-read request.
     */
    public interface FavoriteListener {
        void onSelectionChanged();

        void onUpdateMarked();
    }
}
