package com.solmetec.mkz.common.views.autopager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.solmetec.library.util.ImageLoader2;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPager of banner images that turns to the next page every few seconds unless paused.
 */
public class AutoBanner extends ViewPager {

    public interface OnBannerClickListener {
        void onBannerClick(int position, BannerItem banner);
    }

    private static final long INTERVAL = 4000;
    private final List<BannerItem> items = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnBannerClickListener bannerClickListener;
    private boolean paused;
    private final Runnable turnPage = new Runnable() {
        @Override
        public void run() {
            if (!paused && items.size() > 1) {
                setCurrentItem((getCurrentItem() + 1) % items.size());
            }
            handler.postDelayed(this, INTERVAL);
        }
    };

    public AutoBanner(Context context) {
        this(context, null);
    }

    public AutoBanner(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(new BannerAdapter());
    }

    public void setBannerClickListener(OnBannerClickListener listener) {
        bannerClickListener = listener;
    }

    public void setData(List<? extends BannerItem> data) {
        items.clear();
        if (data != null) {
            items.addAll(data);
        }
        getAdapter().notifyDataSetChanged();
        handler.removeCallbacks(turnPage);
        handler.postDelayed(turnPage, INTERVAL);
    }

    public void setPaused(boolean paused) {
        this.paused = paused;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turnPage);
        super.onDetachedFromWindow();
    }

    private class BannerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            ImageLoader2.loadImage(container.getContext(), items.get(position).getImageUrl(), imageView);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (bannerClickListener != null) {
                        bannerClickListener.onBannerClick(position, items.get(position));
                    }
                }
            });
            container.addView(imageView);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public int getItemPosition(Object object) {
            return POSITION_NONE;
        }
    }
}
