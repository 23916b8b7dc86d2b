package com.solmetec.mkz.business.main.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.CollectUpdateList;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The daily "favourites updated" dialog the main screen shows with the server's list for stub user 3001. */
@RunWith(RobolectricTestRunner.class)
public class CollectUpdateDialogTest {

    @Rule
    public final StubApp app = new StubApp();

    @Test
    public void tappingAnUpdateOpensTheComicAndMarksItSeen() {
        app.signIn("3001");
        RetrofitApiClient api = RetrofitApiClient.getInstance(app.app);
        api.addCollection("3001", "sign-3001", "1002").toBlocking().first();
        CollectUpdateList updates = api.getCollectionUpgrades("3001", "sign-3001").toBlocking().first();
        assertEquals(1, updates.getCount());

        // the app shows it itself, over the home's recommend page (the update dialog, which goes
        // first, was seen at an earlier start)
        PrefsUtils.getDefaultPrefs(app.app).edit().putBoolean("pref_update_dialog_155", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        StubApp.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("collect_update") != null);
        CollectUpdateDialog dialog = (CollectUpdateDialog) main.getSupportFragmentManager().findFragmentByTag("collect_update");
        assertFalse(CollectUpdateDialog.shouldShowToday(main));

        RecyclerView list = dialog.getView().findViewById(R.id.recycler);
        RecyclerView.ViewHolder row = list.getAdapter().createViewHolder(list, 0);
        list.getAdapter().bindViewHolder(row, 0);
        assertEquals("Tea House Ghosts", ((TextView) row.itemView.findViewById(R.id.name)).getText().toString());
        row.itemView.performClick();
        assertEquals(ComicDetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        StubApp.waitFor(() -> api.getCollectionUpgrades("3001", "sign-3001").toBlocking().first().getCount() == 0);
        assertTrue(dialog.isRemoving() || !dialog.isAdded());
    }
}
