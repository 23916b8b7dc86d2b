/*
 * Lets the user pick a payment channel for a purchase described by four intent extras. consumeType
 * chooses the kind of order (0 gold top-up, 1 single item, 2 VIP), money is the cash price,
 * goodsNum the quantity and goldNum the gold price. A tap on a channel runs app checks, asks the
 * backend for the order matching consumeType, and on a 200 reply dispatchPay starts that channel's
 * payment. Results come back as a local broadcast for WeChat and QQ, a main-thread Handler message
 * for Alipay, and directly for gold. Each success path ends in onPaySuccess, which releases the
 * receiver, refreshes funds and closes the screen.
 */
package com.solmetec.mkz.business.pay;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.douluo.mkz.R;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.mobileqq.openpay.api.IOpenApi;
import com.tencent.mobileqq.openpay.api.OpenApiFactory;
import com.tencent.mobileqq.openpay.data.pay.PayApi;
import com.solmetec.mkz.bean.pay.OrderInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 付款方式选择界面
 */

public class PayMethodActivity extends Activity implements View.OnClickListener {

    /**
     * Analytics parameters built by the top-up and VIP order requests. onPaySuccess reuses them
     * for the top-up success event, so they must be filled before that order is made.
     */
    private HashMap<String, String> payParams;

    private TextView priceToPayText; // 价格
    private TextView goldShortageText; // 金币不足，充值
    private TextView priceToPayByGoldText; // 金币支付
    private TextView goldRemainderText; // 金币余额

    /**
     * 具体消费事项：0 充值，1 购买单集，2 开通VIP
     */
    private int consumeType;
    private int money; // 消费法币数量
    /**
     * Gold price of the purchase, compared with the cached balance to decide between paying with
     * gold and opening the top-up screen.
     */
    private int goldNum; // 金币数量
    private int goodsNum; // 商品数量

    private View qqOption;
    private View wxOption;
    private View alipayOption; // 支付宝支付
    private View goldOption; // 金币余额支付

    private View closeButton;

    /**
     * Listens for WeChat and QQ payment results. It is replaced on each registration and released
     * in onPaySuccess and onDestroy.
     */
    private BroadcastReceiver payResultReceiver;
    /**
     * Created in initPayHandler just before the Alipay thread starts, so the thread does not post
     * to a null handler.
     */
    private Handler handler;

    /**
     * The extra keys here must match those read in onCreate. ChargeVipActivity passes consumeType
     * 2, money = price, goodsNum = months and goldNum = price * 100.
     */
    public static Intent createIntent(Context packageContext, int consumeType, int money, int goodsNum, int goldNum) {
        Intent intent = new Intent(packageContext, PayMethodActivity.class);
        intent.putExtra("consumeType", consumeType);
        intent.putExtra("money", money);
        intent.putExtra("goodsNum", goodsNum);
        intent.putExtra("goldNum", goldNum);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_dialog_money_pay);

        priceToPayText = (TextView) findViewById(R.id.price_to_pay);
        priceToPayByGoldText = (TextView) findViewById(R.id.price_to_pay_by_gold);
        goldRemainderText = (TextView) findViewById(R.id.gold_remainder_amount);

        // A missing extra defaults to 0, and consumeType 0 selects the gold top-up flow and hides
        // the gold option.
        consumeType = getIntent().getIntExtra("consumeType", 0);
        money = getIntent().getIntExtra("money", 0);
        // Uses the same format as the plan list, so money 96 shows as ¥96 and 1200 as ¥1,200.
        priceToPayText.setText("\u00A5" + String.format(Locale.US, "%,d", money));
        goldNum = getIntent().getIntExtra("goldNum", 0);
        goodsNum = getIntent().getIntExtra("goodsNum", 0);

        refreshGoldView(consumeType, goldNum);

        bindClickListeners();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Redrawn on every resume, so a balance changed on the top-up screen opened from here
        // shows when the user returns.
        refreshGoldView(consumeType, goldNum);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Shows the gold option for purchases and hides it for top-ups (consumeType 0), so gold is
     * never used to buy gold. The shortage note appears only when the gold price is above the
     * cached balance: goldNum 9600 with a balance of 5000 shows it, while a balance of 9600 hides
     * it because the comparison is strict.
     */
    private void refreshGoldView(int consumeType, int goldNum) {

        if (consumeType != 0) {
            UserAccountManager manager = UserAccountManager.getInstance();
            long remainder = manager.getFundInfo().getGold();

            findViewById(R.id.pay_method_gold).setVisibility(View.VISIBLE);
            goldShortageText = (TextView) findViewById(R.id.gold_inequacy_and_charge);
            if (goldNum > remainder) { // 金币不足
                goldShortageText.setVisibility(View.VISIBLE);
                goldShortageText.setText(Html.fromHtml("元宝余额不足，<u><font color='#FF7830'>充值</font></u>"));
            } else {
                // INVISIBLE keeps the note's space, so the layout does not shift when the balance
                // crosses the price.
                goldShortageText.setVisibility(View.INVISIBLE);
            }
            priceToPayByGoldText.setVisibility(View.VISIBLE);
            priceToPayByGoldText.setText(getString(R.string.mkz_yuanbao_to_pay, goldNum));
            goldRemainderText.setText(getString(R.string.mkz_gold_balance, remainder));
        } else {
            findViewById(R.id.pay_method_gold).setVisibility(View.GONE);
        }
    }

    /**
     * Binds all five targets in one place. The gold option is bound even when top-ups hide it, but
     * a GONE view receives no taps.
     */
    private void bindClickListeners() {
        qqOption = findViewById(R.id.pay_method_qq);
        wxOption = findViewById(R.id.pay_method_wx);
        alipayOption = findViewById(R.id.pay_method_zfb);
        goldOption = findViewById(R.id.pay_method_gold);
        closeButton = findViewById(R.id.pay_close);
        qqOption.setOnClickListener(this);
        wxOption.setOnClickListener(this);
        alipayOption.setOnClickListener(this);
        goldOption.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Each channel button calls pay with a log label and the channel; pay then picks the order
        // to create from consumeType.
        if (view.getId() == R.id.pay_method_qq) { // QQ支付
            pay(getString(R.string.mkz_pay_qq), PayChannel.QqPacket);
        } else if (view.getId() == R.id.pay_method_wx) { // 微信支付
            pay(getString(R.string.mkz_pay_wx), PayChannel.WxApp);
        } else if (view.getId() == R.id.pay_method_zfb) { // 支付宝
            pay(getString(R.string.mkz_pay_qq), PayChannel.AliApp);
        } else if (view.getId() == R.id.pay_method_gold) { // 金币支付
            UserAccountManager manager = UserAccountManager.getInstance();
            // The balance is read again at tap time, so a top-up made meanwhile counts.
            long remainder = manager.getFundInfo().getGold(); // 剩余金币数

            findViewById(R.id.pay_method_gold).setVisibility(View.VISIBLE);
            goldShortageText = (TextView) findViewById(R.id.gold_inequacy_and_charge);
            // Too little gold opens the top-up screen instead of creating an order, and onResume
            // redraws the balance on return.
            if (goldNum > remainder) { // 金币不足
                openChargeMoney();
            } else {
                pay(getString(R.string.mkz_pay_qq), PayChannel.Yuanbao);
            }

        } else if (view.getId() == R.id.pay_close) {
            // Closes without creating an order.
            finish();
        }
    }

    /**
     * 开启充值界面
     */
    private void openChargeMoney() {
        Intent intent = new Intent(this, ChargeMoneyActivity.class);
        startActivity(intent);
    }

    /**
     * @param operationCode 日志参数
     * @param payChannel    支付途径枚举
     */
    private void pay(String operationCode, PayChannel payChannel) {

        // 支付前检查
        if (payChannel == PayChannel.WxApp) { // 微信
            // Returns early with a toast when the chosen app is missing or too old, before any
            // order is created; Alipay and gold skip these checks. The installed WeChat must also
            // report an API level at least the SDK's payment minimum.
            IWXAPI api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
            if (!api.isWXAppInstalled()) { // 未安装微信
                DialogToastUtils.showToast(this, R.string.mkz_toast_wx_not_installed, false);
                return;
            }
            if (api.getWXAppSupportAPI() < com.tencent.mm.opensdk.constants.Build.PAY_SUPPORTED_SDK_INT) {
                DialogToastUtils.showToast(this, R.string.mkz_toast_wx_not_supported, false);
                return;
            }
        } else if (payChannel == PayChannel.QqPacket) { //QQ
            IOpenApi api = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
            if (!api.isMobileQQInstalled()) { // 未安装QQ

                DialogToastUtils.showToast(this, R.string.mkz_toast_qq_not_installed, false);
                return;
            }
            if (!api.isMobileQQSupportApi("pay")) { // 不支持发起支付API
                DialogToastUtils.showToast(this, R.string.mkz_toast_qq_not_supported, false);
                return;
            }
        }

        // consumeType selects the order request; values other than 0, 1 and 2 create no order.
        switch (consumeType) {
            case 0: // 充值元宝
                requestChargeGoldOrder(operationCode, payChannel);
                break;
            case 1: // 购买单集
                requestSingleOrder(payChannel);
                break;
            case 2: // 开通VIP
                requestVipOrder(operationCode, payChannel);
                break;
        }
    }

    /**
     * 生成充值订单并发起支付
     *
     * @param operationCode 用于收集支付行为
     * @param channel       支付方式
     */
    private void requestChargeGoldOrder(final String operationCode, final PayChannel channel) {
        // A fresh map for each request, so the amount field from an earlier VIP attempt never
        // reaches the top-up event. The cost is logged as "RMB" plus the cash amount, for example
        // RMB30 for money 30.
        payParams = new HashMap<>();
        payParams.put("payType", operationCode);
        payParams.put("cost", "RMB" + money);
        com.umeng.analytics.MobclickAgent.onEvent(this, "chargeGoldAffirm", payParams);
        UserAccountManager accountManager = UserAccountManager.getInstance();
        String uid = accountManager.getUid();
        String sign = accountManager.getSign();
        RetrofitApiClient instance = RetrofitApiClient.getInstance(this);
        // The network call runs on the io scheduler and results come back on the main thread, so
        // the callbacks can show toasts and start SDKs directly.
        instance.payGold(uid, sign, channel.getCode(), String.valueOf(goodsNum), "{}")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderInfo>() {
                    @Override
                    public void call(OrderInfo orderResult) {
                        // Only code 200 counts as a created order; any other code or a thrown
                        // error shows the same failure toast.
                        if (orderResult.getCode() != 200) { // 后台返回错误码
                            DialogToastUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                        } else {
                            dispatchPay(orderResult, channel);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                    }
                });

    }

    private void requestSingleOrder(final PayChannel channel) {

        UserAccountManager accountManager = UserAccountManager.getInstance();
        String uid = accountManager.getUid();
        String sign = accountManager.getSign();
        RetrofitApiClient instance = RetrofitApiClient.getInstance(this);
        // Sends goodsNum as a string along with a fixed 1. No analytics map is built here, so
        // payParams keeps whatever an earlier request set.
        instance.payTicket(uid, sign, channel.getCode(), 1, String.valueOf(goodsNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderInfo>() {
                    @Override
                    public void call(OrderInfo orderResult) {
                        if (orderResult.getCode() != 200) {
                            DialogToastUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                        } else {
                            dispatchPay(orderResult, channel);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                    }
                });
    }

    /**
     * 生成VIP订单
     *
     * @param operationCode 支付途径
     * @param channel       支付手段
     */
    private void requestVipOrder(String operationCode, final PayChannel channel) {
        payParams = new HashMap<>();
        payParams.put("amount", goodsNum + "个月");
        payParams.put("payType", operationCode);
        // Gold payments log the cost as money * 100, the same ratio ChargeVipActivity uses for
        // goldNum: money 96 logs YB9600, while other channels log RMB96.
        if (channel == PayChannel.Yuanbao)
            payParams.put("cost", "YB" + money * 100);
        else
            payParams.put("cost", "RMB" + money);
        com.umeng.analytics.MobclickAgent.onEvent(this, "chargeVIPAffirm", payParams);
        UserAccountManager accountManager = UserAccountManager.getInstance();
        String uid = accountManager.getUid();
        String sign = accountManager.getSign();
        RetrofitApiClient instance = RetrofitApiClient.getInstance(this);
        instance.payVip(uid, sign, channel.getCode(), String.valueOf(goodsNum))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<OrderInfo>() {
                    @Override
                    public void call(OrderInfo orderResult) {
                        if (orderResult.getCode() != 200) {
                            // Unlike the other order requests, a rejected VIP order shows the
                            // server's own message.
                            DialogToastUtils.showToast(PayMethodActivity.this, orderResult.getMessage(), false);
                        } else { // 订单生成成功
                            dispatchPay(orderResult, channel);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.showToast(PayMethodActivity.this, R.string.mkz_toast_order_failure, false);
                    }
                });
    }

    /**
     * 调用支付API发起支付
     *
     * @param orderResult 订单结果
     * @param channel     支付渠道
     */
    private void dispatchPay(OrderInfo orderResult, PayChannel channel) {
        // Maps the channel to its SDK call; a channel not listed does nothing.
        switch (channel) {
            case AliApp:
                payWithAlipay(orderResult);
                break;
            case WxApp:
                payWithWechat(orderResult);
                break;
            case QqPacket:
                payWithQq(orderResult);
                break;
            case Yuanbao:
                payWithGold(orderResult);
                break;
            default:
                break;
        }

    }

    /**
     * 金币支付
     */
    private void payWithGold(OrderInfo orderResult) {
        // Callers reach this only with code 200, so the order reply itself is treated as the
        // finished gold payment and no external app is involved.
        if (orderResult.getCode() == 200) {
            UserAccountManager.getInstance().pollFundInfo(getApplicationContext(), 3);
            DialogToastUtils.showToast(this, R.string.mkz_charge_success, true);
            onPaySuccess();
        } else {
            DialogToastUtils.showToast(this, orderResult.getMessage(), false);
        }
    }

    /**
     * 调起QQ支付
     *
     * @param orderResult 订单结果
     */
    private void payWithQq(OrderInfo orderResult) {
        // The receiver is registered before QQ opens, so a result broadcast sent on return is not
        // missed.
        registerPayReceiver();
        Map<String, String> info = orderResult.getInfo();

        PayApi api = new PayApi();
        api.appId = info.get("appId");
        api.nonce = info.get("nonce");
        // Long.parseLong throws NumberFormatException if the reply lacks a numeric timeStamp.
        api.timeStamp = Long.parseLong(info.get("timeStamp"));
        api.tokenId = info.get("tokenId");
        api.pubAcc = info.get("pubAcc");
        api.pubAccHint = info.get("pubAccHint");
        api.bargainorId = info.get("bargainorId");
        api.sig = info.get("sig");
        api.sigType = info.get("sigType");
        api.callbackScheme = "qwalletYOUR_QQ_APP_ID";
        // The timestamp string is also used as the request serial number.
        api.serialNumber = info.get("timeStamp");
        // When checkParams rejects the fields, QQ is not opened and no message is shown.
        if (api.checkParams()) {
            IOpenApi instance = OpenApiFactory.getInstance(this, "YOUR_QQ_APP_ID");
            instance.execApi(api);
        }
    }


    private void payWithAlipay(final OrderInfo orderResult) {
        // The handler must exist before the thread starts, since the thread posts its result to
        // it.
        initPayHandler();
        final String params = orderResult.getInfo().get("alipay_param");
        final Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                PayTask alipay = new PayTask(PayMethodActivity.this);
                // payV2 blocks until the Alipay flow ends, which is why it runs on its own thread;
                // true asks the SDK to show its loading view.
                Map<String, String> result = alipay.payV2(params, true);
                Message msg = new Message();
                // 16 tags the message so the handler's what check knows it carries the Alipay
                // result map.
                msg.what = 16;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();

    }

    /**
     * 初始化一个用来处理支付回调的Handler
     */
    private void initPayHandler() {
        // Bound to the main looper, so the result is handled on the UI thread although it is sent
        // from the pay thread.
        handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (message.what == 16) {
                    Map<String, String> result = (Map<String, String>) message.obj;
                    String resultStatus = result.get("resultStatus");
                    String info = (String) result.get("memo");
                    // Only resultStatus "9000" leads to onPaySuccess. Any other status shows the
                    // SDK's memo text and leaves the screen open for another try.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        onPaySuccess();
                    } else {
                        DialogToastUtils.showToast(PayMethodActivity.this, info, false);
                    }
                }
                // Returning true marks the message as handled, so the Handler does nothing more
                // with it.
                return true;
            }
        });
    }


    /**
     * The shared end of every channel. The receiver is removed first so a second broadcast cannot
     * run this again; then funds are polled again and the screen closes.
     */
    private void onPaySuccess() {
        unregisterPayReceiver();
        DialogToastUtils.showToast(PayMethodActivity.this, R.string.mkz_charge_success, true);
        switch (consumeType) {
            case 0: // 充值金币
                // Only top-ups log a success event, using the payParams built when the order was
                // requested; case 0 then falls through to the break.
                com.umeng.analytics.MobclickAgent.onEvent(this, "chargeGoldSucceed", payParams);
            case 1: // 购买单集
            case 2: // 开通VIP
                break;
            default:
                break;
        }
        UserAccountManager.getInstance().pollFundInfo(PayMethodActivity.this, 3);
        finish();

    }

    /**
     * 调用微信支付
     */
    private void payWithWechat(OrderInfo result) {
        // As with QQ, the receiver is in place before WeChat opens.
        registerPayReceiver();
        PayReq request = new PayReq();
        Map<String, String> info = result.getInfo();
        // Copies the backend's lowercase WeChat order keys one to one onto the PayReq fields.
        request.appId = info.get("appid");
        request.partnerId = info.get("partnerid");
        request.prepayId = info.get("prepayid");
        request.nonceStr = info.get("noncestr");
        request.timeStamp = info.get("timestamp");
        request.packageValue = info.get("package");
        request.sign = info.get("sign");
        IWXAPI msgApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WX_APP_ID");
        // sendReq only hands the request to WeChat; the outcome arrives later as the wx action on
        // the local broadcast receiver.
        msgApi.sendReq(request);
    }

    private void registerPayReceiver() {
        // Drops any earlier receiver, so repeated taps do not stack receivers and run onPaySuccess
        // more than once.
        unregisterPayReceiver();
        // Any broadcast on either action counts as success; the intent's contents are not read.
        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                onPaySuccess();
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.solmetec.mkz.wx.PAY_RESULT");
        filter.addAction("com.solmetec.mkz.qq.PAY_RESULT"); // QQ支付返回
        // LocalBroadcastManager delivers only within this app's process.
        LocalBroadcastManager.getInstance(this).registerReceiver(payResultReceiver, filter);
    }

    private void unregisterPayReceiver() {
        // Guards the case where no receiver was ever registered, as with Alipay and gold payments.
        if (payResultReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(payResultReceiver);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the receiver when the screen is destroyed before any result broadcast arrives.
        unregisterPayReceiver();
    }


}
