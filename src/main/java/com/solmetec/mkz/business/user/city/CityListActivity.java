package com.solmetec.mkz.business.user.city;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.bean.city.City;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.views.QuickAlphabeticBar;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * 选择地区: the server's areas, one level at a time (province, then city, then district), sorted by
 * pinyin with a letter index. Picking an area that has no sub-areas returns it as extra_district,
 * with the name of the area above it as extra_city_name.
 */
public class CityListActivity extends BaseToolBarActivity {

    private static final String EXTRA_CURRENT_CITY = "extra_current_city";

    private ListView listView;
    private QuickAlphabeticBar alphabeticBar;
    private ArrayAdapter<String> adapter;

    private List<City> areas;
    /** The areas opened so far, outermost first; empty at the top level. */
    private final List<City> path = new ArrayList<>();
    private final List<City> shownAreas = new ArrayList<>();
    private final List<String> letters = new ArrayList<>();

    public static Intent createIntent(Context context, String cityName) {
        Intent intent = new Intent(context, CityListActivity.class);
        intent.putExtra(EXTRA_CURRENT_CITY, cityName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_user_territory);
        setContentView(R.layout.mkz_activity_city_list);
        String currentCity = getIntent().getStringExtra(EXTRA_CURRENT_CITY);
        ((TextView) findViewById(R.id.current_city)).setText(getString(R.string.login_current_city,
                TextUtils.isEmpty(currentCity) ? getString(R.string.login_city_unknown) : currentCity));
        listView = (ListView) findViewById(R.id.list);
        alphabeticBar = (QuickAlphabeticBar) findViewById(R.id.alphabetic_bar);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                openArea(shownAreas.get(position));
            }
        });
        alphabeticBar.setOnTouchingLetterChangedListener(new QuickAlphabeticBar.TouchingLetterListener() {
            @Override
            public void onLetterSelected(int position) {
                String letter = letters.get(position);
                for (int i = 0; i < shownAreas.size(); i++) {
                    if (letter.equals(firstLetter(shownAreas.get(i)))) {
                        listView.setSelection(i);
                        break;
                    }
                }
            }

            @Override
            public void onTouchEnd() {
            }
        });
        loadAreas();
    }

    private void loadAreas() {
        RetrofitApiClient.getInstance(this)
                .getAreaCities()
                .compose(this.<List<City>>bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<City>>() {
                    @Override
                    public void call(List<City> cities) {
                        areas = cities;
                        showAreas();
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.showToast(CityListActivity.this, R.string.login_city_load_failure, false);
                    }
                });
    }

    /**
     * An area with sub-areas opens them; a municipality, whose only city holds the districts, opens
     * its districts directly. An area with none is the pick.
     */
    private void openArea(City area) {
        List<City> children = area.getChildList();
        if (children == null || children.isEmpty()) {
            Intent data = new Intent();
            data.putExtra("extra_district", area);
            data.putExtra("extra_city_name", path.isEmpty() ? null : path.get(path.size() - 1).getName());
            setResult(RESULT_OK, data);
            finish();
            return;
        }
        if (children.size() == 1 && children.get(0).getChildList() != null && !children.get(0).getChildList().isEmpty()) {
            area = area.convertMunicipalityCity();
        }
        path.add(area);
        showAreas();
    }

    private void showAreas() {
        List<City> level = path.isEmpty() ? areas : path.get(path.size() - 1).getChildList();
        shownAreas.clear();
        if (level != null) {
            shownAreas.addAll(level);
        }
        Collections.sort(shownAreas, new Comparator<City>() {
            @Override
            public int compare(City a, City b) {
                return pinyin(a).compareTo(pinyin(b));
            }
        });
        List<String> names = new ArrayList<>();
        letters.clear();
        for (City city : shownAreas) {
            names.add(city.getName());
            String letter = firstLetter(city);
            if (!letters.contains(letter)) {
                letters.add(letter);
            }
        }
        adapter.clear();
        adapter.addAll(names);
        alphabeticBar.setAlphas(letters.toArray(new String[letters.size()]));
        listView.setSelection(0);
    }

    private static String pinyin(City city) {
        return city.getPinyin() == null ? "" : city.getPinyin().toUpperCase(Locale.US);
    }

    private static String firstLetter(City city) {
        String pinyin = pinyin(city);
        return pinyin.isEmpty() ? "#" : pinyin.substring(0, 1);
    }

    @Override
    public void onBackPressed() {
        // back goes up one level before it leaves the screen
        if (!path.isEmpty()) {
            path.remove(path.size() - 1);
            showAreas();
        } else {
            super.onBackPressed();
        }
    }
}
