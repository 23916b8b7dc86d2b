package com.solmetec.mkz.business.main.search;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Search screen: a keyword box over the search history and the hot comics (both kept by
 * SearchHistoryCache), and SearchResultFragment, shown in their place once a search starts.
 */
public class SearchActivity extends BaseRxActivity implements View.OnClickListener {

    /**
     * At most this many keywords are kept, the newest first.
     */
    private static final int MAX_HISTORY = 10;
    private static final int HOT_COUNT = 10;

    private EditText keywordEdit;
    private View homeLayout;
    private View resultLayout;
    private LinearLayout historyLayout;
    private LinearLayout hotLayout;
    private SearchResultFragment resultFragment;

    public static Intent newIntent(Context context) {
        return new Intent(context, SearchActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_search);
        keywordEdit = (EditText) findViewById(R.id.search_edit);
        homeLayout = findViewById(R.id.search_home_layout);
        resultLayout = findViewById(R.id.search_result_layout);
        historyLayout = (LinearLayout) findViewById(R.id.history_layout);
        hotLayout = (LinearLayout) findViewById(R.id.hot_layout);
        findViewById(R.id.search_back).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.clear_history).setOnClickListener(this);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search(v.getText().toString());
                    return true;
                }
                return false;
            }
        });

        resultFragment = new SearchResultFragment();
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.search_result_layout, resultFragment)
                .commit();

        showHistory(SearchHistoryCache.getHistory(this));
        // The stored list shows at once; the server's list replaces it when it arrives.
        showHotComics(SearchHistoryCache.getHotComics(this));
        loadHotComics();
    }

    /**
     * The keyword goes to the result list as typed, trimmed. SearchResultFragment answers an empty
     * one with an empty result and no request; only a non-empty one enters the history.
     */
    void search(String keyword) {
        keyword = keyword.trim();
        if (!TextUtils.isEmpty(keyword)) {
            List<String> history = new ArrayList<>();
            history.add(keyword);
            List<String> old = SearchHistoryCache.getHistory(this);
            if (old != null) {
                old.remove(keyword);
                history.addAll(old.subList(0, Math.min(old.size(), MAX_HISTORY - 1)));
            }
            SearchHistoryCache.saveHistory(this, history);
            showHistory(history);
        }
        homeLayout.setVisibility(View.GONE);
        resultLayout.setVisibility(View.VISIBLE);
        resultFragment.search(keyword);
    }

    private void loadHotComics() {
        RetrofitApiClient.getInstance(this)
                .getRecomSearchComics(1, HOT_COUNT)
                .compose(this.<ComicBeanNoCountResult>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<ComicBeanNoCountResult>() {
                    @Override
                    public void call(ComicBeanNoCountResult result) {
                        List<ComicBean> comics = result.getDataList();
                        if (ListUtils.isNotEmpty(comics)) {
                            SearchHistoryCache.saveHotComics(SearchActivity.this, comics);
                            showHotComics(comics);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // the stored list stays shown
                    }
                });
    }

    private void showHistory(List<String> keywords) {
        historyLayout.removeAllViews();
        if (keywords != null) {
            for (final String keyword : keywords) {
                TextView item = addItem(historyLayout, keyword);
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        keywordEdit.setText(keyword);
                        search(keyword);
                    }
                });
            }
        }
        findViewById(R.id.clear_history).setVisibility(ListUtils.isNullOrEmpty(keywords) ? View.GONE : View.VISIBLE);
    }

    private void showHotComics(List<ComicBean> comics) {
        hotLayout.removeAllViews();
        if (comics != null) {
            for (final ComicBean comic : comics) {
                TextView item = addItem(hotLayout, comic.getComicName());
                item.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startActivity(ComicDetailActivity.buildIntent(comic.getComicId()));
                    }
                });
            }
        }
    }

    private TextView addItem(LinearLayout parent, String text) {
        TextView item = (TextView) LayoutInflater.from(this)
                .inflate(R.layout.mkz_layout_search_keyword_item, parent, false);
        item.setText(text);
        parent.addView(item);
        return item;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.search_back:
                onBackPressed();
                break;
            case R.id.search_btn:
                search(keywordEdit.getText().toString());
                break;
            case R.id.clear_history:
                SearchHistoryCache.saveHistory(this, new ArrayList<String>());
                showHistory(null);
                break;
        }
    }

    /**
     * Back from the results returns to the history and hot lists; back from there leaves.
     */
    @Override
    public void onBackPressed() {
        if (resultLayout.getVisibility() == View.VISIBLE) {
            resultLayout.setVisibility(View.GONE);
            homeLayout.setVisibility(View.VISIBLE);
        } else {
            super.onBackPressed();
        }
    }
}
