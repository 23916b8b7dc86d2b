/*
 * Shows a user's profile page. onCreate reads uid and is_author from the launching URI and
 * compares uid with the signed-in account to set isSelf. loadUserData then picks one of three
 * request paths (own profile, author, other user) and binds the header, counts and follow button
 * from the result. Authors then get a UserWorksFragment; everyone else gets a strip of collected
 * comics followed by a UserActivityFragment, both added through the one FragmentTransaction begun
 * in onCreate and sized with contentHeight. Follow and unfollow go through RetrofitApiClient and
 * are then pushed to FollowManager and the UserFollowManager cache, and the activity listens to
 * FollowManager's subject and the account status subject to refresh itself. Scroll offsets
 * reported through PositionListener slide the header up and show the title once past a threshold.
 */
package com.solmetec.mkz.business.user.home;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.adapter.HeaderFooterRecyclerAdapter;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.RouterUtils;
import com.solmetec.library.util.StatusBarUtils;
import com.solmetec.library.util.StringUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.AuthorInfo;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanListResult;
import com.solmetec.mkz.bean.OtherUserInfo;
import com.solmetec.mkz.bean.UserFollower;
import com.solmetec.mkz.bean.UserFollowerListResult;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.UserRelationInfo;
import com.solmetec.mkz.bean.social.FollowResult;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.user.LoginActivity;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.UserFollowManager;
import com.solmetec.mkz.business.user.center.UserSettingActivity;
import com.solmetec.mkz.business.user.social.FollowManager;
import com.solmetec.mkz.business.user.social.UserRelationActivity;
import com.solmetec.mkz.common.callback.PositionListener;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人主页
 * UserHomeActivity
 */

public class UserHomeActivity extends BaseRxActivity implements View.OnClickListener, PositionListener {

    /**
     * Title bar shown over the header; it gets top padding equal to the status bar height on API
     * levels above KitKat.
     */
    private View titleLayout;
    private TextView titleText;

    /**
     * Header container that onPositionChanged moves upward as the page scrolls; on API levels
     * above KitKat it is padded at the top by the status bar height.
     */
    private View contentLayout;

    private ImageView avatarImage;
    private ImageView typeImage;
    private TextView nameText;
    private TextView infoText;

    private TextView fansNumText;
    private TextView focusNumText;
    private View followButton;
    private TextView followText;

    private TextView collectTitleText;

    /**
     * Profile of the viewed user when it is not the signed-in account, stored by bindOtherUser.
     * The own-profile path never sets it: onFollowClicked and updateTitle branch on isSelf before
     * reading it, and updateFollowButton is reached only through bindRelationCounts, which only
     * the non-self paths call.
     */
    private OtherUserInfo userInfo;

    private String userId;
    /**
     * True when the uid from the URI equals the signed-in account's uid. It selects the signed
     * requests, the edit-info button, the analytics event names and the fragment title throughout.
     */
    private boolean isSelf;
    /**
     * Adapter for the follow and fans count items; the FollowManager subscriber touches it only
     * when it is non-null.
     */
    private CountAdapter countAdapter;
    private FragmentManager fragmentManager;
    /**
     * One transaction, begun in onCreate; showContentFragment or showCollections adds the page's
     * lower fragment to it and commits it.
     */
    private FragmentTransaction fragmentTransaction;
    private Fragment fragment;
    private boolean isAuthor;

    /**
     * Set when a follow change arrives while viewing one's own page, so that onResume reloads the
     * profile once and clears the flag.
     */
    private boolean pendingRefresh;
    /**
     * Avatar URL from the last bound profile, passed to UserActivityFragment by showCollections.
     */
    private String avatarUrl;



    /**
     * Count entry for CountAdapter. Type 2 is the follow count and type 3 the fans count, which is
     * how setFollowCount, addFansCount and onCountItemClick treat them.
     */
    private static class CountItem {
        int type;
        long count;
        String title;
    }

    /**
     * Holds the count, label and clickable container views of one inflated
     * mkz_user_home_count_item row.
     */
    private static class CountViewHolder extends RecyclerView.ViewHolder {

        TextView countText;
        TextView nameText;
        View itemLayout;

        public CountViewHolder(View itemView) {
            super(itemView);
            countText = (TextView) itemView.findViewById(R.id.tv_num);
            nameText = (TextView) itemView.findViewById(R.id.tv_name);
            itemLayout = itemView.findViewById(R.id.content_layout);
        }
    }

    /**
     * Set when the settings screen returns RESULT_OK; onBackPressed then reports RESULT_OK to this
     * activity's caller.
     */
    private boolean resultChanged;

    /**
     * Top content height minus toolbar height, computed in initLayoutOffsets.
     */
    private int scrollRange;
    /**
     * Scroll offset at which onPositionChanged switches the title from blank to the user name.
     */
    private int scrollThreshold;

    /**
     * IntentFactory
     */
    public static Intent createIntent(String uid, boolean isAuthor) {

        // Builds a "user" route URI carrying uid and is_author as query parameters, which onCreate
        // reads back with getQueryParameter and getBooleanQueryParameter.
        Intent intent = new RouterUtils.UriIntentBuilder("user")
                .addParam("uid", uid)
                .addParam("is_author", isAuthor)
                .build();

        // Setting both the package and the component makes the intent explicit, so it starts this
        // activity in com.douluo.mkz by class name.
        intent.setPackage("com.douluo.mkz");
        intent.setComponent(new ComponentName("com.douluo.mkz", UserHomeActivity.class.getName()));
        return intent;
    }

    /**
     * Parses the URI, lays out the views, starts the first load and subscribes to follow and
     * account-status events. Everything depends on the URI, so without intent data the activity
     * finishes before inflating anything.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getIntent() == null || getIntent().getData() == null) {
            finish();
            return;
        }

        Uri uri = getIntent().getData();

        userId = uri.getQueryParameter("uid");
        // getBooleanQueryParameter gives false when is_author is absent or is "false" or "0", and
        // true for any other value.
        isAuthor = uri.getBooleanQueryParameter("is_author", false);
        // isSelf is fixed here once and never recomputed, so signing in as another account while
        // the page is open does not change which branches run.
        isSelf = TextUtils.equals(UserAccountManager.getInstance().getUid(), userId);

        setContentView(R.layout.mkz_activity_user_home);
        StatusBarUtils.setStatusBarMode(this, false);

        contentLayout = findViewById(R.id.content_layout);
        titleLayout = findViewById(R.id.title_layout);

        fragmentManager = getSupportFragmentManager();
        // The transaction is begun before any data arrives; the load callbacks later add the lower
        // fragment to this same transaction and commit it.
        fragmentTransaction = fragmentManager.beginTransaction();

        // initLayoutOffsets needs contentLayout and titleLayout found above. It must run before
        // loadUserData because the fragments are created with the contentHeight it computes.
        initTitle();
        initLayoutOffsets();
        initViews();
        loadUserData();

        // Follow events from FollowManager, including the ones this activity emits in follow and
        // unfollow. On one's own page the follow count changes, so a full reload is deferred to
        // onResume. On another user's page only events for this uid matter, and they move the fans
        // count by one in the adapter.
        FollowManager.getFollowSubject()
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserFollower>() {
                    @Override
                    public void call(UserFollower userFollow) {
                        if (isSelf) {
                            if (countAdapter != null) {
                                pendingRefresh = true;
                                // Takes the account manager's cached follow count rather than
                                // making a server request.
                                countAdapter.setFollowCount(UserAccountManager.getInstance().getRelationInfo().getFollowCount());
                            }
                        } else if (TextUtils.equals(userFollow.getUid(), userId) && countAdapter != null) {
                            countAdapter.addFansCount(userFollow.isFollow() ? 1 : -1);
                        }
                    }
                });

        // Status 1 from the account manager triggers refreshUserData; other status values are
        // ignored.
        UserAccountManager.getInstance().getStatusSubject().compose(bindToLifecycle()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        if (status == 1) {
                            refreshUserData();
                        }
                    }
                });

        // Analytics page event, named separately for one's own page and for another user's page.
        if (isSelf) {
            MobclickAgent.onEvent(this, "myPersonalHome");
        } else {
            MobclickAgent.onEvent(this, "personalHome");
        }


        // Opens the full collection list; showCollections hides this link when there are fewer
        // than four collected comics.
        findViewById(R.id.user_collect_more).setOnClickListener(this);

        // Back buttons inside the error and loading views let the user leave while no profile is
        // shown.
        findViewById(R.id.btn_error_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.btn_progress_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Finds the title text, which updateTitle fills, and routes the top back button through
     * onClick.
     */
    private void initTitle() {
        // 标题
        titleText = (TextView) findViewById(R.id.title_text);
        findViewById(R.id.top_back).setOnClickListener(this);
    }

    private int contentHeight;

    /**
     * Derives scrollRange and contentHeight from dimension resources, handling the status bar
     * differently above KitKat (API 19) and at or below it. Example above KitKat with a 60px
     * status bar, 600px top content, 168px toolbar and 132px tab: contentLayout gets 60px top
     * padding, scrollRange = 600 - 168 = 432 and contentHeight = 60 + 600 + 132 = 792. At or below
     * KitKat, the same values give scrollRange = 432 - 60 = 372 and contentHeight = 600 + 132 - 60
     * + 30dp.
     */
    private void initLayoutOffsets() {
        int statusHeight = StatusBarUtils.getStatusBarHeight(this);
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
            contentLayout.setPadding(contentLayout.getPaddingLeft(), statusHeight,
                    contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
            scrollRange = 0 + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_top_content_height)
                    - getResources().getDimensionPixelOffset(R.dimen.mkz_toolbar_height);

            contentHeight = 0 + statusHeight + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_top_content_height)
                    + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_tab_height);

            titleLayout.setPadding(0, statusHeight, 0, 0);
        } else {
            scrollRange = 0 - statusHeight + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_top_content_height)
                    - getResources().getDimensionPixelOffset(R.dimen.mkz_toolbar_height);
            contentHeight = 0 - statusHeight + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_top_content_height)
                    + getResources().getDimensionPixelOffset(R.dimen.mkz_user_home_tab_height)
                    + DeviceUtils.dp2px(this, 30f);
        }

        // The threshold depends on density: at 3x density it is 132px.
        scrollThreshold = DeviceUtils.dp2px(this, 44f);
    }

    /**
     * Only looks up views and wires clicks; bindSelfUser, bindOtherUser and the count methods fill
     * the text and images later.
     */
    private void initViews() {

        avatarImage = (ImageView) findViewById(R.id.avatar_img);
        typeImage = (ImageView) findViewById(R.id.type_img);
        nameText = (TextView) findViewById(R.id.tv_name);
        infoText = (TextView) findViewById(R.id.tv_info);

        // 粉丝 关注
        fansNumText = (TextView) findViewById(R.id.fans_num);
        focusNumText = (TextView) findViewById(R.id.focus_num);

        followButton = findViewById(R.id.btn_follow);
        followButton.setOnClickListener(this);
        followText = (TextView) findViewById(R.id.tv_follow);
        collectTitleText = (TextView) findViewById(R.id.user_collect_title);

        // Both count areas open UserRelationActivity through onClick: the fans area with type 1,
        // the follow area with type 0.
        findViewById(R.id.fans_count_layout).setOnClickListener(this);
        findViewById(R.id.focus_count_layout).setOnClickListener(this);
    }

    /**
     * Shows the loading view, then fetches the profile by one of three paths chosen by isSelf and
     * isAuthor. Each success handler picks the lower content, binds the header and swaps to the
     * content view. Each failure shows the error view, and a tap on it reruns this method.
     */
    private void loadUserData() {
        findViewById(R.id.progress).setVisibility(View.VISIBLE);
        findViewById(R.id.mkz_loading_layout).setVisibility(View.VISIBLE);
        findViewById(R.id.content).setVisibility(View.GONE);
        findViewById(R.id.error).setVisibility(View.GONE);
        // Own profile: a signed getUserInfo request. The counts come from a separate
        // refreshRelationCounts call, not from this response.
        if (isSelf) {
            RetrofitApiClient.getInstance(this)
                    .getUserInfo(userId, UserAccountManager.getInstance().getSign())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserInfo>() {
                        @Override
                        public void call(UserInfo otherUserInfo) {
                            // refreshRelationCounts turns the follow button into the edit-info
                            // button. showContentFragment(false) only starts the async collection
                            // request, whose result is delivered through the main-thread scheduler
                            // after this callback returns. So bindSelfUser below has already set
                            // avatarUrl by the time showCollections reads it.
                            refreshRelationCounts();
                            showContentFragment(false);
                            bindSelfUser(otherUserInfo);
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        } else if (isAuthor) {
            // Author path: zip waits for both the author info and the relation counts and merges
            // them into a fresh OtherUserInfo. If either request fails, the error handler runs and
            // nothing is bound.
            Observable.zip(
                    RetrofitApiClient.getInstance(this)
                            .getAuthorInfo(userId),
                    RetrofitApiClient.getInstance(this).getPersonRelationInfo(userId),
                    new Func2<AuthorInfo, UserRelationInfo, OtherUserInfo>() {
                        @Override
                        public OtherUserInfo call(AuthorInfo info, UserRelationInfo relationInfo) {
                            OtherUserInfo result = new OtherUserInfo();
                            result.setAttentionsCount(relationInfo.getFollowCount());
                            result.setFansCount(relationInfo.getFansCount());
                            result.setAvatar(info.getAvatar());
                            // isAuthor is forced true here, and the identity flag is stored as the
                            // string "1" or "0".
                            result.setIsAuthor(true);
                            result.setUsername(info.getTitle());
                            result.setIdentify(info.isIdentity() ? "1" : "0");
                            return result;
                        }
                    }
            )
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<OtherUserInfo>() {
                        @Override
                        public void call(OtherUserInfo otherUser) {
                            // This path always uses the works fragment, whatever the response
                            // holds.
                            showContentFragment(true);
                            bindOtherUser(otherUser);
                            bindRelationCounts(otherUser);
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        } else {
            // Other-user path: the person info object itself receives the follow and fans counts
            // from the relation request before zip emits it.
            Observable.zip(
                    RetrofitApiClient.getInstance(this)
                            .getPersonInfo(userId),
                    RetrofitApiClient.getInstance(this).getPersonRelationInfo(userId),
                    new Func2<OtherUserInfo, UserRelationInfo, OtherUserInfo>() {
                        @Override
                        public OtherUserInfo call(OtherUserInfo info, UserRelationInfo relationInfo) {
                            info.setAttentionsCount(relationInfo.getFollowCount());
                            info.setFansCount(relationInfo.getFansCount());
                            return info;
                        }
                    }
            )
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<OtherUserInfo>() {
                        @Override
                        public void call(OtherUserInfo otherUser) {
                            // Here the response's isAuthor flag chooses between the works fragment
                            // and the collections, so a user opened with is_author=false can still
                            // get the works fragment.
                            showContentFragment(otherUser.isAuthor());
                            bindOtherUser(otherUser);
                            bindRelationCounts(otherUser);
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        }

        // Registered on each call, so a tap on the error view retries the same path with the same
        // isSelf and isAuthor.
        findViewById(R.id.error).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadUserData();
            }
        });
    }

    /**
     * Authors get a UserWorksFragment committed at once. For others the commit waits until
     * loadCollections returns, because the activity fragment's height depends on whether comics
     * were found; if that request fails, no lower fragment is added.
     */
    private void showContentFragment(boolean isAuthor) {
        if (isAuthor) {
            fragment = UserWorksFragment.newInstance(contentHeight, 1, userId);
            fragmentTransaction.add(R.id.layout_content_info, fragment);
            fragmentTransaction.commit();
        } else {
            loadCollections();
        }
    }

    /**
     * Fills the header for another user and keeps the object in userInfo. Authors get an official
     * or unofficial label, with typeImage shown only for identified authors. Others get a line
     * built from city, age, zodiac, sex and a final "。". Example: city "A B", a birthday set and
     * sex "2" give "AB", then the years plus "岁", the zodiac text, then "女生。". With no birthday
     * and sex "1" the line is just "男生。", and with neither and no city it is empty.
     */
    private void bindOtherUser(final OtherUserInfo otherUserInfo) {
        userInfo = otherUserInfo;

        titleText.setText(otherUserInfo.getUsername());
        nameText.setText(otherUserInfo.getUsername());

        // The avatar is requested with the "!avatar-100" style through buildImageUrl, while
        // avatarUrl keeps the unmodified URL for UserActivityFragment.
        ImageLoader2.loadImage(this, ImageLoader2.buildImageUrl(otherUserInfo.getAvatar(), "!avatar-100"), avatarImage);
        avatarUrl= otherUserInfo.getAvatar();
        StringBuilder builder = new StringBuilder();
        if (otherUserInfo.isAuthor()) {
            if (otherUserInfo.isIdentifyUser()) {
                typeImage.setVisibility(View.VISIBLE);
                infoText.setText(getResources().getString(R.string.mkz_user_official_author));
                infoText.setTextColor(getResources().getColor(R.color.mkz_official_author));
            } else {
                infoText.setText(getResources().getString(R.string.mkz_user_unofficial_author));
                infoText.setTextColor(getResources().getColor(R.color.mkz_yeezy));
            }

        } else {

            String cityName = otherUserInfo.getCityname();
            // Blank or whitespace-only city names are skipped; any other city name has all its
            // whitespace removed.
            if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityName.trim())) {
                builder.append(StringUtils.removeWhitespace(cityName));
            }

            if (otherUserInfo.isVip()) {
                nameText.setCompoundDrawablePadding(DeviceUtils.dp2px(this, 5f));
                nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_cache_vip, 0);
            }

            // Sex codes "1" and "2" map to the two labels; any other value, including null, adds
            // no sex text.
            String sex = null;
            if (TextUtils.equals("1", otherUserInfo.getSex())) {
                sex = "男生";
            } else if (TextUtils.equals("2", otherUserInfo.getSex())) {
                sex = "女生";
            }

            long birthDayMillions = otherUserInfo.getBirthdayTimeInMillions();
            // A birthday of 0 counts as unset, so no age or zodiac is shown.
            if (birthDayMillions != 0) {
                builder.append(TimeUtils.yearsSince(birthDayMillions)).append("岁");
                builder.append(DataFormatUtils.getZodiacSignByTime(birthDayMillions));
                if (TextUtils.isEmpty(sex)) {
                    builder.append("。");
                } else {
                    builder.append(sex).append("。");
                }
            } else {
                if (!TextUtils.isEmpty(sex)) builder.append(sex).append("。");
            }
            infoText.setTextColor(getResources().getColor(R.color.mkz_yeezy));
            infoText.setText(builder.toString());
        }
    }

    /**
     * Builds the same info line as the non-author branch of bindOtherUser. The VIP badge comes
     * from the account manager rather than the response, and the object is not stored in userInfo.
     */
    private void bindSelfUser(final UserInfo userInfo) {
        titleText.setText(userInfo.getUsername());
        nameText.setText(userInfo.getUsername());
        ImageLoader2.loadImage(this, ImageLoader2.buildImageUrl(userInfo.getAvatar(), "!avatar-100"), avatarImage);
        avatarUrl= userInfo.getAvatar();
        StringBuilder builder = new StringBuilder();

        String cityName = userInfo.getCityName();
        if (!TextUtils.isEmpty(cityName) && !TextUtils.isEmpty(cityName.trim())) {
            builder.append(StringUtils.removeWhitespace(cityName));
        }

        if (UserAccountManager.getInstance().isVip()) {
            nameText.setCompoundDrawablePadding(DeviceUtils.dp2px(this, 5f));
            nameText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_cache_vip, 0);
        }

        String sex = null;
        if (TextUtils.equals("1", userInfo.getSex())) {
            sex = "男生";
        } else if (TextUtils.equals("2", userInfo.getSex())) {
            sex = "女生";
        }

        long birthDayMillions = userInfo.getBirthdayTimeInMillions();
        if (birthDayMillions != 0) {
            builder.append(TimeUtils.yearsSince(birthDayMillions)).append("岁");
            builder.append(DataFormatUtils.getZodiacSignByTime(birthDayMillions));
            if (TextUtils.isEmpty(sex)) {
                builder.append("。");
            } else {
                builder.append(sex).append("。");
            }
        } else {
            if (!TextUtils.isEmpty(sex)) builder.append(sex).append("。");
        }
        infoText.setTextColor(getResources().getColor(R.color.mkz_yeezy));
        infoText.setText(builder.toString());
    }


    /**
     * Decides whether the signed-in account follows userId. It uses the UserFollowManager cache
     * when that cache has entries, and otherwise fetches the account's following list and fills
     * the cache from it. An empty cache therefore means a network request on every call, and a
     * failed request leaves the follow button untouched.
     */
    private void checkFollowState(String uid, String token) {

        List<String> uids = UserFollowManager.getInstance().getFollowedUids();

        if (uids != null && !uids.isEmpty()) {

            boolean isFollowed = false;

            // Linear scan with userId as the receiver of equals, so null entries in the cached
            // list do not throw.
            for (String id : uids) {
                if (userId.equals(id)) {
                    isFollowed = true;
                    break;
                }
            }

            updateFollowButton(isFollowed);
        } else {
            RetrofitApiClient.getInstance(this)
                    .getUserFollowing(uid, token, 1, 1000)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserFollowerListResult>() {
                        @Override
                        public void call(UserFollowerListResult comicBeen) {
                            List<UserFollower> userFollowerList = comicBeen.getDataList(10);

                            // The fetched followers go into the shared cache before the scan, so
                            // later checks can take the cached branch.
                            UserFollowManager.getInstance().addFollowers(userFollowerList);

                            boolean isFollowed = false;

                            for (UserFollower follower : userFollowerList) {
                                if (userId.equals(follower.getUid())) {
                                    isFollowed = true;
                                    break;
                                }
                            }

                            updateFollowButton(isFollowed);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Own page only: relabels the follow button as edit info in white, then fetches the signed-in
     * account's fans and follow counts. On failure the counts keep their previous text.
     */
    private void refreshRelationCounts() {
        followText.setTextColor(ContextCompat.getColor(this, R.color.mkz_white));
        followText.setText(R.string.mkz_edit_info);
        RetrofitApiClient.getInstance(this).getUserRelationInfo(
                UserAccountManager.getInstance().getUid(), UserAccountManager.getInstance().getSign())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<UserRelationInfo>() {
                    @Override
                    public void call(UserRelationInfo userRelationInfo) {

                        fansNumText.setText(String.valueOf(userRelationInfo.getFansCount()));
                        focusNumText.setText(String.valueOf(userRelationInfo.getFollowCount()));
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * Shows the counts carried by the profile object, then styles the follow button. Without both
     * a uid and a sign it shows the unfollowed style without asking the server; otherwise
     * checkFollowState works out the real state.
     */
    private void bindRelationCounts(OtherUserInfo userInfo) {
        fansNumText.setText(String.valueOf(userInfo.getFansCount()));
        focusNumText.setText(String.valueOf(userInfo.getAttentionsCount()));

        String uid = UserAccountManager.getInstance().getUid();
        String token = UserAccountManager.getInstance().getSign();

        if (TextUtils.isEmpty(uid) || TextUtils.isEmpty(token)) {
            followText.setTextColor(ContextCompat.getColor(this, R.color.mkz_black1));
            followText.setCompoundDrawablePadding(DeviceUtils.dp2px(this, 5));
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_wait_focus, 0, 0, 0);
            followText.setText(R.string.mkz_follow);
            followText.setTextSize(14f);
            followButton.setBackgroundResource(R.drawable.mkz_user_home_wait_focus_bg);
        } else {
            checkFollowState(uid,token);
        }
    }

    /**
     * Records the state on userInfo first, because onFollowClicked reads userInfo.isFollow to
     * choose between unfollow and follow. Followed uses the gray 13sp style, unfollowed the black
     * 14sp style.
     */
    private void updateFollowButton(boolean isFollowed) {
        userInfo.setIsFollow(isFollowed);

        if (isFollowed) {
            followButton.setBackgroundResource(R.drawable.mkz_user_home_focus_bg);
            followText.setTextColor(
                    ContextCompat.getColor(UserHomeActivity.this, R.color.mkz_gray7));
            followText.setCompoundDrawablePadding(DeviceUtils.dp2px(this, 5));
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_focus, 0, 0, 0);
            followText.setText(R.string.mkz_followed);
            followText.setTextSize(13f);
        } else {
            followText.setTextColor(
                    ContextCompat.getColor(UserHomeActivity.this, R.color.mkz_black1));
            followText.setCompoundDrawablePadding(DeviceUtils.dp2px(this, 5));
            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_wait_focus, 0, 0, 0);
            followText.setText(R.string.mkz_follow);
            followText.setTextSize(14f);
            followButton.setBackgroundResource(R.drawable.mkz_user_home_wait_focus_bg);
        }
    }

    /**
     * Comic cards from showCollections, recognised by their ComicBean tag, open that comic's
     * detail page. The fixed buttons are then dispatched by view id.
     */
    @Override
    public void onClick(View v) {
        if (v.getTag() instanceof ComicBean) {
            ComicBean comic = (ComicBean) v.getTag();
            startActivity(ComicDetailActivity.buildIntent(comic.getComicId()));

            HashMap<String, String> extra = new HashMap<>();
            extra.put("comicTitle", comic.getComicName());
            extra.put("authorTitle", comic.getAuthorName());
            extra.put("themeTitle", DataFormatUtils.firstTagName(comic.getLabel()));
        }
        switch (v.getId()) {
            case R.id.white_back:
            case R.id.top_back: {
                onBackPressed();
            }
            break;
            case R.id.btn_follow: {
                onFollowClicked();
            }
            break;
            case R.id.fans_count_layout: {
                // Type 1 is the fans list and type 0 the follow list, matching onCountItemClick.
                openRelationPage(1, isSelf);
                if (isSelf) {
                    MobclickAgent.onEvent(this, "myPersonalHomeFans");
                } else {
                    MobclickAgent.onEvent(this, "personalHomeFans");
                }
            }
            break;
            case R.id.focus_count_layout: {
                openRelationPage(0, isSelf);
                if (isSelf) {
                    MobclickAgent.onEvent(this, "myPersonalHomeFollow");
                } else {
                    MobclickAgent.onEvent(this, "personalHomeFollow");
                }
            }
            break;
            case R.id.user_collect_more: {
                startActivity(UserCollectionActivity.createIntent(this, userId));
            }
            break;
        }
    }

    /**
     * The same button means edit settings on one's own page and toggle follow elsewhere. On
     * another user's page the choice reads userInfo.isFollow, which updateFollowButton, follow and
     * unfollow keep in step with the button.
     */
    private void onFollowClicked() {
        if (isSelf) {
            // 进入个人设置
            Intent intent = new Intent(this, UserSettingActivity.class);
            // onActivityResult matches request code 100 to reload the profile after settings
            // return RESULT_OK.
            startActivityForResult(intent, 100);
            MobclickAgent.onEvent(this, "personalSetting");
        } else if (userInfo.isFollow()) {
            // 取消关注
            confirmUnfollow();
        } else {
            // 添加关注
            follow();
        }
    }

    /**
     * 关注.
     */
    private void follow() {
        // Requires a signed-in account; otherwise it opens LoginActivity and returns. It shows a
        // loading dialog and sends addFollow for userId. The server message is toasted whether or
        // not the request succeeded. Only on success is the button restyled, the change broadcast
        // through FollowManager (which this activity's own subscriber also receives) and the uid
        // added to the follow cache. A network error only closes the dialog.
        final UserAccountManager account = UserAccountManager.getInstance();

        if (account.isUidEmpty()) {
            startActivity(new Intent(this, LoginActivity.class));
            return;
        }

        final Dialog loadingDialog = DialogToastUtils.showLoadingDialog(this, "", false, null);
        final Activity activity = this;

        RetrofitApiClient.getInstance(this)
                .addFollow(account.getUid(), account.getSign(), userId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult result) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(activity, result.getMessage(), false);
                        if (result.isSuccess()) {
                            userInfo.setIsFollow(true);
                            followButton.setBackgroundResource(R.drawable.mkz_user_home_focus_bg);
                            followText.setTextColor(
                                    ContextCompat.getColor(activity, R.color.mkz_gray7));
                            followText.setCompoundDrawablePadding(DeviceUtils.dp2px(activity, 5));
                            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_focus, 0, 0, 0);
                            followText.setText(R.string.mkz_followed);
                            FollowManager.updateFollow(userId, true);
                            UserFollowManager.getInstance().addFollowedUid(userId);

                            Map<String, String> map = new HashMap<>();
                            map.put("personalHomeRelationship", "关注");
                            MobclickAgent.onEvent(activity, "personalHomeRelationship", map);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                    }
                });
    }

    /**
     * Asks for confirmation before unfollowing; only the positive button runs unfollow, and no
     * action is attached to the other choice.
     */
    private void confirmUnfollow() {
        DialogToastUtils.showDefaultDialog(this, null, getString(R.string.mkz_cancel_follow_tip),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        unfollow();
                    }
                },
                null);
    }

    /**
     * 取消关注.
     */
    private void unfollow() {
        // Mirror of follow using cancelFollow. On success it restyles the button to the unfollowed
        // look, removes the uid from the cache and broadcasts the change. It has no login check of
        // its own; it is reached only through confirmUnfollow, which onFollowClicked calls when
        // userInfo.isFollow() is true.
        final UserAccountManager account = UserAccountManager.getInstance();

        final Dialog loadingDialog = DialogToastUtils.showLoadingDialog(this, "", false, null);
        final Activity activity = this;

        RetrofitApiClient.getInstance(this)
                .cancelFollow(account.getUid(), account.getSign(), userId)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FollowResult>() {
                    @Override
                    public void call(FollowResult result) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(activity, result.getMessage(), false);
                        if (result.isSuccess()) {
                            userInfo.setIsFollow(false);
                            followButton.setBackgroundResource(R.drawable.mkz_user_home_wait_focus_bg);
                            followText.setTextColor(
                                    ContextCompat.getColor(activity, R.color.mkz_black1));
                            followText.setCompoundDrawablePadding(DeviceUtils.dp2px(activity, 5));
                            followText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_mypage_wait_focus, 0, 0, 0);
                            followText.setText(R.string.mkz_follow);
                            UserFollowManager.getInstance().removeFollowedUid(userId);
                            FollowManager.updateFollow(userId, false);

                            Map<String, String> map = new HashMap<>();
                            map.put("personalHomeRelationship", "取消关注");
                            MobclickAgent.onEvent(activity, "personalHomeRelationship", map);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                    }
                });
    }


    /**
     * Maps count item types to relation pages: 2 opens the follow list (0) and 3 opens the fans
     * list (1). Other types do nothing.
     */
    private void onCountItemClick(CountItem item) {
        switch (item.type) {
            case 2:
                openRelationPage(0, isSelf);
                if (isSelf) {
                    MobclickAgent.onEvent(this, "myPersonalHomeFollow");
                } else {
                    MobclickAgent.onEvent(this, "personalHomeFollow");
                }
                break;
            case 3:
                openRelationPage(1, isSelf);
                if (isSelf) {
                    MobclickAgent.onEvent(this, "myPersonalHomeFans");
                } else {
                    MobclickAgent.onEvent(this, "personalHomeFans");
                }
                break;
        }
    }

    /**
     * The isSelf parameter shadows the field; every caller passes the field's value.
     */
    private void openRelationPage(int type, boolean isSelf) {
        startActivity(UserRelationActivity.createIntent(this, type, isSelf, userId));
    }

    /**
     * Reports RESULT_OK when settings changed. super.onBackPressed can throw IllegalStateException
     * once fragment state has been saved; it is caught so the press is dropped instead of
     * crashing.
     */
    @Override
    public void onBackPressed() {
        if (resultChanged) setResult(Activity.RESULT_OK);
        try {
            super.onBackPressed();
        } catch (IllegalStateException ignored) {
        }
    }

    /**
     * Runs the refresh deferred by the FollowManager subscriber, once per pending flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (pendingRefresh) {
            pendingRefresh = false;
            refreshUserData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only the settings request (code 100) returning RESULT_OK counts; the flag passes the
        // change on to this activity's caller on back.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            resultChanged = true;
            refreshUserData();
        }
    }

    /**
     * Reloads without first showing the loading view. The own-profile path rebinds header, counts
     * and collections and can fall back to the error view. The other-user path uses only
     * getPersonInfo, so the counts shown are whatever that response carries. It then asks the
     * account manager to refresh the signed-in user and ignores failures.
     */
    private void refreshUserData() {
        if (isSelf) {

            RetrofitApiClient.getInstance(this)
                    .getUserInfo(userId, UserAccountManager.getInstance().getSign())
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<UserInfo>() {
                        @Override
                        public void call(final UserInfo otherUserInfo) {
                            refreshRelationCounts();
                            bindSelfUser(otherUserInfo);
                            loadCollections();

                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.VISIBLE);
                            findViewById(R.id.error).setVisibility(View.GONE);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {
                            findViewById(R.id.progress).setVisibility(View.GONE);
                            findViewById(R.id.mkz_loading_layout).setVisibility(View.GONE);
                            findViewById(R.id.content).setVisibility(View.GONE);
                            findViewById(R.id.error).setVisibility(View.VISIBLE);
                        }
                    });
        } else {

            RetrofitApiClient.getInstance(this)
                    .getPersonInfo(userId)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<OtherUserInfo>() {
                        @Override
                        public void call(final OtherUserInfo otherUserInfo) {
                            bindOtherUser(otherUserInfo);
                            bindRelationCounts(otherUserInfo);
                            loadCollections();
                            UserAccountManager.getInstance().refreshUserInfo(UserHomeActivity.this);

                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });

        }
    }

    /**
     * i is the scroll offset: the header moves up by i pixels, and the title shows the user name
     * once i reaches scrollThreshold. Example at 3x density: the threshold is 132px, so i = 100
     * leaves the title blank and i = 150 shows the name.
     */
    @Override
    public void onPositionChanged(int i, int j) {
        contentLayout.setTranslationY(-i);
        if (i < scrollThreshold) {
            updateTitle(false);
        } else {
            updateTitle(true);
        }
    }

    /**
     * Own collections need the signed request, while another user's use the unsigned one. Both
     * pass the result to showCollections; on failure nothing is shown and no lower fragment is
     * added.
     */
    private void loadCollections() {
        if (userId.equals(UserAccountManager.getInstance().getUid())) {
            RetrofitApiClient.getInstance(this)
                    .getUserCollections(
                            userId,
                            UserAccountManager.getInstance().getSign(),
                            1,
                            3)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicBeanListResult>() {
                        @Override
                        public void call(ComicBeanListResult comicBeen) {
                            showCollections(comicBeen);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        } else {
            RetrofitApiClient.getInstance(this)
                    .getPersonCollections(userId, 1, 3)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Action1<ComicBeanListResult>() {
                        @Override
                        public void call(ComicBeanListResult comicBeen) {
                            showCollections(comicBeen);
                        }
                    }, new Action1<Throwable>() {
                        @Override
                        public void call(Throwable throwable) {

                        }
                    });
        }
    }

    /**
     * Builds the collection strip, then adds UserActivityFragment; hasActivity tells the fragment
     * whether the strip is present.
     */
    private void showCollections(ComicBeanListResult comicBeanList) {
        LinearLayout comicLayout = (LinearLayout) findViewById(R.id.recommend_scroll_layout);
        View collectionView = findViewById(R.id.user_collect_layout);
        // Fewer than four collected comics hides the more link.
        if (comicBeanList.getCount() < 4) {
            findViewById(R.id.user_collect_more).setVisibility(View.GONE);
        }

        boolean hasActivity;
        // With no comics the section is hidden and contentHeight keeps the value it had.
        if (comicBeanList.getCount() == 0) {
            collectionView.setVisibility(View.GONE);
            hasActivity = false;
        } else {
            hasActivity = true;
            collectionView.setVisibility(View.VISIBLE);
            collectTitleText.setText(getString(R.string.mkz_user_collect_comics, comicBeanList.getCount()));
            LayoutInflater inflater = LayoutInflater.from(this);
            int dp10 = DeviceUtils.dp2px(this, 10);
            // Three cells share the screen width with four 10dp gaps, and each cover is 4:3 tall.
            // Example on a 1080px screen at 3x density: dp10 = 30, imgWidth = (1080 - 120) / 3 =
            // 320, imgHeight = 320 * 4 / 3 = 426 after integer division, and each cell is 320 by
            // 426 + 84 = 510px.
            int imgWidth = (AppInitializer.screenWidth - dp10 * 4) / 3;
            int imgHeight = imgWidth * 4 / 3;
            int descHeight = DeviceUtils.dp2px(this, 28);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    imgWidth, imgHeight + descHeight);
            params.rightMargin = dp10;
            for (ComicBean comic : comicBeanList.getDataList(1)) {
                View view = inflater.inflate(R.layout.mkz_layout_user_collection_item, comicLayout, false);
                // The ComicBean tag is how onClick recognises a comic card and gets its id.
                view.setTag(comic);
                view.setOnClickListener(this);
                ImageView img = (ImageView) view.findViewById(R.id.comic_img);
                ViewGroup.LayoutParams imgParams = img.getLayoutParams();
                imgParams.width = imgWidth;
                imgParams.height = imgHeight;
                img.setLayoutParams(imgParams);

                ImageLoader2.loadImageWithHolder(this, ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x"), 0, img);

                TextView nameText = (TextView) view.findViewById(R.id.comic_name);
                nameText.setText(comic.getComicName());
                comicLayout.addView(view, params);
            }
            // The strip's height is added to contentHeight: the cover, the caption and 65dp. In
            // the example above that is 426 + 84 + 195 = 705px.
            contentHeight = contentHeight + imgHeight + descHeight + DeviceUtils.dp2px(this,65);
        }
        // Only the title string differs between one's own page and another user's page.
        if (isSelf) {
            fragment = UserActivityFragment.newInstance(contentHeight, avatarUrl, userId, hasActivity, getString(R.string.mkz_user_my_activity));
        } else {
            fragment = UserActivityFragment.newInstance(contentHeight, avatarUrl, userId, hasActivity, getString(R.string.mkz_user_other_activity));
        }
        fragmentTransaction.add(R.id.layout_content_info, fragment);
        fragmentTransaction.commit();
    }

    /**
     * One's own page reads the name from the account manager because userInfo is not set on that
     * path.
     */
    private void updateTitle(boolean show) {
        if (show) {
            if (isSelf) {
                titleText.setText(UserAccountManager.getInstance().getUserInfo().getUsername());
            } else {
                titleText.setText(userInfo.getUsername());
            }
        } else {
            titleText.setText("");
        }
    }


    /**
     * RecyclerView adapter of CountItem rows built on HeaderFooterRecyclerAdapter, starting with
     * null data. The count setters find the first item of the matching type, change it and redraw
     * the whole list.
     */
    private class CountAdapter extends HeaderFooterRecyclerAdapter<CountItem, RecyclerView.ViewHolder> {

        UserHomeActivity activity;

        protected CountAdapter() {
            super(null);
        }

        /**
         * Replaces the type 2 (follow) count with an absolute value.
         */
        public void setFollowCount(int count) {
            for (CountItem item : data) {
                if (item.type == 2) {
                    item.count = count;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * Adds a delta to the type 3 (fans) count; the FollowManager subscriber passes +1 or -1.
         */
        public void addFansCount(int count) {
            for (CountItem item : data) {
                if (item.type == 3) {
                    item.count += count;
                    notifyDataSetChanged();
                    break;
                }
            }
        }

        /**
         * A click forwards the row's item to the outer activity's onCountItemClick through the
         * activity field.
         */
        protected void bindItem(CountViewHolder holder, final CountItem item, int groupPosition, int position) {

            holder.countText.setText(String.valueOf(item.count));
            holder.nameText.setText(item.title);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onCountItemClick(item);
                }
            });
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        protected CountViewHolder createItemHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(activity)
                    .inflate(R.layout.mkz_user_home_count_item, parent, false);
            return new CountViewHolder(itemView);
        }

        /**
         * The cast holds because onCreateItemViewHolder always builds item rows through
         * createItemHolder, which returns a CountViewHolder.
         */
        @Override
        protected void bindViewHolder(RecyclerView.ViewHolder holder, CountItem item, int groupPosition, int position) {
            bindItem((CountViewHolder) holder, (CountItem) item, groupPosition, position);
        }

    }

}
