package com.solmetec.mkz.business.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.MainActivity;
import com.solmetec.mkz.StubApp;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Mine tab of the main screen. Stub user 3001 has 100 gold and 5 monthly tickets. */
@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {

    @Rule
    public final StubApp app = new StubApp();

    private MainActivity openMine() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_mine).performClick();
        StubApp.waitFor(() -> main.findViewById(R.id.tv_name) != null);
        return main;
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void guestSeesLoginPrompt() {
        MainActivity main = openMine();
        assertEquals("点击登录", text(main, R.id.tv_name));
        assertEquals("-", text(main, R.id.tv_money));
        main.findViewById(R.id.account_layout).performClick();
        assertEquals(com.solmetec.mkz.business.user.LoginActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userSeesFundsAndSignsInOnce() {
        app.signIn("3001");
        MainActivity main = openMine();
        StubApp.waitFor(() -> "100".equals(text(main, R.id.tv_money)));
        assertEquals("5", text(main, R.id.tv_month_ticket));
        main.findViewById(R.id.tv_sign_in).performClick();
        StubApp.waitFor(() -> "110".equals(text(main, R.id.tv_money)));
        // signed in: a second tap asks nothing of the server
        main.findViewById(R.id.tv_sign_in).performClick();
        assertEquals("hasSign", main.findViewById(R.id.tv_sign_in).getTag());
    }
}
