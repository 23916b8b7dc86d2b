/*
 * Shows and edits the signed-in user's profile settings. bindViews fills each row from
 * UserAccountManager's cached UserInfo and third-party bind info, and onClick sends each row to a
 * picker, a dialog, a child activity or an OAuth flow. Profile edits go through the presenter's
 * updateUserInfo or uploadAvatar, whose callbacks redraw the affected row. Child activities report
 * back through onActivityResult, keyed by numeric request codes. QQ, WeChat and Weibo binding
 * starts with doOauthVerify; handleAuthResult then fetches the platform profile off the main
 * thread and posts a JSON string to the bind or unbind API. The infoChanged flag decides whether
 * back navigation returns RESULT_OK.
 */
package com.solmetec.mkz.business.user.center;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Pair;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.douluo.mkz.R;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.StringUtils;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.library.util.PackageUtils;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.auth.WeChatBean;
import com.solmetec.mkz.bean.city.City;
import com.solmetec.mkz.bean.task.UserDailyTask;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.bean.update.UserThridPartBindInfo;
import com.solmetec.mkz.business.user.TitledDatePickerDialog;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.business.user.center.password.ModifyPasswordActivity;
import com.solmetec.mkz.business.user.center.password.SetPasswordActivity;
import com.solmetec.mkz.business.user.center.phone.BindPhoneActivity;
import com.solmetec.mkz.business.user.center.phone.VerifyPhoneActivity;
import com.solmetec.mkz.business.user.city.CityListActivity;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.net.HttpsUtil;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 会员中心-个人设置
 */

public class UserSettingActivity extends BaseToolBarActivity implements View.OnClickListener, UserCenterContract.UserCenterView {

    /**
     * Singleton account store. The handlers below mostly reread user and bind info from it at call
     * time, and success callbacks write changes back through it so later reads see them.
     */
    private UserAccountManager userManager;
    /**
     * Built in onCreate with this activity as its view. It performs the server-side profile
     * updates and the avatar upload, and reports success through ResultCallback.onResult.
     */
    private UserCenterContract.UserCenterPresenter presenter;
    /**
     * Used to start OAuth for both binding and unbinding. onActivityResult and onDestroy fetch the
     * API again with UMShareAPI.get(this) rather than through this field.
     */
    private UMShareAPI shareApi;

    /**
     * Built lazily in openSexPicker. The list index equals the tapped dialog item index, so the
     * order here fixes which server code each choice sends.
     */
    private List<Pair<Integer, String>> sexOptions;

    /**
     * Set true only by the avatar, username and nickname success callbacks. Sex, birthday and city
     * updates leave it unchanged, so they alone do not make onBackPressed return RESULT_OK.
     */
    private boolean infoChanged;

    /**
     * Snapshot taken in onCreate and used only to draw the initial third-party and email rows.
     * Later bind and unbind code reads fresh info from userManager instead of this field.
     */
    UserThridPartBindInfo bindInfo;

    private ImageView avatarView;

    /**
     * Kept as fields because updateThirdPartyRow and updatePhoneRow redraw these rows after bind
     * results arrive, long after bindViews has returned.
     */
    View qqLayout, wechatLayout, weiboLayout, phoneLayout;

    View mailLayout;

    View accountLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_user_setting);
        setContentView(R.layout.mkz_activity_user_setting);
        userManager = UserAccountManager.getInstance();
        // Must be assigned before bindViews, which dereferences it for every third-party row and
        // the email row.
        bindInfo = userManager.getThirdPartBindInfo();
        shareApi = UMShareAPI.get(this);
        // Needs userManager and bindInfo assigned above, because it reads both while filling the
        // rows.
        bindViews();
        presenter = new AvatarUploadPresenter(this, new UserDataSourceImpl(this));
        //友盟统计：个人中心数据设置统计
        MobclickAgent.onEvent(this, "personalSetting");
    }

    /**
     * Each row layout holds R.id.key and R.id.value TextViews, so every lookup goes through the
     * row view. Labels are set first, then values from the cached profile, and click listeners are
     * attached at the end.
     */
    private void bindViews() {

        UserInfo userInfo = userManager.getUserInfo();

        View avatarLayout = findViewById(R.id.avatar_layout);
        View usernameLayout = findViewById(R.id.username_layout);
        View nicknameLayout = findViewById(R.id.nickname_layout);
        View sexLayout = findViewById(R.id.sex_layout);
        View constellationLayout = findViewById(R.id.constellation_layout);
        View cityLayout = findViewById(R.id.city_layout);
        View passwordLayout = findViewById(R.id.password_layout);
        phoneLayout = findViewById(R.id.phone_layout);
        accountLayout = findViewById(R.id.account_layout);
        mailLayout = findViewById(R.id.mail_layout);
        qqLayout = findViewById(R.id.qq_layout);
        wechatLayout = findViewById(R.id.wechat_layout);
        weiboLayout = findViewById(R.id.weibo_layout);

        avatarView = (ImageView) findViewById(R.id.avatar);

        // The avatar URL gets the "!avatar-100" suffix from buildImageUrl and is loaded at 50dp
        // converted to this device's pixels.
        String avatarUrl = ImageLoader2.buildImageUrl(userInfo.getAvatar(), "!avatar-100");
        ImageLoader2.loadImageSized(this, avatarUrl, avatarView, DeviceUtils.dp2px(this, 50.0F));

        ((TextView) usernameLayout.findViewById(R.id.key)).setText(R.string.mkz_user_name);
        ((TextView) usernameLayout.findViewById(R.id.value)).setText(userInfo.getUsername());
        // The username row is editable only when the profile allows it. Otherwise the arrow is
        // removed, the row is disabled and its listener cleared. The 105 success path applies the
        // same locked state after a change.
        if (userInfo.canModifyUserName()) {
            ((TextView) usernameLayout.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_arrow_right, 0);
            usernameLayout.setEnabled(true);
            usernameLayout.setOnClickListener(this);
        } else {
            ((TextView) usernameLayout.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            usernameLayout.setEnabled(false);
            usernameLayout.setOnClickListener(null);
        }

        ((TextView) nicknameLayout.findViewById(R.id.key)).setText(R.string.mkz_user_nickname);
        ((TextView) nicknameLayout.findViewById(R.id.value)).setText(userInfo.getNickname());
        ((TextView) nicknameLayout.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.mkz_ic_arrow_right, 0);
        nicknameLayout.setEnabled(true);
        nicknameLayout.setOnClickListener(this);

        ((TextView) sexLayout.findViewById(R.id.key)).setText(R.string.mkz_user_sex);

        // Server sex codes map as "1" to 男 and "2" to 女. Anything else, including null, keeps the
        // default 保密.
        String sex = "保密";
        if ("1".equals(userInfo.getSex())) {
            sex = "男";
        } else if ("2".equals(userInfo.getSex())) {
            sex = "女";
        }
        ((TextView) sexLayout.findViewById(R.id.value)).setText(sex);

        ((TextView) constellationLayout.findViewById(R.id.key)).setText(R.string.mkz_user_constellation);
        // A null birthday leaves the layout's own value text. A birthday that resolves to 0 millis
        // shows the default birthday string; otherwise the zodiac sign is derived from the millis.
        if (userInfo.getBirthday() != null) {
            long birthday = userInfo.getBirthdayTimeInMillions();
            if (birthday == 0) {
                ((TextView) constellationLayout.findViewById(R.id.value)).setText(R.string.mkz_user_birthday_default);
            } else {
                ((TextView) constellationLayout.findViewById(R.id.value)).setText(DataFormatUtils.getZodiacSignByTime(birthday));
            }

        }

        ((TextView) cityLayout.findViewById(R.id.key)).setText(R.string.mkz_user_territory);
        // An empty or null city name leaves the layout's default value text in place.
        if (!TextUtils.isEmpty(userInfo.getCityName())) {
            ((TextView) cityLayout.findViewById(R.id.value)).setText(userInfo.getCityName());
        }

        ((TextView) passwordLayout.findViewById(R.id.key)).setText(R.string.mkz_user_set_password);
        ((TextView) phoneLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_phone);
        // The phone row uses the same "no phone" test (empty or "0") as openBindPhone and
        // confirmUnbind.
        updatePhoneRow(userInfo.getMobile());
        //账号绑定
        ((TextView) accountLayout.findViewById(R.id.key)).setText(R.string.mkz_user_account_bind);
        //绑定QQ账号
        ((TextView) qqLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_qq_unbinded, 0, 0, 0);
        ((TextView) qqLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_qq);
        // Each third-party row first gets the unbound icon here. updateThirdPartyRow then swaps in
        // the bound icon and masked nickname when the flag is true.
        updateThirdPartyRow(SHARE_MEDIA.QQ, bindInfo.getQqNickname(), bindInfo.isQqBind());
        // 微信
        ((TextView) wechatLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wx_unbinded, 0, 0, 0);
        ((TextView) wechatLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_whchat);
        updateThirdPartyRow(SHARE_MEDIA.WEIXIN, bindInfo.getWechatNickname(), bindInfo.isWechatBind());
        //微博
        ((TextView) weiboLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb_unbinded, 0, 0, 0);
        ((TextView) weiboLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_weibo);
        updateThirdPartyRow(SHARE_MEDIA.SINA, bindInfo.getWeiboNickname(), bindInfo.isWeiboBind());

        ((TextView) mailLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb_unbinded, 0, 0, 0);
        ((TextView) mailLayout.findViewById(R.id.key)).setText(R.string.mkz_user_bind_email);
        ((TextView) mailLayout.findViewById(R.id.value)).setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        updateEmailRow(bindInfo.getEmail());

        // Username and nickname listeners were set above together with their enabled state. The
        // rows wired here get a listener unconditionally.
        avatarLayout.setOnClickListener(this);
        sexLayout.setOnClickListener(this);
        constellationLayout.setOnClickListener(this);
        cityLayout.setOnClickListener(this);
        passwordLayout.setOnClickListener(this);
        phoneLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
        accountLayout.setOnClickListener(this);

        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);

    }

    /**
     * Redraws one of the three third-party rows. The media is matched by enum ordinal against
     * WEIXIN, QQ and SINA; any other media changes nothing. A bound row shows the unbind label
     * plus the nickname passed through maskAfter(1, ..., "*") in gray. An unbound row shows the
     * go-to-bind label in red.
     */
    private void updateThirdPartyRow(SHARE_MEDIA media, String nickname, boolean bind) {

        if (media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
            TextView key = (TextView) wechatLayout.findViewById(R.id.key);
            TextView value = (TextView) wechatLayout.findViewById(R.id.value);
            // The nickname is read only in the bound branch, which is why unbindThirdParty can
            // pass null.
            if (bind) {
                //微信
                key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wx_binded, 0, 0, 0);
                value.setTextColor(getResources().getColor(R.color.mkz_gray7));
                value.setText(getResources().getString(R.string.mkz_user_unbind) + " " + StringUtils.maskAfter(1, nickname, "*") + " ");
            } else {
                //微信
                key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wx_unbinded, 0, 0, 0);
                value.setTextColor(getResources().getColor(R.color.mkz_red));
                value.setText(R.string.mkz_user_go_to_bind);
            }

        } else if (media.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
            TextView key = (TextView) qqLayout.findViewById(R.id.key);
            TextView value = (TextView) qqLayout.findViewById(R.id.value);
            if (bind) {
                //QQ
                key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_qq_binded, 0, 0, 0);
                value.setTextColor(getResources().getColor(R.color.mkz_gray7));
                value.setText(getResources().getString(R.string.mkz_user_unbind) + " " + StringUtils.maskAfter(1, nickname, "*") + " ");
            } else {
                //QQ
                key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_qq_unbinded, 0, 0, 0);
                value.setTextColor(getResources().getColor(R.color.mkz_red));
                value.setText(R.string.mkz_user_go_to_bind);
            }

        } else if (media.ordinal() == SHARE_MEDIA.SINA.ordinal()) {
            TextView key = (TextView) weiboLayout.findViewById(R.id.key);
            TextView value = (TextView) weiboLayout.findViewById(R.id.value);
            if (bind) {
                //微博
                key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb_binded, 0, 0, 0);
                value.setTextColor(getResources().getColor(R.color.mkz_gray7));
                value.setText(getResources().getString(R.string.mkz_user_unbind) + " " + StringUtils.maskAfter(1, nickname, "*") + " ");
            } else {
                //微博
                key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb_unbinded, 0, 0, 0);
                value.setTextColor(getResources().getColor(R.color.mkz_red));
                value.setText(R.string.mkz_user_go_to_bind);
            }
        }

    }

    private void updatePhoneRow(String phoneNumber) {
        TextView key = (TextView) phoneLayout.findViewById(R.id.key);
        TextView value = (TextView) phoneLayout.findViewById(R.id.value);
        // The value "0" counts as no phone, the same as empty. A bound number is shown through
        // maskMiddle(3, 4, ..., "*") in gray; an unbound row gets red go-to-bind text.
        if (TextUtils.isEmpty(phoneNumber) || "0".equals(phoneNumber)) {
            key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_phone_unbinded, 0, 0, 0);
            value.setText(R.string.mkz_user_go_to_bind);
            value.setTextColor(getResources().getColor(R.color.mkz_red));
        } else {
            key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_phone_binded, 0, 0, 0);
            value.setText(StringUtils.maskMiddle(3, 4, phoneNumber, "*"));
            value.setTextColor(getResources().getColor(R.color.mkz_gray7));

        }
    }

    private void updateEmailRow(String email) {
        TextView key = (TextView) mailLayout.findViewById(R.id.key);
        TextView value = (TextView) mailLayout.findViewById(R.id.value);
        // The colour is gray in both states; only the icon and the label text depend on whether
        // the email is empty.
        value.setTextColor(getResources().getColor(R.color.mkz_gray7));
        if (TextUtils.isEmpty(email)){
            key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_email_unbinded, 0, 0, 0);
            value.setText(R.string.mkz_user_go_to_bind_email);
        } else {
            key.setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_email_binded, 0, 0, 0);
            value.setText(R.string.mkz_user_go_to_bind);
        }

    }

    @Override
    protected int getToolBarStyle() {
        // Supplies the base toolbar activity's style hook with the gray toolbar style.
        return R.style.MkzToolBarStyle_Gray;
    }

    @Override
    public void onBackPressed() {
        // 回退时若个人信息修改过，返回更新结果
        if (infoChanged) {
            setResult(RESULT_OK);
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by row id. A row whose listener was cleared, such as a locked username row,
        // never reaches this switch.
        switch (v.getId()) {
            case R.id.qq_layout://QQ
                bindThirdParty(SHARE_MEDIA.QQ);
                break;
            case R.id.wechat_layout://微信
                bindThirdParty(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.weibo_layout://微博
                bindThirdParty(SHARE_MEDIA.SINA);
                break;
            // The email row only shows an informational dialog; no binding flow starts from this
            // screen.
            case R.id.mail_layout:
                DialogToastUtils.showDialog(this, null, getString(R.string.mkz_user_bind_email_tip), true, getString(R.string.mkz_i_know), null, null, null);
                break;
            case R.id.avatar_layout:
                presenter.release();
                break;

            case R.id.username_layout:
                openUsernameEditor();
                break;
            case R.id.nickname_layout:
                openNicknameEditor();
                break;
            case R.id.sex_layout:
                openSexPicker();
                break;
            case R.id.constellation_layout:
                openBirthdayPicker();
                break;
            case R.id.city_layout:
                openCityPicker();
                break;
            case R.id.password_layout:
                openPasswordSettings();
                break;
            case R.id.phone_layout:
                openBindPhone();
                break;
            case R.id.account_layout:
                openAccountBind();
                break;
        }
    }

    /**
     * 设置用户名
     */
    private void openUsernameEditor() {
        // Request 105. onActivityResult reads extra_user_name from the result and submits it as
        // the "username" property.
        UserInfo userInfo = userManager.getUserInfo();
        startActivityForResult(ModifyUsernameActivity.createUsernameIntent(this, userInfo.getUsername()), 105);
    }

    /**
     * 设置昵称
     */
    private void openNicknameEditor() {
        // Request 107. onActivityResult reads extra_nickname from the result and submits it as the
        // "nickname" property.
        UserInfo userInfo = userManager.getUserInfo();
        startActivityForResult(ModifyUsernameActivity.createNicknameIntent(this, userInfo.getNickname()), 107);
    }

    /**
     * 设置性别:保密、女、男
     */
    private void openSexPicker() {
        // Example: tapping the third item gives which=2, so "0" is sent as the sex value and 保密 is
        // shown on success.
        if (sexOptions == null) {
            sexOptions = new ArrayList<>();
            sexOptions.add(new Pair<>(1, "男"));
            sexOptions.add(new Pair<>(2, "女"));
            sexOptions.add(new Pair<>(0, "保密"));
        }

        showChoiceDialog(new String[]{sexOptions.get(0).second, sexOptions.get(1).second, sexOptions.get(2).second},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, final int which) {
                        // The row label and the analytics event change only inside onResult, so
                        // the label follows the presenter's callback rather than the tap.
                        presenter.updateUserInfo("sex",
                                String.valueOf(sexOptions.get(which).first),
                                new UserCenterContract.UserCenterPresenter.ResultCallback() {
                                    @Override
                                    public void onResult(String property, String newValue) {
                                        ((TextView) findViewById(R.id.sex_layout).findViewById(R.id.value)).setText(sexOptions.get(which).second);
                                        //友盟统计:记录个人中心,性别
                                        String sex = sexOptions.get(which).second;
                                        MobclickAgent.onEvent(UserSettingActivity.this, "personalSettingSex", sex);
                                    }
                                });

                    }
                });
    }

    /**
     * 设置星座
     */
    private void openBirthdayPicker() {
        // set default date as 2005-7-1 if user has not set birthday before
        long birthdayTimeInMillis = userManager.getUserInfo().getBirthdayTimeInMillions();
        final Calendar selectedCalendar;
        if (birthdayTimeInMillis == 0) {
            selectedCalendar = TimeUtils.calendarOf(TimeUtils.parseDate("2005-07-01").getTime());
        } else {
            selectedCalendar = TimeUtils.calendarOf(birthdayTimeInMillis);
        }
        // The initial date comes from selectedCalendar. The listener ignores calls made while the
        // picker view is not shown.
        TitledDatePickerDialog dialog = new TitledDatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                // 仅在选择器可见时处理
                if (view.isShown()) {
                    // Starts from the current time and overwrites only year, month and day, so the
                    // submitted value keeps the current time of day. The picker's month is
                    // zero-based like Calendar.MONTH, so it is set unchanged.
                    final Calendar calendar = TimeUtils.currentCalendar();
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, month);
                    // Example of the submitted value: getTimeInMillis 1,120,176,000,123 becomes
                    // "1120176000" after integer division by 1000 drops the milliseconds.
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    //以秒为单位提交
                    presenter.updateUserInfo("birthday",
                            String.valueOf(calendar.getTimeInMillis() / 1000),
                            new UserCenterContract.UserCenterPresenter.ResultCallback() {
                                @Override
                                public void onResult(String property, String newValue) {
                                    ((TextView) findViewById(R.id.constellation_layout).findViewById(R.id.value))
                                            .setText(DataFormatUtils.getZodiacSignByTime(calendar.getTimeInMillis()));
                                    //友盟统计:记录个人中心,生日
                                    String birthday = TimeUtils.dateFormat("yyyyMMdd").format(new Date(calendar.getTimeInMillis()));
                                    MobclickAgent.onEvent(UserSettingActivity.this, "personalSettingBirthday", birthday);
                                }
                            });
                }
            }
        }, selectedCalendar.get(Calendar.YEAR), selectedCalendar.get(Calendar.MONTH),
                selectedCalendar.get(Calendar.DAY_OF_MONTH));

        // A custom dialog title is set only on KitKat and older.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.KITKAT) {
            dialog.setDialogTitle(getString(R.string.mkz_user_select_birthday));
        }

        // finally add min/max date constraints
        long minDate = TimeUtils.parseDate("1910-01-01").getTime();
        // The range runs from 1910-01-01 to the current moment, so no future birthday can be
        // picked. Both limits are applied before show().
        long maxDate = TimeUtils.now();

        dialog.getDatePicker().setMinDate(minDate);
        dialog.getDatePicker().setMaxDate(maxDate);
        dialog.show();
    }

    /**
     * 设置地区
     */
    private void openCityPicker() {
        // Request 104. CityListActivity receives the current city name, and its result extras
        // extra_district and extra_city_name drive the citycode update.
        String cityName = userManager.getUserInfo().getCityName();
        startActivityForResult(CityListActivity.createIntent(this, cityName), 104);
    }

    /**
     * 设置/修改密码，若未设置密码则转向{@link SetPasswordActivity}，否则转向{@link ModifyPasswordActivity}
     */
    private void openPasswordSettings() {
        // needSetNewPassword chooses SetPasswordActivity. Both screens start without a request
        // code, so nothing here reacts when they return.
        if (userManager.getUserInfo().needSetNewPassword()) {
            startActivity(SetPasswordActivity.createIntent(this));
        } else {
            startActivity(ModifyPasswordActivity.createIntent(this));
        }
    }

    /**
     * 绑定手机号码
     */
    private void openBindPhone() {
        // On return, request 106 redraws the phone row and checks the phone task. A bound phone
        // is verified first, with the same "no phone" test as updatePhoneRow.
        String phoneNumber = userManager.getUserInfo().getMobile();
        startActivityForResult(TextUtils.isEmpty(phoneNumber) || "0".equals(phoneNumber)
                ? BindPhoneActivity.newIntent(this) : new Intent(this, VerifyPhoneActivity.class), 106);
    }

    /**
     * 绑定用户账号
     */
    private void openAccountBind() {
        // Started without a request code, so no row on this screen is redrawn when it returns.
        startActivity(AccountBindActivity.createIntent(this));
    }

    /**
     * Reads the current flag from userManager rather than the bindInfo field, so it sees binds and
     * unbinds made earlier in this session. Any media other than QQ and WEIXIN is handled as
     * Weibo. A bound account goes to confirmUnbind; an unbound one goes to OAuth with bind=true.
     */
    private void bindThirdParty(final SHARE_MEDIA media) {
        boolean bind;
        if (media.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
            bind = userManager.getThirdPartBindInfo().isQqBind();
        } else if (media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
            bind = userManager.getThirdPartBindInfo().isWechatBind();
        } else {
            bind = userManager.getThirdPartBindInfo().isWeiboBind();
        }
        if (bind) {
            confirmUnbind(media);
        } else {
            // WeChat and QQ need their client package installed; otherwise a toast is shown and no
            // OAuth starts. Weibo has no such check.
            if (media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal() && !PackageUtils.isPackageInstalled(this, "com.tencent.mm")) {
                DialogToastUtils.showToast(this, R.string.mkz_wx_not_installed, false);
            } else if (media.ordinal() == SHARE_MEDIA.QQ.ordinal() && !PackageUtils.isPackageInstalled(this, "com.tencent.mobileqq")) {
                DialogToastUtils.showToast(this, R.string.mkz_qq_not_installed, false);
            } else {
                shareApi.doOauthVerify(this, media, new ThirdPartyAuthListener(true));
            }
        }
    }

    /**
     * Only chooses the confirmation text. Either text leads to the same OAuth call with bind=false
     * on confirm, and the null negative listener leaves dismissal to the dialog helper.
     */
    private void confirmUnbind(final SHARE_MEDIA media) {
        UserInfo userInfo = userManager.getUserInfo();
        UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
        String content = null;
        // The stronger warning applies only when there is no phone (empty or "0") and the username
        // starts with "mk_". Example: with only QQ bound, bindCount is 1 < 2, so the all-unbind
        // tip replaces the per-platform text. With QQ and Weibo bound, the count is 2 and the
        // normal text is used.
        if ((TextUtils.isEmpty(userInfo.getMobile()) || "0".equals(userInfo.getMobile())) && userInfo.getUsername().startsWith("mk_")) {
            int bindCount = 0;
            if (bindInfo.isQqBind()) {
                bindCount++;
            }
            if (bindInfo.isWechatBind()) {
                bindCount++;
            }
            if (bindInfo.isWeiboBind()) {
                bindCount++;
            }
            if (bindCount < 2) {
                content = getString(R.string.mkz_user_all_unbind_account_tip);
            }
        }

        if (content == null) {
            if (media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                content = getString(R.string.mkz_unbind_wx);
            } else if (media.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                content = getString(R.string.mkz_unbind_qq);
            } else {
                content = getString(R.string.mkz_unbind_wb);
            }
        }
        DialogToastUtils.showDefaultDialog(this, null, content, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Unbinding also runs doOauthVerify, so handleAuthResult receives fresh tokens for
                // the unbind request.
                shareApi.doOauthVerify(UserSettingActivity.this, media, new ThirdPartyAuthListener(false));
            }
        }, null);
    }

    /**
     * Records whether the flow binds or unbinds. Only onComplete acts, and it does nothing once
     * the activity is finishing.
     */
    private final class ThirdPartyAuthListener implements UMAuthListener {

        private boolean bind;

        private ThirdPartyAuthListener(boolean bind) {
            this.bind = bind;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(final SHARE_MEDIA media, int i, final Map<String, String> map) {
            if (!UserSettingActivity.this.isFinishing()) {
                handleAuthResult(media, map, bind);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    }

    /**
     * doInBackground fetches the platform profile using the tokens in the OAuth map. onPostExecute
     * builds a type code and a JSON info string, then calls the bind API or unbindThirdParty. The
     * lint suppression covers the anonymous AsyncTask holding a reference to this activity.
     */
    @SuppressLint("StaticFieldLeak")
    private void handleAuthResult(final SHARE_MEDIA media, final Map<String, String> map, final boolean bind) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... voids) {
                // Stays null if the QQ request throws, or when unbinding QQ, where no request is
                // made. onPostExecute then leaves infoStr null.
                Object userInfo = null;
                if (media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                    userInfo = HttpsUtil.sendHttpsRequest("https://api.weixin.qq.com/sns/userinfo?access_token="
                                    + map.get("access_token")
                                    + "&openid=" + map.get("openid") + "&lang=zh_CN",
                            "GET", null);
                } else if (media.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                    // When unbinding, the QQ session is logged out and no profile is fetched.
                    final Tencent mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", UserSettingActivity.this);

                    if (!bind) {
                        mTencent.logout(UserSettingActivity.this);
                    } else {
                        String url = "https://graph.qq.com/user/get_user_info?access_token="
                                + map.get("access_token") + "&oauth_consumer_key=YOUR_QQ_APP_ID"
                                + "&openid=" + map.get("openid");
                        try {
                            userInfo = mTencent.request(url, null, "GET");
                        } catch (IOException e) {
                            e.printStackTrace();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        } catch (HttpUtils.NetworkUnavailableException e) {
                            e.printStackTrace();
                        } catch (HttpUtils.HttpStatusException e) {
                            e.printStackTrace();
                        }
                    }

                } else {
                    // The Weibo profile is fetched through fetchUrl using access_token and uid
                    // from the OAuth map.
                    userInfo = HttpsUtil.fetchUrl("https://api.weibo.com/2/users/show.json?access_token="
                            + map.get("access_token") + "&uid=" + map.get("uid"));
                }
                return userInfo;
            }

            @Override
            protected void onPostExecute(Object result) {
                String infoStr = null;
                String nickname = null;
                // Default code. The WeChat branch sets 202 and the QQ branch 102. After the server
                // call the same codes choose the daily task and which bind fields change.
                int type = 302;
                if (media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal() && result instanceof String) {
                    // The parsed profile gets the OAuth token fields copied in before it is
                    // serialized back to JSON. Long.parseLong throws if "expires_in" is missing or
                    // not numeric.
                    WeChatBean wxUserInfo = new Gson().fromJson((String) result, WeChatBean.class);
                    wxUserInfo.setAccessToken(map.get("access_token"));
                    wxUserInfo.setScope(map.get("scope"));
                    wxUserInfo.setExpiresIn(Long.parseLong(map.get("expires_in")));
                    wxUserInfo.setRefreshToken(map.get("refresh_token"));
                    infoStr = new Gson().toJson(wxUserInfo);
                    nickname = wxUserInfo.getNickname();
                    type = 202;
                } else if (media.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                    // QQ gets 102 even when the result is not a JSONObject; in that case infoStr
                    // and nickname stay null.
                    type = 102;
                    if (result instanceof JSONObject) {
                        JSONObject userInfo = (JSONObject) result;
                        try {
                            // Every OAuth map entry is written into the profile object, replacing
                            // any profile key with the same name.
                            for (String key : map.keySet()) {
                                userInfo.put(key, map.get(key));
                            }
                            if (userInfo.has("nickname")) {
                                nickname = userInfo.getString("nickname");
                            }
                            infoStr = userInfo.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    type = 302;
                    if (result instanceof String) {
                        // Starts from the OAuth map and adds "openid" from uid. Every profile key
                        // is then copied over it, so profile values win on clashes. The nickname
                        // comes from the profile's "name".
                        JSONObject userInfo = new JSONObject(map);
                        String weiboUserStr = (String) result;
                        try {
                            userInfo.put("openid", map.get("uid"));
                            JSONObject json = new JSONObject(weiboUserStr);
                            Iterator<String> iterator = json.keys();
                            while (iterator.hasNext()) {
                                String key = iterator.next();
                                userInfo.put(key, json.get(key));
                            }
                            if (userInfo.has("name")) {
                                nickname = userInfo.getString("name");
                            }
                            infoStr = userInfo.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (bind) {
                    // type and nickname are reassigned above, so the anonymous subscriber cannot
                    // capture them. These never-reassigned copies can be captured.
                    int typeCode = type;
                    String nicknameCopy = nickname;
                    // The bind request runs on the io scheduler, delivers on the main thread and
                    // is tied to the activity lifecycle through bindToLifecycle.
                    RetrofitApiClient.getInstance(UserSettingActivity.this)
                            .bindOauth(userManager.getUid(), userManager.getSign(), type, infoStr)
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BaseResult>() {
                                @Override
                                public void call(BaseResult baseResult) {
                                    // The server message is toasted whatever isSuccess returns;
                                    // local state changes only on success.
                                    DialogToastUtils.showToast(UserSettingActivity.this, baseResult.getMessage(), false);
                                    if (baseResult.isSuccess()) {
                                        UserDailyTasks.TaskType taskType = null;
                                        String taskId = "";
                                        // Code 302 pairs with task WB and id "108", 202 with WX
                                        // and "107", and 102 with QQ and "105".
                                        if (typeCode == 302) {
                                            taskType = UserDailyTasks.TaskType.WB;
                                            taskId = "108";
                                        } else if (typeCode == 202) {
                                            taskType = UserDailyTasks.TaskType.WX;
                                            taskId = "107";
                                        } else if (typeCode == 102) {
                                            taskType = UserDailyTasks.TaskType.QQ;
                                            taskId = "105";
                                        }
                                        UserDailyTask dailyTask = UserDailyTasks.getUserDailyTask(UserSettingActivity.this, taskId);
                                        // The new-user task check runs only when no task is cached
                                        // for that id or its status is 0.
                                        if (dailyTask == null || dailyTask.getStatus() == 0) {
                                            UserDailyTasks.checkNewUserTaskStatus(UserSettingActivity.this, taskType);
                                        }
                                        // The bound state and nickname are persisted before the
                                        // row is redrawn, so the next bindThirdParty sees this
                                        // account as bound and offers unbinding.
                                        UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
                                        if (media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                                            bindInfo.setWechatNickname(nicknameCopy);
                                            bindInfo.setWechatBindStatus("1");
                                        } else if (media.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                                            bindInfo.setQqNickname(nicknameCopy);
                                            bindInfo.setQqBindStatus("1");
                                        } else {
                                            bindInfo.setWeiboNickname(nicknameCopy);
                                            bindInfo.setWeiboBindStatus("1");
                                        }
                                        userManager.updateThirdPartBindInfo(UserSettingActivity.this, bindInfo);
                                        updateThirdPartyRow(media, nicknameCopy, true);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    DialogToastUtils.showToast(UserSettingActivity.this, R.string.mkz_user_bind_failure, false);
                                }
                            });
                } else {
                    unbindThirdParty(media, type, infoStr);
                }
            }

        }.execute();
    }

    /**
     * On success, the nickname for the matching code is cleared, its status is set to "0", the
     * change is persisted and the row is redrawn as unbound. Code 202 means WeChat, 102 means QQ,
     * and any other code is handled as Weibo.
     */
    private void unbindThirdParty(final SHARE_MEDIA media, final int type, String infoStr) {
        RetrofitApiClient.getInstance(this)
                .unbindOauth(userManager.getUid(), userManager.getSign(), type, infoStr)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult baseResult) {
                        DialogToastUtils.showToast(UserSettingActivity.this, baseResult.getMessage(), false);
                        if (baseResult.isSuccess()) {
                            UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
                            if (type == 202) {
                                bindInfo.setWechatNickname(null);
                                bindInfo.setWechatBindStatus("0");
                            } else if (type == 102) {
                                bindInfo.setQqNickname(null);
                                bindInfo.setQqBindStatus("0");
                            } else {
                                bindInfo.setWeiboNickname(null);
                                bindInfo.setWeiboBindStatus("0");
                            }
                            userManager.updateThirdPartBindInfo(UserSettingActivity.this, bindInfo);
                            updateThirdPartyRow(media, null, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.showToast(UserSettingActivity.this, R.string.mkz_unbind_failure, false);
                    }
                });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result goes to the share API first, whatever its request or result code. The rest
        // of the method handles RESULT_OK only.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // Request 101 comes from the picker started in hideLoading. The picked Uri goes to
            // showAvatar, which starts the crop as request 103.
            if (requestCode == 101) {
                if (data != null) {
                    // successfully picked an image
                    showAvatar(data.getData());
                }
            } else if (requestCode == 103) {
                // successfully cropped an image
                if (data != null) {
                    // get the previous selected file
                    final File avatar = AvatarUploadPresenter.getTempPhotoFile();
                    // The crop wrote to the same temp file that showAvatar passed as EXTRA_OUTPUT.
                    // If the file cannot be opened or decoded, bitmap stays null and nothing is
                    // uploaded.
                    Bitmap bitmap = null;
                    try {
                        bitmap = BitmapFactory.decodeStream(getContentResolver().openInputStream(Uri.fromFile(avatar)));
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    if (bitmap != null) {
                        final Bitmap avatarBitmap = bitmap;
                        // auto upload to remote server
                        presenter.uploadAvatar(avatar, new UserCenterContract.UserCenterPresenter.ResultCallback() {
                            @Override
                            public void onResult(String property, String newValue) {
                                // On upload success the decoded bitmap is shown directly instead
                                // of reloading the image, and newValue is stored as the avatar.
                                infoChanged = true;
                                ImageLoader2.setCircleBitmap(UserSettingActivity.this, avatarView, avatarBitmap);
                                userManager.getUserInfo().setAvatar(newValue);
                                // Task "102" pairs with TaskType.AVATAR under the same
                                // null-or-status-0 rule as the other tasks.
                                UserDailyTask dailyTask = UserDailyTasks.getUserDailyTask(UserSettingActivity.this, "102");
                                if (dailyTask == null || dailyTask.getStatus() == 0) {
                                    UserDailyTasks.checkNewUserTaskStatus(UserSettingActivity.this, UserDailyTasks.TaskType.AVATAR);
                                }
                            }
                        });
                    }
                }
            } else if (requestCode == 102) {
                // update user info，re-fetch user info
                presenter.loadUserInfo();
            } else if (requestCode == 104) {
                // When data is present, the district comes from extra_district and the optional
                // city name from extra_city_name.
                if (data != null) {
                    final City city = (City) data.getSerializableExtra("extra_district");
                    final String cityName = data.getStringExtra("extra_city_name");
                    presenter.updateUserInfo("citycode",
                            String.valueOf(city.getId()),
                            new UserCenterContract.UserCenterPresenter.ResultCallback() {
                                @Override
                                public void onResult(String property, String newValue) {
                                    // Example: a cityName of "A" and a district named "B" give "A
                                    // B"; an empty cityName gives just "B". The text is cached as
                                    // the city name, persisted and shown.
                                    String text = TextUtils.isEmpty(cityName) ? city.getName() : cityName + " " + city.getName();
                                    // update the local user info
                                    userManager.getUserInfo().setCitycode(newValue);
                                    userManager.getUserInfo().setCityName(text);
                                    userManager.updateUserInfo(getActivity(), userManager.getUserInfo());
                                    ((TextView) findViewById(R.id.city_layout).findViewById(R.id.value)).setText(text);
                                    //友盟统计:记录个人中心地区
                                    MobclickAgent.onEvent(UserSettingActivity.this, "personalSettingManor", text);
                                }
                            });
                }
            } else if (requestCode == 105) {
                if (data != null && data.hasExtra("extra_user_name")) {
                    final String username = data.getStringExtra("extra_user_name");
                    presenter.updateUserInfo("username",
                            username,
                            new UserCenterContract.UserCenterPresenter.ResultCallback() {
                                @Override
                                public void onResult(String property, String newValue) {
                                    // After success the row locks the same way bindViews locks a
                                    // non-modifiable username. Task "106" pairs with
                                    // TaskType.USERNAME.
                                    infoChanged = true;

                                    View usernameLayout = findViewById(R.id.username_layout);
                                    ((TextView) usernameLayout.findViewById(R.id.value)).setText(username);
                                    ((TextView) usernameLayout.findViewById(R.id.value))
                                            .setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                                    usernameLayout.setEnabled(false);
                                    usernameLayout.setOnClickListener(null);
                                    UserDailyTask dailyTask = UserDailyTasks.getUserDailyTask(UserSettingActivity.this, "106");
                                    if (dailyTask == null || dailyTask.getStatus() == 0) {
                                        UserDailyTasks.checkNewUserTaskStatus(UserSettingActivity.this, UserDailyTasks.TaskType.USERNAME);
                                    }

                                }
                            });
                    //友盟统计：个人中心用户名设置统计
                    MobclickAgent.onEvent(this, "personalSettingUserName");
                }
            } else if (requestCode == 107) {
                // Only the row label changes on success; no cached field or daily task is updated
                // for the nickname here.
                if (data != null && data.hasExtra("extra_nickname")) {
                    final String nickname = data.getStringExtra("extra_nickname");
                    presenter.updateUserInfo("nickname",
                            nickname,
                            new UserCenterContract.UserCenterPresenter.ResultCallback() {
                                @Override
                                public void onResult(String property, String newValue) {
                                    infoChanged = true;
                                    ((TextView) findViewById(R.id.nickname_layout).findViewById(R.id.value)).setText(nickname);
                                }
                            });
                }
                //友盟统计：个人中心昵称设置统计
                MobclickAgent.onEvent(this, "personalSettingNickName");
            } else if (requestCode == 106) {
                // The phone row is redrawn from the mobile in the cached user info. Task "104"
                // with TaskType.PHONE is then checked under the same null-or-status-0 rule.
                updatePhoneRow(userManager.getUserInfo().getMobile());
                UserDailyTask dailyTask = UserDailyTasks.getUserDailyTask(this, "104");
                if (dailyTask == null || dailyTask.getStatus() == 0) {
                    UserDailyTasks.checkNewUserTaskStatus(this, UserDailyTasks.TaskType.PHONE);
                }
            }
        }
    }

    /////////////////////////////////////////////////////////////////////////
    // Implements UserCenterView
    /////////////////////////////////////////////////////////////////////////
    @Override
    public <T> Observable.Transformer<T, T> bindLifecycle() {
        // Gives the presenter the same lifecycle transformer this activity applies to its own bind
        // and unbind requests.
        return bindToLifecycle();
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public void showChoiceDialog(String[] items, DialogInterface.OnClickListener listener) {
        // Used by openSexPicker. Items appear in array order, and the listener's which argument is
        // the tapped item's index.
        DialogToastUtils.showListDialog(this, items, listener);
    }

    @Override
    public void showAvatar(Uri avatarUri) {
        // Starts the system crop action for a 1:1 circular crop. With return-data false, the image
        // is written to EXTRA_OUTPUT rather than returned in the result intent.
        Intent cropIntent = new Intent("com.android.camera.action.CROP");
        cropIntent.setDataAndType(avatarUri, "image/*");
        cropIntent.putExtra("crop", "true");
        cropIntent.putExtra("aspectX", 1);
        cropIntent.putExtra("aspectY", 1);
        cropIntent.putExtra("scale", true);
        cropIntent.putExtra("circleCrop", true);
        cropIntent.putExtra("return-data", false);
        // Above Marshmallow, read permission on the source Uri is granted and face detection is
        // turned off.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            cropIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            cropIntent.putExtra("noFaceDetection", true);
        }
        // save to the tmp avatar file
        final File tmpAvatar = AvatarUploadPresenter.getTempPhotoFile();
        // The same temp file is read back when request 103 returns.
        cropIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tmpAvatar));
        startActivityForResult(cropIntent, 103);
    }

    @Override
    public void hideLoading() {
        // Opens an image picker over external media with request 101; its result is passed on to
        // showAvatar.
        Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
        pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                "image/*");
        startActivityForResult(pickIntent, 101);
    }

    @Override
    public Dialog showLoading(String text, DialogInterface.OnCancelListener cancelListener) {
        // Shows the loading dialog over this activity with the given cancel listener, and returns
        // it so the caller can dismiss it.
        return DialogToastUtils.showLoadingDialog(getActivity(), text, true, cancelListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the share API when the activity is destroyed.
        UMShareAPI.get(this).release();
    }

}
