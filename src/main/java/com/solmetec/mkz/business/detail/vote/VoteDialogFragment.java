/*
 * Shows a bottom-anchored dialog where the user spends monthly tickets on one comic. newInstance
 * stores the comic, an analytics source and window layout values as arguments, and onCreate reads
 * the comic and source back. onViewCreated fills in comic info and the user's ticket balance, then
 * builds a three-option grid (1, 2 or 5 tickets). Picking an option re-renders the grid and
 * enables or dims the vote button depending on the balance. Submitting sends the vote on an IO
 * thread, handles the result on the main thread, dismisses the dialog and, on success, tells the
 * listener picked in onAttach.
 */
package com.solmetec.mkz.business.detail.vote;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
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
import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.pay.BuyTicketActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 投票的弹出框
 */
public class VoteDialogFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Used as the analytics event id when a vote is submitted.
     */
    private String source;
    /**
     * Read from arguments in onCreate; bindComicInfo and submitVote both dereference it.
     */
    private ComicBean comic;
    private OnVoteListener listener;

    private TextView monthTicketText;
    private RecyclerView recyclerView;
    private TextView voteButton;
    /**
     * Assigned in setupRecycler; submitVote and refreshVoteButton both read it, so neither may run
     * before setupRecycler.
     */
    private VoteAdapter adapter;

    public static VoteDialogFragment newInstance(ComicBean comic, String source) {
        VoteDialogFragment fragment = new VoteDialogFragment();
        Bundle args = new Bundle();
        // Window placement values travel in the same arguments Bundle as the data, so they survive
        // fragment re-creation.
        args.putInt("gravity", Gravity.BOTTOM);
        args.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        args.putString("source", source);
        // Stored as Serializable, so a ComicDetail keeps its subtype; bindComicInfo checks for
        // that subtype.
        args.putSerializable("comic", comic);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The parent fragment wins when both parent and target implement the interface; when
        // neither does, listener stays null and success is not reported.
        if (getParentFragment() instanceof OnVoteListener) {
            listener = (OnVoteListener) getParentFragment();
        } else if (getTargetFragment() instanceof OnVoteListener) {
            listener = (OnVoteListener) getTargetFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments is only non-null when the fragment was built through newInstance, so other
        // construction paths fail here.
        Bundle bundle = getArguments();
        source = bundle.getString("source");
        comic = (ComicBean) bundle.getSerializable("comic");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_vote_comic, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((TextView) view.findViewById(R.id.tv_title)).setText(R.string.mkz_title_vote);
        recyclerView = (RecyclerView) view.findViewById(R.id.vote_recycler);
        monthTicketText = (TextView) view.findViewById(R.id.tv_month_ticket);
        view.findViewById(R.id.btn_charge).setOnClickListener(this);

        voteButton = (TextView) view.findViewById(R.id.btn_vote);
        voteButton.setOnClickListener(this);

        // Order matters: voteButton must be found before setupRecycler, because setupRecycler ends
        // with refreshVoteButton, which reads both voteButton and the new adapter.
        bindComicInfo(view);
        showMonthTicket();
        setupRecycler();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference means a vote result arriving after detach reports to no one.
        listener = null;
    }

    private void bindComicInfo(View view) {
        ImageView comicImage = (ImageView) view.findViewById(R.id.comic_img);
        // The cover URL gets a size suffix appended, and 0 is passed as the placeholder.
        ImageLoader2.loadImageWithHolder(getContext(), ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x"), 0, comicImage);
        TextView titleText = (TextView) view.findViewById(R.id.comic_name);
        titleText.setText(comic.getComicName());
        TextView ticketText = (TextView) view.findViewById(R.id.comic_ticket);
        // Only a ComicDetail carries a vote count; INVISIBLE rather than GONE keeps the text's
        // space in the layout.
        if (comic instanceof ComicDetail) {
            ticketText.setText(String.format("当前月票数：%d", ((ComicDetail) comic).getVoteCount()));
        } else {
            ticketText.setVisibility(View.INVISIBLE);
        }
    }

    private void showMonthTicket() {
        // The balance comes from the account manager's cached fund info and is formatted into a
        // string resource.
        long ticket = UserAccountManager.getInstance().getFundInfo().getTicket();
        String text = getString(R.string.mkz_my_month_ticket, ticket);
        monthTicketText.setText(text);
    }

    private void setupRecycler() {
        // The options are 1, 2 and 5 tickets; default selection index 0 means a vote of 1 until
        // the user picks another.
        List<Integer> items = new ArrayList<>();
        items.add(1);
        items.add(2);
        items.add(5);
        Context context = getContext();
        VoteAdapter adapter = new VoteAdapter(context, items, 0);
        recyclerView.setAdapter(adapter);
        this.adapter = adapter;

        // Three columns put the three options side by side in a single row.
        GridLayoutManager manager = new GridLayoutManager(context, 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The 10dp gap is converted to pixels for the decoration.
        recyclerView.addItemDecoration(new SpacingDecoration(DeviceUtils.dp2px(context, 10f)));

        refreshVoteButton();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_charge:
                openBuyTicket();
                break;
            case R.id.btn_vote:
                submitVote();
                break;
        }
    }

    private void openBuyTicket() {
        // The state-loss variant avoids an exception if the host has already saved its state.
        dismissAllowingStateLoss();
        Activity activity = getActivity();
        activity.startActivity(new Intent(activity, BuyTicketActivity.class));
    }

    private void submitVote() {
        final Context context = getContext();
        // Captured as final so the callbacks report the amount that was actually sent, even if the
        // selection changes later.
        final int voteAmount = adapter.getSelectedAmount();
        UserAccountManager uam = UserAccountManager.getInstance();
        final Dialog progressDialog = DialogToastUtils.showLoadingDialog(context, getString(R.string.mkz_requesting), true, null);
        // bindToLifecycle ties the request to the fragment's lifecycle; the network call runs on
        // the IO scheduler and both callbacks run on the main thread so they can touch views.
        RetrofitApiClient.getInstance(context)
                .addVote(uam.getUid(), uam.getSign(), comic.getComicId(), voteAmount)
                .compose(bindToLifecycle())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        // On any response, both the vote dialog and the loading dialog close, and
                        // the server message is shown whether or not the vote succeeded.
                        dismissAllowingStateLoss();
                        DialogToastUtils.dismissDialog(progressDialog);
                        DialogToastUtils.showToast(context, baseResult.getMessage(), false);
                        if (baseResult.isSuccess()) {
                            // On success, the task check requires the host activity to be a
                            // BaseRxActivity. The balance is then refreshed, and the listener
                            // receives the amount voted.
                            UserDailyTasks.checkTaskStatus((BaseRxActivity) getActivity(), UserDailyTasks.TaskType.MONTHLYTICKET);
                            UserAccountManager.getInstance().refreshFundInfo(context);
                            if (listener != null) {
                                listener.onVoteSuccess(voteAmount);
                            }
                        }
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        dismissAllowingStateLoss();
                        DialogToastUtils.dismissDialog(progressDialog);
                        // Network or parsing failures show a generic failure message instead of a
                        // server message.
                        DialogToastUtils.showToast(context, R.string.mkz_request_failure, false);
                    }
                });
        // The analytics event fires as soon as the request is issued, not after the result, so it
        // is logged even when the vote later fails.
        HashMap<String, String> map = new HashMap<>();
        map.put("comicTitle", comic.getComicName());
        map.put("authorTitle", comic.getAuthorName());
        map.put("themeTitle", DataFormatUtils.firstTagName(comic.getLabel()));
        map.put("voteAmount", String.valueOf(voteAmount));
        com.umeng.analytics.MobclickAgent.onEvent(getActivity(), source, map);
    }

    private void refreshVoteButton() {
        int amount = adapter.getSelectedAmount();
        long ticket = UserAccountManager.getInstance().getFundInfo().getTicket();
        // Example: with a balance of 3, choosing 5 gives 3 < 5, so the button is dimmed and not
        // clickable; choosing 2 enables it again.
        if (ticket < amount) {
            voteButton.setAlpha(0.5f);
            voteButton.setClickable(false);
        } else {
            voteButton.setAlpha(1);
            voteButton.setClickable(true);
            // The click listener is attached again alongside clickable, keeping the button wired
            // whenever it is enabled.
            voteButton.setOnClickListener(this);
        }
    }

    private static class SpacingDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpacingDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = 0;
            outRect.bottom = 0;
            outRect.right = 0;
            outRect.left = 0;
            // Every item except position 0 gets a left gap, which spaces the three options apart
            // while the first column stays flush.
            if (parent.getChildLayoutPosition(view) != 0) {
                outRect.left = spacing;
            }
        }
    }

    private class VoteAdapter extends RecyclerView.Adapter<VoteViewHolder> {
        private Context context;
        private List<Integer> items;
        /**
         * An index into items, not an amount; getSelectedAmount turns it into the ticket count.
         */
        private int selectedIndex;

        public VoteAdapter(Context context, List<Integer> items, int defaultSelection) {
            this.context = context;
            this.items = items;
            this.selectedIndex = defaultSelection;
        }

        @Override
        public VoteViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(R.layout.mkz_comic_vote_item, parent, false);
            return new VoteViewHolder(view);
        }

        public int getSelectedAmount() {
            // Maps the selected index to its amount, so index 2 yields 5.
            return items.get(selectedIndex);
        }

        @Override
        public void onBindViewHolder(final VoteViewHolder holder, int position) {
            Integer integer = items.get(position);
            // Renders the amount as, for example, "X 2".
            holder.countText.setText(String.format("X %d", integer));
            if (position == selectedIndex) {
                holder.ticketIcon.setImageResource(R.drawable.mkz_toast_ticket_on);
                holder.countText.setTextColor(ContextCompat.getColor(getContext(), R.color.mkz_red));
                holder.itemView.setBackgroundResource(R.drawable.mkz_bg_vote_item_selected);
            } else {
                holder.ticketIcon.setImageResource(R.drawable.mkz_toast_ticket_off);
                holder.countText.setTextColor(ContextCompat.getColor(getContext(), R.color.mkz_black3));
                holder.itemView.setBackgroundResource(R.drawable.mkz_bg_vote_item);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time so it matches the holder's current place
                    // in the list, not the one captured at bind time.
                    selectedIndex = holder.getAdapterPosition();
                    // A full rebind clears the previous option's highlight as well as drawing the
                    // new one.
                    notifyDataSetChanged();
                    // The button is checked again against the balance for the newly chosen amount.
                    refreshVoteButton();
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    /**
     * Caches the icon and count views so onBindViewHolder does not search the row view on every
     * bind.
     */
    private static class VoteViewHolder extends RecyclerView.ViewHolder {
        ImageView ticketIcon;
        TextView countText;

        public VoteViewHolder(View itemView) {
            super(itemView);
            ticketIcon = (ImageView) itemView.findViewById(R.id.image);
            countText = (TextView) itemView.findViewById(R.id.text);
        }
    }

    /**
     * 由父Fragment或目标Fragment实现此接口
     */
    public interface OnVoteListener {
        /**
         * 投票成功
         *
         * @param amount 投票数量
         */
        void onVoteSuccess(int amount);
    }
}
