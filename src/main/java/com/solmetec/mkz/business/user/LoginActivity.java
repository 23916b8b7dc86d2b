/*
 * Runs the login screen, signing users in either with a phone number and password or through a QQ,
 * WeChat or Weibo authorization. Typing in either field enables the login button only when both
 * are non-empty, and the click goes to the account API. The social path goes from an OAuth
 * callback, to a background fetch of the user's profile from that platform, to a merged JSON
 * payload sent to the OAuth login endpoint, and on to registration if the server reports code 103.
 * Every successful path hands the account to UserAccountManager and then waits in checkLoginStatus
 * for a status before closing. The shared loadingDialog is shown at the start of each attempt and
 * dismissed on each outcome.
 */
package com.solmetec.mkz.business.user;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.douluo.mkz.R;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solmetec.library.util.SafeParser;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkz.MkzApplication;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanListResult;
import com.solmetec.mkz.bean.auth.AccountInfo;
import com.solmetec.mkz.bean.auth.WeChatBean;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkz.business.push.JpushTagAliasManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.net.HttpsUtil;
import com.solmetec.mkz.common.views.EditTextWithClearButton;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 */
public class LoginActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Request code for the registration screen; onActivityResult matches on it to close this
     * screen once registration has left the user logged in.
     */
    private static final int REQUEST_CODE_REGISTER = 0x10;

    private EditTextWithClearButton phoneEditText;
    private EditTextWithClearButton passwordEditText;
    private View loginButton;
    /**
     * Tracks whether the password is shown in plain text; togglePasswordVisibility flips it, and
     * the text watcher resets it to false when the password field becomes empty.
     */
    private boolean passwordVisible;
    private ImageView passwordSignImage;

    private UMShareAPI shareApi;

    /**
     * Holds the enum name of the social platform last chosen, such as "QQ", so the later analytics
     * sign-in call can report which platform was used.
     */
    private String platformName;

    /**
     * The dialog of the current attempt; it is replaced on each showLoadingDialog call, and only
     * the latest one is dismissed.
     */
    private Dialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_login);
        setToolBarVisible(false);
        phoneEditText = (EditTextWithClearButton) findViewById(R.id.et_phone);
        passwordEditText = (EditTextWithClearButton) findViewById(R.id.et_password);
        // When the keyboard of either field hides, the title block is shown again; the touch
        // listeners below hide it while a field is being edited.
        phoneEditText.setOnKeyBoardHideListener(new EditTextWithClearButton.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int keyCode, KeyEvent event) {
                LoginActivity.this.findViewById(R.id.layout_login_title).setVisibility(View.VISIBLE);
            }
        });
        passwordEditText.setOnKeyBoardHideListener(new EditTextWithClearButton.OnKeyBoardHideListener() {
            @Override
            public void onKeyBoardHide(int keyCode, KeyEvent event) {
                LoginActivity.this.findViewById(R.id.layout_login_title).setVisibility(View.VISIBLE);
            }
        });
        // Returning false leaves the touch unconsumed, so the field still receives focus and opens
        // the keyboard after the title is hidden.
        phoneEditText.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LoginActivity.this.findViewById(R.id.layout_login_title).setVisibility(View.GONE);
                return false;
            }
        });

        passwordEditText.setMtOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                LoginActivity.this.findViewById(R.id.layout_login_title).setVisibility(View.GONE);
                return false;
            }
        });

        loginButton = findViewById(R.id.tv_login);
        passwordSignImage = (ImageView) findViewById(R.id.pass_sign_img);

        // The login button is deliberately left without a listener here; bindTextWatchers attaches
        // it only once both fields hold text.
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.qq).setOnClickListener(this);
        findViewById(R.id.wx).setOnClickListener(this);
        findViewById(R.id.wb).setOnClickListener(this);
        findViewById(R.id.view_pass_layout).setOnClickListener(this);

        findViewById(R.id.et_phone).setOnClickListener(this);
        findViewById(R.id.et_password).setOnClickListener(this);

        bindTextWatchers();
        initShareApi();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Restores the title whenever the screen returns, in case it was hidden by a touch and the
        // keyboard-hide callback never fired.
        findViewById(R.id.layout_login_title).setVisibility(View.VISIBLE);
    }

    /**
     * One watcher is shared by both fields, so each edit to either field re-checks both values
     * together.
     */
    private void bindTextWatchers() {
        TextWatcher passwordTextWatcher = new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Example: phone "138" with an empty password gives a disabled button with no
                // listener; typing one password character attaches this activity as the listener
                // and switches to the enabled background.
                String phone = phoneEditText.getText().toString();
                String password = passwordEditText.getText().toString();
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    loginButton.setOnClickListener(null);
                    loginButton.setBackgroundResource(R.drawable.mkz_login_disable_bg);
                } else {
                    loginButton.setOnClickListener(LoginActivity.this);
                    loginButton.setBackgroundResource(R.drawable.mkz_login_enable_bg);
                }
                if (TextUtils.isEmpty(password)) {
                    passwordVisible = false;
                }
            }
        };
        findViewById(R.id.tv_forget_password).setOnClickListener(this);
        phoneEditText.addTextChangedListener(passwordTextWatcher);
        passwordEditText.addTextChangedListener(passwordTextWatcher);
    }

    private void initShareApi() {
        shareApi = UMShareAPI.get(this);
    }

    /**
     * Dispatches every click registered in onCreate and bindTextWatchers; the clicks on the two
     * input fields match no case and do nothing here.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.view_pass_layout:
                togglePasswordVisibility();
                break;
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_forget_password:
                openResetPassword();
                break;
            case R.id.tv_register:
                openRegister();
                break;
            case R.id.qq:
                loginWithQq();
                break;
            case R.id.wx:
                loginWithWeChat();
                break;
            case R.id.wb:
                loginWithWeibo();
                break;
        }
    }

    private void togglePasswordVisibility() {
        passwordVisible = !passwordVisible;
        // Changing the transformation method can move the cursor, so the caret position is saved
        // and restored; for example, a caret after the fifth character stays after the fifth
        // character.
        int currentPosition = passwordEditText.getSelectionEnd();
        if (passwordVisible) {
            passwordSignImage.setImageResource(R.drawable.mkz_ic_login_key_open);
            // A null transformation shows the raw characters, while PasswordTransformationMethod
            // masks them again.
            passwordEditText.setTransformationMethod(null);
        } else {
            passwordSignImage.setImageResource(R.drawable.mkz_ic_login_key_close);
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordEditText.setSelection(currentPosition);
    }

    private void login() {
        String phoneNumber = phoneEditText.getText().toString();
        // The trim check rejects input made only of spaces: "   " passes isEmpty, but its trimmed
        // form is empty, so the account tip is shown and no request is sent.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(phoneNumber.trim())) {
            DialogToastUtils.showToast(this, R.string.mkz_account_tip, false);
            return;
        }
        // The password is not checked here because the button is only clickable while the watcher
        // sees a non-empty password.
        String password = passwordEditText.getText().toString();
        showLoadingDialog();
        // bindToLifecycle ties the request to this activity's lifecycle; the network call runs on
        // an IO thread, and the callbacks run on the main thread so they can touch views.
        RetrofitApiClient.getInstance(this)
                .loginByAccount(phoneNumber, password)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountInfo>() {
                    @Override
                    public void call(AccountInfo accountInfo) {
                        // An empty uid in the response counts as a wrong password, not as a
                        // network failure; network failures go to the error action below instead.
                        if (!TextUtils.isEmpty(accountInfo.getUid())) {
                            // The account is stored before checkLoginStatus subscribes and
                            // refreshes, and the dialog stays open until that status arrives.
                            UserAccountManager.getInstance().onLogin(LoginActivity.this, accountInfo);
                            checkLoginStatus();
                            clearCacheAsync(getApplicationContext());
                            MobclickAgent.onProfileSignIn(accountInfo.getUid());
                        } else {
                            dismissLoadingDialog();
                            DialogToastUtils.showToast(LoginActivity.this, R.string.mkz_login_invalid_pass, false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoginActivity.this.dismissLoadingDialog();
                        DialogToastUtils.showToast(LoginActivity.this, R.string.mkz_login_failure, false);
                    }
                });
    }

    /**
     * Completes every successful login path: it keeps the loading dialog up until the account
     * manager emits a status. Status 3 subscribes push tags, flags the recommend tab for refresh
     * and finishes with result 32. Status -1 shows a failure toast, and any other status only
     * dismisses the dialog.
     */
    private void checkLoginStatus() {
        UserAccountManager manager = UserAccountManager.getInstance();
        // The application context is used for the toasts because the activity may already be
        // finishing when they appear.
        final Context context = getApplication();
        manager.getStatusSubject().compose(bindToLifecycle())
                .subscribe(new Action1<Integer>() {
                    @Override
                    public void call(Integer status) {
                        dismissLoadingDialog();
                        if (status == 3) {
                            subscribePushTags();
                            DialogToastUtils.showToast(context, R.string.mkz_login_success, false);
                            RecommendTabFragment.setNeedRefresh(true);
                            setResult(32);
                            finish();
                        } else if (status == -1) {
                            DialogToastUtils.showToast(context, R.string.mkz_login_failure, false);
                        }
                    }
                });
        // The refresh is started after the subscription above is attached, so the handler is
        // already in place when the refresh begins.
        manager.refreshAll(context);
    }

    /**
     * 登录以后订阅tag
     */
    public void subscribePushTags() {
        // Asks for the user's collected comics with the arguments 1 and 100, using the uid and
        // sign already stored by onLogin. It turns each comic id into a push tag, for example id
        // 42 becomes "comic_collection_42". Failures are ignored, so login still completes.
        RetrofitApiClient.getInstance(this).getUserCollections(UserAccountManager.getInstance().getUid(),
                UserAccountManager.getInstance().getSign(), 1, 100).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ComicBeanListResult>() {
                    @Override
                    public void call(ComicBeanListResult comicBeanListResult) {
                        // A HashSet drops duplicate ids, so the same comic listed twice gives a
                        // single tag.
                        Set<String> tags = new HashSet<>();
                        for (int i = 0; i < comicBeanListResult.getDataList(0).size(); i++) {
                            tags.add("comic_collection_" + ((ComicBean) comicBeanListResult.getDataList(0).get(i)).getComicId());
                        }
                        JpushTagAliasManager.getInstance(MkzApplication.getInstance()).setTags(tags);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }

    /**
     * Static, and given the application context, so the background work holds no reference to the
     * activity. It runs ComicCacheStore.syncCachedChapters on an IO thread, and any error is
     * discarded. In the shown code, only the phone-and-password path calls it.
     */
    private static void clearCacheAsync(final Context context) {
        Observable.fromCallable(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                ComicCacheStore.syncCachedChapters(context);
                return null;
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Action1<Void>() {
            @Override
            public void call(Void aVoid) {

            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {

            }
        });
    }


    private void showLoadingDialog() {
        // The returned dialog is kept so that the callbacks of any login path can dismiss it
        // later.
        loadingDialog = DialogToastUtils.showLoadingDialog(this, getString(R.string.mkz_logining), true, null);
    }

    private void dismissLoadingDialog() {
        // The null check covers a dismiss that happens before any dialog was ever shown.
        if (null != loadingDialog) {
            loadingDialog.dismiss();
        }
    }

    private void openRegister() {
        Intent intent = new Intent(this, RegisterActivity.class);
        // Started for a result so that onActivityResult can close this screen if registration
        // logged the user in.
        startActivityForResult(intent, REQUEST_CODE_REGISTER);
    }

    private void openResetPassword() {
        Intent intent = new Intent(this, ResetPasswordActivity.class);
        startActivity(intent);
    }

    private void loginWithQq() {
        // The platform name is recorded before authorization starts, because the analytics call
        // that reads it runs in the later login callbacks.
        platformName = SHARE_MEDIA.QQ.name();
        shareApi.doOauthVerify(this, SHARE_MEDIA.QQ, authListener);
    }

    private void loginWithWeChat() {
        platformName = SHARE_MEDIA.WEIXIN.name();
        // WeChat authorization is attempted only if the app is installed; otherwise a toast is
        // shown and no OAuth request is made.
        if (shareApi.isInstall(this, SHARE_MEDIA.WEIXIN)) {
            shareApi.doOauthVerify(this, SHARE_MEDIA.WEIXIN, authListener);
        } else {
            DialogToastUtils.showToast(this, R.string.mkz_wx_not_installed, false);
        }
    }

    private void loginWithWeibo() {
        platformName = SHARE_MEDIA.SINA.name();
        shareApi.doOauthVerify(this, SHARE_MEDIA.SINA, authListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // The result is forwarded to UMShareAPI so the social authorization flows can deliver
        // their outcome to authListener.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);

        // Any result from registration closes this screen as long as the user is now logged in,
        // whatever the result code.
        if (requestCode == REQUEST_CODE_REGISTER && UserAccountManager.getInstance().isLoggedIn()) {
            finish();
        }
    }

    /**
     * Receives the outcome of every social authorization started here. Only onComplete acts, and
     * start, error and cancel do nothing, so no loading dialog is open at those points.
     */
    private UMAuthListener authListener = new UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int i, final Map<String, String> data) {
            // The finishing check prevents a late callback from opening a dialog and starting
            // network work on a screen that is closing.
            if (!isFinishing()) {
                fetchThirdPartyUserInfo(platform, data);
            }
        }

        @Override
        public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {

        }

        @Override
        public void onCancel(SHARE_MEDIA share_media, int i) {

        }
    };

    /**
     * Fetches the authorized user's profile from the chosen platform on a background thread, then
     * merges it with the OAuth data into one JSON string for the server. A null result, from an
     * unknown platform or a caught QQ request exception, ends in the social failure toast. The
     * loading dialog shown here is dismissed by whichever branch ends the attempt.
     */
    @SuppressLint("StaticFieldLeak")
    private void fetchThirdPartyUserInfo(final SHARE_MEDIA platform, final Map<String, String> authInfo) {
        showLoadingDialog();
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected Object doInBackground(Void... params) {
                Object result = null;
                // Platforms are compared by enum ordinal, which gives the same outcome as
                // comparing the enum values directly.
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()) {
                    String url = "https://api.weixin.qq.com/sns/userinfo?access_token=" + authInfo.get("access_token") + "&openid=" + authInfo.get("openid") + "&lang=zh_CN";
                    result = HttpsUtil.sendHttpsRequest(url, "GET", null);
                } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                    String url = "https://graph.qq.com/user/get_user_info?access_token=" + authInfo.get("access_token") + "&oauth_consumer_key=YOUR_QQ_APP_ID&openid=" + authInfo.get("openid");
                    Tencent tencent = Tencent.createInstance("YOUR_QQ_APP_ID", LoginActivity.this);
                    try {
                        // The QQ SDK request returns its result as an object, and onPostExecute
                        // uses it only when it is a JSONObject; each listed exception is logged
                        // and leaves the result null.
                        result = tencent.request(url, null, "GET");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.NetworkUnavailableException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.HttpStatusException e) {
                        e.printStackTrace();
                    }
                } else if (platform.ordinal() == SHARE_MEDIA.SINA.ordinal()) {
                    String url = "https://api.weibo.com/2/users/show.json?access_token=" + authInfo.get("access_token") + "&uid=" + authInfo.get("uid");
                    result = HttpsUtil.fetchUrl(url);
                }
                return result;
            }

            @Override
            protected void onPostExecute(Object result) {
                if (result == null) {
                    dismissLoadingDialog();
                    DialogToastUtils.showToast(LoginActivity.this, R.string.mkz_social_login_failure, false);
                } else {
                    String resultJson = null;
                    int sourceType = 0;
                    // The WeChat profile is parsed into WeChatBean, and the token fields from the
                    // authorization are added to it. For example, an expires_in of "7200" becomes
                    // 7200L, while a missing or unparsable value becomes 0L.
                    if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal() && result instanceof String) {
                        sourceType = 202;
                        WeChatBean weChatBean = new Gson().fromJson((String) result, WeChatBean.class);
                        weChatBean.setAccessToken(authInfo.get("access_token"));
                        weChatBean.setScope(authInfo.get("scope"));
                        weChatBean.setExpiresIn(SafeParser.parseLong(authInfo.get("expires_in"), 0L));
                        weChatBean.setRefreshToken(authInfo.get("refresh_token"));
                        resultJson = new Gson().toJson(weChatBean);
                    } else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()) {
                        sourceType = 102;
                        if (result instanceof JSONObject) {
                            try {
                                JSONObject jsonObject = (JSONObject) result;
                                // Authorization entries overwrite profile fields that share a key,
                                // so for a key present in both, the value from authInfo is sent.
                                for (String key : authInfo.keySet()) {
                                    jsonObject.put(key, authInfo.get(key));
                                }
                                resultJson = jsonObject.toString();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else if (platform.ordinal() == SHARE_MEDIA.SINA.ordinal()) {
                        sourceType = 302;
                        if (result instanceof String) {
                            String weboResult = (String) result;
                            try {
                                // This goes the other way from QQ: the auth map is copied first
                                // and the profile keys are written over it, so on a shared key the
                                // Weibo profile value wins. The openid key is filled from uid so
                                // the payload carries openid like the QQ one.
                                JSONObject authJson = new JSONObject(authInfo);
                                authJson.put("openid", authInfo.get("uid"));
                                JSONObject jsonObject = new JSONObject(weboResult);
                                Iterator<String> iterator = jsonObject.keys();
                                while (iterator.hasNext()) {
                                    String key = iterator.next();
                                    authJson.put(key, jsonObject.get(key));
                                }
                                resultJson = authJson.toString();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    // Final copies let the callback below pass the same source type and payload to
                    // registration when the account does not exist yet.
                    final int finalSourceType = sourceType;
                    final String finalResultJson = resultJson;
                    RetrofitApiClient.getInstance(LoginActivity.this)
                            .loginByOauth(sourceType, resultJson)
                            .compose(LoginActivity.this.bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<AccountInfo>() {
                                @Override
                                public void call(AccountInfo accountInfo) {
                                    // On success, the same steps run as in the phone login, except
                                    // the analytics sign-in also carries the platform name; the
                                    // cache sync is not called on this path.
                                    if (accountInfo.isSuccess()) {
                                        UserAccountManager.getInstance().onLogin(LoginActivity.this, accountInfo);
                                        checkLoginStatus();
                                        MobclickAgent.onProfileSignIn(platformName, accountInfo.getUid());
                                    } else {
                                        // 103: 账号未注册
                                        if (TextUtils.equals(accountInfo.getCode(), "103")) {
                                            loginWithSocialToken(finalSourceType, finalResultJson);
                                        } else {
                                            // Any other failure code shows the server's own
                                            // message and ends the attempt.
                                            LoginActivity.this.dismissLoadingDialog();
                                            DialogToastUtils.showToast((Context) LoginActivity.this, (Object) accountInfo.getMessage(), false);
                                        }
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    LoginActivity.this.dismissLoadingDialog();
                                    DialogToastUtils.showToast(LoginActivity.this, R.string.mkz_social_login_failure, false);
                                }
                            });
                }

            }

        }.execute();
    }

    /**
     * Registers a new account from the same OAuth payload and source type that the login call
     * rejected with code 103. The dialog is dismissed as soon as a response arrives, before
     * checkLoginStatus runs. On success the account is stored and the status wait runs as in the
     * other paths. A failure shows the server message, and a network error shows the social
     * failure toast.
     */
    private void loginWithSocialToken(int sourceType, String token) {
        RetrofitApiClient.getInstance(this)
                .registerByOauth(sourceType, token)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<AccountInfo>() {
                    @Override
                    public void call(AccountInfo accountInfo) {
                        LoginActivity.this.dismissLoadingDialog();
                        if (accountInfo.isSuccess()) {
                            UserAccountManager.getInstance().onLogin(LoginActivity.this, accountInfo);
                            checkLoginStatus();
                            MobclickAgent.onProfileSignIn(platformName, accountInfo.getUid());
                        } else {
                            DialogToastUtils.showToast((Context) LoginActivity.this, (Object) accountInfo.getMessage(), false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        LoginActivity.this.dismissLoadingDialog();
                        DialogToastUtils.showToast(LoginActivity.this, R.string.mkz_social_login_failure, false);
                    }
                });
    }

}
