package com.solmetec.mkz.business.dev;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;

import com.douluo.mkz.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class DevModeActivityTest {

    @Test
    public void opensWithTitleAndBackButtonWhichSavesThePickedHost() {
        DevModeActivity activity = Robolectric.buildActivity(DevModeActivity.class).setup().get();
        Toolbar toolbar = activity.getToolbar();
        assertEquals(activity.getString(R.string.mkz_title_dev_mode), toolbar.getTitle().toString());
        // No host saved yet: the field starts with the secondary preset.
        EditText hostEdit = (EditText) activity.findViewById(R.id.host_edit);
        assertEquals("https://api.secondary.example/", hostEdit.getText().toString());

        // The button lists the presets; picking the first fills the field.
        activity.findViewById(R.id.host_btn).performClick();
        ListView presets = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.list);
        presets.performItemClick(null, 0, 0);
        assertEquals("https://api.primary.example/", hostEdit.getText().toString());

        // The toolbar's back button stores the field and closes the screen.
        ImageButton back = null;
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            View child = toolbar.getChildAt(i);
            if (child instanceof ImageButton) {
                back = (ImageButton) child;
            }
        }
        back.performClick();
        assertTrue(activity.isFinishing());
        assertEquals("https://api.primary.example/", DevSettings.getDevHost(activity));
    }
}
