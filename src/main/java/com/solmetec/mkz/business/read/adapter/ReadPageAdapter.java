/*
 * Feeds the reader's list of chapter pages and gives each page one of four row kinds: a fee row
 * when the page id is null, an image error row when the page is flagged as failed, a chapter error
 * row when the id is "dummy", and otherwise a content row that a subclass builds. getExtraItemType
 * picks the kind, onCreateItemViewHolder inflates the matching holder, and bindViewHolder fills
 * it. Taps on fee and error rows come back to onClick, which either keeps the per-chapter auto-buy
 * choice or passes purchases, feedback, reloads and ticket requests to the PageActionListener.
 * Subclasses must assign inflater and activity before any rows are created, because this class
 * only reads them.
 */
package com.solmetec.mkz.business.read.adapter;

import android.graphics.Paint;
import android.text.Html;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.HeaderFooterRecyclerAdapter;
import com.solmetec.mkz.bean.ChapterPage;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.user.UserAccountManager;

import java.util.List;

/**
 * 阅读页面数据适配器
 */

public abstract class ReadPageAdapter extends HeaderFooterRecyclerAdapter<ChapterPage, HeaderFooterRecyclerAdapter.FixedViewHolder> implements View.OnClickListener {

    /**
     * Callbacks that hand purchase, feedback, reload and ticket actions to the screen. Binding
     * also polls getNetworkType, and only a non-zero result lets error rows retry on their timers.
     */
    public static interface PageActionListener {
        /**
         * autoBuy is the chapter's stored auto-buy choice. position is the page's index in the
         * data list, without the header offset. payCou is the amount charged after any VIP
         * discount.
         */
        void onBuyPage(boolean autoBuy, int position, ChapterPage page, int payCou);

        void onFeedbackPage(ChapterPage page);

        void onFeedbackChapter(int chapterIndex);

        void onReloadChapter(int chapterIndex);

        void onBalanceInsufficient();

        void onBuyVipClick();

        void onGetReadTicket(ChapterPage page);

        /**
         * onClick passes data.indexOf(page) here, so the value is a data-list index and not a
         * RecyclerView position.
         */
        void onUseReadTicket(ChapterPage page, int adapterPosition);

        int getNetworkType();//获取网络类型
    }

    /**
     * Changed only through setHeaderError, which refreshes row 0 only when the value actually
     * flips.
     */
    protected boolean headerError;
    /**
     * 标记首页加载完毕
     */
    protected boolean headerLoaded;
    /**
     * Footer flags read by onBindFooter. footerLoaded takes priority and shows the no-more layout,
     * whatever footerError says.
     */
    protected boolean footerError;
    protected boolean footerLoaded;
    /**
     * Used to inflate fee and error rows. It must be set before the first onCreateItemViewHolder
     * call.
     */
    protected LayoutInflater inflater;
    /**
     * Used for string lookups when binding fee rows and when reading ticket button labels in
     * onClick.
     */
    protected ReadActivity activity;
    /**
     * Handler for the login button and the VIP link on not-logged-in fee rows. It is copied into
     * each FeeViewHolder when the holder is built, so setClickListener must run before fee rows
     * are created.
     */
    private View.OnClickListener clickListener;
    private PageActionListener actionListener;
    /**
     * The last page bound as content, or an image-error page that was just queued for retry. It
     * follows binding order, so it can differ from the page on screen.
     */
    private ChapterPage currentPage;

    public boolean autoSelected = false;
    private boolean enabled = true;
    /**
     * Used for the login and VIP checks. Gold and ticket counts are fetched through getInstance()
     * on each read.
     */
    private UserAccountManager userManager = UserAccountManager.getInstance();

    /**
     * Starting auto-buy state for a chapter that has no entry in selectionStates yet.
     * updateSelection copies it into the map on the first bind, so changing it later does not
     * affect chapters already shown.
     */
    protected boolean selectAllByDefault;//默认是否选中自动购买
    private final int discountIndex = " 您是VIP会员，享8折优惠".indexOf("8折");
    /**
     * Maps chapter index to auto-buy state: 1 means selected, 0 means not. A missing key means
     * undecided, which updateSelection reads as -1. In onClick, get without a default returns 0,
     * so an unseen chapter counts as no auto-buy.
     */
    private SparseIntArray selectionStates = new SparseIntArray();

    public ReadPageAdapter(List data) {
        super(data);
    }

    public void setActionListener(PageActionListener l) {
        actionListener = l;
    }


    /**
     * Replaces the single entry at chapterPosition with the chapter's pages. For example, removing
     * entry 5 and inserting 12 pages puts them at 5..16 and shifts every later entry by 11, which
     * is why the whole list is refreshed.
     */
    public void replacePages(int chapterPosition, List<ChapterPage> chapterPages, long percent) {
        data.remove(chapterPosition);
        data.addAll(chapterPosition, chapterPages);
        notifyDataSetChanged();
    }

    /**
     * position is a data index. Adding the header count turns it into the adapter row: with one
     * header, data index 3 is row 4.
     */
    public void removePage(int position) {
        data.remove(position);
        notifyItemRemoved(getHeaderCount() + position);
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * 设置头尾
     */
    public void setHeaderAndFooter(View header, View footer) {
        // The header and footer are swapped together and followed by a full refresh, because
        // adding or removing them shifts every row position.
        setHeaderView(header);
        setFooterView(footer);
        notifyDataSetChanged();
    }

    /**
     * This change happens once. Later calls do nothing, since headerLoaded is never reset here.
     * Row 0 is treated as the header.
     */
    public void showHeader() {
        if (!headerLoaded) {
            headerLoaded = true;
            notifyItemChanged(0);
        }
    }

    public void setHeaderError(boolean error) {
        if (headerError != error) {
            headerError = error;
            notifyItemChanged(0);
        }
    }

    /**
     * 显示footer，表示没有更多
     */
    public void showFooter() {
        // The last adapter row is treated as the footer, so only that row is rebound.
        if (!footerLoaded) {
            footerLoaded = true;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    public void setFooterError(boolean error) {
        if (footerError != error) {
            footerError = error;
            notifyItemChanged(getItemCount() - 1);
        }
    }

    /**
     * Clears every image-failure flag so those rows go back to the content type. The full refresh
     * is issued once, and only if at least one flag was set.
     */
    public void clearLoadFailures() {
        boolean dataChanged = false;
        for (ChapterPage page : data) {
            if (page.isLoadFailure()) {
                dataChanged = true;
                page.setLoadFailure(false);
            }
        }
        if (dataChanged) {
            notifyDataSetChanged();
        }


    }

    /**
     * A footer of type 101 gets a LoadingViewHolder around footerView so onBindFooter can switch
     * between loading, error and no-more states. Without a footer view, the base class creates the
     * holder.
     */
    @Override
    public FixedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        //101 为 footer 的类型
        if (viewType == 101 && footerView != null) {
            return new LoadingViewHolder(footerView);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    /**
     * The current gold balance, read fresh on each call so fee rows and buy checks use the latest
     * value.
     */
    private long getGold2() {
        return UserAccountManager.getInstance().getFundInfo().getGold();
    }

    /**
     * Returns 0 when no ticket list has been loaded, so the ticket button then shows the "get
     * ticket" label.
     */
    private int getTicketCount() {
        if (UserAccountManager.getInstance().getReadTicketList() == null) {
            return 0;
        } else {
            return UserAccountManager.getInstance().getReadTicketList().getCount();
        }
    }

    public ChapterPage getCurrentPage() {
        return currentPage;
    }

    /**
     * Dispatches on the kind chosen by getExtraItemType. position is a data index, as the header
     * offset added in the image-error branch shows.
     */
    @Override
    protected void bindViewHolder(FixedViewHolder holder, ChapterPage page, int position, int viewType) {
        // 费用项
        if (viewType == 1) {
            bindFeeItem(holder, page, position);
            //图片加载错误
        } else if (viewType == 2) {
            //有阅读券且失败已超过30秒，则重新显示内容
            if ((actionListener.getNetworkType() != 0) && ((System.currentTimeMillis() - page.getFailTime()) > 30000L)) {
                // Clearing the flag makes getExtraItemType return the content type, and the change
                // posted here binds the row again with a content holder in place of this error one.
                page.setLoadFailure(false);
                // For example, a page that failed 31,000 ms ago while the network type is non-zero
                // passes the 30,000 ms check and is retried. At 20,000 ms it keeps the error row.
                // post defers the change notice until after the current bind, because RecyclerView
                // rejects change notices while it is laying out.
                final int adapterPosition = getHeaderCount() + position;
                holder.itemView.post(new Runnable() {
                    @Override
                    public void run() {
                        notifyItemChanged(adapterPosition);
                    }
                });
                // The page is about to rebind as content, so it becomes the current page now.
                currentPage = page;
            } else {
                bindImageError(holder, page, position);
            }
            //章节获取错误
        } else if (viewType == 3) {
            // The error row is bound first. While the network type is non-zero and more than
            // 50,000 ms have passed since failTime, every bind of this row asks the listener to
            // reload the chapter. The row stays an error row until the listener replaces its data.
            bindChapterError(holder, page, position);
            //50秒即更新
            if ((actionListener.getNetworkType() != 0) && ((System.currentTimeMillis() - page.getFailTime()) > 50000L)) {
                actionListener.onReloadChapter(page.getChapterIndex());
            }
            //其他情况为图片正常显示
        } else {
            bindContent(holder, page, position);
            currentPage = page;
        }
    }


    /**
     * The buttons are tagged with the holder, not the page, so onClick finds the page by the
     * holder's position at tap time, even after rows have shifted.
     */
    private void bindImageError(FixedViewHolder holder, ChapterPage page, int position) {
        if (holder instanceof ErrorViewHolder) {
            ErrorViewHolder errorHolder = (ErrorViewHolder) holder;
            errorHolder.errorText.setText(R.string.mkz_image_load_error);
            errorHolder.reloadButton.setTag(holder);
            errorHolder.reloadButton.setOnClickListener(this);
            errorHolder.feedbackButton.setTag(holder);
            errorHolder.feedbackButton.setOnClickListener(this);
        }
    }


    /**
     * Same wiring as bindImageError, with only the message changed, since both error kinds share
     * ErrorViewHolder.
     */
    private void bindChapterError(FixedViewHolder holder, ChapterPage page, int position) {
        if (holder instanceof ErrorViewHolder) {
            ErrorViewHolder errorHolder = (ErrorViewHolder) holder;
            errorHolder.errorText.setText(R.string.mkz_chapter_load_error);
            errorHolder.reloadButton.setTag(holder);
            errorHolder.reloadButton.setOnClickListener(this);
            errorHolder.feedbackButton.setTag(holder);
            errorHolder.feedbackButton.setOnClickListener(this);
        }
    }


    /**
     * Shows exactly one of three layouts: not logged in, VIP, or regular. Every view's visibility
     * and text is set on each bind because holders are recycled between those states. The price,
     * buy, ticket and auto-buy views are tagged with the page so onClick can find it.
     */
    private void bindFeeItem(FixedViewHolder holder, ChapterPage page, int position) {
        if (holder instanceof FeeViewHolder) {
            FeeViewHolder feeHolder = (FeeViewHolder) holder;
            feeHolder.chapterTitle.setText(page.getTitle());
            int payCou;
            if (userManager.isVip()) {
                // The VIP price is rounded up: a price of 13 gives 10.4, which becomes 11, and a
                // price of 10 gives 8. onClick repeats this formula for VIP purchases.
                payCou = (int) Math.ceil(page.getPrice() * 0.8F);

            } else {

                payCou = page.getPrice();
            }
            // The HTML markup colours only the amount, and Html.fromHtml turns it into styled
            // text.
            String text = "需支付" + "<font color='#FF7830'>" + String.valueOf(payCou) + "</font>元宝!";
            feeHolder.price.setText(Html.fromHtml(text));
            if (!userManager.isLoggedIn()) {
                feeHolder.needLoginLayout.setVisibility(View.VISIBLE);
                feeHolder.normalLayout.setVisibility(View.GONE);
                feeHolder.vipLayout.setVisibility(View.GONE);
                feeHolder.vipName.setVisibility(View.GONE);
                feeHolder.originPrice.setVisibility(View.GONE);
                feeHolder.normalBuyVip.setVisibility(View.GONE);
                feeHolder.needLoginBuyVip.setVisibility(View.VISIBLE);
                // A page flagged as VIP gets the "free with VIP" prompt, and any other page gets
                // the "discount with VIP" prompt.
                if (page.isVip()) {
                    feeHolder.needLoginBuyVip.setText(R.string.mkz_read_buy_vip_for_free);
                } else {
                    feeHolder.needLoginBuyVip.setText(R.string.mkz_read_buy_vip_for_discount);
                }
                feeHolder.needLoginBuyVip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                feeHolder.needLoginBuyVip.setTag(page);
                feeHolder.needLoginButton.setTag(page);
                feeHolder.loginAutoCheck.setTag(page);
                // Restores or seeds this chapter's auto-buy state, so recycled rows do not carry
                // another chapter's check mark.
                updateSelection(feeHolder.loginAutoCheck, page);
                // Not-logged-in users always see the "get ticket" label, and onClick turns that
                // label into onGetReadTicket.
                feeHolder.loginReadTicketButton.setText(R.string.mkz_get_read_ticket);
                feeHolder.loginReadTicketButton.setTag(page);
            } else {
                if (userManager.isVip()) {
                    feeHolder.needLoginLayout.setVisibility(View.GONE);
                    feeHolder.normalLayout.setVisibility(View.GONE);
                    feeHolder.vipLayout.setVisibility(View.VISIBLE);
                    feeHolder.vipName.setVisibility(View.VISIBLE);
                    feeHolder.originPrice.setVisibility(View.VISIBLE);
                    feeHolder.normalBuyVip.setVisibility(View.GONE);
                    feeHolder.needLoginBuyVip.setVisibility(View.GONE);
                    //设置原价和VIP折扣价
                    feeHolder.originPrice.setText(activity.getString(R.string.mkz_read_origin_price_format, page.getPrice()));
                    feeHolder.vipName.setText("已享受VIP优惠八折购");
                    feeHolder.vipBalance.setText("元宝 " + String.valueOf(getGold2()));
                    feeHolder.vipReadTicketBalance.setText("阅读劵 " + String.valueOf(getTicketCount()));
                    // The label chosen here later decides the click action, because onClick
                    // compares the button's text with the "get ticket" string.
                    if (getTicketCount() > 0) {
                        feeHolder.vipReadTicketButton.setText(R.string.mkz_use_read_ticket);
                    } else {
                        feeHolder.vipReadTicketButton.setText(R.string.mkz_get_read_ticket);
                    }
                    feeHolder.vipReadTicketButton.setTag(page);
                    feeHolder.vipBuyButton.setTag(page);
                    // The discounted price is compared with the balance. For example, with 10 gold
                    // and a price of 13, the charge of 11 exceeds 10, so the button shows the
                    // recharge label.
                    if (payCou > getGold2()) {
                        feeHolder.vipBuyButton.setText(R.string.mkz_read_balance_less_to_charge);
                    } else {
                        feeHolder.vipBuyButton.setText(R.string.mkz_pay_now);
                    }
                    feeHolder.vipAutoCheck.setTag(page);
                    updateSelection(feeHolder.vipAutoCheck, page);
                } else {
                    feeHolder.needLoginLayout.setVisibility(View.GONE);
                    feeHolder.normalLayout.setVisibility(View.VISIBLE);
                    feeHolder.vipLayout.setVisibility(View.GONE);
                    feeHolder.vipName.setVisibility(View.GONE);
                    feeHolder.originPrice.setVisibility(View.GONE);
                    feeHolder.normalBuyVip.setVisibility(View.VISIBLE);
                    feeHolder.needLoginBuyVip.setVisibility(View.GONE);
                    if (page.isVip()) {
                        feeHolder.normalBuyVip.setText(R.string.mkz_read_buy_vip_for_free);
                    } else {
                        feeHolder.normalBuyVip.setText(R.string.mkz_read_buy_vip_for_discount);
                    }
                    feeHolder.normalBuyVip.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
                    // Regular users are shown the full price, since payCou was not discounted in
                    // this branch.
                    feeHolder.normalBalance.setText("元宝 " + String.valueOf(getGold2()));
                    feeHolder.normalReadTicketBalance.setText("阅读劵 " + String.valueOf(getTicketCount()));
                    if (getTicketCount() > 0) {
                        feeHolder.normalReadTicketButton.setText(R.string.mkz_use_read_ticket);
                    } else {
                        feeHolder.normalReadTicketButton.setText(R.string.mkz_get_read_ticket);
                    }
                    feeHolder.normalReadTicketButton.setTag(page);
                    feeHolder.normalBuyButton.setTag(page);
                    // For example, with 12 gold and a price of 13, the balance is short and the
                    // button shows the recharge label.
                    if (payCou > getGold2()) {
                        feeHolder.normalBuyButton.setText(R.string.mkz_read_balance_less_to_charge);
                    } else {
                        feeHolder.normalBuyButton.setText(R.string.mkz_pay_now);
                    }
                    feeHolder.normalAutoCheck.setTag(page);
                    updateSelection(feeHolder.normalAutoCheck, page);
                }
            }
        }
    }

    /**
     * The first bind of a chapter stores the default, so every later bind and click for that
     * chapter sees the same value. All pages of a chapter share one entry, keyed by chapter index.
     */
    private void updateSelection(View check, ChapterPage page) {
        int state = selectionStates.get(page.getChapterIndex(), -1);
        if (state == -1) {
            check.setSelected(selectAllByDefault);
            selectionStates.put(page.getChapterIndex(), selectAllByDefault ? 1 : 0);
        } else {
            check.setSelected(state == 1);
        }
    }

    /**
     * The fee layout comes in a vertical or a horizontal variant, depending on isVerticalLayout.
     * Both error kinds inflate the same layout, and their message is set when bound.
     */
    @Override
    protected FixedViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            if (isVerticalLayout()) {
                return new FeeViewHolder(inflater.inflate(R.layout.mkz_layout_read_fee_item, parent, false));
            } else {
                return new FeeViewHolder(inflater.inflate(R.layout.mkz_layout_read_fee_item_h, parent, false));
            }

        } else if (viewType == 3) {
            return new ErrorViewHolder(inflater.inflate(R.layout.mkz_layout_page_error_item, parent, false));
        } else if (viewType == 2) {
            return new ErrorViewHolder(inflater.inflate(R.layout.mkz_layout_page_error_item, parent, false));
        } else {
            return createContentHolder(parent);
        }
    }


    /**
     * The order of checks matters. A null id is tested first, so a fee page never counts as
     * failed. The failure flag is tested before "dummy", so a flagged dummy page shows as an image
     * error row.
     */
    @Override
    public int getExtraItemType(int position) {
        ChapterPage page = getItem(position);
        if (page.getPageId() == null) {
            return 1;
        } else if (page.isLoadFailure()) {//图片加载错误
            return 2;
        } else if (TextUtils.equals(page.getPageId(), "dummy")) {//章节加载错误
            return 3;
        } else {
            return super.getExtraItemType(position);
        }
    }

    /**
     * The error text is only shown while more pages are expected. Once footerLoaded is set, the
     * no-more layout appears.
     */
    @Override
    protected void onBindFooter(FixedViewHolder holder, int position) {
        if (holder instanceof LoadingViewHolder) {
            LoadingViewHolder footer = (LoadingViewHolder) holder;
            if (footerLoaded) {
                footer.noMoreLayout.setVisibility(View.VISIBLE);
            } else {
                footer.noMoreLayout.setVisibility(View.GONE);
                if (footerError) {
                    footer.loadingText.setText(R.string.mkz_loading_error);
                } else {
                    footer.loadingText.setText(R.string.mkz_loading);
                }
            }
        }
    }

    /**
     * Subclasses return false to get the horizontal fee layout.
     */
    protected boolean isVerticalLayout() {
        return true;
    }

    /**
     * Dispatches on the tapped view's id. Each branch needs the right tag type, and most also need
     * a non-null listener, before doing anything.
     */
    @Override
    public void onClick(View v) {
        // Flips the check mark and writes the new state under the page's chapter index. It applies
        // to the whole chapter, and later binds read it back.
        if ((v.getId() == R.id.login_auto_check) || (v.getId() == R.id.normal_auto_check) || (v.getId() == R.id.vip_auto_check)) {
            if (v.getTag() instanceof ChapterPage) {
                v.setSelected(!v.isSelected());
                selectionStates.put(((ChapterPage) v.getTag()).getChapterIndex(), v.isSelected() ? 1 : 0);
            }
        } else if (v.getId() == R.id.normal_buy_vip) {
            if (actionListener != null) {
                actionListener.onBuyVipClick();
            }
        } else if (v.getId() == R.id.normal_buy) {
            //购买的页面，以及费用
            if (v.getTag() instanceof ChapterPage && actionListener != null) {
                ChapterPage page = (ChapterPage) v.getTag();
                // The regular buy checks the full price against the balance. When the balance is
                // short it reports that and does not attempt the purchase.
                if (page.getPrice() > getGold2()) {
                    actionListener.onBalanceInsufficient();
                } else {
                    // A chapter with no stored entry reads as 0 here, which means no auto-buy.
                    boolean autoBuy = selectionStates.get(page.getChapterIndex()) == 1;
                    actionListener.onBuyPage(autoBuy, data.indexOf(page), page, page.getPrice());
                }

            }
        } else if (v.getId() == R.id.vip_buy) {
            if (v.getTag() instanceof ChapterPage && actionListener != null) {
                ChapterPage page = (ChapterPage) v.getTag();
                // Uses the same rounded 80% formula as bindFeeItem, so the amount charged matches
                // the discounted price shown.
                int vipCou = (int) Math.ceil(page.getPrice() * 0.8F);
                if (vipCou > getGold2()) {
                    actionListener.onBalanceInsufficient();
                } else {
                    boolean autoBuy = selectionStates.get(page.getChapterIndex()) == 1;
                    actionListener.onBuyPage(autoBuy, data.indexOf(page), page, vipCou);
                }
            }
        } else if (v.getId() == R.id.btn_feedback) {
            if (v.getTag() instanceof FixedViewHolder && actionListener != null) {
                // The page is looked up from the holder's current position, so the tap goes to
                // whatever page now occupies that row.
                int position = ((FixedViewHolder) v.getTag()).getAdapterPosition();
                ChapterPage page = getItem(position);
                if (page.isLoadFailure()) {
                    actionListener.onFeedbackPage(page);
                } else if (TextUtils.equals(page.getPageId(), "dummy")) {
                    actionListener.onFeedbackChapter(page.getChapterIndex());
                }
            }
        } else if (v.getId() == R.id.btn_reload) {
            if (v.getTag() instanceof FixedViewHolder && actionListener != null) {
                FixedViewHolder holder = (FixedViewHolder) v.getTag();
                // Rejects a negative position, such as the one a holder reports once it has left
                // the list.
                if (holder.getAdapterPosition() >= 0 && holder.getAdapterPosition() <= getData2().size()) {
                    ChapterPage page = getItem(holder.getAdapterPosition());
                    if (page.isLoadFailure()) {
                        // Clearing the flag lets the row rebind as content and load its image
                        // again. Failed pages nearby in the same chapter are reset too, so one tap
                        // retries the whole chapter.
                        page.setLoadFailure(false);
                        notifyItemChanged(holder.getAdapterPosition());
                        refreshNeighbors(page, holder.getAdapterPosition());
                    } else if (TextUtils.equals(page.getPageId(), "dummy")) {
                        actionListener.onReloadChapter(page.getChapterIndex());
                    }
                }
            }
        } else if ((v.getId() == R.id.normal_read_ticket_btn) || (v.getId() == R.id.vip_read_ticket_btn) || (v.getId() == R.id.login_read_ticket_btn)) {
            Button read_ticket_btn = (Button) v;
            if (v.getTag() instanceof ChapterPage && actionListener != null) {
                ChapterPage page = (ChapterPage) v.getTag();
                // The action follows the label set in bindFeeItem: the "get ticket" text fetches a
                // ticket, and any other label uses one.
                if (activity.getString(R.string.mkz_get_read_ticket).equals(read_ticket_btn.getText())) {
                    actionListener.onGetReadTicket(page);
                } else {
                    actionListener.onUseReadTicket(page, data.indexOf(page));
                }
            }
        }
    }

    /**
     * Walks outward from index in both directions and clears the failure flags of pages in the
     * same chapter. Each walk stops at the first page of another chapter or at the end of the
     * data. For example, retrying a page of chapter 4 refreshes every failed chapter-4 page around
     * it without touching chapters 3 or 5.
     */
    private void refreshNeighbors(ChapterPage originPage, int index) {
        ChapterPage page;
        for (int i = index - 1; i >= 0 && getDataPosition(i) >= 0; i--) {
            page = getItem(i);
            if (page.getChapterIndex() < originPage.getChapterIndex()) {
                break;
            }
            if (page.isLoadFailure()) {
                page.setLoadFailure(false);
                notifyItemChanged(i);
            }
        }
        for (int i = index + 1; getDataPosition(i) < data.size(); i++) {
            page = getItem(i);
            if (page.getChapterIndex() > originPage.getChapterIndex()) {
                break;
            }
            if (page.isLoadFailure()) {
                page.setLoadFailure(false);
                notifyItemChanged(i);
            }
        }
    }

    /**
     * Wraps the footer view, whose no-more layout and loading text onBindFooter switches between.
     */
    protected class LoadingViewHolder extends FixedViewHolder {
        View noMoreLayout;
        TextView loadingText;

        public LoadingViewHolder(View itemView) {
            super(itemView);
            loadingText = (TextView) itemView.findViewById(R.id.loading);
            noMoreLayout = itemView.findViewById(R.id.no_more_layout);
        }
    }

    /**
     * Fills a normal page row. It is called for every row that is not a fee or error row, and
     * currentPage is updated right after.
     */
    protected abstract void bindContent(FixedViewHolder holder, ChapterPage item, int position);

    /**
     * Builds the holder for normal page rows, which every kind other than fee and error uses.
     */
    protected abstract FixedViewHolder createContentHolder(ViewGroup parent);

    public void setClickListener(View.OnClickListener l) {
        clickListener = l;
    }

    /**
     * Looks up the views of all three fee layouts once, so bindFeeItem only has to toggle and fill
     * them.
     */
    private class FeeViewHolder extends FixedViewHolder {
        final TextView chapterTitle;
        final View needLoginLayout;
        final TextView needLoginBuyVip;
        final Button needLoginButton;
        final TextView loginAutoCheck;
        final Button loginReadTicketButton;
        final View normalLayout;
        final TextView normalBalance;
        final TextView originPrice;
        final Button normalBuyButton;
        final TextView normalAutoCheck;
        final TextView price;
        final View vipLayout;
        final TextView vipBalance;
        final TextView vipName;
        final TextView vipAutoCheck;
        final Button vipBuyButton;
        final Button vipReadTicketButton;
        final Button normalReadTicketButton;
        final TextView normalReadTicketBalance;
        final TextView vipReadTicketBalance;
        final TextView normalBuyVip;

        public FeeViewHolder(View itemView) {
            super(itemView);
            chapterTitle = (TextView) itemView.findViewById(R.id.chapter_title);
            price = (TextView) itemView.findViewById(R.id.price);
            needLoginLayout = itemView.findViewById(R.id.need_login_layout);
            needLoginBuyVip = (TextView) itemView.findViewById(R.id.need_login_buy_vip);
            //开通VIP
            needLoginBuyVip.setOnClickListener(clickListener);
            needLoginButton = (Button) needLoginLayout.findViewById(R.id.need_login);
            //未登录立即登录
            needLoginButton.setOnClickListener(clickListener);
            loginAutoCheck = (TextView) needLoginLayout.findViewById(R.id.login_auto_check);
            //自动购买选中
            loginAutoCheck.setOnClickListener(ReadPageAdapter.this);
            loginReadTicketButton = (Button) needLoginLayout.findViewById(R.id.login_read_ticket_btn);
            //使用阅读券 或者获取阅读券
            loginReadTicketButton.setOnClickListener(ReadPageAdapter.this);
            normalLayout = itemView.findViewById(R.id.normal_layout);
            normalReadTicketBalance = (TextView) normalLayout.findViewById(R.id.normal_read_ticket_balance);
            normalBuyVip = (TextView) itemView.findViewById(R.id.normal_buy_vip);
            normalBuyVip.setOnClickListener(ReadPageAdapter.this);
            normalBalance = (TextView) normalLayout.findViewById(R.id.normal_balance);
            normalBuyButton = (Button) normalLayout.findViewById(R.id.normal_buy);
            normalBuyButton.setOnClickListener(ReadPageAdapter.this);
            normalAutoCheck = (TextView) normalLayout.findViewById(R.id.normal_auto_check);
            //自动购买选中
            normalAutoCheck.setOnClickListener(ReadPageAdapter.this);
            normalReadTicketButton = (Button) normalLayout.findViewById(R.id.normal_read_ticket_btn);
            //使用阅读券 或者获取阅读券
            normalReadTicketButton.setOnClickListener(ReadPageAdapter.this);
            vipLayout = itemView.findViewById(R.id.vip_layout);
            // Inside the VIP layout, the ticket balance view uses the id read_ticket_balance,
            // unlike the normal_ prefixed id in the regular layout.
            vipReadTicketBalance = (TextView) vipLayout.findViewById(R.id.read_ticket_balance);
            originPrice = (TextView) itemView.findViewById(R.id.origin_price);
            // Strikes through the original price that VIP rows show next to the discount.
            originPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            vipName = (TextView) itemView.findViewById(R.id.vip_name);
            vipBalance = (TextView) vipLayout.findViewById(R.id.vip_balance);
            vipBuyButton = (Button) vipLayout.findViewById(R.id.vip_buy);
            vipBuyButton.setOnClickListener(ReadPageAdapter.this);
            vipAutoCheck = (TextView) vipLayout.findViewById(R.id.vip_auto_check);
            //自动购买选中
            vipAutoCheck.setOnClickListener(ReadPageAdapter.this);
            vipReadTicketButton = (Button) vipLayout.findViewById(R.id.vip_read_ticket_btn);
            //使用阅读券 或者获取阅读券
            vipReadTicketButton.setOnClickListener(ReadPageAdapter.this);
        }
    }

    /**
     * Shared by image and chapter error rows. Only the message and the click routing differ, and
     * both are set when the row is bound.
     */
    private static class ErrorViewHolder extends FixedViewHolder {
        final TextView errorText;
        final View reloadButton;
        final View feedbackButton;

        public ErrorViewHolder(View itemView) {
            super(itemView);
            errorText = (TextView) itemView.findViewById(R.id.error_txt);
            reloadButton = itemView.findViewById(R.id.btn_reload);
            feedbackButton = itemView.findViewById(R.id.btn_feedback);
        }
    }
}
