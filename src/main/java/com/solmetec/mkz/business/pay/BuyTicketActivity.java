/*
 * Shows the monthly-ticket purchase screen: user name and ticket count come from
 * UserAccountManager, and the goods list is parsed from a JSON string resource on the first tick
 * of a 500 ms interval. The parsed list is sorted by original price from high to low and shown in
 * a grid, with the last (cheapest) entry preselected. Tapping a grid cell moves the selection and
 * rebinds the pay button to that goods. The pay button then disables itself and opens
 * PayMethodActivity with request code 32, and onActivityResult re-enables it. The progress,
 * loading, content and error views are switched together so that exactly one state shows.
 */
package com.solmetec.mkz.business.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.MkzGoods;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/***********************************************************
 * 功能简述：购买月票界面
 ***********************************************************/
public class BuyTicketActivity extends BaseToolBarActivity{
    private TextView nameView;
    private TextView ticketInfoView;
    private GridView goodsGrid;
    private TextView payButton;
    /**
     * Filled from the string resource on every interval tick, then handed on through fromCallable.
     */
    private List<MkzGoods> goodsList;
    /**
     * Kept so the first result or error can stop the interval; without it the list would be
     * reparsed and the grid rebuilt every 500 ms.
     */
    private Subscription loadingSubscription;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mkz_activity_buy_ticket);
        setTitle(R.string.mkz_title_buy_ticket);

        nameView = (TextView) findViewById(R.id.tv_name);
        ticketInfoView = (TextView) findViewById(R.id.tv_ticket_info);
        goodsGrid = (GridView) findViewById(R.id.grid_pay_money);
        payButton = (TextView) findViewById(R.id.btn_pay);

        loadGoods();

        loadUserInfo();
    }

    private void loadUserInfo() {
        // Expects a signed-in account: both getUserInfo and getFundInfo are dereferenced with no
        // null check.
        final UserAccountManager accountManager = UserAccountManager.getInstance();
        UserInfo userInfo = accountManager.getUserInfo();

        nameView.setText(userInfo.getUsername());
        ticketInfoView.setText(String.format("我的月票：%d张", accountManager.getFundInfo().getTicket()));

        // The subscription is tied to the activity lifecycle and observed on the main thread,
        // because the callback writes to a TextView.
        accountManager.getStatusSubject().compose(this.<Integer>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer postResult) {
                        // Only status value 5 refreshes the ticket count; every other value is
                        // ignored.
                        if(postResult==5){
                            ticketInfoView.setText(String.format("我的月票：%d张", accountManager.getFundInfo().getTicket()));
                        }
                    }
                }, new Action1<Throwable>() {
                    // An empty error handler is still passed, because RxJava 1 throws
                    // OnErrorNotImplementedException when a subscribe call has no onError.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 32 matches startPayment; the button is re-enabled whatever the resultCode
        // is, so a cancelled payment can be retried.
        if (requestCode== 32){
            payButton.setClickable(true);
            payButton.setBackgroundResource(R.drawable.mkz_bg_btn_pay);
        }
    }

    private void loadGoods() {
        // Enters the loading state; the same four views are reset in each callback below.
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.mkz_loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.error).setVisibility(View.GONE);

        // mock网络请求
        String CACHE_MOCK_JSON_KEY = CacheConfig.CACHE_0_300;
        // The interval emits its first tick after 500 ms. The first result or error unsubscribes,
        // so normally only one list is delivered.
        loadingSubscription = Observable.interval(500, TimeUnit.MILLISECONDS)
                .flatMap(new Func1<Long, Observable<List<MkzGoods>>>() {
                    @Override
                    public Observable<List<MkzGoods>> call(Long aLong) {
                        // Gson needs the TypeToken to keep the List<MkzGoods> element type. If the
                        // JSON is malformed, the exception goes to the error callback and the
                        // error view is shown.
                        goodsList = new com.google.gson.Gson().fromJson(getString(R.string.mkz_goods_list),
                                new com.google.gson.reflect.TypeToken<List<MkzGoods>>() {
                                }.getType());
                        // Wraps the parsed list as a single-item Observable for flatMap.
                        return Observable.fromCallable(new Callable<List<MkzGoods>>() {
                            @Override
                            public List<MkzGoods> call() throws Exception {
                                return goodsList;
                            }
                        });
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<List<MkzGoods>>() {
                    @Override
                    public void call(List<MkzGoods> goodses) {
                        // loadingSubscription is already assigned here, because this callback runs
                        // on the main thread after subscribe has returned.
                        if (loadingSubscription != null){
                            loadingSubscription.unsubscribe();
                        }
                        // A null or empty list is handled like a failure: the error view is shown
                        // and the grid is never built.
                        if(goodses==null||goodses.isEmpty()){
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }else {
                            sortGoods(goodses);
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        if (loadingSubscription != null){
                            loadingSubscription.unsubscribe();
                        }
                        findViewById(R.id.progress).setVisibility(View.GONE);
                        findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                        findViewById(R.id.content).setVisibility(View.GONE);
                        findViewById(R.id.error).setVisibility(View.VISIBLE);

                    }
                });

        // Tapping the error view calls loadGoods again, which starts a fresh interval; the earlier
        // one was already unsubscribed in both callbacks.
        findViewById(R.id.error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadGoods();
            }
        });
        // INVISIBLE rather than GONE, so the back buttons of the error and progress layouts still
        // take up layout space.
        findViewById(R.id.btn_error_back).setVisibility(View.INVISIBLE);
        findViewById(R.id.btn_progress_back).setVisibility(View.INVISIBLE);
    }

    /** 从高到底排序商品 */
    private void sortGoods(List<MkzGoods> goodses) {
        // Sorts in place from high to low original price. For example, a=1000 and b=3000 give
        // 3000-1000=2000>0, so a is placed after b.
        Collections.sort(goodses, new Comparator<MkzGoods>() {
            @Override
            public int compare(MkzGoods a, MkzGoods b) {
                return b.getOriginalPrice() - a.getOriginalPrice();
            }
        });
        // showGoods receives the sorted list, so index 0 is the most expensive entry and the last
        // index is the cheapest.
        showGoods(goodses);
    }

    /** 展示套餐 */
    private void showGoods(final List<MkzGoods> goodses) {
        // Preselects the last index, which is the lowest original price; the caller has already
        // ruled out an empty list.
        final TicketAdapter adapter = new TicketAdapter(this, goodses,goodses.size()-1);
        goodsGrid.setAdapter(adapter);
        goodsGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Redraws the grid with the new check mark, then rebinds the pay button to the
                // goods now selected.
                adapter.setSelectedPosition(position);
                selectGoods(adapter.getSelectedGoods());
            }
        });

        // Binds the pay button to the preselected goods, so it works before the user taps any
        // cell.
        selectGoods(adapter.getSelectedGoods());
    }

    /** 选中一件商品，请求购买 */
    private void selectGoods(final MkzGoods goods) {
        payButton.setClickable(true);
        payButton.setBackgroundResource(R.drawable.mkz_bg_btn_pay);
        // Each call replaces the earlier listener, so a click always pays for the most recent
        // selection.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment(goods);
            }
        });
    }
    
    /** 开始支付 */
    private void startPayment(MkzGoods option) {
        // Disabled until onActivityResult sees request code 32, which blocks a second payment
        // screen from a double tap.
        payButton.setClickable(false);
        payButton.setBackgroundResource(R.drawable.mkz_bg_btn_pay_disable);
        // Passes 1 as the second argument, where ChargeMoneyActivity passes 0. The goods id is
        // parsed with Integer.valueOf, so an id that is not numeric throws NumberFormatException.
        startActivityForResult(PayMethodActivity.createIntent(this,1,option.getPriceInRMB(),Integer.valueOf(option.getGoodsId()),option.getPriceInGold()),32);
    }

    /**
     * 选项
     */
    private static class TicketViewHolder {
        // 总体布局
        FrameLayout layout;
        // 标题
        TextView titleView;
        // 选中标志
        ImageView checkedView;
        // 价格
        TextView priceView;
        ImageView iconView;

    }

    /**
     * Locale.US grouping gives fixed separators, e.g. 1234 becomes "¥1,234".
     */
    private static String formatPrice(int priceRmb) {
        return "¥" + String.format(Locale.US, "%,d", priceRmb);
    }

    /**
     * Tracks a single selected position, with -1 meaning nothing is selected.
     */
    private class TicketAdapter extends BaseListAdapter<MkzGoods> {
        private int selectedPosition;

        public TicketAdapter(Context context, List<MkzGoods> items, int selectedPosition) {
            super(context, items);
            this.selectedPosition = selectedPosition;
            // Falls back to -1 when the list is null or empty, or when the requested index is past
            // the end. For example, 3 items with index 5 give -1.
            if(ListUtils.isNullOrEmpty(items)||items.size()-1<selectedPosition){
                this.selectedPosition=-1;
            }
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public void setSelectedPosition(int position) {
            this.selectedPosition = position;
            notifyDataSetChanged();
        }

        public MkzGoods getSelectedGoods() {
            // Returns null while nothing is selected; otherwise returns the item at the stored
            // position.
            return this.selectedPosition == -1 ? null : getItem(selectedPosition);
            
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TicketViewHolder holder;
            // Inflates a cell and caches its child views in a holder only the first time; recycled
            // views reuse the holder from their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mkz_pay_ticket_item, parent,
                        false);
                holder = new TicketViewHolder();
                holder.layout = (FrameLayout) convertView.findViewById(R.id.fr_item);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_money_amount);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_rmb_amount);
                holder.iconView = (ImageView) convertView.findViewById(R.id.image_money_amount);
                holder.checkedView = (ImageView) convertView.findViewById(R.id.image_money_checked);
                convertView.setTag(holder);
            } else {
                holder = (TicketViewHolder) convertView.getTag();
            }
            MkzGoods goodsOption = getItem(position);
            holder.titleView.setText(goodsOption.getTitle());
            holder.priceView.setText(formatPrice(goodsOption.getPriceInRMB()));
            // Both branches set the check mark and background, because a recycled view may still
            // carry the previous cell's selected state.
            if (position == this.selectedPosition) {
                holder.checkedView.setVisibility(View.VISIBLE);
                holder.layout.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.mkz_bg_charge_money_item_selected));
            } else {
                holder.checkedView.setVisibility(View.INVISIBLE);
                holder.layout.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.mkz_bg_charge_money_item_unselected));
            }
            return convertView;
        }
    }

}
