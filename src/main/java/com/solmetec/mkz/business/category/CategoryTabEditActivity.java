package com.solmetec.mkz.business.category;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.adapter.EditableAdapter;
import com.solmetec.mkz.bean.CategoryTabBean;
import com.solmetec.mkz.common.utils.CategoryUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Edits the category tabs: tapping one of "my tabs" removes it (at least four stay), a long press
 * moves it to the front, tapping a preset tab adds it. "Done" returns the list as
 * "key_edited_my_tab_list"; "reset" goes back to the list the screen opened with.
 */
public class CategoryTabEditActivity extends BaseToolBarActivity implements View.OnClickListener {

    private static final String EXTRA_TABS = "extra_tabs";
    private static final int MIN_TABS = 4;

    private MyTabsAdapter myTabsAdapter;
    private PresetTabsAdapter presetTabsAdapter;

    public static Intent newIntent(Context context, List<CategoryTabBean> tabs) {
        Intent intent = new Intent(context, CategoryTabEditActivity.class);
        intent.putExtra(EXTRA_TABS, new ArrayList<>(tabs));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.category_edit_title);
        setContentView(R.layout.mkz_activity_category_tab_edit);
        @SuppressWarnings("unchecked")
        List<CategoryTabBean> tabs = (List<CategoryTabBean>) getIntent().getSerializableExtra(EXTRA_TABS);
        myTabsAdapter = new MyTabsAdapter(tabs == null ? new ArrayList<CategoryTabBean>() : tabs);
        presetTabsAdapter = new PresetTabsAdapter();
        GridView myTabsGrid = (GridView) findViewById(R.id.my_tabs_grid);
        myTabsGrid.setAdapter(myTabsAdapter);
        myTabsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (myTabsAdapter.getCount() <= MIN_TABS) {
                    DialogToastUtils.showToast(CategoryTabEditActivity.this, R.string.category_min_tabs, false);
                } else {
                    myTabsAdapter.removeItem(position);
                }
            }
        });
        myTabsGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                myTabsAdapter.moveItem(position, 0);
                return true;
            }
        });
        GridView presetGrid = (GridView) findViewById(R.id.all_tabs_grid);
        presetGrid.setAdapter(presetTabsAdapter);
        presetGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                myTabsAdapter.addItem(presetTabsAdapter.getItem(position));
            }
        });
        findViewById(R.id.tv_done).setOnClickListener(this);
        findViewById(R.id.tv_reset).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_done) {
            Intent data = new Intent();
            data.putExtra("key_edited_my_tab_list", (Serializable) new ArrayList<>(myTabsAdapter.tabs));
            setResult(Activity.RESULT_OK, data);
            finish();
        } else if (v.getId() == R.id.tv_reset) {
            myTabsAdapter.reset();
        }
    }

    private TextView bindLabel(View convertView, ViewGroup parent, CategoryTabBean tab, boolean mine) {
        TextView label = (TextView) convertView;
        if (label == null) {
            label = (TextView) getLayoutInflater().inflate(R.layout.mkz_category_edit_tab_item, parent, false);
        }
        label.setText(tab.getTabName());
        label.setSelected(mine);
        return label;
    }

    /**
     * The tabs being edited.
     */
    private class MyTabsAdapter extends EditableAdapter {
        private final List<CategoryTabBean> original;
        private final List<CategoryTabBean> tabs;

        MyTabsAdapter(List<CategoryTabBean> tabs) {
            this.original = new ArrayList<>(tabs);
            this.tabs = new ArrayList<>(tabs);
        }

        void addItem(CategoryTabBean tab) {
            if (!tabs.contains(tab)) {
                tabs.add(tab);
                notifyChanged();
            }
        }

        @Override
        public void moveItem(int from, int to) {
            tabs.add(to, tabs.remove(from));
            notifyChanged();
        }

        @Override
        public void removeItem(int position) {
            tabs.remove(position);
            notifyChanged();
        }

        @Override
        public void reset() {
            tabs.clear();
            tabs.addAll(original);
            notifyChanged();
        }

        private void notifyChanged() {
            notifyDataSetChanged();
            presetTabsAdapter.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CategoryTabBean getItem(int position) {
            return tabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            return bindLabel(convertView, parent, getItem(position), true);
        }
    }

    /**
     * All preset tabs; those among "my tabs" show as selected.
     */
    private class PresetTabsAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return CategoryUtils.categoryTabs.size();
        }

        @Override
        public CategoryTabBean getItem(int position) {
            return CategoryUtils.categoryTabs.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            CategoryTabBean tab = getItem(position);
            return bindLabel(convertView, parent, tab, myTabsAdapter.tabs.contains(tab));
        }
    }
}
