/*
 * Shows a bottom-anchored, full-width dialog where the user picks a gift from a four-column grid
 * and spends gold on it for a comic. Once the view exists it shows the cached gold balance and
 * requests the gift list; if that request fails, a built-in list of eight gifts is used instead.
 * The adapter keeps the selected position, starting at the first gift, and each selection change
 * re-checks whether the balance covers that gift's price to enable or dim the donate button.
 * Donating posts the purchase; on success it checks the daily task, refreshes the account's funds
 * and reports the price to a listener found in onAttach, while analytics are sent whatever the
 * outcome.
 */
package com.solmetec.mkz.business.detail.vote;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.base.BaseDialogFragment;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.MkzGift;
import com.solmetec.mkz.bean.mmtj.MmtjData;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.pay.ChargeMoneyActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.MmtjManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <p>打赏底dialog</p>
 *
 */
public class DonateDialogFragment extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Null until a non-empty gift list has been shown; donate() returns early while it is null.
     */
    private GiftAdapter adapter;
    private TextView balanceView;
    private RecyclerView recyclerView;
    private TextView donateButton;
    /**
     * Both this and source are read from the arguments in onCreate; source is later used as the
     * analytics event id.
     */
    private ComicBean comic;
    private String source;
    /**
     * Stays null when neither the parent nor the target fragment implements DonateListener, and
     * then the success callback is skipped.
     */
    private DonateListener donateListener;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment takes precedence when both the parent and the target fragment
        // implement the listener.
        if (getParentFragment() instanceof DonateListener) {
            donateListener = (DonateListener) getParentFragment();
        } else if (getTargetFragment() instanceof DonateListener) {
            donateListener = (DonateListener) getTargetFragment();
        }
    }


    /**
     * 打赏dialog
     *
     * @param comic 漫画信息
     * @param source 统计事件
     * @return 打赏dialog实例
     */
    public static DonateDialogFragment newInstance(ComicBean comic,String source) {
        DonateDialogFragment fragment = new DonateDialogFragment();
        Bundle bundle = new Bundle();
        // The comic and source stored here are read back in onCreate; putSerializable requires
        // ComicBean to be Serializable.
        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width",  ViewGroup.LayoutParams.MATCH_PARENT);
        bundle.putString("source",source);
        bundle.putSerializable("comic", comic);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * onDonated receives the selected gift's price, which is the amount passed to the purchase
     * request.
     */
    public interface DonateListener {
        /**
         * 打赏成功,增加打赏的金额
         * @param count 打赏金币数量
         */
        void onDonated(int count);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Assumes the fragment was built by newInstance; getArguments() would otherwise return
        // null and this method would throw.
        Bundle arguments = getArguments();
        source = arguments.getString("source");
        comic = (ComicBean) arguments.getSerializable("comic");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_donate_comic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_charge).setOnClickListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.vote_recycler);
        balanceView = (TextView) view.findViewById(R.id.tv_balance);
        donateButton = (TextView) view.findViewById(R.id.btn_donate);
        donateButton.setOnClickListener(this);
        // The balance comes from cached fund info before any gift is loaded; the donate button's
        // state is first set in showGifts.
        showBalance();
        loadGifts();
    }

    private void showBalance() {
        String balance = getString(R.string.mkz_my_money_balance, UserAccountManager.getInstance().getFundInfo().getGold());
        balanceView.setText(balance);
    }

    private void loadGifts() {
        // The request runs on the io scheduler and results arrive on the main thread, where the
        // views are touched; bindToLifecycle ties the subscription to this fragment's lifecycle.
        RetrofitApiClient.getInstance(getContext())
                .getGifts(CacheConfig.MAX_AGE_1_DAY, 1, 10)
                .compose(bindToLifecycle())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<List<MkzGift>>() {
                    @Override
                    public void call(List<MkzGift> mkzGifts) {
                        showGifts(mkzGifts);
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        // Any request failure falls back to the built-in list, so a network error
                        // still leaves gifts to choose from.
                        showGifts(defaultGifts());
                    }
                });
    }

    private void showGifts(List<MkzGift> giftVotes) {
        // A null or empty list is ignored, which leaves adapter null, the grid empty and the
        // donate button in its layout state.
        if (giftVotes != null && !giftVotes.isEmpty()) {
            Context context = getContext();
            // Each call builds a fresh adapter with position 0 selected, so getSelectedGift() is
            // valid once adapter is assigned.
            GiftAdapter newAdapter = new GiftAdapter(context, giftVotes, 0);
            recyclerView.setAdapter(newAdapter);
            adapter = newAdapter;
            GridLayoutManager manager = new GridLayoutManager(context, 4);
            manager.setOrientation(GridLayoutManager.VERTICAL);
            recyclerView.setLayoutManager(manager);
            // Must run after adapter is assigned, because it reads the selected gift from it.
            updateDonateButton();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge:
                // The dialog is closed before the charge screen opens; dismissAllowingStateLoss
                // does not throw if the state has already been saved.
                dismissAllowingStateLoss();
                Context context = getContext();
                context.startActivity(new Intent(context, ChargeMoneyActivity.class));
                break;
            case R.id.btn_donate:
                donate();
                break;
            default:
        }
    }

    /**
     * 去打赏
     */
    private void donate() {
        //礼物列表尚未加载时无可选礼物
        if (adapter == null) {
            return;
        }
        //添加统计行为
        final MkzGift gift = adapter.getSelectedGift();
        UserAccountManager manager = UserAccountManager.getInstance();
        // This loading dialog is dismissed in both the success and the error callback.
        final Dialog progressDialog = DialogToastUtils.showLoadingDialog(getContext(), getString(R.string.mkz_requesting), true, null);
        // Posts the user's uid and sign, the comic id, the gift id, the literal 1 and the gift
        // price.
        RetrofitApiClient.getInstance(getContext())
                .addGiftPlay(manager.getUid(), manager.getSign(), comic.getComicId(), gift.getId(), 1, gift.getPrice())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        dismissAllowingStateLoss();
                        progressDialog.dismiss();
                        // On success the daily task check, toast, fund refresh and listener
                        // callback run; otherwise only the server's message is shown.
                        if (result.isSuccess()) {
                            // Casts the host activity, so the dialog has to be shown from a
                            // BaseRxActivity.
                            UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.REWARDAUTHOR);
                            DialogToastUtils.showToast(getContext(), (Object) ("打赏" + gift.getTitle() + "成功"),false);
                            //刷新资产
                            UserAccountManager.getInstance().refreshFundInfo(getContext());
                            if (donateListener != null) {
                                donateListener.onDonated(gift.getPrice());
                            }
                        } else {
                            DialogToastUtils.showToast(getContext(), (Object) result.getMessage(),false);
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissAllowingStateLoss();
                        progressDialog.dismiss();
                        DialogToastUtils.showToast(getContext(), Integer.valueOf(R.string.mkz_request_failure),false);
                    }
                });
        // Analytics are sent right after the request starts, not after it succeeds, so every
        // donate tap with a loaded list is counted.
        Map<String, String> map = new HashMap<>();
        map.put("comicTitle", comic.getComicName());
        map.put("authorTitle",comic.getAuthorName());
        // The theme field is the first tag taken from the comic's label.
        map.put("themeTitle", DataFormatUtils.firstTagName(comic.getLabel()));
        map.put("rewardAmount",String.valueOf(gift.getPrice()));
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), source, map);

        //mmtj
        MmtjData data = MmtjData.build().setCid(comic.getComicId()).setGiftID(gift.getId()).setUid(UserAccountManager.getInstance().getUid());
        MmtjManager.getInstance().submitSummaryTask(data);
    }

    private void updateDonateButton() {
        // Compares cached gold with the selected price; for example, 50 gold against an 88 gift
        // makes the button unclickable at alpha 0.5. The background is the same red in both
        // branches, so only clickability and alpha change.
        int requiredGold = adapter.getSelectedGift().getPrice();
        if (UserAccountManager.getInstance().getFundInfo().getGold() >= requiredGold) {
            donateButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mkz_red));
            donateButton.setClickable(true);
            donateButton.setAlpha(1.0f);
        } else {
            donateButton.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.mkz_red));
            donateButton.setClickable(false);
            donateButton.setAlpha(0.5f);
        }
    }

    private static List<MkzGift> defaultGifts() {
        // Eight records of seven fields each in the order id, title, price, cover, thumb, intro,
        // remark; the last three are empty strings.
        String[] temp = {
                "9", "爱心猫粮", "1", "http://cdn.example/image/20171201/5a210a1e2f1cc-100x100.jpg", "", "", "",
                "10", "南瓜喵", "10", "http://cdn.example/image/20171204/5a24c3b13ae09-100x100.jpg", "", "", "",
                "11", "喵喵玩具", "50", "http://cdn.example/image/20171204/5a24c42c6f170-100x100.jpg", "", "", "",
                "12", "喵喵毛线", "88", "http://cdn.example/image/20171204/5a24c46b9d267-100x100.jpg", "", "", "",
                "13", "喵喵名牌项圈", "100", "http://cdn.example/image/20171204/5a24c4ab8eb59-100x100.jpg", "", "", "",
                "14", "喵喵手纸", "200", "http://cdn.example/image/20171204/5a24c4cd354c2-100x100.jpg", "", "", "",
                "15", "喵喵跑车", "520", "http://cdn.example/image/20171204/5a24c50323919-100x100.jpg", "", "", "",
                "16", "喵喵别墅", "1314", "http://cdn.example/image/20171204/5a24c52db5823-100x100.jpg", "", "", ""
        };
        List<MkzGift> gifts = new ArrayList<>(8);
        // Record i starts at index i * 7, so the third gift (i = 2) reads indices 14 to 20; the
        // loop count of 8 must match the 56-entry table.
        for (int i = 0; i < 8; i++) {
            MkzGift gift = new MkzGift();
            gift.setId(temp[i * 7]);
            gift.setTitle(temp[i * 7 + 1]);
            gift.setPrice(temp[i * 7 + 2]);
            gift.setCover(temp[i * 7 + 3]);
            gift.setThumb(temp[i * 7 + 4]);
            gift.setIntro(temp[i * 7 + 5]);
            gift.setRemark(temp[i * 7 + 6]);
            gifts.add(gift);
        }
        return gifts;
    }


    /**
     * Holds the cover, title and price views of one grid cell.
     */
    private static class GiftViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        TextView title;
        TextView price;

        public GiftViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.text);
            price = (TextView) itemView.findViewById(R.id.tv_price);
        }
    }

    /**
     * A non-static inner class, so item clicks can call the fragment's updateDonateButton.
     */
    private class GiftAdapter extends RecyclerView.Adapter<GiftViewHolder> {
        private Context context;
        private List<MkzGift> gifts;
        private int selectedPosition;
        /**
         * 60dp converted to pixels, used as both width and height when loading a cover.
         */
        private int itemSize;

        public GiftAdapter(Context context, List<MkzGift> mkzGifts, int selectedPosition) {
            this.context = context;
            this.gifts = mkzGifts;
            this.selectedPosition = selectedPosition;
            itemSize = DeviceUtils.dp2px(context, 60.0F);
        }

        public GiftViewHolder createHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.mkz_comic_donate_item, parent, false);
            GiftViewHolder holder = new GiftViewHolder(view);
            return holder;
        }

        /**
         * Relies on a non-empty list and an in-range position; showGifts only builds the adapter
         * for non-empty lists, starting at 0.
         */
        public MkzGift getSelectedGift() {
            return gifts.get(selectedPosition);
        }

        /**
         * With the "changeViewStatus" payload only the selection background is redrawn, which
         * skips resetting the text and reloading the image.
         */
        public void bindWithPayloads(final GiftViewHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                // RecyclerView's default three-argument bind calls the two-argument one, which
                // runs bindGift for a full bind.
                super.onBindViewHolder(holder, position, payloads);
            } else {
                if (position == selectedPosition) {
                    holder.itemView.setBackgroundResource(R.drawable.mkz_donate_item_bg);
                } else {
                    holder.itemView.setBackgroundColor(0);
                }
            }
        }

        public void bindGift(final GiftViewHolder holder, final int position) {
            MkzGift gift = gifts.get(position);
            holder.title.setText(gift.getTitle());
            ImageLoader2.loadRecommendImage(context, gift.getCover(), 0, holder.cover, itemSize, itemSize, true, "!avatar-100");
            // The price is shown followed by the suffix 元宝.
            holder.price.setText(gift.getPrice() + "元宝");
            if (position == selectedPosition) {
                holder.itemView.setBackgroundResource(R.drawable.mkz_donate_item_bg);
            } else {
                holder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time instead of using the captured position,
                    // which can be stale after items move.
                    selectedPosition = holder.getAdapterPosition();
                    // Rebinds every item with a payload so that only the backgrounds change, then
                    // re-checks the button against the newly selected price.
                    notifyItemRangeChanged(0, gifts.size(), "changeViewStatus");
                    updateDonateButton();
                }
            });
        }

        /**
         * These overrides only delegate to the helpers above.
         */
        @Override
        public GiftViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position) {
            bindGift(holder, position);
        }

        @Override
        public void onBindViewHolder(GiftViewHolder holder, int position, List<Object> payloads) {
            bindWithPayloads(holder, position, payloads);
        }

        @Override
        public int getItemCount() {
            return gifts.size();
        }
    }
}
