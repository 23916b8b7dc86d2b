/*
 * Shows one start ad picked at random from the advert's content, counts down its display time and
 * tells the host through StartAdListener when the ad is over. onViewCreated loads the images and
 * starts a one-second interval whose count lives in the skip button's tag. The ad ends when the
 * count reaches zero, when skip is tapped, when a type "3" ad is tapped, or when a page opened by
 * a type "1" or "2" ad returns.
 */
package com.solmetec.mkz;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.douluo.mkz.R;
import com.solmetec.library.base.fragment.BaseRxFragment;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.RouterUtils;
import com.solmetec.mkz.bean.StartAdvert;
import com.solmetec.mkz.business.WebViewActivity;
import com.solmetec.mkz.business.advert.AdvertCache;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class StartAdFragment extends BaseRxFragment implements View.OnClickListener  {

    private StartAdvert startAdvert;
    private StartAdvert.AdContent adContent;

    private ImageView bgImage;
    private ImageView topImage;
    private TextView skipButton;

    private Subscription countdownSubscription;
    /**
     * Set only when the host context implements StartAdListener and cleared on detach, so finishAd
     * does nothing while the fragment is detached.
     */
    private StartAdListener listener;

    /**
     * The advert travels as a Serializable argument, so it survives the fragment being recreated.
     */
    public static StartAdFragment newInstance(StartAdvert startAdvert) {
        StartAdFragment startAdFragment = new StartAdFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("ad", startAdvert);
        startAdFragment.setArguments(bundle);
        return startAdFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startAdvert = (StartAdvert) getArguments().getSerializable("ad");
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof StartAdListener) {
            listener = (StartAdListener) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_fragment_start_ad, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        bgImage = (ImageView) view.findViewById(R.id.bg_img);
        topImage = (ImageView) view.findViewById(R.id.top_img);
        skipButton = (TextView) view.findViewById(R.id.btn_skip);
        setupViews();
    }

    private void setupViews() {
        loadAd();
        startCountdown();
    }

    /**
     * An empty or null content list leaves adContent null and returns before the click listener is
     * set, so tapping does nothing while the countdown still runs.
     */
    private void loadAd() {
        List<StartAdvert.AdContent> adContents = startAdvert.getContent();
        if (adContents == null || adContents.isEmpty()) {
            return;
        }
        int index = new Random().nextInt(adContents.size());
        adContent = adContents.get(index);

        // Cached images are named by their index in the content list, so the random pick and the
        // file must use the same index.
        File adFile = AdvertCache.getAdFile(getContext(), index + "");
        if (adFile.exists()) {
            // Both Glide caches are skipped for local files, so a file rewritten under the same
            // name is decoded afresh instead of being served from a cache.
            RequestOptions requestOptions = RequestOptions.skipMemoryCacheOf(true).diskCacheStrategy(DiskCacheStrategy.NONE);
            Glide.with(this)
                    .load(adFile)
                    .apply(requestOptions)
                    .into(topImage);
        } else {
            // Without a cached file, the image is fetched from the content URL built by
            // ImageLoader2.
            String imageUrl = ImageLoader2.buildImageUrl(adContent.getUrl(), "!banner-800-x");
            Glide.with(this)
                    .load(imageUrl)
                    .into(topImage);
        }
        // The logo area is shown only when getIsShowLogo is the string "1"; it uses the cached
        // logo file when one exists.
        if ("1".equals(startAdvert.getIsShowLogo())) {
            bgImage.setVisibility(View.VISIBLE);

            File logoFile = AdvertCache.getAdFile(this.getContext(), "logo");
            if (logoFile.exists()) {

                RequestOptions options = RequestOptions.skipMemoryCacheOf(true)
                        .diskCacheStrategy(DiskCacheStrategy.NONE);
                Glide.with(this)
                        .load(logoFile)
                        .apply(options)
                        .into(bgImage);
            }else {
                String imageUrl = ImageLoader2.buildImageUrl(startAdvert.getLogoUrl(), "!banner-800-x");
                Glide.with(this)
                        .load(imageUrl)
                        .into(bgImage);
            }

        }

        topImage.setOnClickListener(this);
    }

    /**
     * The countdown starts at getShowTime and is kept as an Integer tag on the skip button, even
     * when the button is invisible because skipping is off.
     */
    private void startCountdown() {
        int countdown = startAdvert.getShowTime();
        if (startAdvert.isSkip()) {
            setSkipText(startAdvert.getSkipTitle(), countdown);
            skipButton.setVisibility(View.VISIBLE);
            skipButton.setOnClickListener(this);
        } else {
            skipButton.setVisibility(View.INVISIBLE);
        }
        skipButton.setTag(countdown);

        countdownSubscription = Observable.interval(1L, 1L, TimeUnit.SECONDS)
                .compose(bindToLifecycle())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        // Trace for a show time of 3: the tag goes from 3 to 2 and then 1 on the
                        // first two ticks, with the text updated. On the third tick the result 0
                        // calls finishAd. The tag is never set to 0, so later ticks call finishAd
                        // again until the subscription ends, and StartActivity.navigateNext acts
                        // only on the first call. The ad ends only when the decrement hits exactly
                        // 0.
                        Integer cd = (Integer) skipButton.getTag();
                        Integer i = cd.intValue() - 1;
                        if (i == 0) {
                            finishAd();
                        } else {
                            skipButton.setTag(i);
                            if (startAdvert.isSkip()) {
                                setSkipText(startAdvert.getSkipTitle(), i);
                            }
                        }
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {

                    }
                });
    }

    /**
     * 更新跳过广告的文字
     */
    private void setSkipText(String title, int countdown) {
        String cds = String.valueOf(countdown);
        String splashText = title + " " + cds;
        SpannableString spannableString = new SpannableString(splashText);
        int titleColor = ContextCompat.getColor(getContext(), R.color.mkz_red);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(titleColor);
        // lastIndexOf picks the trailing count even if the title holds the same digits. Title
        // "Skip 3" with countdown 3 gives "Skip 3 3", and the span colors only index 7 to 8.
        int start2 = splashText.lastIndexOf(cds);
        int end2 = start2 + cds.length();
        spannableString.setSpan(colorSpan, start2, end2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        skipButton.setText(spannableString);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.top_img:
                onAdClicked();
                break;
            case R.id.btn_skip:
                finishAd();
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 222 is the request code used when an ad opens a page, so coming back from that page ends
        // the ad.
        if (requestCode == 222) {
            finishAd();
        }
    }

    private void onAdClicked() {
        if (adContent == null) {
            return;
        }
        // The action type falls back from the content to the advert and finally to "4", which does
        // nothing, so the switch never gets null. Any value other than "1" to "4" matches no case
        // and is ignored.
        String type = adContent.getActionType();
        if (type == null) {
            type = startAdvert.getType();
        }
        if (type == null) {
            type = "4";
        }
        switch (type) {
            case "1":
            case "2":
                String url = adContent.getActionUrl();
                if (TextUtils.isEmpty(url)) {
                    url = startAdvert.getAction_url();
                }
                if (!TextUtils.isEmpty(url)) {
                    // http and https URLs open in WebViewActivity; other schemes go through
                    // RouterUtils as a URI intent. In both cases the countdown stops only once the
                    // page has started, so the ad does not end while the user is on it. A URI that
                    // no activity handles is ignored, and the countdown keeps running.
                    if (url.startsWith("http:") || url.startsWith("https:")) {
                        Intent intent = WebViewActivity.createIntent(url, "");
                        startActivityForResult(intent, 222);
                        cancelCountdown();
                    } else {
                        Intent intent = new RouterUtils.UriIntentBuilder(Uri.parse(url)).build();
                        try {
                            startActivityForResult(intent, 222);
                            cancelCountdown();
                        } catch (ActivityNotFoundException ex) {
                            // do nothing.
                        }
                    }
                }
                break;
            case "3":
                cancelCountdown();
                finishAd();
                break;
            case "4":
                break;
        }
    }

    private void finishAd() {
        if (listener != null) {
            listener.onAdFinished();
        }
    }

    /**
     * Unsubscribing also stops the repeated finishAd calls from the interval.
     */
    private void cancelCountdown() {
        if (countdownSubscription != null) {
            countdownSubscription.unsubscribe();
        }
    }
}
