/*
 * Loads one day's page of comics for the update tab, 15 items per request. weekIndex 0 requests
 * today's comics; any other index is turned into a weekday number by getWeekdayIndex from the
 * current Calendar day. On an update load, loadData re-reads the current day. If that day no
 * longer matches the selected one, loadData tells the parent UpdateWeekFragment through
 * WeekChangeListener.
 */
package com.solmetec.mkz.business.main.update;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.base.BaseListFragment;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import java.util.Calendar;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class UpdateDayFragment extends BaseListFragment<ComicBean, ComicBeanNoCountResult, ComicBeanNoCountResult> {

    private int weekIndex;
    private int currentWeek;
    private int selectedWeek;
    private WeekChangeListener weekListener;

    public static UpdateDayFragment newInstance(int weekIndex, int today) {
        UpdateDayFragment fragment = new UpdateDayFragment();
        Bundle args = new Bundle();
        args.putInt("args_index", weekIndex);
        args.putInt("args_today_week", today);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A new day replaces both the selected and current day and reloads from the first page; the
     * same value does nothing, so repeated calls on page selection cause no extra requests.
     */
    public void setFooterState(int weekIndex) {
        if (weekIndex != selectedWeek) {
            selectedWeek = weekIndex;
            currentWeek = selectedWeek;
            reloadFromStart();
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the parent is UpdateWeekFragment; otherwise it stays null
        // and day changes go unreported.
        if (getParentFragment() instanceof UpdateWeekFragment) {
            weekListener = (UpdateWeekFragment) getParentFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            weekIndex = getArguments().getInt("args_index");
            selectedWeek = getArguments().getInt("args_today_week");
        }
        // Calendar.DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday).
        currentWeek = TimeUtils.currentCalendar().get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Gives a value from 0 to 6. With currentWeek 4 (Wednesday) and index 2: (2 + 7 - 4) % 7 = 5,
     * so 6 - 5 = 1; index 1 gives 6 - 4 = 2.
     */
    private int getWeekdayIndex(int index) {
        return 6 - (index + 7 - currentWeek) % 7;
    }

    @Override
    protected View createEmptyView(ViewGroup parent) {
        View v = super.createEmptyView(parent);
        ((TextView) v.findViewById(R.id.empty_text)).setText(R.string.mkz_load_data_update_empty);
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView list = (ListView) refreshView.getRefreshableView();
        // A transparent selector removes the list's pressed highlight, since taps are handled by
        // the row's own views.
        list.setSelector(new ColorDrawable(0));
    }

    @Override
    public void onDetach() {
        super.onDetach();
        weekListener = null;
    }

    @Override
    protected void loadData(boolean update) {
        // Only an update load re-reads the day, so a page left open past midnight notices the
        // change there.
        if (update) {
            currentWeek = TimeUtils.currentCalendar().get(Calendar.DAY_OF_WEEK);
            if (selectedWeek != currentWeek && weekListener != null) {
                weekListener.onTodayChanged(weekIndex, currentWeek);
            }
        }
        super.loadData(update);
    }

    @Override
    protected int getPageSize() {
        return 15;
    }

    @Override
    protected Observable<ComicBeanNoCountResult> createRequest(boolean update, int page, int pagesize) {
        // Update loads pass CACHE_0_300 and other loads pass "no-control". Each request is bound
        // to the fragment lifecycle and delivers results on the main thread.
        String cacheTime = update ? CacheConfig.CACHE_0_300 : "no-control";
        return weekIndex == 0 ?
                RetrofitApiClient.getInstance(getContext()).getDailyTodayComics(page, pagesize, cacheTime)
                        .compose(this.<ComicBeanNoCountResult>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread()) :
                RetrofitApiClient.getInstance(getContext()).getWeeklyComics(getWeekdayIndex(weekIndex), page, pagesize, cacheTime)
                        .compose(this.<ComicBeanNoCountResult>bindToLifecycle())
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    protected BaseListAdapter<ComicBean> createAdapter() {
        return new UpdateComicAdapter(getContext());
    }

    @Override
    protected void onItemClicked(AdapterView<?> parent, View view, int position) {
        // Clicks are handled by the adapter's item views.
    }

    /**
     * The request and result types are the same, so the response passes through unchanged.
     */
    @Override
    protected ComicBeanNoCountResult convertResponse(ComicBeanNoCountResult response) {
        return response;
    }

    public interface WeekChangeListener {

        void onTodayChanged(int weekIndex, int today);
    }
}
