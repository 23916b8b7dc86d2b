/*
 * Shows a purchase screen for a set of paid chapters of one comic before they are cached, with
 * prices based on the signed-in user's VIP status and gold balance. newIntent packs the chapter
 * list, comic name, comic id and auto-cache flag as extras, onCreate reads them back, and initData
 * binds the user panel and the price panel. bindPriceInfo fills payPrice and chapterPrices, and
 * the click handler and buyChapters rely on both. When the balance is short the button opens a
 * top-up screen, and onActivityResult rebinds everything on return. Otherwise one purchase request
 * goes out per priced chapter, and the screen finishes with RESULT_OK once all of them succeed.
 */
package com.solmetec.mkz.business.cache;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.bean.CreatedResult;
import com.solmetec.mkz.business.cache.data.ChapterCacheInfo;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.bookshelf.BuyComicFragment;
import com.solmetec.mkz.business.pay.ChargeMoneyActivity;
import com.solmetec.mkz.business.pay.ChargeVipActivity;
import com.solmetec.mkz.business.read.ReadPreferences;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.Observable;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class BuyCacheChapterActivity extends BaseToolBarActivity implements View.OnClickListener {

    private String comicName;
    private String comicId;
    /**
     * Chapters passed in by the caller; if the extra is missing, the screen closes without binding
     * anything.
     */
    private List<ChapterCacheInfo> feeChapters;
    /**
     * Sent with each purchase request as 1 when true and 0 when false.
     */
    private boolean autoCache;
    /**
     * Maps chapter id to the price actually charged. Free chapters have no entry, and neither do
     * VIP chapters when the user is a VIP, so buyChapters skips them.
     */
    private HashMap<String,Integer> chapterPrices;
    /**
     * Sum of the charged prices, compared with the gold balance to decide between topping up and
     * buying.
     */
    private int payPrice;
    /**
     * True when any passed chapter is a VIP chapter, free or not; it picks which VIP tip a non-VIP
     * user sees.
     */
    private boolean hasVipChapter;

    /**
     * Message of the first purchase result, shown as a toast whether the batch succeeded or not.
     */
    private String buyMessage;

    /**
     * The list is cast to Serializable, so the caller must pass a serializable List
     * implementation, or the cast throws ClassCastException.
     */
    public static Intent newIntent(Context context, String comicName, String comicId, boolean autoCache, List<ChapterCacheInfo> feeChapters){
        Intent intent = new Intent(context,BuyCacheChapterActivity.class);
        intent.putExtra("extra_comic_name",comicName);
        intent.putExtra("extra_comic_id",comicId);
        intent.putExtra("extra_fee_chapter_list", (Serializable) feeChapters);
        intent.putExtra("extra_auto_cache",autoCache);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_buy_cache_chapter);
        setContentView(R.layout.mkz_activity_buy_cache_chapter);
        comicName = getIntent().getStringExtra("extra_comic_name");
        comicId = getIntent().getStringExtra("extra_comic_id");
        //noinspection unchecked
        feeChapters = (List<ChapterCacheInfo>) getIntent().getSerializableExtra("extra_fee_chapter_list");
        autoCache = getIntent().getBooleanExtra("extra_auto_cache",false);
        initData();
    }

    /**
     * Also run again when a top-up screen returns, so the whole price state is recomputed from
     * scratch each time.
     */
    private void initData(){
        if (feeChapters == null){
            finish();
        }else {
            bindUserInfo();
            bindPriceInfo();
        }
    }

    private void bindUserInfo(){
        UserAccountManager accountManager = UserAccountManager.getInstance();

        ImageView avatarView = ((ImageView)findViewById(R.id.avatar));
        ImageLoader2.loadImage(this, ImageLoader2.buildImageUrl(accountManager.getUserInfo().getAvatar(), "!avatar-100"), avatarView);
        TextView nameView = ((TextView) findViewById(R.id.name));
        nameView.setText(accountManager.getUserInfo().getUsername());
        if (UserAccountManager.getInstance().isVip()){
            nameView.setCompoundDrawablesWithIntrinsicBounds(0,0, R.drawable.mkz_ic_cache_vip,0);
        }else {
            nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,0,0);
        }
        TextView balanceView = ((TextView) findViewById(R.id.balance));
        balanceView.setText(String.valueOf(accountManager.getFundInfo().getGold()));
    }

    private void bindPriceInfo(){
        ((TextView)findViewById(R.id.buy_info)).setText("[购买]"+comicName+"（共"+feeChapters.size()+"话）");
        // All totals and the price map are reset here, so repeated calls never add on to earlier
        // results.
        int totalPrice = 0;
        payPrice = 0;
        hasVipChapter = false;
        chapterPrices = new HashMap<>();
        boolean vip = UserAccountManager.getInstance().isVip();
        for (ChapterCacheInfo cacheInfo:feeChapters){
            if (cacheInfo.getPrice() > 0){
                totalPrice += cacheInfo.getPrice();
                if (vip){
                    // VIP members skip VIP chapters and pay 80% (rounded up) for the others
                    if (!cacheInfo.isVip()){
                        // Example: a VIP user buying a 7-gold non-VIP chapter pays ceil(7 × 0.8 =
                        // 5.6) = 6. totalPrice gains 7 and payPrice gains 6, and the map stores
                        // the same 6, so the amount charged matches the amount displayed.
                        payPrice += Math.ceil(cacheInfo.getPrice()*0.8f);
                        chapterPrices.put(cacheInfo.getChapterId(),(int)Math.ceil(cacheInfo.getPrice()*0.8f));
                    }
                }else {
                    payPrice += cacheInfo.getPrice();
                    chapterPrices.put(cacheInfo.getChapterId(),cacheInfo.getPrice());
                }
            }
            // Checked for every chapter, including free ones, because the flag only chooses the
            // tip text.
            if (cacheInfo.isVip()){
                hasVipChapter = true;
            }
        }

        TextView actualPriceView = ((TextView) findViewById(R.id.actual_price));
        actualPriceView.setText(String.valueOf(payPrice));

        TextView originPriceView = ((TextView) findViewById(R.id.origin_price));
        // The struck-through original price appears only when a discount or a skipped VIP chapter
        // made payPrice differ from the full total.
        if (payPrice == totalPrice){
            originPriceView.setVisibility(View.GONE);
        }else {
            originPriceView.setVisibility(View.VISIBLE);
            originPriceView.setText(getString(R.string.mkz_read_origin_price_format, totalPrice));
            originPriceView.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        }

        // VIPs see a plain privilege note. Non-VIPs get an underlined, clickable red link that
        // opens the VIP purchase screen.
        if (vip){
            TextView vipTips = ((TextView) findViewById(R.id.vip_tips));
            vipTips.setTextColor(getResources().getColor(R.color.mkz_cache_vip_tip));
            vipTips.setText(R.string.mkz_cache_vip_privilege);
        }else {
            TextView vipTips = ((TextView) findViewById(R.id.vip_tips));
            vipTips.setText(hasVipChapter?R.string.mkz_read_buy_vip_for_free:R.string.mkz_read_buy_vip_for_discount);
            vipTips.setTextColor(getResources().getColor(R.color.mkz_red));
            vipTips.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            vipTips.setOnClickListener(this);
        }

        Button buyButton = ((Button) findViewById(R.id.buy));
        // This only sets the label; the click handler checks the balance again before acting.
        if (UserAccountManager.getInstance().getFundInfo().getGold() < payPrice){
            buyButton.setText(R.string.mkz_cache_charge);
        }else {
            buyButton.setText(R.string.mkz_cache_buy);
        }
        buyButton.setOnClickListener(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // After the VIP screen returns, prices are rebound only if the user is now a VIP. This
        // drops VIP chapters from the bill and applies the 80% rate to the rest.
        if (requestCode == 101){ //ChargeVipActivity
            UserAccountManager accountManager = UserAccountManager.getInstance();
            if (accountManager.isLoggedIn() && accountManager.isVip()){
                initData();
            }
        }else if (requestCode == 102){ // ChargeMoneyActivity
            // After a top-up, prices are rebound only once the balance covers the current
            // payPrice, which switches the button label to buy.
            if (UserAccountManager.getInstance().isLoggedIn() && UserAccountManager.getInstance().getFundInfo().getGold() >= payPrice){
                initData();
            }
        }
    }

    private void buyChapters(){
        final UserAccountManager userManager = UserAccountManager.getInstance();
        // There is nothing to send when the user is logged out or no chapter has a charged price,
        // for example when every chapter is free or is a VIP chapter for a VIP user.
        if (!userManager.isLoggedIn() || payPrice == 0 || chapterPrices.isEmpty()){
            return;
        }
        final Dialog loadingDialog = DialogToastUtils.showLoadingDialog(this, "", false, null);
        // flatMap turns each chapter into one addChapterBuy request carrying its charged price.
        // Chapters without a map entry produce an empty stream, so no request is sent for them.
        Observable.from(feeChapters).flatMap(new Func1<ChapterCacheInfo, Observable<CreatedResult>>() {
            @Override
            public Observable<CreatedResult> call(ChapterCacheInfo chapterCacheInfo) {
                Integer price = chapterPrices.get(chapterCacheInfo.getChapterId());
                if (price == null){
                    return Observable.<CreatedResult>empty();
                }
                return RetrofitApiClient.getInstance(BuyCacheChapterActivity.this).addChapterBuy(
                        userManager.getUid(),
                        userManager.getSign(),
                        comicId,
                        chapterCacheInfo.getChapterId(),
                        price,
                        autoCache?1:0,
                        1);
            }
        }).compose(bindToLifecycle()).toList().map(new Func1<List<CreatedResult>, Boolean>() {
            @Override
            public Boolean call(List<CreatedResult> buyResults) {
                // toList hands over all results at once after every request completes. The batch
                // counts as a success only if each result reports success, and the toast uses the
                // first result's message.
                buyMessage =buyResults.get(0).getMessage();
                for (CreatedResult result:buyResults){
                    if (!result.isSuccess()){
                        return false;
                    }
                }
                return true;
            }
        }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                DialogToastUtils.dismissDialog(loadingDialog);
                DialogToastUtils.showToast(BuyCacheChapterActivity.this,buyMessage,false);
                // On success, the caller gets RESULT_OK and the comic is marked as bought in the
                // reading preferences. The bookshelf and detail screens are then told to refresh
                // and the fund info is reloaded before the screen closes. On failure the screen
                // stays open and shows only the toast.
                if (success){
                    setResult(Activity.RESULT_OK);
                    ReadPreferences.setChapterBought(BuyCacheChapterActivity.this, comicId, true);
                    BuyComicFragment.signalRefresh();
                    ComicDetailActivity.publishComicId(comicId);
                    UserAccountManager.getInstance().refreshFundInfo(BuyCacheChapterActivity.this);
                    finish();
                }
            }
        },new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // An error from any request only closes the loading dialog; no toast is shown and
                // the screen stays open.
                DialogToastUtils.dismissDialog(loadingDialog);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Request codes 101 and 102 are the ones onActivityResult checks to decide whether to
        // rebind.
        if (v.getId() == R.id.vip_tips){
            Intent intent = new Intent(this,ChargeVipActivity.class);
            startActivityForResult(intent, 101);
        }else if (v.getId() == R.id.buy){
            // The balance is read again here instead of trusting the button label, since the funds
            // may have changed after binding.
            if (UserAccountManager.getInstance().getFundInfo().getGold() < payPrice){
                Intent intent = new Intent(this, ChargeMoneyActivity.class);
                startActivityForResult(intent, 102);
            }else {
                buyChapters();
            }
        }
    }
}
