/*
 * Shows one recommended comic list in a toolbar screen, chosen by the integer extra
 * "extra_recommend_type". The same number picks the toolbar title here and, through
 * ComicListFragment, which request loads the list, so the two stay in step. The menu offers a
 * search action.
 */
package com.solmetec.mkz.business.main.list;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.business.main.search.SearchActivity;

/**
 * 漫画推荐列表界面
 */

public class ComicListActivity extends BaseToolBarActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_content);

        // A missing extra gives 0, which matches no title below and leaves the title empty.
        int type = getIntent().getIntExtra("extra_recommend_type", 0);
        // Types 1 to 4 map to their own string resource, for example 3 gives mkz_ascension; any
        // other value gives "".
        String title = type == 1 ? getString(R.string.mkz_fine) :
                (type == 2 ? getString(R.string.mkz_exclusive) :
                        (type == 3 ? getString(R.string.mkz_ascension) :
                                type == 4 ? getString(R.string.mkz_cooperation) : ""));
        setTitle(title);
        // The fragment gets the same type, so title and loaded data stay in step; replace keeps a
        // single list fragment in R.id.content.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, ComicListFragment.newInstance(type)).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_searach, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.search) {
            // The search item opens search, and the call still falls through to the superclass so
            // other items, such as home, are handled there.
            startActivity(SearchActivity.newIntent(this));
        }
        return super.onOptionsItemSelected(item);
    }
}
