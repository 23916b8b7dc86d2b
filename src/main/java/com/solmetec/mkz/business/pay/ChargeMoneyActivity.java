/*
 * Shows the gold top-up screen: the user name and gold balance, and a grid of six fixed gold
 * packages priced at 100 gold per RMB, with the smallest package preselected. Selecting a cell
 * rebinds the pay button. Paying disables the button and opens PayMethodActivity with request code
 * 32, and onActivityResult re-enables it. A status value of 4 from UserAccountManager refreshes
 * the displayed gold, and an analytics event is logged on each creation.
 */
package com.solmetec.mkz.business.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.UserFundInfo;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/***********************************************************
 * 功能简述：充值界面
 ***********************************************************/
public class ChargeMoneyActivity extends BaseToolBarActivity {

    private View infoLayout;
    private TextView nameView;
    private TextView goldView;
    private GridView moneyGrid;
    private TextView payButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mkz_activity_charge_money);
        setTitle(R.string.mkz_account_charge_money);

        infoLayout = findViewById(R.id.info_layout);
        nameView = (TextView) findViewById(R.id.tv_name);
        goldView = (TextView) findViewById(R.id.tv_money);
        moneyGrid = (GridView) findViewById(R.id.grid_pay_money);
        payButton = (TextView) findViewById(R.id.btn_pay);

        loadUserInfo();
        loadMoneyOptions();
        // Records the "chargeGold" analytics event each time the screen is created.
        MobclickAgent.onEvent(this,"chargeGold");
    }

    /** 选项 */
    private static class MoneyOption {
        // 数量
        int amount;
        // 图标ID
        @DrawableRes
        int iconRes;
        // 价格
        int priceRmb;

        /**
         * amount is the number of gold units credited, iconRes is the cell image, and priceRmb is
         * the whole-RMB price passed on to payment.
         */
        public MoneyOption(int amount, int iconRes, int priceRmb) {
            this.amount = amount;
            this.iconRes = iconRes;
            this.priceRmb = priceRmb;
        }
    }

    /**
     * 选项
     */
    private static class MoneyViewHolder {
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

    private void loadMoneyOptions() {
        final List<MoneyOption> options = new ArrayList<MoneyOption>();
        // Listed from the largest package to the smallest, each at 100 gold per RMB, e.g. 5000
        // gold for 50.
        options.add(new MoneyOption(10000, R.drawable.mkz_ic_yb_10000, 100));
        options.add(new MoneyOption(5000, R.drawable.mkz_ic_yb_5000, 50));
        options.add(new MoneyOption(2000, R.drawable.mkz_ic_yb_2000, 20));
        options.add(new MoneyOption(1000, R.drawable.mkz_ic_yb_1000, 10));
        options.add(new MoneyOption(500, R.drawable.mkz_ic_yb_500, 5));
        options.add(new MoneyOption(100, R.drawable.mkz_ic_yb_100, 1));
        // Preselects the last entry, index 5: 100 gold for 1 RMB.
        final MoneyAdapter adapter = new MoneyAdapter(this, options,options.size()-1);
        moneyGrid.setAdapter(adapter);
        moneyGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                    long id) {
                // Moves the check mark, then rebinds the pay button to the newly selected option.
                adapter.setSelectedPosition(position);
                selectOption(adapter.getSelectedOption());
            }
        });

        // Binds the pay button to the preselected option before any tap.
        selectOption(adapter.getSelectedOption());
    }

    /**
     * 选中一项，请求支付
     */
    private void selectOption(final MoneyOption moneyOption) {
        payButton.setClickable(true);
        payButton.setBackgroundResource(R.drawable.mkz_bg_btn_pay);
        // Each call replaces the earlier listener, so a click always pays for the current option.
        payButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startPayment(moneyOption);
            }
        });
    }

    private void loadUserInfo() {
        // Expects a signed-in account: user and fund info are dereferenced directly.
        final UserAccountManager accountManager = UserAccountManager.getInstance();
        UserInfo userInfo = accountManager.getUserInfo();

        infoLayout.setVisibility(View.VISIBLE);
        nameView.setText(userInfo.getUsername());
        UserFundInfo fundInfo = accountManager.getFundInfo();
        goldView.setText(String.valueOf(fundInfo.getGold()));

        // Tied to the activity lifecycle and delivered on the main thread, because it updates
        // goldView.
        accountManager.getStatusSubject().compose(this.<Integer>bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer postResult) {
                        // Only status value 4 refreshes the gold balance; other values are
                        // ignored.
                        if(postResult== 4){
                            goldView.setText(String.valueOf(accountManager.getFundInfo().getGold()));
                        }
                    }
                }, new Action1<Throwable>() {
                    // An empty handler is still needed to avoid RxJava 1's
                    // OnErrorNotImplementedException.
                    @Override
                    public void call(Throwable throwable) {
                    }
                });

    }

    private void startPayment(MoneyOption option) {
        // Stays disabled until the result for request code 32 arrives, which blocks a double
        // submission.
        payButton.setClickable(false);
        payButton.setBackgroundResource(R.drawable.mkz_bg_btn_pay_disable);
        // Passes type 0, the RMB price, the gold amount as the item number and 0 as the last
        // argument.
        startActivityForResult(PayMethodActivity.createIntent(this, 0, option.priceRmb, option.amount,0), 32);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Re-enables the button for any resultCode, so a cancelled payment can be retried.
        if (requestCode== 32){
            payButton.setClickable(true);
            payButton.setBackgroundResource(R.drawable.mkz_bg_btn_pay);
        }
    }

    private static String formatGold(int amount) {
        // Groups digits with the US locale, e.g. 10000 becomes "10,000元宝".
        return String.format(Locale.US, "%,d元宝", amount);
    }

    private static String formatRmb(int priceRmb) {
        return "¥" + String.format(Locale.US, "%,d", priceRmb);
    }

    private class MoneyAdapter extends BaseListAdapter<MoneyOption> {
        private int selectedPosition;

        public MoneyAdapter(Context context, List<MoneyOption> items, int selectedPosition) {
            super(context, items);
            this.selectedPosition = selectedPosition;
            // Falls back to -1 (no selection) for a null or empty list, or an index past the end.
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

        public MoneyOption getSelectedOption() {
            // Returns null while nothing is selected.
            return this.selectedPosition== -1 ? null : getItem(selectedPosition);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MoneyViewHolder holder;
            // Inflates a cell and builds its holder once; recycled cells read the holder back from
            // their tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.mkz_pay_money_item, parent,
                        false);
                holder = new MoneyViewHolder();
                holder.layout = (FrameLayout) convertView.findViewById(R.id.fr_item);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_money_amount);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_rmb_amount);
                holder.iconView = (ImageView) convertView.findViewById(R.id.image_money_amount);
                holder.checkedView = (ImageView) convertView.findViewById(R.id.image_money_checked);
                convertView.setTag(holder);
            } else {
                holder = (MoneyViewHolder) convertView.getTag();
            }
            MoneyOption option = getItem(position);
            holder.titleView.setText(formatGold(option.amount));
            holder.priceView.setText(formatRmb(option.priceRmb));
            // Sets the icon on every bind, because recycled cells may be showing another option's
            // image.
            holder.iconView.setBackgroundResource(option.iconRes);
            // Both branches reset the check mark and background so recycled cells don't keep a
            // stale selection.
            if (position ==this.selectedPosition) {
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
