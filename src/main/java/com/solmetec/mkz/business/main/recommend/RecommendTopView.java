/*
 * A full-width banner card for one comic, showing a cover sized to 16:9 of the screen width, a
 * formatted read count, the name and the feature text. bind fills the views and stores the comic,
 * the section name and the fragment. A tap opens the comic's detail screen using the id kept in
 * the view's tag, and reports the click for that section when the fragment is a
 * RecommendTabFragment. Before the first bind, a tap does neither, because the tag and the
 * fragment are still unset.
 */
package com.solmetec.mkz.business.main.recommend;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.library.util.ImageLoader2;

/**
 * 首页推荐顶部view
 */
public class RecommendTopView extends FrameLayout implements View.OnClickListener{
    private ImageView coverView;
    private TextView readCountView;
    private TextView nameView;
    private TextView featureView;
    private String sectionName;
    private Fragment fragment;
    private ComicBean comic;
    private int cardWidth;
    private int cardHeight;

    public RecommendTopView(@NonNull Context context) {
        super(context);
        init(context);
    }

    public RecommendTopView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.mkz_recom_top_comic_item, this, true);
        coverView = (ImageView) findViewById(R.id.image);
        ViewGroup.LayoutParams params = coverView.getLayoutParams();


        //计算封面图宽高,按16:9
        cardWidth = AppInitializer.screenWidth;
        cardHeight = cardWidth * 9 / 16;

        params.width =cardWidth;
        params.height =cardHeight;
        coverView.setLayoutParams(params);

        readCountView = (TextView) findViewById(R.id.read_count);
        nameView = (TextView) findViewById(R.id.name);
        featureView = (TextView) findViewById(R.id.feature);
        // The view listens to its own clicks. A caller that sets another listener, as
        // FavoriteAdapter does, replaces this one.
        setOnClickListener(this);
    }

    public void bind(ComicBean comic, Fragment fragment, String sectionName){
        Context context = getContext();
        // The read count is formatted by DataFormatUtils and inserted into the popularity string
        // resource.
        readCountView.setText(context.getString(R.string.mkz_recommend_popularity_count, DataFormatUtils.formatNumber(comic.getReadCount())));
        nameView.setText(comic.getComicName());
        featureView.setText(comic.getFeature());
        this.sectionName = sectionName;
        this.fragment = fragment;
        this.comic = comic;
        String coverUrl = ImageLoader2.buildImageUrl(comic.getCover(), "!banner-600-x");
        // The three-argument bind always loads the regular cover, never the lateral one.
        ImageLoader2.loadImageWithHolder(getContext(), coverUrl, 0, coverView);
        // onClick reads this tag back as a String, so the comic id must be a String here.
        setTag(comic.getComicId());
    }

    /**
     * 宽的封面图
     * @param isWideCover true 宽图，false 窄图
     */
    public void bind(ComicBean comic, Fragment fragment, String sectionName, boolean isWideCover){
        Context context = getContext();
        readCountView.setText(context.getString(R.string.mkz_recommend_popularity_count, DataFormatUtils.formatNumber(comic.getReadCount())));
        nameView.setText(comic.getComicName());
        featureView.setText(comic.getFeature());
        this.sectionName = sectionName;
        this.fragment = fragment;
        this.comic = comic;
        // A wide cover uses the lateral image and a narrow one the regular image; both get the
        // same style suffix.
        String coverUrl = isWideCover?
                ImageLoader2.buildImageUrl(comic.getCoverLateral(), "!banner-600-x")
                :ImageLoader2.buildImageUrl(comic.getCover(), "!banner-600-x");
        ImageLoader2.loadImageWithHolder(getContext(), coverUrl, 0, coverView);
        setTag(comic.getComicId());
    }

    @Override
    public void onClick(View v) {
        // v is this view, since the listener is registered only on itself, so the tag is the id
        // from the last bind. An empty or missing id skips the detail screen, but the click is
        // still reported.
        String id = (String) v.getTag();
        if (!TextUtils.isEmpty(id)) {
            getContext().startActivity(ComicDetailActivity.buildIntent(id));
        }
        if(fragment instanceof RecommendTabFragment){
            ((RecommendTabFragment) fragment).reportComicClick(comic, sectionName);
        }
    }
}
