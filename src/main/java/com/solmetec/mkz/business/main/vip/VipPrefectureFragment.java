package com.solmetec.mkz.business.main.vip;

import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.douluo.mkz.R;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.RouterUtils;
import com.solmetec.mkz.base.BaseRefreshFragment;
import com.solmetec.mkz.bean.Advert;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.mkz.bean.VIPRecommendComic;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.DeviceUtils;
import com.solmetec.mkz.common.views.autopager.AutoBanner;
import com.solmetec.mkz.common.views.autopager.BannerItem;

import rx.Observable;
import rx.functions.Func4;

import java.util.List;

/**
 * VIP zone page: the VIP slide adverts, the VIP recommend adverts, the most popular VIP comics
 * (the first one on top in RecommendVIPTopView) and the latest VIP comics. Adverts open their link,
 * comics their detail page.
 */
public class VipPrefectureFragment extends BaseRefreshFragment<VipPrefectureFragment.VipData>
        implements AutoBanner.OnBannerClickListener, AdapterView.OnItemClickListener {

    private static final int PAGE_SIZE = 7;

    private AutoBanner autoBanner;
    private RecommendVIPTopView topView;
    private GridView recommendGrid;
    private GridView popularGrid;
    private GridView latestGrid;

    /**
     * One load of the four sections.
     */
    public static class VipData {
        List<Advert> slides;
        List<Advert> recommends;
        List<ComicBean> popular;
        List<ComicBean> latest;
    }

    @Override
    protected View onCreateContentView() {
        View view = inflater.inflate(R.layout.mkz_fragment_vip_prefecture, null);
        autoBanner = (AutoBanner) view.findViewById(R.id.auto_banner);
        autoBanner.setBannerClickListener(this);
        topView = (RecommendVIPTopView) view.findViewById(R.id.vip_top);
        recommendGrid = (GridView) view.findViewById(R.id.vip_recommend_grid);
        popularGrid = (GridView) view.findViewById(R.id.vip_popular_grid);
        latestGrid = (GridView) view.findViewById(R.id.vip_latest_grid);
        recommendGrid.setOnItemClickListener(this);
        popularGrid.setOnItemClickListener(this);
        latestGrid.setOnItemClickListener(this);
        return view;
    }

    @Override
    protected Observable<VipData> createDataObservable(boolean refresh) {
        String cacheControl = refresh ? CacheConfig.buildMaxAge(0) : "no-control";
        RetrofitApiClient client = RetrofitApiClient.getInstance(getContext());
        return Observable.zip(client.getVipSlideAdverts(cacheControl),
                client.getVipRecommendComic(cacheControl),
                client.getTopPopularVipComics(1, 1, PAGE_SIZE),
                client.getTopLatestVipComics(1, 1, PAGE_SIZE),
                new Func4<List<Advert>, VIPRecommendComic, ComicBeanNoCountResult, ComicBeanNoCountResult, VipData>() {
                    @Override
                    public VipData call(List<Advert> slides, VIPRecommendComic recommend,
                                        ComicBeanNoCountResult popular, ComicBeanNoCountResult latest) {
                        VipData data = new VipData();
                        data.slides = slides;
                        data.recommends = recommend.getRecords();
                        data.popular = popular.getDataList();
                        data.latest = latest.getDataList();
                        return data;
                    }
                });
    }

    @Override
    protected void onDataLoaded(VipData data) {
        View view = getView();
        view.findViewById(R.id.banner_layout).setVisibility(ListUtils.isNullOrEmpty(data.slides) ? View.GONE : View.VISIBLE);
        if (ListUtils.isNotEmpty(data.slides)) {
            autoBanner.setData(data.slides);
        }
        int[] bannerSize = DeviceUtils.calcItemSize(getContext(), 20, 5, 2, 16, 9);
        recommendGrid.setAdapter(new VipBannerAdapter(getContext(), data.recommends, bannerSize[0], bannerSize[1]));
        view.findViewById(R.id.vip_recommend_layout).setVisibility(ListUtils.isNullOrEmpty(data.recommends) ? View.GONE : View.VISIBLE);

        // The first popular comic goes on top, the rest into the grid below it.
        List<ComicBean> popular = data.popular;
        if (ListUtils.isNotEmpty(popular)) {
            topView.bind(popular.get(0));
            popular = popular.subList(1, popular.size());
        }
        popularGrid.setAdapter(new VipComicAdapter(getContext(), popular, bannerSize[0], bannerSize[1]));
        view.findViewById(R.id.vip_popular_layout).setVisibility(ListUtils.isNullOrEmpty(data.popular) ? View.GONE : View.VISIBLE);

        int[] coverSize = DeviceUtils.calcItemSize(getContext(), 20, 5, 3, 3, 4);
        latestGrid.setAdapter(new VipCoverAdapter(getContext(), data.latest, coverSize[0], coverSize[1]));
        view.findViewById(R.id.vip_latest_layout).setVisibility(ListUtils.isNullOrEmpty(data.latest) ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onLoadError(Throwable e) {
    }

    @Override
    public void onBannerClick(int position, BannerItem bannerItem) {
        RouterUtils.openUri(getActivity(), bannerItem.getLink());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getAdapter().getItem(position);
        if (item instanceof Advert) {
            RouterUtils.openUri(getActivity(), ((Advert) item).getLink());
        } else if (item instanceof ComicBean) {
            startActivity(ComicDetailActivity.buildIntent(((ComicBean) item).getComicId()));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        autoBanner.setPaused(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        autoBanner.setPaused(true);
    }
}
