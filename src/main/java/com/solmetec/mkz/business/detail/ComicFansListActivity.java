/*
 * Shows the fans list of one comic. createIntent packs the comic id and name into extras, and
 * onCreate hosts a ComicFansFragment for that id. The fragment reports a score back through
 * updateScore, which writes it into the menu item's action view.
 */
package com.solmetec.mkz.business.detail;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;

public class ComicFansListActivity extends BaseToolBarActivity implements ComicFansFragment.ScoreListener {
    private MenuItem fansActiveItem;

    /**
     * These extra keys must match the ones read in onCreate.
     */
    public static Intent createIntent(Context context, String comicId, String comicName) {
        Intent intent = new Intent(context, ComicFansListActivity.class);
        intent.putExtra("extra_comic_id", comicId);
        intent.putExtra("extra_comic_name", comicName);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_content);

        // Without an intent no fragment is added, and the content area stays empty.
        if (getIntent() != null) {
            String comicId = getIntent().getStringExtra("extra_comic_id");
            getIntent().getStringExtra("extra_comic_name");

            setTitle(getString(R.string.mkz_title_comic_fans_list));

            // replace keeps a single fragment in R.id.content, and commitAllowingStateLoss does
            // not throw if the activity state has already been saved.
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, ComicFansFragment.newInstance(comicId))
                    .commitAllowingStateLoss();
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.mkz_menu_comic_fans, menu);
        fansActiveItem = menu.findItem(R.id.fans_active);
        // The item starts hidden. updateScore fills in its value and shows it.
        fansActiveItem.setVisible(false);
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Reads fansActiveItem, so it must only be called after onCreateOptionsMenu has set it. The
     * item's action view must contain R.id.value.
     */
    @Override
    public void updateScore(int score) {
        fansActiveItem.setVisible(true);
        ((TextView) fansActiveItem.getActionView().findViewById(R.id.value)).setText(String.valueOf(score));
    }
}
