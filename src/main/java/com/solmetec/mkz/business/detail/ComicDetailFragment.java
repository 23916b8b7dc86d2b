/*
 * Shows the detail tab for one comic: an introduction that can be expanded or collapsed, score,
 * vote and donate buttons, the top fans' avatars and a row of recommended comics. All data comes
 * from a ComicBundle passed in the arguments. onViewCreated binds the introduction and scores, and
 * onActivityCreated adds the recommendations and starts an async top-fans request. Score, vote and
 * donate need a login: without one, the login screen opens with request code 1101, 1102 or 1103,
 * and onActivityResult reopens the matching dialog. The dialogs report back through the listener
 * methods at the end, which update labels and set a per-comic flag in DetailPreferences.
 */
package com.solmetec.mkz.business.detail;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBundle;
import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.bean.ComicFans;
import com.solmetec.mkz.bean.ComicFansListResult;
import com.solmetec.mkz.bean.ComicScoreInfo;
import com.solmetec.mkz.business.detail.prefs.DetailPreferences;
import com.solmetec.mkz.business.detail.vote.DonateDialogFragment;
import com.solmetec.mkz.business.detail.vote.RatingDialogFragment;
import com.solmetec.mkz.business.detail.vote.VoteDialogFragment;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.home.UserHomeActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Subscription;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the callbacks of the rating, donate and vote dialogs that this fragment opens from
 * onClick and onActivityResult.
 */
public class ComicDetailFragment extends ScrollableDetailFragment
        implements View.OnClickListener, RatingDialogFragment.OnRatingSubmittedListener,
        DonateDialogFragment.DonateListener, VoteDialogFragment.OnVoteListener {
    /**
     * Formats with one decimal place between literal text, so a value of 8.6 keeps its single
     * decimal digit and 8 prints as 8.0.
     */
    private static final DecimalFormat scoreFormat=new DecimalFormat("评分(0.0)");
    private ComicBundle comicInfo;
    /**
     * Puts the three values into the arguments under fixed keys; onViewCreated reads the comic
     * back from "arg_detail", so callers must build the fragment through this method.
     */
    public static ComicDetailFragment newInstance(int spaceScroll,int selectedTab,ComicBundle comicInfo){
        ComicDetailFragment fragment=new ComicDetailFragment();
        Bundle arg=new Bundle();
        arg.putInt("args_space_scroll",spaceScroll);
        arg.putSerializable("arg_detail",comicInfo);
        arg.putInt("args_tab_index",selectedTab);
        fragment.setArguments(arg);
        return fragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup contentView) {
        return inflater.inflate(R.layout.mkz_layout_comic_detail,contentView,false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments or a bundle nothing is bound and comicInfo stays null, which also
        // makes onActivityCreated skip its work.
        if(getArguments()!=null) {
            comicInfo = (ComicBundle) getArguments().getSerializable("arg_detail");
            if(comicInfo!=null) {
                // A tap anywhere in the intro area flips introExpanded in onClick and rebinds.
                view.findViewById(R.id.intro_layout).setOnClickListener(this);
                bindIntro(view);
                bindScores(view);
            }
        }
    }

    /**
     * Runs on first bind and again on every expand, collapse or intro tap, rebuilding the text
     * from the comic detail according to introExpanded.
     */
    private void bindIntro(View root){
        boolean isIntroEmpty= TextUtils.isEmpty(comicInfo.getComicDetail().getContent())&&
                TextUtils.isEmpty(comicInfo.getComicDetail().getNotice());
        // The section is hidden only when both the content and the notice are empty; either one
        // alone keeps it visible.
        if(isIntroEmpty) {
            //给一个空状态页面没有，直接不显示了
            root.findViewById(R.id.intro_layout).setVisibility(View.GONE);
        }else{
            TextView text=(TextView) root.findViewById(R.id.introduction);
            String content=getString(R.string.mkz_comic_introduction,comicInfo.getComicDetail().getContent());
            // Line breaks are stripped so the width-based row estimate below treats the content as
            // one run; the notice is later joined after a single newline.
            content=content.replace("\r","").replace("\n","");
            StringBuilder allTextBuilder=new StringBuilder();
            allTextBuilder.append(content);
            String notice="";
            boolean isNoticeEmpty= TextUtils.isEmpty(comicInfo.getComicDetail().getNotice());
            if(!isNoticeEmpty) {
                notice=getString(R.string.mkz_comic_notice,comicInfo.getComicDetail().getNotice());
                notice=notice.replace("\r","").replace("\n","");
                allTextBuilder.append("\n").append(notice);
            }
            //简略模式下，需要知道最大能放下三行的文本长度
            //实际可用宽度需要减去两边的两个15dp
            int line=(int)text.getPaint().measureText(allTextBuilder.toString())/(AppInitializer.screenWidth -DeviceUtils.dp2px(getContext(),15)*2)+1;
            // line estimates rows for content plus notice, simpleLine for content alone: measured
            // pixel width cast to int, divided by screen width minus 30dp, plus one. Example: a
            // 1080px screen at 45px per 15dp leaves 990px, and 2500px of text gives 2500/990 = 2,
            // so 3 rows.
            int simpleLine=(int)text.getPaint().measureText(content)/(AppInitializer.screenWidth -DeviceUtils.dp2px(getContext(),15)*2)+1;
            // Expanded mode decides on the full text including the notice; collapsed mode decides
            // on the content alone, because the notice is never shown collapsed.
            if(introExpanded){
                if(line>3){
                    text.setText(allTextBuilder);
                    // INVISIBLE keeps the expand button's layout space while the collapse button
                    // takes its turn.
                    root.findViewById(R.id.btn_expand).setVisibility(View.INVISIBLE);
                    View collapse=root.findViewById(R.id.btn_collapse);
                    collapse.setVisibility(View.VISIBLE);
                    collapse.setOnClickListener(this);
                }else{
                    text.setText(allTextBuilder);//根本不需要展开功能
                    root.findViewById(R.id.btn_expand).setVisibility(View.GONE);
                    root.findViewById(R.id.btn_collapse).setVisibility(View.GONE);
                }
            }else{
                // Content longer than three rows is cut by truncateIntro and the expand button is
                // offered.
                if(simpleLine>3){
                    text.setText(truncateIntro(content,text.getPaint()));
                    View expand=root.findViewById(R.id.btn_expand);
                    expand.setVisibility(View.VISIBLE);
                    expand.setOnClickListener(this);
                    root.findViewById(R.id.btn_collapse).setVisibility(View.GONE);
                }else{//根本就不由要展开
                    text.setText(content);
                    // The content fits, but a notice still needs an expand button, since collapsed
                    // mode shows only the content.
                    if(isNoticeEmpty){
                        root.findViewById(R.id.btn_expand).setVisibility(View.GONE);
                        root.findViewById(R.id.btn_collapse).setVisibility(View.GONE);
                    }else{
                        View expand=root.findViewById(R.id.btn_expand);
                        expand.setVisibility(View.VISIBLE);
                        expand.setOnClickListener(this);
                        root.findViewById(R.id.btn_collapse).setVisibility(View.GONE);
                    }

                }
            }


        }

    }

    /** 用来保存简介区域的状态*/
    private boolean introExpanded;
    /**
     * 简略模式下，需要截取一部分的文字，设计为3行的文本。*/
    private String truncateIntro(String intro,Paint paint){
        //用一个汉字 ‘我’ 计算能放下的文字的个数，设置屏幕的正常边距15dp,两边
        int textWidth=(int)paint.measureText("我");
        // Character budget is glyphs of one wide character per row, times three rows, minus two.
        // Example: 990px available and a 42px glyph give 990/42 = 23, then 23*3-2 = 67.
        int textNum=(AppInitializer.screenWidth -DeviceUtils.dp2px(getContext(),15)*2)/textWidth *3-2;
        // Content of exactly textNum or more characters is cut to its first textNum characters;
        // shorter content is returned unchanged.
        return intro.length()>=textNum?intro.substring(0,textNum):intro;
    }

    /**
     * Wires the three buttons to onClick and sets their labels from the comic detail.
     */
    private void bindScores(View root){
        TextView score=(TextView)root.findViewById(R.id.comic_score);//漫画评分
        TextView vote=(TextView)root.findViewById(R.id.comic_vote);//感觉有点儿投月票的意思
        TextView donate=(TextView)root.findViewById(R.id.comic_donate);//打赏
        score.setOnClickListener(this);
        vote.setOnClickListener(this);
        donate.setOnClickListener(this);
        ComicDetail detail=comicInfo.getComicDetail();
        // Zero or negative scores show the no-score text; otherwise the score is divided by ten,
        // so 86 is shown as 8.6.
        if(detail.getScore()<=0){
            score.setText(R.string.mkz_detail_no_score);
        }else{
            score.setText(scoreFormat.format(((float)detail.getScore())/10));
        }

        // A zero count shows a fixed label, and any other count is shown abbreviated by
        // DataFormatUtils; the donate label uses the play count.
        if(detail.getVoteCount()==0){
            vote.setText("投月票");
        }else{
            vote.setText(getString(R.string.mkz_detail_vote_num_format, DataFormatUtils.formatNumber(detail.getVoteCount())));
        }

        if(detail.getPlayCount()==0){
            donate.setText("打赏");
        }else {
            donate.setText(getString(R.string.mkz_detail_donate_num_format,
                    DataFormatUtils.formatNumber(detail.getPlayCount())));
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // comicInfo is null when onViewCreated found no arguments, and then nothing here runs.
        if(comicInfo!=null) {
            showRecommend(comicInfo.getComics());
            // Guests send an empty map; logged-in users add uid and sign. The request asks for
            // page 1 with four fans and delivers results on the main thread.
            Map<String,String> sign=new HashMap<>();
            if(UserAccountManager.getInstance().isLoggedIn()){
                sign.put("uid",UserAccountManager.getInstance().getUid());
                sign.put("sign",UserAccountManager.getInstance().getSign());
            }
            //加载前几位粉丝，用于显示头像
            RetrofitApiClient.getInstance(getContext()).getActivityTopFans(comicInfo.getComicDetail().getComicId(),1,4,sign)
                    .compose(this.<ComicFansListResult>bindToLifecycle())
                    .subscribeOn(rx.schedulers.Schedulers.io())
                    .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new rx.functions.Action1<ComicFansListResult>() {
                        @Override
                        public void call(ComicFansListResult comicFans) {
                            // A null result passes null, which bindFans treats like an empty list
                            // and hides the fans layout.
                            bindFans(comicFans != null ? comicFans.getList() : null);
                        }
                    }, new rx.functions.Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

            showState(1);
        }
    }
    //绑定粉丝头像
    private void bindFans(List<ComicFans> fansList){
        // Skips binding when the fragment has no view at the time the response arrives.
        if(getView()!=null) {
            View parent = getView().findViewById(R.id.fans_layout);
            if (ListUtils.isNullOrEmpty(fansList)) {
                parent.setVisibility(View.GONE);
            } else {
                parent.setVisibility(View.VISIBLE);
                // At most three avatars are drawn; more only caps the count when four or more fans
                // arrived.
                boolean more= fansList.size()>3;
                ImageView first = (ImageView) parent.findViewById(R.id.fans_first);
                ImageView second = (ImageView) parent.findViewById(R.id.fans_second);
                ImageView third = (ImageView) parent.findViewById(R.id.fans_third);
                ImageView[] views = {first, second, third};
                // Fills slots from the right. With two fans, i=1 goes to views[2] and i=0 to
                // views[1], and views[0] is left untouched. With four fans, indices 2, 1 and 0
                // fill views 2, 1 and 0.
                for(int i=(more?3:fansList.size())-1,j=2;i>=0&&j>=0;i--,j--){
                    ImageView img=views[j];
                    ImageLoader2.loadImage(getContext(),
                            ImageLoader2.buildImageUrl(fansList.get(i).getAvatar(),"!avatar-100"),img);
                }
                // The arrow and the click handler are enabled only when fans exist; a click opens
                // the full fans list in onClick.
                parent.findViewById(R.id.arrow).setVisibility(View.VISIBLE);
                parent.setEnabled(true);
                parent.setOnClickListener(this);
            }
        }
    }

    /**
     * 该方法供外部控制 推荐漫画的显示。*/
    public void showRecommend(List<ComicBean> recommends){

        // Null or empty lists are ignored, leaving the recommend layout as the XML defines it.
        if(!ListUtils.isNullOrEmpty(recommends)) {
            bindRecommend(recommends);
        }
    }

    /**
     * Requires a created view. Items are appended to scrollLayout without removing existing
     * children, so each call adds one more row of items.
     */
    private void bindRecommend(final List<ComicBean> recommends){
        final View root=getView();
        LinearLayout scrollLayout=(LinearLayout)root.findViewById(R.id.recommend_scroll_layout);
        View recommendLayout=root.findViewById(R.id.recommend_layout);//相关漫画
        if(ListUtils.isNullOrEmpty(recommends)){
            recommendLayout.setVisibility(View.GONE);
        }else{
            recommendLayout.setVisibility(View.VISIBLE);
            LayoutInflater inflater= LayoutInflater.from(getContext());
            int space=DeviceUtils.dp2px(getContext(),10);
            int itemWidth=DeviceUtils.dp2px(getContext(),96);
            int coverHeight=DeviceUtils.dp2px(getContext(),128);
            int nameHeight=DeviceUtils.dp2px(getContext(),24);


            // One LayoutParams instance is shared by all items: 96dp wide, 128dp cover plus 24dp
            // name for 152dp tall, with a 10dp right margin.
            LinearLayout.LayoutParams lp=new LinearLayout.LayoutParams(itemWidth,coverHeight+nameHeight);
            lp.rightMargin=space;
            for(ComicBean comic:recommends){
                View view=inflater.inflate(R.layout.mkz_layout_detail_recommend_item,scrollLayout,false);
                // onClick checks this tag before any view id to recognise a recommendation tap and
                // read its comic id.
                view.setTag(comic);
                view.setOnClickListener(this);
                ImageView cover=(ImageView) view.findViewById(R.id.comic_img);
                // The cover is resized to the item width and cover height so every cover matches
                // the shared item size.
                ViewGroup.LayoutParams sw320Lp=cover.getLayoutParams();
                sw320Lp.width=itemWidth;sw320Lp.height=coverHeight;
                cover.setLayoutParams(sw320Lp);
                ImageLoader2.loadImageWithHolder(getContext(),
                        ImageLoader2.buildImageUrl(comic.getCover(),"!cover-200-x"),
                        0, //不想要默认背景
                        cover
                );

                ((TextView)view.findViewById(R.id.comic_name)).setText(comic.getComicName());
                scrollLayout.addView(view,lp);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //登陆返回
        if(resultCode== 32) {
            if (requestCode == 1101) {
                showScoreDialog();
            }else if(requestCode==1102){
                VoteDialogFragment fragment=VoteDialogFragment.newInstance(comicInfo.getComicDetail(),"detailVote");
                // Here the dialog goes through getFragmentManager with this fragment as its
                // target, while onClick shows the same dialog through getChildFragmentManager.
                fragment.setTargetFragment(this,1);
                fragment.show(getFragmentManager(),"vote");
            }else if(requestCode==1103){
                DonateDialogFragment fragment=DonateDialogFragment.newInstance(comicInfo.getComicDetail(),"detailReward");
                fragment.setTargetFragment(this,1);
                fragment.show(getFragmentManager(),"donate");
            }
        }
    }

    /**
     * The request is started from the hosting activity, so the result is delivered to the activity
     * first, and this fragment's onActivityResult runs only if the activity passes it on.
     */
    private void startLoginForResult(int requestCode){
        Intent intent=new Intent(getActivity(), LoginActivity.class);
        getActivity().startActivityForResult(intent,requestCode);
    }

    /**
     * Kept so the loading dialog's cancel listener can stop an in-flight score request.
     */
    private Subscription requestSubscription;
    private void showScoreDialog(){
        UserAccountManager manager=UserAccountManager.getInstance();
        // Cancelling the loading dialog unsubscribes the pending request so neither callback runs
        // afterwards.
        final Dialog loadingDialog= DialogToastUtils.showLoadingDialog(getContext(), "", false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(requestSubscription!=null&& !requestSubscription.isUnsubscribed()){
                    requestSubscription.unsubscribe();
                }
            }
        });
        // Sends the logged-in user's uid and sign; both callers reach this point only after a
        // login check or a login result.
        requestSubscription=RetrofitApiClient.getInstance(getContext())
                .getComicScoreInfo(comicInfo.getComicDetail().getComicId(),manager.getUid(),manager.getSign())
                .compose(this.<ComicScoreInfo>bindToLifecycle())
                .subscribeOn(rx.schedulers.Schedulers.io())
                .observeOn(rx.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new rx.functions.Action1<ComicScoreInfo>() {
                    @Override
                    public void call(ComicScoreInfo comicScoreInfo) {
                        // On success the loading dialog closes and the rating dialog opens as a
                        // child fragment with the fetched score info.
                        DialogToastUtils.dismissDialog(loadingDialog);
                        RatingDialogFragment.newInstance(comicInfo.getComicDetail().getComicId(),comicScoreInfo)
                                .show(getChildFragmentManager(),"score");
                    }
                }, new rx.functions.Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(getContext(),"获取评论信息失败",false);
                    }
                });

        // An analytics event with the comic title, author and first tag is sent on every call,
        // whatever the request's outcome.
        Map<String,String> himeCatParam=new HashMap<>();
        himeCatParam.put("comicTitle",comicInfo.getComicDetail().getComicName());
        himeCatParam.put("authorTitle",comicInfo.getComicDetail().getAuthorName());
        himeCatParam.put("themeTitle", DataFormatUtils.firstTagName(comicInfo.getComicDetail().getLabel()));
        com.umeng.analytics.MobclickAgent.onEvent(getContext(),"detailGrade",himeCatParam);
    }

    //点击事件处理
    @Override
    public void onClick(View v) {
        // Recommendation items are matched by tag before any id comparison.
        if(v.getTag() instanceof ComicBean){
            startActivity(ComicDetailActivity.buildIntent(((ComicBean)v.getTag()).getComicId()));
            Map<String,String> himeCatParam=new HashMap<>();
            himeCatParam.put("comicTitle",comicInfo.getComicDetail().getComicName());
            himeCatParam.put("authorTitle",comicInfo.getComicDetail().getAuthorName());
            himeCatParam.put("themeTitle", DataFormatUtils.firstTagName(comicInfo.getComicDetail().getLabel()));
            com.umeng.analytics.MobclickAgent.onEvent(getContext(),"detailAuthorProduction",himeCatParam);
        }else if(v.getId()==R.id.comic_score){
            // Score, vote and donate each open their dialog directly when logged in, otherwise
            // start login with their own request code.
            if(UserAccountManager.getInstance().isLoggedIn()) {
                showScoreDialog();
            }else{
                startLoginForResult(1101);
            }

        }else if(v.getId()==R.id.comic_vote){
            if(UserAccountManager.getInstance().isLoggedIn()) {
                VoteDialogFragment.newInstance(comicInfo.getComicDetail(),"detailVote")
                        .show(getChildFragmentManager(),"vote");
            }else{
                startLoginForResult(1102);
            }

        }else if(v.getId()==R.id.comic_donate){
            if(UserAccountManager.getInstance().isLoggedIn()) {
                DonateDialogFragment.newInstance(comicInfo.getComicDetail(),"detailReward")
                        .show(getChildFragmentManager(),"donate");
            }else{
                startLoginForResult(1103);
            }
        }else if(v.getId()==R.id.fans_layout){
            startActivity(ComicFansListActivity.createIntent(getContext(),
                    comicInfo.getComicDetail().getComicId(),
                    comicInfo.getComicDetail().getComicName()));

            Map<String,String> himeCatParam=new HashMap<>();
            himeCatParam.put("comicTitle",comicInfo.getComicDetail().getComicName());
            himeCatParam.put("authorTitle",comicInfo.getComicDetail().getAuthorName());
            himeCatParam.put("themeTitle", DataFormatUtils.firstTagName(comicInfo.getComicDetail().getLabel()));
            com.umeng.analytics.MobclickAgent.onEvent(getContext(),"detailFansList",himeCatParam);
        }else if(v.getId()==R.id.author_layout){
            startActivity(UserHomeActivity.createIntent(
                    comicInfo.getComicDetail().getAuthorId(),true));
            Map<String,String> himeCatParam=new HashMap<>();
            himeCatParam.put("comicTitle",comicInfo.getComicDetail().getComicName());
            himeCatParam.put("authorTitle",comicInfo.getComicDetail().getAuthorName());
            himeCatParam.put("themeTitle", DataFormatUtils.firstTagName(comicInfo.getComicDetail().getLabel()));
            com.umeng.analytics.MobclickAgent.onEvent(getContext(),"detailAuthorClick",himeCatParam);
        }else if(v.getId()==R.id.btn_expand){
            // Expand and collapse set the state explicitly; the intro area below toggles it.
            introExpanded=true;
            bindIntro(getView());
        }else if(v.getId()==R.id.btn_collapse){
            introExpanded=false;
            bindIntro(getView());
        }else if(v.getId()==R.id.intro_layout){
            introExpanded=!introExpanded;
            bindIntro(getView());
        }
    }

    @Override
    public void onScoreSubmitted() {
        // The flag is stored only while the view exists, but the analytics event is sent in every
        // case.
        if(getView()!=null) {
            DetailPreferences.putDetailFlag(getContext(), comicInfo.getComicDetail().getComicId(), true);
        }

        Map<String,String> himeCatParam=new HashMap<>();
        // The event value is the comic name, an underscore and the score count as loaded, which
        // this method does not update.
        himeCatParam.put("comicTitle_grade",comicInfo.getComicDetail().getComicName()+"_"+comicInfo.getComicDetail().getScoreCount());
        com.umeng.analytics.MobclickAgent.onEvent(getContext(),"detailGradeConfirm",himeCatParam);
    }

    @Override
    public void onVoteSuccess(int countDiff) {
        if(getView()!=null) {
            TextView vote = (TextView) getView().findViewById(R.id.comic_vote);
            // The label shows the stored vote count plus countDiff, and the stored count is not
            // changed. Example: stored 120 and a diff of 1 gives 121, and a later success with a
            // diff of 2 gives 122.
            vote.setText(getString(R.string.mkz_detail_vote_num_format,
                    DataFormatUtils.formatNumber(comicInfo.getComicDetail().getVoteCount() + countDiff)));
            DetailPreferences.putDetailFlag(getContext(), comicInfo.getComicDetail().getComicId(), true);
        }

    }

    @Override
    public void onDonated(int donateCount) {
        if(getView()!=null) {
            TextView donate = (TextView) getView().findViewById(R.id.comic_donate);
            // Same pattern for donations: the stored play count plus donateCount, with the stored
            // value left unchanged.
            donate.setText(getString(R.string.mkz_detail_donate_num_format,
                    DataFormatUtils.formatNumber(comicInfo.getComicDetail().getPlayCount() + donateCount)));
            DetailPreferences.putDetailFlag(getContext(), comicInfo.getComicDetail().getComicId(), true);
        }
    }
}
