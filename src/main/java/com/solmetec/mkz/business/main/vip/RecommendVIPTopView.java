/*
 * Header view for the VIP recommendation page showing one featured comic: a 16:9 cover as wide as
 * the screen, a formatted read count, the name and the feature text. init inflates the layout and
 * sizes the cover once. bind fills the fields and stores the comic id as this view's tag, and a
 * click anywhere on the view reads that tag to open the comic's detail page.
 */
package com.solmetec.mkz.business.main.vip;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.utils.DataFormatUtils;

/**
 * 描述：推荐VIP 顶部漫画视图
 */
public class RecommendVIPTopView extends FrameLayout implements View.OnClickListener {

    private ImageView coverImage;
    private TextView readCountView;
    private TextView nameView;
    private TextView featureView;

    /**
     * Cover size in pixels, fixed at construction from the screen width recorded in
     * AppInitializer.
     */
    private int coverWidth;
    private int coverHeight;

    public RecommendVIPTopView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RecommendVIPTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context)
                .inflate(R.layout.mkz_recom_top_comic_item, this, true);

        coverImage = (ImageView) findViewById(R.id.image);
        ViewGroup.LayoutParams coverParams = coverImage.getLayoutParams();
        coverWidth = AppInitializer.screenWidth;
        // Integer 16:9 height: for example, a width of 1080 gives 1080 * 9 / 16 = 607, with the
        // remainder dropped.
        coverHeight = coverWidth * 9 / 16;
        coverParams.width = coverWidth;
        coverParams.height = coverHeight;
        coverImage.setLayoutParams(coverParams);
        readCountView = (TextView) findViewById(R.id.read_count);
        nameView = (TextView) findViewById(R.id.name);
        featureView = (TextView) findViewById(R.id.feature);

        // The whole view is the click target, so onClick receives this view together with the tag
        // set in bind.
        setOnClickListener(this);
    }

    /**
     * Can be called again to rebind, since every text, the image and the tag are overwritten.
     */
    public void bind(ComicBean comicBean) {
        Context context = getContext();
        readCountView.setText(
                context.getString(R.string.mkz_recommend_popularity_count,
                        DataFormatUtils.formatNumber(comicBean.getReadCount()))
        );
        nameView.setText(comicBean.getComicName());
        featureView.setText(comicBean.getFeature());

        // Uses the lateral cover, with the "!banner-600-x" suffix handed to buildImageUrl.
        String url = ImageLoader2.buildImageUrl(comicBean.getCoverLateral(), "!banner-600-x");
        ImageLoader2.loadImageWithHolder(getContext(), url, 0, coverImage);
        setTag(comicBean.getComicId());
    }

    @Override
    public void onClick(View v) {
        // The tag stays null until bind runs, and TextUtils.isEmpty treats null as empty, so an
        // unbound view ignores clicks.
        String comicId = (String) v.getTag();
        if (!TextUtils.isEmpty(comicId)) {
            getContext().startActivity(ComicDetailActivity.buildIntent(comicId));
        }
    }
}
