/*
 * Shows the user's VIP status and a fixed list of four VIP plans, then hands the chosen plan to
 * PayMethodActivity. onCreate finds every view first, then draws the account header and builds the
 * price list. Only after that does it call refreshPayButton, which reads the adapter's selection
 * and needs priceAdapter to be set. The header is redrawn whenever the shared UserAccountManager
 * status stream emits 5. The adapter holds the single selection index; a row click updates it and
 * re-runs refreshPayButton, so the pay button is rebound to the plan picked last.
 */
package com.solmetec.mkz.business.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.UserFundInfo;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.utils.DeviceUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChargeVipActivity extends BaseToolBarActivity {

    private TextView nameText;
    private TextView vipInfoText;
    private TextView expireDateText;
    private TextView chargeTipText; // 开通VIP 说明文字

    private PriceAdapter priceAdapter;
    private ListView priceList;

    private View payAmountLayout;
    private TextView payButton;

    private View moneyHintLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_charge_vip);
        // titlebar
        getToolbar().setBackgroundColor(getResources().getColor(R.color.mkz_bg_charge_vip));
        setTitle(R.string.mkz_mkz_vip);
        setTitleColor(R.color.mkz_white);
        setBackIcon(R.drawable.mkz_ic_white_back);
        setStatusBarColor(R.color.mkz_bg_charge_vip);

        nameText = (TextView) findViewById(R.id.tv_name);
        vipInfoText = (TextView) findViewById(R.id.tv_vip_info);
        expireDateText = (TextView) findViewById(R.id.tv_vip_expire_date);
        chargeTipText = (TextView) findViewById(R.id.tv_charge_vip_tip);

        priceList = (ListView) findViewById(R.id.vip_price_list);

        payAmountLayout = findViewById(R.id.pay_amount_layout);
        payAmountLayout.setVisibility(View.INVISIBLE);
        payAmountLayout.setVisibility(View.GONE);

        moneyHintLayout = findViewById(R.id.money_hint_layout);
        moneyHintLayout.setVisibility(View.GONE);

        payButton = (TextView) findViewById(R.id.btn_pay);
        // The button stays inert until refreshPayButton finds a selected plan and attaches a click
        // listener.
        payButton.setClickable(false);

        // Order matters here: refreshVipInfo, called inside, writes to payButton and the text
        // fields found above. refreshPayButton below needs priceAdapter, which initPriceList
        // creates.
        subscribeFundChanges();
        initPriceList();
        refreshPayButton();
        // Records one analytics event each time this screen is created.
        com.umeng.analytics.MobclickAgent.onEvent(this, "chargeVIP");
    }


    @Override
    protected void onStop() {
        super.onStop();
    }


    /**
     * Draws the header once right away, then keeps it in step with account changes for as long as
     * the base activity's lifecycle binding keeps the subscription alive.
     */
    private void subscribeFundChanges() {
        refreshVipInfo();

        // 订阅账户状态变化，状态5时刷新会员信息
        UserAccountManager.getInstance()
                .getStatusSubject()
                .compose(this.<Integer>bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer integer) {
                        // Only status 5 triggers a redraw, and other values are ignored. observeOn
                        // above makes this run on the main thread, where views may be touched.
                        if (integer.intValue() == 5) {
                            refreshVipInfo();
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });

    }

    /**
     * Fills the header from the account manager's user and fund info, read fresh on every call so
     * a status-driven redraw picks up the latest values. Each branch also sets the pay button
     * caption the same way refreshPayButton does.
     */
    private void refreshVipInfo() {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        UserFundInfo fundInfo = accountManager.getFundInfo();
        UserInfo userInfo = accountManager.getUserInfo();
        nameText.setText(userInfo.getUsername());
        if (fundInfo.isVip()) {  // 会员
            long vipEndTime = fundInfo.getVipEndTime();
            // The end time is multiplied by 1000, so it is taken as seconds and turned into the
            // milliseconds Date expects; for example, 1,500,000,000 becomes 1,500,000,000,000.
            Date venEndDate = new Date(vipEndTime * 1000);

            String dateStr = TimeUtils.dateFormat("yyyy-MM-dd").format(venEndDate);
            vipInfoText.setText(getString(R.string.mkz_vip_time_format, dateStr));

            // Draws a VIP badge left of the user name with 2dp spacing. The non-VIP branch clears
            // it, so a lapsed VIP does not keep the badge after a redraw.
            nameText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_charge_vip_user_vip_icon, 0, 0, 0);
            nameText.setCompoundDrawablePadding(DeviceUtils.dp2px(this, 2.0F));

            // vipInfoText ends up holding the expiry label, while the formatted date is shown on
            // its own in expireDateText.
            vipInfoText.setText(R.string.mkz_charge_vip_expire);
            expireDateText.setText(dateStr);
            expireDateText.setVisibility(View.VISIBLE);
            chargeTipText.setVisibility(View.GONE);
            payButton.setText(R.string.mkz_continue_vip_fee);

        } else { // 非VIP
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            vipInfoText.setText(R.string.mkz_not_vip);
            // Hides the date row and shows the explanation text instead, the reverse of the VIP
            // branch, so every redraw fully resets these views.
            expireDateText.setVisibility(View.GONE);
            chargeTipText.setVisibility(View.VISIBLE);
            payButton.setText(R.string.mkz_open_vip);
        }

    }

    /**
     * Builds the four fixed plans in display order: 12, 6, 3 and 1 months at 96, 51, 27 and 10.
     * Only the yearly plan has a tag, which makes its row show the tag icon.
     */
    private void initPriceList() {
        List<PriceItem> priceItems = new ArrayList<>();
        PriceItem vipItem1 = new PriceItem();
        vipItem1.tag = "推荐";
        vipItem1.title = "年度VIP";
        vipItem1.description = "12个月，原价120元，每月8元";
        vipItem1.price = 96;
        vipItem1.months = 12;
        priceItems.add(vipItem1);
        PriceItem vipItem2 = new PriceItem();
        vipItem2.title = "半年VIP";
        vipItem2.description = "6个月，原价60元，每月8.5元";
        vipItem2.price = 51;
        vipItem2.months = 6;
        priceItems.add(vipItem2);
        PriceItem vipItem3 = new PriceItem();
        vipItem3.title = "季度VIP";
        vipItem3.description = "3个月，原价30元，每月9元";
        vipItem3.price = 27;
        vipItem3.months = 3;
        priceItems.add(vipItem3);
        PriceItem vipItem4 = new PriceItem();
        vipItem4.title = "月度VIP";
        vipItem4.description = "1个月，每月10元";
        vipItem4.price = 10;
        vipItem4.months = 1;
        priceItems.add(vipItem4);
        // The initial selection is size()-1, which is index 3, so the monthly plan at 10 is
        // preselected and the pay button is active on first display.
        final PriceAdapter adapter = new PriceAdapter(this, priceItems, priceItems.size()-1);
        priceList.setAdapter(adapter);
        priceList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The click position is stored first and notifyDataSetChanged redraws the rows;
                // then refreshPayButton rebinds the button to the new plan.
                adapter.setSelectedIndex(position);
                refreshPayButton();
            }
        });
        priceAdapter = adapter;
    }

    /**
     * Sets the button caption from the VIP state. It then enables the button for the selected
     * plan, or disables it with the grey background when the adapter reports no selection.
     */
    private void refreshPayButton() {
        UserAccountManager manager = UserAccountManager.getInstance();
        if(manager.getFundInfo().isVip()){
            payButton.setText(R.string.mkz_continue_vip_fee);
        } else {
            payButton.setText(R.string.mkz_open_vip);
        }

        final PriceItem selected = priceAdapter.getSelectedItem();
        if (selected == null) {
            payAmountLayout.setVisibility(View.INVISIBLE);
            payAmountLayout.setVisibility(View.GONE);
            moneyHintLayout.setVisibility(View.GONE);
            payButton.setClickable(false);
            payButton.setBackgroundResource(R.drawable.mkz_bg_btn_pay_disable);
        } else {
            payButton.setClickable(true);
            payButton.setBackgroundResource(R.drawable.mkz_bg_btn_pay);
            // A new listener replaces the old one on every call and captures the plan selected
            // now, which is why each selection change must call this method again.
            payButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startPayMethod(selected);
                }
            });
        }

    }

    /**
     * Passes consumeType 2, the VIP case in PayMethodActivity, with the plan price as money, its
     * months as goodsNum and price * 100 as goldNum. The yearly plan gives money 96, goodsNum 12
     * and goldNum 9600.
     */
    private void startPayMethod(PriceItem priceItem) {
        Intent intent = PayMethodActivity.createIntent(this,
                2,
                priceItem.price,
                priceItem.months,
                priceItem.price * 100);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 48 refreshes the button; other results are left to the base class.
        if (requestCode == 48) {
            refreshPayButton();
        }
    }

    /**
     * Plain data for one plan row. price is a whole amount that is also scaled by 100 for the gold
     * price, and months is sent to PayMethodActivity as the goods count.
     */
    private static class PriceItem {
        String tag; // 标签
        String title; // 标题
        String description; // 说明
        int price;  // 价格
        int months; // 购买月份数
    }

    /**
     * Caches a row's child views on the row itself, so recycled rows skip findViewById.
     */
    private static class ViewHolder {
        View itemView;
        RelativeLayout statusLayout;
        ImageView tagIcon;
        TextView nameText;
        TextView discountText;
        TextView priceText;
    }

    /**
     * Adapts the plan list and tracks which row is selected. selectedIndex -1 means no selection;
     * any other value must be a valid position for getItem.
     */
    private class PriceAdapter extends BaseListAdapter<PriceItem> {

        private int selectedIndex; // 选中的项

        public PriceAdapter(Context context, List<PriceItem> dataList, int selected) {
            super(context, dataList);
            selectedIndex = selected;
        }

        /**
         * 获得选中的item
         *
         * @return null表示没有选中任何项
         */
        public PriceItem getSelectedItem() {
            return selectedIndex == -1 ? null : (PriceItem) getItem(selectedIndex);
        }

        /**
         * Redraws all rows, so the old row loses its highlight and the new one gains it.
         */
        public void setSelectedIndex(int position) {
            selectedIndex = position;
            notifyDataSetChanged();
        }

        /**
         * Binds one plan row and sets every field, visibility included, on each call, because a
         * recycled row may still show another plan's state.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;
            // Inflates and caches the child views only for a new row; a recycled row gets its
            // holder back from the tag.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.mkz_vip_price_item, parent, false);
                holder = new ViewHolder();
                holder.itemView = convertView;
                holder.statusLayout = (RelativeLayout) convertView.findViewById(R.id.ll_select_status);
                holder.tagIcon = (ImageView) convertView.findViewById(R.id.tv_tag);
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_name);
                holder.discountText = (TextView) convertView.findViewById(R.id.tv_discount);
                holder.priceText = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            PriceItem priceItem = (PriceItem) getItem(position);
            if (TextUtils.isEmpty(priceItem.tag)) {
                holder.tagIcon.setVisibility(View.GONE);
            } else {
                holder.tagIcon.setVisibility(View.VISIBLE);
            }
            holder.nameText.setText(priceItem.title);
            holder.discountText.setText(priceItem.description);
            // Prefixes the currency sign and groups thousands with Locale.US, so 96 shows as ¥96
            // and 1200 as ¥1,200 whatever the device locale.
            holder.priceText.setText("\u00A5" + String.format(Locale.US, "%,d", priceItem.price));
            // With no selection every row gets the unselected background; otherwise only the row
            // at selectedIndex ends with the selected one.
            if (selectedIndex == -1) { // 无任何选中
                holder.statusLayout.setBackgroundResource(R.drawable.mkz_bg_charge_vip_item_unselect);
            } else {
                holder.statusLayout.setBackgroundResource(R.drawable.mkz_bg_charge_vip_item_selected);
                if (position == selectedIndex) {
                    holder.statusLayout.setBackgroundResource(R.drawable.mkz_bg_charge_vip_item_selected);
                } else {
                    holder.statusLayout.setBackgroundResource(R.drawable.mkz_bg_charge_vip_item_unselect);
                }
            }
            return convertView;
        }
    }
}
