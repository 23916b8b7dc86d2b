/*
 * Renders each comic of the update list as a card and routes its taps. setData drops repeated
 * beans before the base adapter stores the list. getView reuses one UpdateComicViewHolder per row
 * view through the view tag, and bindItem fills it from the bean at that position. Taps on the
 * cover or title open the comic detail screen. The read button carries its bean as a tag and sends
 * the tap to onClick, which calls startReading; for a logged-in user, startReading first fetches
 * the user's comic info so the reader opens with that user's auto-buy flag.
 */
package com.solmetec.mkz.business.main.update;

import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicUserInfo;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.common.utils.CategoryUtils;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.business.user.UserAccountManager;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public class UpdateComicAdapter extends BaseListAdapter<ComicBean> implements View.OnClickListener {

    private final int coverWidth;
    private final int coverHeight;

    private HashMap<Integer, Integer> labelResIds;
    /**
     * Dialog shown while startReading waits for the user info; each result callback dismisses it
     * before opening the reader.
     */
    private Dialog loadingDialog;
    /**
     * Constructor context kept by this class; startReading uses it for the loading dialog, the API
     * client and starting the reader.
     */
    private Context context2;

    public UpdateComicAdapter(Context context) {
        super(context);
        initLabelResIds();
        context2 = context;
        coverWidth = AppInitializer.screenWidth;
        // The cover fills the screen width at a 16:9 height, using integer division; a 1080 px
        // wide screen gives 1080 * 9 / 16 = 607 px.
        coverHeight = coverWidth * 9 / 16;
    }

    @Override
    public void setData(List<ComicBean> newData) {
        // Keeps the first of each group of equal beans, as judged by ComicBean's equals and
        // hashCode, in first-seen order: A, B, A becomes A, B. The caller's list is rewritten in
        // place, so the caller sees the deduplicated list too.
        LinkedHashSet<ComicBean> h = new LinkedHashSet<>(newData);
        newData.clear();
        newData.addAll(h);
        super.setData(newData);
    }

    private void initLabelResIds() {
        // Maps a category id to its label background. A label whose id is missing here is shown
        // without a background.
        labelResIds = new HashMap<>();
        labelResIds.put(1, R.drawable.mkz_update_comic_label_red);
        labelResIds.put(6, R.drawable.mkz_update_comic_label_red);
        labelResIds.put(8, R.drawable.mkz_update_comic_label_red);
        labelResIds.put(16, R.drawable.mkz_update_comic_label_red);
        labelResIds.put(18, R.drawable.mkz_update_comic_label_red);
        labelResIds.put(23, R.drawable.mkz_update_comic_label_red);
        labelResIds.put(2, R.drawable.mkz_update_comic_label_blue);
        labelResIds.put(9, R.drawable.mkz_update_comic_label_blue);
        labelResIds.put(11, R.drawable.mkz_update_comic_label_blue);
        labelResIds.put(19, R.drawable.mkz_update_comic_label_blue);
        labelResIds.put(24, R.drawable.mkz_update_comic_label_blue);
        labelResIds.put(4, R.drawable.mkz_update_comic_label_blue1);
        labelResIds.put(7, R.drawable.mkz_update_comic_label_blue1);
        labelResIds.put(17, R.drawable.mkz_update_comic_label_blue1);
        labelResIds.put(20, R.drawable.mkz_update_comic_label_blue1);
        labelResIds.put(21, R.drawable.mkz_update_comic_label_blue1);
        labelResIds.put(3, R.drawable.mkz_update_comic_label_purple);
        labelResIds.put(10, R.drawable.mkz_update_comic_label_purple);
        labelResIds.put(12, R.drawable.mkz_update_comic_label_purple);
        labelResIds.put(22, R.drawable.mkz_update_comic_label_purple);
        labelResIds.put(26, R.drawable.mkz_update_comic_label_purple);
        labelResIds.put(5, R.drawable.mkz_update_comic_label_gray);
        labelResIds.put(13, R.drawable.mkz_update_comic_label_gray);
        labelResIds.put(14, R.drawable.mkz_update_comic_label_gray);
        labelResIds.put(15, R.drawable.mkz_update_comic_label_gray);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A row is inflated and given a holder only when the list offers no view to reuse;
        // otherwise the holder stored in the view tag is reused, so findViewById runs once per row
        // view.
        UpdateComicAdapter.UpdateComicViewHolder holder = null;
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.mkz_layout_update_item, parent, false);
            holder = new UpdateComicAdapter.UpdateComicViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (UpdateComicAdapter.UpdateComicViewHolder) convertView.getTag();
        }
        bindItem(holder, this.data.get(position));
        return convertView;
    }

    /**
     * For a non-null bean every shown view is set again on each call, because a recycled row still
     * holds the previous comic's text, image and listeners.
     */
    private void bindItem(UpdateComicViewHolder holder, final ComicBean bean) {
        if (bean != null) {
            // This adapter is the one read-button listener shared by all rows, so the tag is how
            // onClick learns which comic was tapped.
            holder.readFirst.setTag(bean);
            holder.cover.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(ComicDetailActivity.buildIntent(bean.getComicId()));
                }
            });

            holder.title.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    context.startActivity(ComicDetailActivity.buildIntent(bean.getComicId()));
                }
            });

            holder.readFirst.setOnClickListener(this);

            ViewGroup.LayoutParams params = holder.cover.getLayoutParams();
            holder.cover.setLayoutParams(params);
            // Prefers the lateral cover; when it is null or empty, the regular cover is loaded
            // instead with the boolean argument set to true. Both are requested at the 16:9 size
            // computed in the constructor.
            if (TextUtils.isEmpty(bean.getCoverLateral())) {
                ImageLoader2.loadRecommendBg(context, bean.getCover(), 0, holder.cover, coverWidth, coverHeight, true, "!banner-600-x");
            } else {
                ImageLoader2.loadRecommendBg(context, bean.getCoverLateral(), 0, holder.cover, coverWidth, coverHeight, false, "!banner-600-x");
            }
            // Only the first comma-separated category id is shown: "3,12" gives id 3, its category
            // name and the purple background. Integer.valueOf throws NumberFormatException for an
            // empty or non-numeric id. An id missing from labelResIds gets background 0, which
            // clears any background left from a recycled row.
            String labels = bean.getLabel();
            if (labels.contains(",")) {//多个标签
                String[] tags=labels.split(",");
                Integer label=Integer.valueOf(tags[0]);
                Integer resId = labelResIds.get(label);
                String categoryName = CategoryUtils.categoryNames.get(label);
                holder.label.setText(categoryName);
                holder.label.setBackgroundResource(resId != null ? resId : 0);
            } else {//单个标签
                Integer label=Integer.valueOf(labels);
                Integer resId = labelResIds.get(label);
                String categoryName = CategoryUtils.categoryNames.get(label);
                holder.label.setText(categoryName);
                holder.label.setBackgroundResource(resId != null ? resId : 0);
            }
            // A finished comic shows the finish text in place of its chapter title. An empty title
            // sets an empty string so the row does not keep the previous comic's chapter.
            if (bean.isFinish()) {
                holder.latestChapter.setText(R.string.mkz_update_finish);
            } else if (TextUtils.isEmpty(bean.getChapterTitle())) {
                holder.latestChapter.setText("");
            } else {
                holder.latestChapter.setText(bean.getChapterTitle());
            }
            // The read count is shown only when positive; zero or less hides the view with GONE so
            // it takes no space.
            if (bean.getReadCount() > 0) {
                holder.popularCount.setVisibility(View.VISIBLE);
                holder.popularCount.setText(DataFormatUtils.formatNumber(bean.getReadCount()));
            } else {
                holder.popularCount.setVisibility(View.GONE);
            }
            holder.title.setText(bean.getComicName());
            holder.feature.setText(bean.getFeature());
        }
    }

    /**
     * Caches the row's child views so bindItem can reach them without searching the layout again.
     */
    private class UpdateComicViewHolder extends RecyclerView.ViewHolder {

        final ImageView cover;
        final TextView popularCount;
        final TextView feature;
        final TextView latestChapter;
        final TextView title;
        final TextView label;
        final TextView readFirst;

        public UpdateComicViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.image);
            popularCount = (TextView) itemView.findViewById(R.id.popular_count);
            feature = (TextView) itemView.findViewById(R.id.feature);
            latestChapter = (TextView) itemView.findViewById(R.id.update_comic_latest);
            title = (TextView) itemView.findViewById(R.id.update_comic_title);
            label = (TextView) itemView.findViewById(R.id.update_comic_label);
            readFirst = (TextView) itemView.findViewById(R.id.read_first);
        }

    }

    /**
     * The user-info request runs on the IO scheduler, and its callbacks run on the main thread,
     * where dismissing the dialog and starting the activity must happen. If the request fails, the
     * reader still opens with auto-buy off. A logged-out user goes straight to the reader with
     * auto-buy off.
     */
    private void startReading( final ComicBean bean) {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        if (accountManager.isLoggedIn()) {
           loadingDialog = DialogToastUtils.showLoadingDialog(context2, "", false, null);
            RetrofitApiClient.getInstance(context2)
                    .getComicUserInfo(bean.getComicId(), accountManager.getUid(), accountManager.getSign())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicUserInfo>() {
                        @Override
                        public void call(ComicUserInfo comicUserInfo) {
                            DialogToastUtils.dismissDialog(loadingDialog);
                            context2.startActivity(ReadActivity.startWithAutoBuy(context2, bean,
                                    comicUserInfo.isAutoBuy()));
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            DialogToastUtils.dismissDialog(loadingDialog);
                            context2.startActivity(ReadActivity.startWithAutoBuy(context2, bean, false));
                        }
                    });
        } else {
            context2.startActivity(ReadActivity.startWithAutoBuy(context2, bean, false));
        }
    }

    @Override
    public void onClick(View v) {
        // Only the read button is handled here; the instanceof check skips a view whose tag was
        // never set to a bean.
        if (v.getId() == R.id.read_first) {
            if (v.getTag() instanceof ComicBean) {
                final ComicBean bean = (ComicBean) v.getTag();
                startReading(bean);
            }
        }
    }

}
