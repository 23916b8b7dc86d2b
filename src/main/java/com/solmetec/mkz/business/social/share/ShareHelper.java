/*
 * Builds the list of share targets and shares a comic page through the share SDK. shareWithUrl
 * opens ShareDialog. When a platform is picked, it calls shareToPlatform, which builds a web link
 * with a random title, the comic's description and a cover thumbnail, then starts the share. When
 * a signed-in user shares successfully, the share is reported to the server and the daily share
 * task is checked again.
 */
package com.solmetec.mkz.business.social.share;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;

import com.douluo.mkz.R;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.PackageUtils;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicDetail;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DialogToastUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

public final class ShareHelper {

    /**
     * Plain holder read directly by ShareDialog in the same package: the target platform plus the
     * string and drawable resources for its label and icon.
     */
    public static class SharePlatformItem {
        SHARE_MEDIA platform;
        @StringRes
        int titleRes;
        @DrawableRes
        int iconRes;
    }

    /**
     * 调用此方法的时候，默认使用由漫画id拼成的url
     */
    public static void share2(final Activity activity, final ComicBean comic) {
        // Passing null makes shareToPlatform fall back to the comic's default page link.
        shareWithUrl(activity,comic,null);
    }

    public static void shareWithUrl(final Activity activity, final ComicBean comic, final String url){
        ShareDialog dlg = ShareDialog.newInstance();
        // The dialog needs a support fragment manager, so for any other Activity type nothing is
        // shown and the call does nothing.
        if (activity instanceof AppCompatActivity) {
            AppCompatActivity act = (AppCompatActivity) activity;
            dlg.setShareListener(new ShareDialog.OnShareListener() {
                @Override
                public void onShareSelected(SHARE_MEDIA platform) {
                    shareToPlatform(activity, comic, url, platform);
                }
            });
            dlg.show(act.getSupportFragmentManager(), "share");
        }
    }


    public static void shareToPlatform(final Activity activity, final ComicBean comic,String url, SHARE_MEDIA platform) {
        final String[] shareTexts = {
            "本宝宝不看别的就看《%s》，来趣读社一起围观哦！",
            "什么？《%s》竟是这样的展开？！",
            "《%s》正在趣读社上超神，快来围观啊！",
            "给《%s》打CALL就来趣读社，嗨到飞起啦！"
        };

        //url为空时走默认的配置
        if(TextUtils.isEmpty(url)){
            url = String.format("http://m.comics.example/%s/", comic.getComicId());
        }
        // One of the four title templates is picked at random, and the comic name replaces its %s.
        String shareText = String.format(shareTexts[new Random().nextInt(shareTexts.length)], comic.getComicName());
        // A ComicDetail supplies its full content as the description; any other ComicBean uses its
        // feature text.
        String shareContent = (comic instanceof ComicDetail) ? ((ComicDetail) comic).getContent() : comic.getFeature();

        UMWeb shareMedia = new UMWeb(url);
        shareMedia.setTitle(shareText);
        shareMedia.setDescription(shareContent);
        // The cover URL gets the "!cover-200-x" suffix through ImageLoader2.buildImageUrl, the
        // same helper AdvertCache uses with its banner suffix.
        String coverUrl = ImageLoader2.buildImageUrl(comic.getCover(), "!cover-200-x");
        shareMedia.setThumb(new UMImage(activity, coverUrl));

        ShareAction shareAction = new ShareAction(activity);
        shareAction.setPlatform(platform);
        // Each callback shows a centred toast; only onResult does any further work.
        shareAction.setCallback(new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA media) {
                DialogToastUtils.showCenterToast(activity, "开始分享", false);
            }

            @Override
            public void onResult(SHARE_MEDIA media) {
                DialogToastUtils.showCenterToast(activity, "分享成功", false);
                final UserAccountManager accountManager = UserAccountManager.getInstance();
                // The server report is sent only for a signed-in user. The request runs on the io
                // scheduler and its result is handled on the main thread.
                if (!accountManager.isUidEmpty()) {
                    //告诉后台有份享成功
                    RetrofitApiClient.getInstance(activity).addShare(accountManager.getUid(), accountManager.getSign(), comic.getComicId())
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Action1<BaseResult>() {
                                // Any returned BaseResult triggers the task check without its
                                // contents being examined; the activity is cast to BaseRxActivity
                                // for this call.
                                @Override
                                public void call(BaseResult result) {
                                    //检测用户任务
                                    UserDailyTasks.checkTaskStatus((BaseRxActivity) activity, UserDailyTasks.TaskType.SHARE);
                                }
                            }, new Action1<Throwable>() {
                                // Request errors are dropped, so a failed report is never shown to
                                // the user.
                                @Override
                                public void call(Throwable throwable) {
                                }
                            });
                }
            }

            @Override
            public void onError(SHARE_MEDIA media, Throwable throwable) {
                DialogToastUtils.showCenterToast(activity, "分享出错", false);
            }

            @Override
            public void onCancel(SHARE_MEDIA media) {
                DialogToastUtils.showCenterToast(activity, "用户取消", false);
            }
        });
        shareAction.withMedia(shareMedia).share();
    }

    /**
     * List order sets the row order in the dialog. Each checked messaging package that is
     * installed adds two entries, and the SINA entry is always added last. With neither package
     * installed the list holds one item; with both it holds five.
     */
    public static List<SharePlatformItem> getSharePlatforms(Context context) {
        List<SharePlatformItem> list = new ArrayList<>();
        // wechat friend, wechat circle
        if (PackageUtils.isPackageInstalled(context, "com.tencent.mm")) {
            SharePlatformItem item = new SharePlatformItem();
            item.platform = SHARE_MEDIA.WEIXIN;
            item.iconRes = R.drawable.mkz_share_wx;
            item.titleRes = R.string.mkz_share_wx;
            list.add(item);

            item = new SharePlatformItem();
            item.platform = SHARE_MEDIA.WEIXIN_CIRCLE;
            item.iconRes = R.drawable.mkz_share_pyq;
            item.titleRes = R.string.mkz_share_circle;
            list.add(item);
        }
        if (PackageUtils.isPackageInstalled(context, "com.tencent.mobileqq")) {
            SharePlatformItem item = new SharePlatformItem();
            item.platform = SHARE_MEDIA.QQ;
            item.iconRes = R.drawable.mkz_share_qq;
            item.titleRes = R.string.mkz_share_qq;
            list.add(item);

            item = new SharePlatformItem();
            item.platform = SHARE_MEDIA.QZONE;
            item.iconRes = R.drawable.mkz_share_kj;
            item.titleRes = R.string.mkz_share_qq_kj;
            list.add(item);
        }
        SharePlatformItem item = new SharePlatformItem();
        item.platform = SHARE_MEDIA.SINA;
        item.iconRes = R.drawable.mkz_share_wb;
        item.titleRes = R.string.mkz_share_wb;
        list.add(item);
        return list;
    }
}
