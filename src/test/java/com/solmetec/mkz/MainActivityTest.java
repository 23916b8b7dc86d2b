package com.solmetec.mkz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.app.Fragment;

import com.douluo.mkz.R;
import com.solmetec.mkz.business.advert.AdvertCache;
import com.solmetec.mkz.business.category.CategoryTabsFragment;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.MainPageFragment;
import com.solmetec.mkz.business.main.MineFragment;
import com.solmetec.mkz.business.main.bookshelf.BookshelfFragment;
import com.solmetec.mkz.common.retrofit.OkHttpClientHolder;
import com.solmetec.mkz.data.SyncDataService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;

/** The main screen: its four tabs, the extras it is reopened with, back to exit, its start-up work. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Rule
    public final StubApp app = new StubApp();

    private static Fragment shown(MainActivity main) {
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.content && fragment.isVisible()) {
                return fragment;
            }
        }
        return null;
    }

    private static void click(MainActivity main, int id) {
        main.findViewById(id).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    @Test
    public void tabsOpenTheirPagesAndBackTwiceExits() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        assertTrue(shown(main) instanceof MainPageFragment);
        assertEquals(SyncDataService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());

        click(main, R.id.tab_category);
        assertTrue(shown(main) instanceof CategoryTabsFragment);
        click(main, R.id.tab_bookshelf);
        assertTrue(shown(main) instanceof BookshelfFragment);
        click(main, R.id.tab_mine);
        assertTrue(shown(main) instanceof MineFragment);
        assertTrue(main.findViewById(R.id.tab_mine).isSelected());
        assertFalse(main.findViewById(R.id.tab_bookshelf).isSelected());

        // reopened with a "tabs" extra (as the app's links do): the named tab comes forward
        controller.newIntent(new Intent(main, MainActivity.class)
                .putIntegerArrayListExtra("tabs", new ArrayList<>(Arrays.asList(0))));
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertTrue(shown(main) instanceof MainPageFragment);

        main.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void comicLinkReachesTheDetailScreen() {
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("xmtj://mkz/comic/detail?id=1001"));
        ResolveInfo target = app.app.getPackageManager().resolveActivity(link, 0);
        assertEquals(ComicDetailActivity.class.getName(), target.activityInfo.name);
    }

    /** Robolectric's ShadowGeocoder is set per instance and the app makes its own: this one knows Shenzhen's centre. */
    @Implements(Geocoder.class)
    public static class ShenzhenGeocoder {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            if (Math.abs(latitude - 22.54) > 0.1 || Math.abs(longitude - 114.06) > 0.1) {
                return Collections.emptyList();
            }
            Address address = new Address(Locale.CHINA);
            address.setLocality("深圳市");
            return Collections.singletonList(address);
        }
    }

    // the city list, the location and the start advert fetched for the next start
    @Test
    @Config(shadows = ShenzhenGeocoder.class)
    public void startAdvertOfTheLocatedCityIsCachedForTheNextStart() throws Exception {
        shadowOf(app.app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(22.54);
        fix.setLongitude(114.06);
        ShadowLocationManager gps = shadowOf((LocationManager) app.app.getSystemService(Context.LOCATION_SERVICE));
        gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        gps.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Robolectric.buildActivity(MainActivity.class).setup();
        File image = AdvertCache.getAdFile(app.app, "0");
        StubApp.waitFor(() -> image.length() > 0);
        assertEquals("8001", AdvertCache.loadStartAdvert(app.app).getId());
        // 深圳市 is a city of 广东省 (440000) in the area list, so the advert is asked for with that id
        String asked = null;
        for (Iterator<String> urls = ((OkHttpClient) OkHttpClientHolder.getClient(app.app)).cache().urls(); urls.hasNext(); ) {
            String url = urls.next();
            if (url.contains("advert/app/start/")) asked = url;
        }
        assertTrue(asked, asked.contains("city_code=440000"));
    }
}
