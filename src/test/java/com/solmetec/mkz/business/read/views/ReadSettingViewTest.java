package com.solmetec.mkz.business.read.views;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.business.read.ReadPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReadSettingViewTest {

    /** The reader's bottom panel: tabs send their fixed codes, the seek bar works in 1-based pages. */
    @Test
    public void tabsSendTheirCodesAndProgressIsOneBased() {
        ReadSettingView view = new ReadSettingView(RuntimeEnvironment.getApplication());
        assertEquals(ReadPreferences.getReadQuality(view.getContext()).getLabel(),
                ((TextView) view.findViewById(R.id.tab_quality)).getText().toString());

        final List<String> calls = new ArrayList<>();
        view.setClickListener(new ReadSettingView.ClickListener() {
            @Override public void onTabClick(View v, int code) {
                calls.add("tab " + code);
            }

            @Override public void onChapterNavClick(View navView, boolean next) {
                calls.add(next ? "next" : "previous");
            }
        });
        view.setProgressCallback(new ReadSettingView.ProgressCallback() {
            @Override public void onProgressChanged2(int progress, int count) {
                calls.add("drag " + progress + "/" + count);
            }

            @Override public void onProgressStopped(int progress, int count) {
                calls.add("stop " + progress + "/" + count);
            }
        });
        for (int id : new int[]{R.id.tab_chapter, R.id.tab_progress, R.id.tab_light_switch,
                R.id.tab_cbx_whether_barrage, R.id.pre_chapter, R.id.next_chapter}) {
            view.findViewById(id).performClick();
        }

        view.setProgressRange(3, 10);
        SeekBar seekBar = view.findViewById(R.id.seek_bar);
        assertEquals(2, seekBar.getProgress());
        assertEquals(9, seekBar.getMax());
        view.onProgressChanged(seekBar, 4, true);
        view.onStopTrackingTouch(seekBar);

        assertEquals("[tab 1, tab 6, tab 7, tab 8, previous, next, drag 5/10, stop 3/10]", calls.toString());
    }
}
