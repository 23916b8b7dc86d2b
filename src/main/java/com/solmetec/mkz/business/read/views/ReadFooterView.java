/*
 * Footer shown at the end of the reader, with a loading indicator, a horizontal row of recommended
 * comics, and buttons for monthly-ticket voting, rewarding and sharing. The host must call
 * setComicData before any button is tapped, since each handler reads the stored comic. Vote and
 * reward send users without a uid to the login screen; otherwise each opens a dialog on the
 * hosting FragmentActivity. Share and recommendation taps also report an analytics event built
 * from the comic's name, author and first tag.
 */
package com.solmetec.mkz.business.read.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.adapter.HeaderFooterRecyclerAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.social.share.ShareHelper;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.detail.vote.DonateDialogFragment;
import com.solmetec.mkz.business.detail.vote.VoteDialogFragment;
import com.solmetec.mkz.business.read.ReadActivity;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.views.MkzLoadingView;

import java.util.HashMap;
import java.util.List;

/**
 * 阅览界面的footer视图
 */

public class ReadFooterView extends FrameLayout implements View.OnClickListener{

    /**
     * Horizontal row of recommended comics; it can be tied to an outer scrolling view through
     * setParentRecyclerView.
     */
    private InterceptParentRecyclerView recyclerView;
    private MkzLoadingView loadingView;
    private ComicBean comic;
    private FragmentManager fragmentManager;

    /**
     * Constructor context, kept so onShareClick can check whether the host is a ReadActivity.
     */
    private Context context;

    public ReadFooterView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public ReadFooterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ReadFooterView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }
    private void initView(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.mkz_layout_read_foot_loading, this, true);
        // Full width and wrap-content height, so the footer fits into whatever list or container
        // holds it.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        loadingView = ((MkzLoadingView) findViewById(R.id.loading_view));

        recyclerView = ((InterceptParentRecyclerView) findViewById(R.id.recycler));
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(manager);
        // Divider follows the manager's horizontal orientation, so it is drawn between
        // side-by-side items.
        DividerItemDecoration itemDecoration = new DividerItemDecoration(recyclerView.getContext(), manager.getOrientation());
        itemDecoration.setDrawable(getResources().getDrawable(R.drawable.mkz_recycler_h_divider));
        recyclerView.addItemDecoration(itemDecoration);

        findViewById(R.id.footer_month_ticket).setOnClickListener(this);
        findViewById(R.id.footer_reward).setOnClickListener(this);
        findViewById(R.id.footer_share).setOnClickListener(this);
    }
    /**
     * Store the comic the footer buttons act on. The fragment manager is kept, but the dialogs use
     * the hosting activity's support fragment manager.
     */
    public void setComicData(final ComicBean comic, FragmentManager fragmentManager) {
        this.comic = comic;
        this.fragmentManager = fragmentManager;
    }

    /**
     * True shows the view with id loading and hides the MkzLoadingView; false swaps them.
     */
    public void setReadModeReel(boolean flag) {
        if(flag){
            findViewById(R.id.loading).setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }else{
            findViewById(R.id.loading).setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Registers the outer scrolling view, so horizontal drags on the recommendation row are not
     * intercepted by it.
     */
    public void setParentRecyclerView(ViewGroup parent){
        this.recyclerView.setParent(parent);
    }
    /**
     * A null or empty list hides the whole recommendation section. Otherwise a new adapter
     * replaces any earlier one.
     */
    public void setRecommendList(List<ComicBean> comic) {
        if(ListUtils.isNullOrEmpty(comic)){
            findViewById(R.id.recommend_layout).setVisibility(View.GONE);
        }else{
            findViewById(R.id.recommend_layout).setVisibility(View.VISIBLE);
            recyclerView.setAdapter(new RecommendAdapter(getContext(), comic));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.footer_month_ticket:
                onMonthTicketClick();
                break;
            case R.id.footer_reward:
                onRewardClick();
                break;
            case R.id.footer_share:
                onShareClick();
                break;
        }
    }

    private void onMonthTicketClick() {
        // No uid means not logged in, so the login screen opens instead of the dialog.
        if(UserAccountManager.getInstance().isUidEmpty()){
            goToLogin();
        }else{
            Context context = getContext();
            // The dialog needs a support fragment manager, so nothing opens when the host is not a
            // FragmentActivity.
            if(context instanceof FragmentActivity){
                // The second argument is a source tag passed through to the dialog.
                VoteDialogFragment fragment = VoteDialogFragment.newInstance(comic, "readEndVote");
                fragment.show(((FragmentActivity) context).getSupportFragmentManager(),"");
            }
        }
    }

    private void onRewardClick() {
        if(UserAccountManager.getInstance().isUidEmpty()){
            goToLogin();
        }else{
            Context context = getContext();
            if(context instanceof FragmentActivity){
                DonateDialogFragment fragment = DonateDialogFragment.newInstance(comic, "readEndReward");
                fragment.show(((FragmentActivity) context).getSupportFragmentManager(),"");
            }
        }
    }
    private void onShareClick(){
        Context context = getContext();
        // Sharing needs an Activity. The analytics event below is reported even when this check
        // fails.
        if(context instanceof Activity){
            ShareHelper.shareWithUrl((Activity) context, comic, "http://a.app.qq.com/o/simple.jsp?pkgname=com.solmetec.mkz");
        }
        // Event parameters: comic title, author and the first tag of the comic's label.
        HashMap<String, String> map = new HashMap<>();
        map.put("comicTitle", comic.getComicName());
        map.put("authorTitle", comic.getAuthorName());
        map.put("themeTitle", DataFormatUtils.firstTagName(comic.getLabel()));
        // Lets the reader record the current page before leaving for the share flow.
        if(this.context instanceof ReadActivity){
            ((ReadActivity)this.context).saveLastPageId();
        }
        //分享 readEndShare
        MobclickAgent.onEvent(context,"readEndShare",map);
    }
    private void goToLogin(){
        Context context = getContext();
        Intent intent = new Intent(context, LoginActivity.class);
        context.startActivity(intent);
    }

    /**
     * Adapter for the recommendation row. Each bound item view carries its ComicBean as a tag, so
     * the adapter itself serves as the one click listener for every item.
     */
    private static class RecommendAdapter extends HeaderFooterRecyclerAdapter implements View.OnClickListener{

        private Context context;
        private LayoutInflater inflater;
        public RecommendAdapter(Context context, List<ComicBean> data) {
            super(data);
            this.context = context;
            this.inflater = LayoutInflater.from(context);
        }

        protected void bindItem(ComicViewHolder holder, ComicBean item, int position, int itemViewType) {
            // Loads the cover through a size-suffixed image URL, with 0 as the placeholder
            // argument.
            ImageLoader2.loadImageWithHolder(context, ImageLoader2.buildImageUrl(item.getCover(), "!cover-200-x"), 0, holder.coverView);
            holder.nameView.setText(item.getComicName());
            // The tag is what onClick reads back to find which comic was tapped.
            holder.itemView.setTag(item);
            holder.itemView.setOnClickListener(this);
        }

        protected ComicViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = inflater.inflate(R.layout.mkz_layout_detail_recommend_item, parent, false);
            return new ComicViewHolder(view);
        }

        @Override
        public void onClick(View v) {
            Object tag = v.getTag();
            // Views without a ComicBean tag are ignored.
            if(tag instanceof ComicBean){
                ComicBean comic = (ComicBean) tag;
                // Opens the detail screen for the tapped comic, then reports the recommendation
                // event with the same fields as sharing.
                context.startActivity(ComicDetailActivity.buildIntent(comic.getComicId()));
                HashMap<String, String> map = new HashMap<>();
                map.put("comicTitle", comic.getComicName());
                map.put("authorTitle", comic.getAuthorName());
                map.put("themeTitle", DataFormatUtils.firstTagName(comic.getLabel()));
                //推荐 readEndRecommend
                MobclickAgent.onEvent(context,"readEndRecommend",map);
            }
        }

        @Override
        protected void bindViewHolder(RecyclerView.ViewHolder holder, Object item, int position, int itemViewType) {
            // The base class hands over untyped holders and items, which are cast to the types
            // createItemView and the data list supply.
            bindItem((ComicViewHolder)holder,(ComicBean) item,position,itemViewType);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent,viewType);
        }
    }

    /**
     * Holds the name and cover views, so binding does not repeat the findViewById lookups.
     */
    private static class ComicViewHolder extends RecyclerView.ViewHolder{
        TextView nameView;
        ImageView coverView;
        public ComicViewHolder(View itemView) {
            super(itemView);
            nameView = ((TextView) itemView.findViewById(R.id.comic_name));
            coverView = ((ImageView) itemView.findViewById(R.id.comic_img));
        }
    }
}
