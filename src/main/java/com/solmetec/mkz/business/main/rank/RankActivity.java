/*
 * Hosts the rank screen: a toolbar titled "排行榜" over a RankContainerFragment placed in
 * R.id.fl_content. The optional string extra "tab_name" is passed to the container, which selects
 * the first tab whose name appears in that text. A search action in the toolbar opens the search
 * screen through this activity's click listener.
 */
package com.solmetec.mkz.business.main.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.business.main.search.SearchActivity;

/**
 * 排行榜界面
 */

public class RankActivity extends BaseToolBarActivity implements View.OnClickListener {

    private FrameLayout contentFrame;
    private RankContainerFragment rankFragment;
    private MenuItem searchMenuItem;

    public static Intent newIntent(Context context) {
        Intent intent = new Intent(context, RankActivity.class);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_rank);
        setBackIcon(R.drawable.mkz_ic_nav_back_red1);
        setTitle("排行榜");


        // An empty or missing tab name builds a container with no arguments, so it stays on its
        // first tab; otherwise newInstance carries the name along.
        String rankTab = getIntent().getStringExtra("tab_name");
        if (TextUtils.isEmpty(rankTab)) {
            contentFrame = (FrameLayout) findViewById(R.id.fl_content);
            rankFragment = new RankContainerFragment();
        } else {
            rankFragment = RankContainerFragment.newInstance(rankTab);
        }
        // replace keeps only one container in R.id.fl_content.
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.fl_content, rankFragment)
                .commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_rank_search, menu);//加载menu文件到布局
        searchMenuItem = menu.findItem(R.id.rank_search);
        searchMenuItem.setVisible(true);
        // The menu item uses a custom action view, so clicks arrive through a click listener on
        // that view rather than onOptionsItemSelected.
        ImageView searchView = (ImageView) searchMenuItem.getActionView().findViewById(R.id.iv_search);
        searchMenuItem.getActionView().setOnClickListener(this);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Only a view whose id is R.id.rank_search opens search; clicks with any other id do
            // nothing.
            case R.id.rank_search:
                startActivity(SearchActivity.newIntent(this));

                break;
        }
    }
}
