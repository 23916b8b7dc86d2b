/*
 * Shows a bottom dialog telling the user how many favourited comics have new chapters, with a
 * horizontal strip of their covers. newInstance packs the CollectUpdateList into the arguments,
 * onCreate reads it back, and onViewCreated then binds the count text and the RecyclerView, so the
 * list is in place before any view work. Tapping a cover dismisses the dialog, opens that comic's
 * detail screen and reports the view to the server. The go button dismisses the dialog and
 * notifies a host activity that implements UpdateDialogCallback. The static shouldShowToday and
 * markShownToday share one preference key so callers can track whether the dialog was shown on the
 * current day of the year.
 */
package com.solmetec.mkz.business.main.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.base.BaseDialogFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.CollectUpdateList;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.Calendar;
import java.util.List;

/**
 * 收藏更新弹框
 */

public class CollectUpdateDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * The arguments carry bottom gravity, full width and wrap-content height under the keys
     * gravity, height and width, next to the serialized list, so all of them come back with the
     * fragment when it is recreated.
     */
    public static CollectUpdateDialog newInstance(CollectUpdateList updateList) {
        CollectUpdateDialog dialog = new CollectUpdateDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        bundle.putSerializable("update_list", updateList);
        dialog.setArguments(bundle);
        return dialog;
    }

    private CollectUpdateList updateList;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
        // Requires construction through newInstance, which is what puts the arguments and the list
        // in place.
        updateList = (CollectUpdateList) getArguments().getSerializable("update_list");
    }

    public interface UpdateDialogCallback {
        void onGoClicked();
    }

    /**
     * Set only when the host activity implements UpdateDialogCallback; otherwise the go button
     * just dismisses the dialog.
     */
    private UpdateDialogCallback callback;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof UpdateDialogCallback) {
            callback = (UpdateDialogCallback)context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so a detached dialog keeps no reference to the old activity.
        callback = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_collect_update, container, false);
    }

    private TextView numberText;
    private RecyclerView recyclerView;

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        numberText = (TextView) view.findViewById(R.id.tv_num);
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        view.findViewById(R.id.btn_go).setOnClickListener(this);
        view.findViewById(R.id.btn_close).setOnClickListener(this);
        bindContent();
    }

    private void bindContent() {
        Context context = getContext();

        // For a count of 3 the tip reads 你收藏的漫画有3部更新啦~, and indexOf finds "3" at index 7, so only
        // characters 7 to 8 turn red; the text before the number contains no digits, so the first
        // match is always the count itself.
        String number = String.valueOf(updateList.getCount());
        String tip = String.format("你收藏的漫画有%s部更新啦~", number);
        SpannableString str = new SpannableString(tip);
        int color = ContextCompat.getColor(context, R.color.mkz_red);
        int start = tip.indexOf(number);
        str.setSpan(new ForegroundColorSpan(color), start, start + number.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        numberText.setText(str);

        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        List<ComicBean> comicList = updateList.getList();

        // With padding p, the first cover gets p on both sides and every later cover gets p on its
        // right, so the gaps between covers and at both ends match: three covers lay out as p,
        // cover, p, cover, p, cover, p.
        final int padding = DeviceUtils.dp2px(context, 17.5F);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                int index = parent.getChildAdapterPosition(view);
                if (index == 0) {
                    outRect.set(padding, 0, padding, 0);
                } else {
                    outRect.set(0, 0, padding, 0);
                }
            }
        });

        UpdateAdapter adapter = new UpdateAdapter(context, comicList);
        recyclerView.setAdapter(adapter);
    }

    private void openComic(ComicBean comic) {
        // Dismisses first, then uses the fragment's context to launch the detail screen for this
        // comic id.
        dismiss();
        Context context = getContext();
        context.startActivity(ComicDetailActivity.buildIntent(comic.getComicId()));

        UserAccountManager uam = UserAccountManager.getInstance();
        // 上报已查看该漫画的更新，结果忽略
        RetrofitApiClient.getInstance(context)
                .setComicLookRecord(uam.getUid(), uam.getSign(), comic.getComicId())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<BaseResult>() {
            @Override
            public void call(BaseResult baseResult) {

            }
        }, new Action1<Throwable>() {
            // The empty error handler is still passed so that a failed report is dropped instead
            // of reaching RxJava's unhandled-error path.
            @Override
            public void call(Throwable throwable) {

            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            // dismissAllowingStateLoss closes the dialog even after the host has saved its state,
            // where plain dismiss would throw.
            dismissAllowingStateLoss();
        } else if (v.getId() == R.id.btn_go) {
            // The dialog is already closing when the callback runs.
            dismissAllowingStateLoss();
            if (callback != null) {
                callback.onGoClicked();
            }
        }
    }

    private static class UpdateViewHolder extends RecyclerView.ViewHolder {
        final ImageView cover;
        final TextView chapterView;
        final TextView nameView;

        public UpdateViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.image);
            chapterView = (TextView) itemView.findViewById(R.id.chapter);
            nameView = (TextView) itemView.findViewById(R.id.name);
        }
    }


    /**
     * Inner rather than static so each row's click can call the dialog's openComic; it uses the
     * list from updateList as given, without copying it.
     */
    private class UpdateAdapter extends RecyclerView.Adapter<UpdateViewHolder> {
        private final Context context;
        private final List<ComicBean> comics;

        public UpdateAdapter(Context context, List<ComicBean> comics) {
            super();
            this.context = context;
            this.comics = comics;
        }

        @Override
        public UpdateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.mkz_collect_update_item, parent, false);
            return new UpdateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(UpdateViewHolder holder, int position) {
            final ComicBean comic = comics.get(position);
            holder.nameView.setText(comic.getComicName());
            // An empty chapter number uses INVISIBLE rather than GONE, which keeps the row the
            // same height as rows that show a chapter.
            if (TextUtils.isEmpty(comic.getChapterNum())) {
                holder.chapterView.setVisibility(View.INVISIBLE);
            } else {
                holder.chapterView.setVisibility(View.VISIBLE);
                holder.chapterView.setText(context.getString(R.string.mkz_update_chapter_to,
                        DataFormatUtils.addChapterSuffix(comic.getChapterNum())));
            }
            ImageLoader2.loadImageWithHolder(context, ImageLoader2.buildImageUrl(comic.getCover(),"!cover-200-x"), 0, holder.cover);
            // The listener is set on every bind, so a recycled view opens the comic it now shows,
            // held in the final local.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openComic(comic);
                }
            });
        }

        @Override
        public int getItemCount() {
            return comics.size();
        }
    }

    /**
     * Compares today's day of the year with the value last stored by markShownToday. The default 0
     * never equals a real day, because days of the year start at 1, so with nothing stored this
     * returns true. Stored 45 with today 45 gives false; today 46 gives true.
     */
    public static boolean shouldShowToday(Context context) {
        int today = TimeUtils.today().get(Calendar.DAY_OF_YEAR);
        SharedPreferences sp = PrefsUtils.getDefaultPrefs(context);
        int shown = sp.getInt("mkz_collect_update_show", 0);
        if (today != shown) {
            return true;
        }
        return false;
    }

    public static void markShownToday(Context context) {
        SharedPreferences sp = PrefsUtils.getDefaultPrefs(context);
        int today = TimeUtils.today().get(Calendar.DAY_OF_YEAR);
        // apply writes to disk in the background, but the in-memory preferences update at once, so
        // a later shouldShowToday in the same process already sees today's value.
        sp.edit().putInt("mkz_collect_update_show", today).apply();
    }
}
