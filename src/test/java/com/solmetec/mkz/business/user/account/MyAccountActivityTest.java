package com.solmetec.mkz.business.user.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.bean.record.RecordItem;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.pay.BuyTicketActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The account screen and its records. Stub user 3001 has 100 gold and 5 monthly tickets. */
@RunWith(RobolectricTestRunner.class)
public class MyAccountActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    /** The rows the gold page's list holds, as "type amount". */
    private static List<String> goldRows(MyAccountRecordActivity activity) {
        List<String> rows = new ArrayList<>();
        AccountFragment2 account = (AccountFragment2) activity.getSupportFragmentManager().findFragmentById(R.id.content);
        for (Fragment page : account.getChildFragmentManager().getFragments()) {
            if (page instanceof GoldRecordFragment && page.getView() != null) {
                ListView list = findList(page.getView());
                for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
                    Object item = list.getAdapter().getItem(i);
                    if (item instanceof RecordItem) {
                        rows.add(((RecordItem) item).getShowType() + " " + ((RecordItem) item).getShowAmount());
                    }
                }
            }
        }
        return rows;
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    @Test
    public void accountShowsFundsAndOpensItsScreens() {
        app.signIn("3001");
        UserAccountManager.getInstance().refreshFundInfo(app.app);
        StubApp.waitFor(() -> UserAccountManager.getInstance().getFundInfo().getGold() > 0);
        MyAccountActivity account = Robolectric.buildActivity(MyAccountActivity.class).setup().get();
        StubApp.waitFor(() -> "100".equals(((TextView) account.findViewById(R.id.money_value)).getText().toString()));
        assertEquals("5", ((TextView) account.findViewById(R.id.ticket_value)).getText().toString());
        account.findViewById(R.id.buy_month_ticket_whole_btn).performClick();
        assertEquals(BuyTicketActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
        account.findViewById(R.id.seek_account_record).performClick();
        assertEquals(MyAccountRecordActivity.class.getName(),
                shadowOf(account).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void goldRecordsListTheServersEntries() {
        app.signIn("3001");
        // a sign-in reward and a ticket bought with gold: two gold records, newest first
        RetrofitApiClient api = RetrofitApiClient.getInstance(app.app);
        api.signIn("3001", "sign-3001").toBlocking().first();
        api.payTicket("3001", "sign-3001", "401", 1, "1").toBlocking().first();
        MyAccountRecordActivity records = Robolectric.buildActivity(MyAccountRecordActivity.class).setup().get();
        StubApp.waitFor(() -> goldRows(records).size() == 2);
        assertEquals("[购买月票 -100, 签到 10]", goldRows(records).toString());
    }
}
