package com.solmetec.mkz.business.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.widget.GridView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.douluo.mkz.wxapi.WXPayEntryActivity;
import com.solmetec.mkz.StubApp;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.stub.StubServer;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Paying from the pay-method sheet the way the charge screens open it. Stub user 3001 has 100 gold
 * and 5 monthly tickets, 3003 has 10 gold.
 */
@RunWith(RobolectricTestRunner.class)
public class PayMethodActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private void signInWithFunds(String uid) {
        app.signIn(uid);
        UserAccountManager.getInstance().refreshFundInfo(app.app);
        StubApp.waitFor(() -> UserAccountManager.getInstance().getFundInfo().getGold() > 0);
    }

    private long[] serverFunds(String uid) {
        com.solmetec.mkz.bean.UserFundInfo info = RetrofitApiClient.getInstance(app.app)
                .getUserFundInfo(uid, "sign-" + uid).toBlocking().first();
        return new long[]{info.getGold(), info.getTicket(), info.isVip() ? 1 : 0};
    }

    @Test
    public void ticketsBoughtWithGoldFromTheTicketScreen() {
        signInWithFunds("3001");
        BuyTicketActivity buy = Robolectric.buildActivity(BuyTicketActivity.class).setup().get();
        GridView grid = buy.findViewById(R.id.grid_pay_money);
        StubApp.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 4);
        // the cheapest goods (1 ticket for 100 gold) is preselected
        buy.findViewById(R.id.btn_pay).performClick();
        Intent payIntent = shadowOf(buy).getNextStartedActivityForResult().intent;
        assertEquals(1, payIntent.getIntExtra("consumeType", -1));
        assertEquals(100, payIntent.getIntExtra("goldNum", -1));

        PayMethodActivity pay = Robolectric.buildActivity(PayMethodActivity.class, payIntent).setup().get();
        pay.findViewById(R.id.pay_method_gold).performClick();
        StubApp.waitFor(pay::isFinishing);
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        long[] funds = serverFunds("3001");
        assertEquals(0, funds[0]);
        assertEquals(6, funds[1]);
    }

    @Test
    public void aFailedBalanceRequestAfterPayingIsTriedAgain() throws Exception {
        signInWithFunds("3001");
        int port = Integer.parseInt(app.stub.url().replaceAll(".*:(\\d+)/$", "$1"));
        app.stub.stop();
        UserAccountManager.getInstance().pollFundInfo(app.app, 3);
        Thread.sleep(1000);
        // the first answer failed; the server is back and the ticket is paid for with gold
        app.stub = StubServer.start(port);
        RetrofitApiClient.getInstance(app.app).payTicket("3001", "sign-3001", "401", 1, "1").toBlocking().first();
        StubApp.waitFor(() -> UserAccountManager.getInstance().getFundInfo().getTicket() == 6);
        assertEquals(0, UserAccountManager.getInstance().getFundInfo().getGold());
    }

    /** An active VIP's charge screen reads the date the VIP ends. */
    @Test
    public void vipScreenNamesTheEndDate() {
        signInWithFunds("3002");
        ChargeVipActivity vip = Robolectric.buildActivity(ChargeVipActivity.class).setup().get();
        assertEquals("VIP到期时间：", ((TextView) vip.findViewById(R.id.tv_vip_info)).getText().toString());
        assertTrue(((TextView) vip.findViewById(R.id.tv_vip_expire_date)).getText().toString().matches("\\d{4}-\\d{2}-\\d{2}"));
    }

    @Test
    public void goldThatDoesNotCoverThePriceTakesNothing() {
        // too little gold known on the device: the sheet sends the user to charge gold instead
        signInWithFunds("3003");
        PayMethodActivity pay = Robolectric.buildActivity(PayMethodActivity.class,
                PayMethodActivity.createIntent(app.app, 2, 10, 1, 1000)).setup().get();
        assertEquals(android.view.View.VISIBLE, pay.findViewById(R.id.gold_inequacy_and_charge).getVisibility());
        pay.findViewById(R.id.pay_method_gold).performClick();
        assertEquals(ChargeMoneyActivity.class.getName(),
                shadowOf(pay).getNextStartedActivity().getComponent().getClassName());

        // a stale balance on the device: the server still refuses the order
        app.app.getSharedPreferences("account", 0).edit().putLong("gold", 5000).commit();
        UserAccountManager.getInstance().loadFromPreferences(app.app);
        PayMethodActivity stale = Robolectric.buildActivity(PayMethodActivity.class,
                PayMethodActivity.createIntent(app.app, 2, 10, 1, 1000)).setup().get();
        stale.findViewById(R.id.pay_method_gold).performClick();
        StubApp.waitFor(() -> "元宝不足".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(stale.isFinishing());
        long[] funds = serverFunds("3003");
        assertEquals(10, funds[0]);
        assertEquals(0, funds[2]);
    }

    @Test
    public void walletChannelsAnswerUnpaid() {
        signInWithFunds("3001");
        PayMethodActivity pay = Robolectric.buildActivity(PayMethodActivity.class,
                PayMethodActivity.createIntent(app.app, 0, 1, 100, 0)).setup().get();
        // neither WeChat nor QQ is on the device
        pay.findViewById(R.id.pay_method_wx).performClick();
        assertEquals("未安装微信", ShadowToast.getTextOfLatestToast());
        pay.findViewById(R.id.pay_method_qq).performClick();
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());

        // with QQ installed the order is made and handed to QQ; QQ's callback carries no result
        PackageInfo qq = new PackageInfo();
        qq.packageName = OpenApiFactory.QQ_PACKAGE;
        shadowOf(app.app.getPackageManager()).installPackage(qq);
        pay.findViewById(R.id.pay_method_qq).performClick();
        StubApp.waitFor(() -> {
            Intent sent = shadowOf(app.app).peekNextStartedActivity();
            return sent != null && OpenApiFactory.QQ_PACKAGE.equals(sent.getPackage());
        });
        Intent callback = new Intent(Intent.ACTION_VIEW).putExtra(OpenApiFactory.EXTRA_API_NAME, "pay");
        QqPacketCallbackActivity qqBack = Robolectric.buildActivity(QqPacketCallbackActivity.class, callback).setup().get();
        assertTrue(qqBack.isFinishing());
        // Alipay's served SDK finds no Alipay on the device: its answer is shown, nothing is paid
        pay.findViewById(R.id.pay_method_zfb).performClick();
        StubApp.waitFor(() -> !"未安装QQ".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse("支付成功".equals(ShadowToast.getTextOfLatestToast()));
        // a WeChat callback without a pay result sends nothing either
        WXPayEntryActivity wxBack = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertTrue(wxBack.isFinishing());
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertFalse(pay.isFinishing());
        assertEquals(100, serverFunds("3001")[0]);
    }
}
