/*
 * Shows which QQ, WeChat and Weibo accounts are linked to the signed-in user, lets the user link
 * or unlink each one, and shows the email on a read-only row. onCreate fills each row from the
 * bind info cached in UserAccountManager. A row click goes to toggleBinding, which either asks the
 * user to confirm an unbind or starts a Umeng OAuth flow. Both paths end in
 * ThirdPartyAuthListener.onComplete, which passes the auth map to bindWithAuthData. There a
 * background task fetches the platform profile, merges it with the auth data into one JSON string
 * and sends it to the server as a bind or an unbind. On success the cached bind info is updated
 * and saved, then updateBindView redraws the row.
 */
package com.solmetec.mkz.business.user.center;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.douluo.mkz.R;
import com.tencent.open.utils.HttpUtils;
import com.tencent.tauth.Tencent;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.PackageUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.UserInfo;
import com.solmetec.mkz.bean.auth.WeChatBean;
import com.solmetec.mkz.bean.update.UserThridPartBindInfo;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.net.HttpsUtil;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountBindActivity extends BaseToolBarActivity implements View.OnClickListener {

    /**
     * Set in onCreate from UserAccountManager.getInstance(). It supplies the uid and sign for
     * every server call and holds the cached bind info, which is read on each click and rewritten
     * after each successful bind or unbind.
     */
    private UserAccountManager userManager;
    /**
     * Starts OAuth with doOauthVerify. The result comes back through onActivityResult, which
     * forwards it here so the listener can be called.
     */
    private UMShareAPI shareApi;

    /**
     * Carries no extras, because the screen reads all of its state from UserAccountManager.
     */
    public static Intent createIntent(Context context){
        return new Intent(context,AccountBindActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.mkz_title_bind_account);
        setContentView(R.layout.mkz_activity_account_bind);
        userManager = UserAccountManager.getInstance();
        // The bind info is read once here to draw the rows. Later changes are drawn by
        // updateBindView and do not re-run this setup.
        UserThridPartBindInfo info = userManager.getThirdPartBindInfo();

        shareApi = UMShareAPI.get(this);

        //qq
        View qqLayout = findViewById(R.id.qq_layout);
        ((TextView) qqLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_qq,0,0,0);
        ((TextView) qqLayout.findViewById(R.id.key)).setText(R.string.mkz_user_qq);
        // The QQ, WeChat and Weibo rows share one layout with key, nickname and value TextViews.
        // Only the icon, the label and the data shown differ.
        showNickname((TextView) qqLayout.findViewById(R.id.nickname),info.getQqNickname());
        showBindStatus((TextView) qqLayout.findViewById(R.id.value),info.isQqBind());

        //Wechat
        View wechatLayout = findViewById(R.id.wechat_layout);
        ((TextView) wechatLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wx,0,0,0);
        ((TextView) wechatLayout.findViewById(R.id.key)).setText(R.string.mkz_user_whchat);
        showNickname((TextView) wechatLayout.findViewById(R.id.nickname),info.getWechatNickname());
        showBindStatus((TextView) wechatLayout.findViewById(R.id.value),info.isWechatBind());

        //weibo
        View weiboLayout = findViewById(R.id.weibo_layout);
        ((TextView) weiboLayout.findViewById(R.id.key)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.mkz_ic_user_wb,0,0,0);
        ((TextView) weiboLayout.findViewById(R.id.key)).setText(R.string.mkz_user_weibo);
        showNickname((TextView) weiboLayout.findViewById(R.id.nickname),info.getWeiboNickname());
        showBindStatus((TextView) weiboLayout.findViewById(R.id.value),info.isWeiboBind());

        //email
        View mailLayout = findViewById(R.id.mail_layout);
        TextView mailValue = (TextView) mailLayout.findViewById(R.id.mail_value);
        // A null or empty email shows the not-bound label in the lighter color, the same styling
        // showBindStatus uses for an unbound platform.
        if (TextUtils.isEmpty(info.getEmail())){
            mailValue.setText(R.string.mkz_user_not_bind);
            mailValue.setTextColor(getResources().getColor(R.color.mkz_black3));
        }else{
            mailValue.setText(info.getEmail());
            mailValue.setTextColor(getResources().getColor(R.color.mkz_black2));
        }

        // All four rows share this activity as their listener, and onClick tells them apart by
        // view id.
        qqLayout.setOnClickListener(this);
        wechatLayout.setOnClickListener(this);
        weiboLayout.setOnClickListener(this);
        mailLayout.setOnClickListener(this);
    }

    @Override
    protected int getToolBarStyle() {
        return R.style.MkzToolBarStyle_Gray;
    }

    /**
     * A null or empty nickname hides the view with INVISIBLE, so it keeps its space and the row
     * does not shift. Otherwise the name is wrapped in full-width parentheses, so "Tom" becomes
     * "（Tom）".
     */
    private void showNickname(TextView textView, String nickname){
        if (TextUtils.isEmpty(nickname)){
            textView.setVisibility(View.INVISIBLE);
        }else{
            textView.setVisibility(View.VISIBLE);
            textView.setText("（"+nickname+"）");
        }
    }

    /**
     * When bound, the value text shows the unbind action in the darker color. When not bound, it
     * shows the not-bound label in the lighter color.
     */
    private void showBindStatus(TextView textView, boolean boundStatus){
        if (boundStatus){
            textView.setText(R.string.mkz_user_unbind);
            textView.setTextColor(getResources().getColor(R.color.mkz_black2));
        }else{
            textView.setText(R.string.mkz_user_not_bind);
            textView.setTextColor(getResources().getColor(R.color.mkz_black3));
        }
    }

    /**
     * Reads the current state from the manager rather than from the views, so it reflects binds
     * and unbinds saved earlier in this session. Any platform other than QQ and WeChat is treated
     * as Weibo.
     */
    private void toggleBinding(SHARE_MEDIA share_media){
        boolean isBind;
        if (share_media.ordinal() == SHARE_MEDIA.QQ.ordinal()){
            isBind = userManager.getThirdPartBindInfo().isQqBind();
        }else if (share_media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()){
            isBind = userManager.getThirdPartBindInfo().isWechatBind();
        }else{
            isBind = userManager.getThirdPartBindInfo().isWeiboBind();
        }
        // An unbind also goes through OAuth: confirmUnbind re-authenticates with bindMode false,
        // and the fresh auth data is what gets sent to the server.
        if (isBind){
            // 确认解除绑定
            confirmUnbind(share_media);
        }else{
            // Before binding WeChat or QQ, the code checks that the platform's client package is
            // installed. If it is not, a toast is shown and no OAuth starts. Weibo has no such
            // check.
            if(share_media.ordinal() == SHARE_MEDIA.WEIXIN.ordinal() && !PackageUtils.isPackageInstalled(this,"com.tencent.mm")){
                DialogToastUtils.showToast(this,R.string.mkz_wx_not_installed,false);
            }else if(share_media.ordinal() == SHARE_MEDIA.QQ.ordinal() && !PackageUtils.isPackageInstalled(this,"com.tencent.mobileqq")){
                DialogToastUtils.showToast(this,R.string.mkz_qq_not_installed,false);
            }else{
                // 跳转到第三方平台授权
                shareApi.doOauthVerify(this, share_media, new ThirdPartyAuthListener(true));
            }

        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every activity result to Umeng, because that is how the OAuth outcome reaches
        // ThirdPartyAuthListener.
        UMShareAPI.get(this).onActivityResult( requestCode, resultCode, data);
    }

    /**
     * Each OAuth request gets its own instance, and that instance records whether the request
     * should bind or unbind. Start, error and cancel do nothing, so the row stays as it was, and
     * no loading dialog has been shown at that point.
     */
    private final class ThirdPartyAuthListener implements UMAuthListener{

        private boolean bindMode;

        private ThirdPartyAuthListener(boolean bindMode) {
            this.bindMode = bindMode;
        }

        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onComplete(final SHARE_MEDIA share_media, int i, final Map<String, String> map) {
            // Skips the server round trip when the activity is finishing, since the dialog and
            // views it would touch are going away.
            if (!AccountBindActivity.this.isFinishing()){
                // 绑定/解除绑定
                bindWithAuthData(share_media,map,bindMode);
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
     * 第三方平台授权成功后，请求服务器解除/绑定
     */
    @SuppressLint("StaticFieldLeak")
    private void bindWithAuthData(final SHARE_MEDIA platform, final Map<String,String> authData, final boolean bind){
        // This dialog is dismissed only in the Retrofit success or error callbacks, either below
        // or in requestUnbind. It therefore stays up through both the profile fetch and the server
        // request.
        final Dialog loadingDialog = DialogToastUtils.showLoadingDialog(this,"",false,null);

        // 微信授权数据，需要调用微信获取个人信息的接口，得到更详细的信息
        new AsyncTask<Void,Void,Object>(){

            // Runs off the main thread. onPostExecute expects a String for WeChat and Weibo and a
            // JSONObject for QQ; any other result, including null, leaves the upload data null.
            @Override
            protected Object doInBackground(Void... voids) {
                Object data = null;
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()){
                    // The WeChat profile request uses the access_token and openid from the OAuth
                    // map and asks for Chinese-language fields.
                    String url = "https://api.weixin.qq.com/sns/userinfo?"+
                            "access_token="+authData.get("access_token")+"&openid="+ authData.get("openid")+"&lang="+"zh_CN";
                    data = HttpsUtil.sendHttpsRequest(url,"GET",null);
                }else if(platform.ordinal() == SHARE_MEDIA.QQ.ordinal()){
                    String url = "https://graph.qq.com/user/get_user_info?access_token="+authData.get("access_token")+"&oauth_consumer_key=YOUR_QQ_APP_ID&openid="+authData.get("openid");
                    Tencent t = Tencent.createInstance("YOUR_QQ_APP_ID",AccountBindActivity.this);
                    // Each of the four caught exceptions is only logged and leaves data null, so
                    // the server call still goes ahead with null bind data.
                    try {
                        data = t.request(url,null,"GET");
                    } catch (IOException e) {
                        e.printStackTrace();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.NetworkUnavailableException e) {
                        e.printStackTrace();
                    } catch (HttpUtils.HttpStatusException e) {
                        e.printStackTrace();
                    }
                }else{
                    // Weibo identifies the user by uid rather than openid.
                    String url = "https://api.weibo.com/2/users/show.json?access_token="+authData.get("access_token")+"&uid="+authData.get("uid");
                    data = HttpsUtil.fetchUrl(url);
                }
                return data;
            }

            @Override
            protected void onPostExecute(Object o) {
                String bindData = null;
                String nickname = null;
                // 绑定类型：QQ 102，微信 202，微博 302
                int type = 202;
                if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()){
                    type = 202;
                    if (o instanceof String){
                        // The profile is parsed with Gson, then the OAuth tokens are copied onto
                        // it so that the upload carries both profile and credentials. expires_in
                        // is parsed with Long.parseLong, and a missing or non-numeric value throws
                        // NumberFormatException, which this branch does not catch.
                        WeChatBean weChatBean = new Gson().fromJson((String)o, WeChatBean.class);
                        weChatBean.setAccessToken(authData.get("access_token"));
                        weChatBean.setScope(authData.get("scope"));
                        weChatBean.setExpiresIn(Long.parseLong(authData.get("expires_in")));
                        weChatBean.setRefreshToken(authData.get("refresh_token"));

                        bindData = new Gson().toJson(weChatBean);
                        nickname = weChatBean.getNickname();
                    }
                }else if(platform.ordinal() == SHARE_MEDIA.QQ.ordinal()){
                    type = 102;
                    if (o instanceof JSONObject){
                        try {
                            JSONObject jsonObject = (JSONObject) o;
                            // Copies every OAuth map entry into the QQ profile JSON, replacing any
                            // profile key with the same name. The nickname is read after the
                            // merge.
                            for (String key:authData.keySet()){
                                jsonObject.put(key,authData.get(key));
                            }
                            if (jsonObject.has("nickname")){
                                nickname = jsonObject.getString("nickname");
                            }
                            bindData = jsonObject.toString();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }else{
                    type = 302;
                    if (o instanceof String){
                        try {
                            // For Weibo the merge runs the other way: it starts from the auth
                            // data, adds openid equal to uid, then lets the profile keys
                            // overwrite. For example, auth {uid:"5", access_token:"t"} with
                            // profile {name:"A"} gives {uid:"5", access_token:"t", openid:"5",
                            // name:"A"}, and the nickname is "A".
                            JSONObject authDataJsonObject = new JSONObject(authData);
                            authDataJsonObject.put("openid",authData.get("uid"));
                            JSONObject resultJsonObject = new JSONObject((String)o);
                            Iterator<String> iterator = resultJsonObject.keys();
                            while (iterator.hasNext()){
                                String key = iterator.next();
                                authDataJsonObject.put(key,resultJsonObject.get(key));
                            }
                            if (authDataJsonObject.has("name")){
                                nickname = authDataJsonObject.getString("name");
                            }
                            bindData = authDataJsonObject.toString();
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Final copies are made so the anonymous Rx callbacks can capture them.
                final String uploadData = bindData;
                final String newNickname = nickname;
                final int bindType = type;
                if (bind){
                    // compose(bindToLifecycle()) ties the subscription to the activity's
                    // lifecycle. The request runs on the io scheduler and the result is handled on
                    // the main thread.
                    RetrofitApiClient.getInstance(AccountBindActivity.this)
                            .bindOauth(userManager.getUid(),userManager.getSign(),bindType,uploadData)
                            .compose(bindToLifecycle())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BaseResult>() {
                                @Override
                                public void call(BaseResult result) {
                                    DialogToastUtils.dismissDialog(loadingDialog);
                                    // The server's message is shown whether or not the bind
                                    // succeeded.
                                    DialogToastUtils.showToast(AccountBindActivity.this,result.getMessage(),false);
                                    if (result.isSuccess()){
                                        // Bound status is stored as the string "1". The cache is
                                        // saved through the manager before the row is redrawn, so
                                        // toggleBinding sees the new state on the next click.
                                        UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
                                        if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()){
                                            bindInfo.setWechatNickname(newNickname);
                                            bindInfo.setWechatBindStatus("1");
                                        }else if(platform.ordinal() == SHARE_MEDIA.QQ.ordinal()){
                                            bindInfo.setQqNickname(newNickname);
                                            bindInfo.setQqBindStatus("1");
                                        }else {
                                            bindInfo.setWeiboNickname(newNickname);
                                            bindInfo.setWeiboBindStatus("1");
                                        }
                                        userManager.updateThirdPartBindInfo(AccountBindActivity.this,bindInfo);
                                        updateBindView(platform,newNickname,true);
                                    }
                                }
                            }, new Action1<Throwable>() {
                                @Override
                                public void call(Throwable throwable) {
                                    DialogToastUtils.dismissDialog(loadingDialog);
                                    // On a network or parse error the cache and the row are left
                                    // unchanged, and only a generic failure toast is shown.
                                    DialogToastUtils.showToast(AccountBindActivity.this,R.string.mkz_user_bind_failure,false);
                                }
                            });
                }else{
                    requestUnbind(platform,bindType,loadingDialog,uploadData);
                }
            }
        }.execute();

    }

    /**
     * Looks up each row's views by layout id on every call instead of keeping references. Any
     * platform other than WeChat and QQ updates the Weibo row.
     */
    private void updateBindView(SHARE_MEDIA platform,String nickname,boolean isBind){
        if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()){
            showNickname((TextView) findViewById(R.id.wechat_layout).findViewById(R.id.nickname),nickname);
            showBindStatus((TextView) findViewById(R.id.wechat_layout).findViewById(R.id.value),isBind);
        }else if (platform.ordinal() == SHARE_MEDIA.QQ.ordinal()){
            showNickname((TextView) findViewById(R.id.qq_layout).findViewById(R.id.nickname),nickname);
            showBindStatus((TextView) findViewById(R.id.qq_layout).findViewById(R.id.value),isBind);
        }else{
            showNickname((TextView) findViewById(R.id.weibo_layout).findViewById(R.id.nickname),nickname);
            showBindStatus((TextView) findViewById(R.id.weibo_layout).findViewById(R.id.value),isBind);
        }
    }

    /***
     * 弹出解除绑定确认框，确认后重新授权并请求解除绑定
     */
    private void confirmUnbind(final SHARE_MEDIA platform){
        String tip = null;
        UserInfo userInfo = userManager.getUserInfo();
        UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
        // The stronger all-unbind warning appears only when three things hold: the account has no
        // mobile (empty or "0"), its username starts with "mk_", and fewer than two platforms are
        // bound. For example, with only WeChat bound the count is 1, so that tip replaces the
        // per-platform one.
        if (TextUtils.isEmpty(userInfo.getMobile()) || "0".equals(userInfo.getMobile())){
            if (userInfo.getUsername().startsWith("mk_")) {
                int bindCount = 0;
                if (bindInfo.isQqBind()){
                    bindCount++;
                }
                if (bindInfo.isWechatBind()){
                    bindCount++;
                }
                if (bindInfo.isWeiboBind()){
                    bindCount++;
                }
                // 如果只绑定一个三方账号
                if (bindCount < 2){
                    tip = getString(R.string.mkz_user_all_unbind_account_tip);
                }
            }
        }
        if (tip == null){
            if (platform.ordinal() == SHARE_MEDIA.WEIXIN.ordinal()){
                tip = getString(R.string.mkz_unbind_wx);
            }else if(platform.ordinal() == SHARE_MEDIA.QQ.ordinal()){
                tip = getString(R.string.mkz_unbind_qq);
            }else{
                tip = getString(R.string.mkz_unbind_wb);
            }
        }
        // Only the positive button has a listener, and it re-runs OAuth in unbind mode. Dismissing
        // the dialog leaves everything as it was.
        DialogToastUtils.showDefaultDialog(this, null, tip, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                shareApi.doOauthVerify(AccountBindActivity.this, platform, new ThirdPartyAuthListener(false));
            }
        }, null);
    }

    /***
     * 请求解除绑定
     */
    private void requestUnbind(final SHARE_MEDIA platform, final int bindType, final Dialog loadingDialog, String data){
        // Chooses which cached fields to clear by bindType rather than by platform: 202 clears
        // WeChat, 102 clears QQ and any other value clears Weibo. The nickname is cleared to null,
        // which showNickname hides, and the status is set to "0".
        RetrofitApiClient.getInstance(this)
                .unbindOauth(userManager.getUid(),userManager.getSign(),bindType,data)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<BaseResult>() {
                    @Override
                    public void call(BaseResult result) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(AccountBindActivity.this,result.getMessage(),false);
                        if (result.isSuccess()){
                            UserThridPartBindInfo bindInfo = userManager.getThirdPartBindInfo();
                            if (bindType == 202){
                                bindInfo.setWechatNickname(null);
                                bindInfo.setWechatBindStatus("0");
                            }else if(bindType == 102){
                                bindInfo.setQqNickname(null);
                                bindInfo.setQqBindStatus("0");
                            }else {
                                bindInfo.setWeiboNickname(null);
                                bindInfo.setWeiboBindStatus("0");
                            }
                            userManager.updateThirdPartBindInfo(AccountBindActivity.this,bindInfo);
                            updateBindView(platform,null,false);
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                        DialogToastUtils.dismissDialog(loadingDialog);
                        DialogToastUtils.showToast(AccountBindActivity.this,R.string.mkz_unbind_failure,false);
                    }
                });
    }

    @Override
    public void onClick(View view) {
        // The Weibo row passes SINA, which every platform check in this class reaches through its
        // final else branch.
        switch (view.getId()){
            case R.id.qq_layout:
                toggleBinding(SHARE_MEDIA.QQ);
                break;
            case R.id.wechat_layout:
                toggleBinding(SHARE_MEDIA.WEIXIN);
                break;
            case R.id.weibo_layout:
                toggleBinding(SHARE_MEDIA.SINA);
                break;
            case R.id.mail_layout:
                // The email row only shows an informational dialog; no binding is changed here.
                DialogToastUtils.showDialog(this,null,getString(R.string.mkz_user_bind_email_tip),
                        true,getString(R.string.mkz_i_know),null,null,null);
                break;
        }
    }
}
