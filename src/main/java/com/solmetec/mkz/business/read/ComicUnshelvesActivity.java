/*
 * Screen for a comic that can no longer be opened. It shows a two-color hint that links to the
 * comic's detail page, plus a row of related comics. newIntent packs the title and comic id that
 * onCreate reads back. onCreate styles the hint and then starts the related-comics request, whose
 * result showRecommendComics turns into tappable item views. Taps on the hint and on the items all
 * reach onClick, which tells them apart by view id and tag.
 */
package com.solmetec.mkz.business.read;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.umeng.analytics.MobclickAgent;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * 无效漫画返回提示页
 */

public class ComicUnshelvesActivity
        extends BaseToolBarActivity
        implements View.OnClickListener {
    /** 获取无效漫画返回提示页面Intent
     * @param context 上下文
     * @param title 标题
     * @param comicId 漫画ID */
    public static Intent newIntent(Context context, String title, String comicId) {
        // The extra keys must match the ones onCreate reads: "title" and "comic_id".
        Intent intent = new Intent(context, ComicUnshelvesActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("comic_id", comicId);
        return intent;
    }

    private TextView hintView;
    /**
     * Read from the intent in onCreate and used both by the related-comics request and by the hint
     * click.
     */
    private String comicId;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        setTitle(intent.getStringExtra("title"));
        setContentView(R.layout.mkz_layout_comic_unshelves);

        String hint = getString(R.string.mkz_comic_unshelves);
        SpannableString spannableString = new SpannableString(hint);
        ForegroundColorSpan colorSpan1 = new ForegroundColorSpan(Color.parseColor("#B4B4B4"));
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(Color.parseColor("#FF7830"));
        // Characters 0 and 1 are gray, and index 3 to the end is orange; index 2 gets no span. The
        // string resource needs at least 3 characters, or setSpan throws.
        spannableString.setSpan(colorSpan1, 0, 2, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(colorSpan2, 3, hint.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

        hintView = (TextView) findViewById(R.id.unshelves_hint);
        hintView.setText(spannableString);
        // The activity is the click listener for the hint and for every item view; see onClick.
        hintView.setOnClickListener(this);

        // Must be set before loadRecommendComics, which sends it with the request.
        comicId = intent.getStringExtra("comic_id");

        loadRecommendComics();
    }

    private void loadRecommendComics() {
        // Online, the request uses a network cache key; offline, it forces the cached response, so
        // only a stored response can be used.
        String key = NetworkUtils.isConnected(this) ?
                CacheConfig.buildNetCacheKey(0, 86400) :
                CacheConfig.FORCE_CACHE;
        // The timeout applies to the request itself. The delay comes after it, so each result
        // reaches the screen one second after it arrives.
        RetrofitApiClient.getInstance(this)
                .getRelatedComics(comicId, 1, 10, key)
                .timeout(11L, TimeUnit.SECONDS)
                .delay(1L, TimeUnit.SECONDS)
                .map(new Func1<ComicBeanNoCountResult, List<ComicBean>>() {
                    @Override public List<ComicBean> call(ComicBeanNoCountResult comicBeanNoCountResult) {
                        return comicBeanNoCountResult.getDataList(10);
                    }
                })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<List<ComicBean>>() {
                    @Override public void call(List<ComicBean> comicBeen) {
                        showRecommendComics(comicBeen);
                    }
                }, new Action1<Throwable>() {
                    // Errors, including the timeout, are dropped, so the recommend section stays
                    // as the layout declares it.
                    @Override public void call(Throwable throwable) {
                    }
                });
    }

    @Override public void onClick(View view) {
        // No tag is set on the hint view here, so only this branch runs for it. Item views carry a
        // ComicBean tag and reach only the second branch.
        if (view.getId() == R.id.unshelves_hint) {
            startActivity(ComicDetailActivity.buildIntent(comicId));
        }
        if (view.getTag() instanceof ComicBean) {
            startActivity(ComicDetailActivity.buildIntent(((ComicBean) view.getTag()).getComicId()));
            ComicBean bean = (ComicBean) view.getTag();
            // The analytics event records the tapped comic's name, author name and first tag name.
            HashMap<String, String> param = new HashMap<>();
            param.put("comicTitle", bean.getComicName());
            param.put("authorTitle", bean.getAuthorName());
            param.put("themeTitle", DataFormatUtils.firstTagName(bean.getLabel()));
            MobclickAgent.onEvent(this, "detailAuthorProduction", param);
        }
    }

    private void showRecommendComics(List<ComicBean> data) {
        LinearLayout scrollLayout = (LinearLayout) findViewById(R.id.recommend_scroll_layout);
        View recommendLayout = findViewById(R.id.recommend_layout);
        // Null or empty data hides the whole section instead of leaving an empty row.
        if (ListUtils.isNullOrEmpty(data)) {
            recommendLayout.setVisibility(View.GONE);
        } else {
            recommendLayout.setVisibility(View.VISIBLE);

            LayoutInflater inflater = LayoutInflater.from(this);
            // Each item is 96 dp wide and 128 + 24 = 152 dp tall (cover plus name line). All items
            // share one params object with a 10 dp right gap.
            int gap = DeviceUtils.dp2px(this, 10.0F);
            int imageWidth = DeviceUtils.dp2px(this, 96.0F);
            int imageHeight = DeviceUtils.dp2px(this, 128.0F);
            int textHeight = DeviceUtils.dp2px(this, 24.0F);
            LinearLayout.LayoutParams layoutParams =
                    new LinearLayout.LayoutParams(imageWidth, textHeight + imageHeight);
            layoutParams.rightMargin = gap;
            for (ComicBean comicBean : data) {
                // Inflated with attachToRoot false so the shared params can be applied in addView
                // below.
                View itemView = inflater.inflate(R.layout.mkz_layout_detail_recommend_item,
                        scrollLayout,
                        false);
                // The tag is how onClick finds the comic for a tapped item.
                itemView.setTag(comicBean);
                itemView.setOnClickListener(this);
                ImageView comicImg = (ImageView) itemView.findViewById(R.id.comic_img);
                // The cover view is resized to the 96x128 dp cover size regardless of what the
                // item layout declares.
                ViewGroup.LayoutParams imageLayoutParams = comicImg.getLayoutParams();
                imageLayoutParams.width = imageWidth;
                imageLayoutParams.height = imageHeight;
                comicImg.setLayoutParams(imageLayoutParams);
                String imgUrl = ImageLoader2.buildImageUrl(comicBean.getCover(), "!cover-200-x");
                ImageLoader2.loadImageWithHolder(this, imgUrl, 0, comicImg);
                TextView comicName = (TextView) itemView.findViewById(R.id.comic_name);
                comicName.setText(comicBean.getComicName());
                scrollLayout.addView(itemView, layoutParams);
            }
        }
    }
}
