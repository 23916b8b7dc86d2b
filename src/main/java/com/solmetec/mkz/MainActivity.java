/*
 * Hosts the app's four bottom tabs (home, category, bookshelf, mine) and starts the work that runs
 * on every launch. Each tab's fragment is stored in the fragment manager under the tag "tab" plus
 * the tab view's id; after it is first added, later switches hide the current fragment and show or
 * add the target. onCreate starts several RetrofitApiClient requests, each bound to the activity
 * lifecycle and delivered on the main thread; their results fill the shared category names, the
 * mine badge, the update dialog and the collection-update dialog. One chain runs in sequence: city
 * list, then location permission, then location, then geocoded locality, then the start advert
 * fetch. That fetch reads the city list, so it depends on the list being loaded first.
 */
package com.solmetec.mkz;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.arch.lifecycle.Lifecycle;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Pair;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.douluo.mkz.R;
import com.umeng.commonsdk.statistics.common.DeviceConfig;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.library.base.fragment.BaseFragment;
import com.solmetec.library.util.ListUtils;
import com.solmetec.library.util.LogUtils;
import com.solmetec.library.util.NetworkUtils;
import com.solmetec.library.util.PrefsUtils;
import com.solmetec.library.util.StatusBarUtils;
import com.solmetec.library.util.StringUtils2;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.BaseResult;
import com.solmetec.mkz.bean.CategoryTabBean;
import com.solmetec.mkz.bean.CollectUpdateList;
import com.solmetec.mkz.bean.ComicLabel;
import com.solmetec.mkz.bean.MessageUnreadCount;
import com.solmetec.mkz.bean.StartAdvert;
import com.solmetec.mkz.bean.city.City;
import com.solmetec.mkz.bean.task.UserDailyTask;
import com.solmetec.mkz.bean.task.UserDailyTasks;
import com.solmetec.mkz.bean.update.AppUpdateInfo;
import com.solmetec.mkz.business.advert.AdvertCache;
import com.solmetec.mkz.business.callback.Callback;
import com.solmetec.mkz.business.cache.CacheService;
import com.solmetec.mkz.business.cache.CacheSettings;
import com.solmetec.mkz.business.cache.data.ComicCacheStore;
import com.solmetec.mkz.business.category.CategoryTabsFragment;
import com.solmetec.mkz.business.detail.ComicDetailActivity;
import com.solmetec.mkz.business.main.MainPageFragment;
import com.solmetec.mkz.business.main.MineFragment;
import com.solmetec.mkz.business.main.dialog.CollectUpdateDialog;
import com.solmetec.mkz.business.main.bookshelf.BookshelfFragment;
import com.solmetec.mkz.business.main.recommend.RecommendTabFragment;
import com.solmetec.mkz.business.update.UpdateDialog;
import com.solmetec.mkz.business.user.UserAccountManager;
import com.solmetec.mkz.common.retrofit.CacheConfig;
import com.solmetec.mkz.common.retrofit.RetrofitApiClient;
import com.solmetec.mkz.common.utils.CategoryUtils;
import com.solmetec.mkz.common.utils.DataFormatUtils;
import com.solmetec.mkz.common.utils.DialogToastUtils;
import com.solmetec.mkz.common.utils.FaceUtils;
import com.solmetec.mkz.common.utils.MmtjManager;
import com.solmetec.mkz.common.utils.permission.PermissionUtils;
import com.solmetec.mkz.data.SyncDataService;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.functions.Func2;
import rx.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * LocationListener is implemented only so the activity can register for network location updates;
 * its callbacks are empty. Callback<Fragment> toggles the mine badge, and UpdateDialogCallback
 * receives the collection-update dialog's "go" action.
 */
public class MainActivity extends BaseRxActivity implements LocationListener, View.OnClickListener, Callback<Fragment>, CollectUpdateDialog.UpdateDialogCallback {


    /**
     * Each tab view's id is used both as the switch key for creating and styling fragments and as
     * part of the fragment tag.
     */
    private View homeTab, categoryTab, bookshelfTab, mineTab;
    /**
     * Zero means no back press is waiting for a confirming second press.
     */
    private long lastBackPressTime;
    private Toast exitToast;
    /**
     * Kept in step with currentFragment: selectTab updates the tab, and switchTab or
     * switchToCategoryTab update the fragment, which is hidden on the next switch.
     */
    private View currentTab;
    private Fragment currentFragment;
    private View mineBadge;
    /**
     * Cleared at the start of the combined collection and version check, then set to true when the
     * update dialog opens, so the collection dialog is not shown on top of it.
     */
    private boolean updateDialogShown;
    private ImageView taskTips;
    /**
     * Created only when an update dialog is shown; checkInstallPermission later calls
     * startDownload on it.
     */
    UpdateDialog updateDialog;
    /**
     * Filled when the area city list arrives and read by loadStartAdvert to turn a locality name
     * into a city id.
     */
    private List<City> cityList;
    private String imei;
    private String subscriberId;
    private TelephonyManager telephonyManager;
    private LocationManager locationManager;
    private Geocoder geocoder;
    /**
     * Captured in onCreate before the full-screen status bar is applied; it is static, so it can
     * be read without an instance.
     */
    public static int statusBarColor;

    /**
     * The "skip_to_vip" extra is read only in onNewIntent, not in onCreate, so it takes effect
     * when the intent reaches an already existing instance.
     */
    public static Intent newIntent(Context context,CategoryTabBean vip) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.putExtra("skip_to_vip",vip);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before loadSubscriberId and before any permission result, because both read
        // the subscriber id through it.
        telephonyManager = (TelephonyManager ) this.getSystemService(TELEPHONY_SERVICE);
        setContentView(R.layout.mkz_activity_main);
        homeTab = findViewById(R.id.tab_home);
        homeTab.setOnClickListener(this);
        categoryTab = findViewById(R.id.tab_category);
        categoryTab.setOnClickListener(this);
        bookshelfTab = findViewById(R.id.tab_bookshelf);
        bookshelfTab.setOnClickListener(this);
        mineTab = findViewById(R.id.tab_mine);
        mineTab.setOnClickListener(this);
        taskTips= (ImageView) findViewById(R.id.main_task_tips);
        mineBadge = findViewById(R.id.badge_mine);
        statusBarColor = StatusBarUtils.getStatusBarColor2(this);
        // Full-screen status bar mode is applied only on API 21 and above; switchTab then sets a
        // colour or transparency for each tab.
        if (Build.VERSION.SDK_INT >= 21) {
            StatusBarUtils.setFullScreenStatusBar(MainActivity.this);
        }

        // When the device is offline and the comic cache is empty, the app opens on the bookshelf
        // tab instead of home.
        if (!NetworkUtils.isNetworkAvailable(this) && ComicCacheStore.isCacheEmpty()) {
            currentTab = bookshelfTab;
        } else {
            currentTab = homeTab;
        }
        currentTab.setSelected(true);
        currentFragment = createFragment(currentTab);
        // The first fragment is attached with replace under the same tag scheme that switchTab
        // uses, so a later tap on that tab finds and reuses it.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, currentFragment, tabTag(currentTab)).commit();
        loadComicLabels();
        FaceUtils.loadLocalFaces(this);
        updateTaskTips();
        checkBadges();
        loadCities();
        // The version check runs once on either path. A logged-in user who has not yet seen the
        // collection dialog today gets the version check zipped with the collection-update
        // request; everyone else gets the version check alone.
        if (!UserAccountManager.getInstance().isUidEmpty() && CollectUpdateDialog.shouldShowToday(this)) {
            loadCollectUpdates();
        }else {
            checkAppUpdate();
        }

        loadImei();
        loadSubscriberId();
        startService(new Intent(MainActivity.this, SyncDataService.class));

        // imei and subscriberId may still be null or empty here, because a READ_PHONE_STATE
        // request started just above is answered asynchronously in onRequestPermissionsResult.
        MmtjManager.getInstance().reportUserInfo(imei, subscriberId);

        //检查渠道
        SharedPreferences prefs = PrefsUtils.getDefaultPrefs(MainActivity.this);
        // Opens a promoted comic on the first launch only. The part of the channel string after
        // the first '?' is taken as the comic id; for a channel "x?123" the id is "123".
        boolean isLoadPromote = prefs.getBoolean("isLoadPromote", false); //是否已经进入推广
        if (!isLoadPromote){
            String subCha = AppInitializer.channel;
            LogUtils.debug("apk渠道为：" + subCha);
            if (subCha.contains("?")){
                int index = subCha.indexOf('?');
                String gameId = subCha.substring(index + 1);  //推广的漫画id
                // The flag is stored before the detail screen starts, so the jump happens once. A
                // channel ending in '?' gives an empty id, leaves the flag unset, and the check
                // repeats on the next launch.
                if (!TextUtils.isEmpty(gameId)){
                    SharedPreferences.Editor editor = PrefsUtils.getDefaultPrefs(MainActivity.this).edit();
                    editor.putBoolean("isLoadPromote", true);
                    editor.apply();
                    //跳转至推广漫画
                    startActivity(ComicDetailActivity.buildIntent(gameId));
                    LogUtils.debug("进入推广渠道，推广漫画id=" + gameId.trim());
                }
            }
        }
    }

    /**
     * On API 23 and above without READ_PHONE_STATE, asks for it with request code 1, the same code
     * loadImei uses. The subscriber id is then filled in onRequestPermissionsResult. Below API 23,
     * the permission is granted at install time, so the id is read directly.
     */
    public void loadSubscriberId() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
            }else {
                subscriberId = telephonyManager.getSubscriberId();
            }
        }else {
            subscriberId = telephonyManager.getSubscriberId();

        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // In "tabs", the first element picks the bottom tab and the rest are passed on to that
        // tab's fragment; a null or empty list is ignored.
        if (intent.hasExtra("tabs")) {
            ArrayList<Integer> tabs = intent.getIntegerArrayListExtra("tabs");
            if (tabs != null && !tabs.isEmpty()) {
                openTabs(tabs);
            }
        }
        // A category bean under "skip_to_vip" sets the coloured status bar and opens the category
        // tab with that bean as its arguments.
        CategoryTabBean vip = (CategoryTabBean) intent.getSerializableExtra("skip_to_vip");
        if(vip!=null){
            StatusBarUtils.setStatusBarColor(getResources().getColor(R.color.mkz_choice_bg),MainActivity.this);

            switchToCategoryTab(vip);

        }
    }

    /**
     * The task tip stays visible until the mine tab is clicked, which stores "has_show_task_tips"
     * as true.
     */
    public void updateTaskTips(){
        boolean hasShow = PrefsUtils.getDefaultPrefs(this).getBoolean("has_show_task_tips", false);
        if (!hasShow) taskTips.setVisibility(View.VISIBLE);else taskTips.setVisibility(View.GONE);
    }

    /**
     * Tries DeviceConfig.getImeiNew, then DeviceConfig.getImei. If both return empty, it falls
     * back to DataFormatUtils.getDeviceId. On API 23 and above without READ_PHONE_STATE, it
     * requests the permission with code 1, and the fallback runs in onRequestPermissionsResult
     * instead.
     */
    private void loadImei() {
        imei = DeviceConfig.getImeiNew(this);
        if (TextUtils.isEmpty(imei)) imei = DeviceConfig.getImei(this);
        if (TextUtils.isEmpty(imei)) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
                }else {
                    imei = DataFormatUtils.getDeviceId(MainActivity.this);
                    if (TextUtils.isEmpty(imei)){
                        uploadStatistic();
                    }
                }
            }else {
                imei = DataFormatUtils.getDeviceId(MainActivity.this);
                if (TextUtils.isEmpty(imei)){
                    uploadStatistic();
                }
            }

        }else {
            uploadStatistic();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first grant result of request code 1 is checked; an empty result array, as when
        // the request is cancelled, skips this block.
        if (grantResults.length > 0) {
            if (requestCode == 1) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    imei = DataFormatUtils.getDeviceId(MainActivity.this);
                    if (TextUtils.isEmpty(imei)){
                        uploadStatistic();
                    }
                }
            }
        }
        // Runs for every permission result, whatever its request code, so the subscriber id is
        // picked up whenever READ_PHONE_STATE is currently granted.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            subscriberId = telephonyManager.getSubscriberId();
        }
    }

    /**
     * Reports an app start with type 1 until a type-1 report succeeds and sets
     * "have_statistic_in_column"; after that, each report uses type 2. Users who are not logged in
     * send uid "0" and an empty key. Errors are ignored, so a failed type-1 report is tried again
     * on the next call.
     */
    private void uploadStatistic() {
        SharedPreferences defaultPrefs = PrefsUtils.getDefaultPrefs(this);
        boolean hasReadIcon = defaultPrefs.getBoolean("have_statistic_in_column", false);
        String userId="0",userKey="";
        if (UserAccountManager.getInstance().isLoggedIn()){
            userId=UserAccountManager.getInstance().getUid();
            userKey=UserAccountManager.getInstance().getSign();
        }
        if (hasReadIcon){
            RetrofitApiClient.getInstance(this).startApp(imei,2,userId,userKey)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            handleResult(baseResult);
                        }

                        private void handleResult(BaseResult baseResult) {
                        }
                    });
        }else {
            RetrofitApiClient.getInstance(this).startApp(imei,1,userId,userKey)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<BaseResult>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(BaseResult baseResult) {
                            handleResult(baseResult);
                        }

                        private void handleResult(BaseResult baseResult) {
                            if (baseResult.isSuccess()) {
                                SharedPreferences.Editor editor = PrefsUtils.getDefaultPrefs(MainActivity.this).edit();
                                editor.putBoolean("have_statistic_in_column", true);
                                editor.apply();
                            }
                        }
                    });
        }

    }

    /**
     * Example: [2, 1] selects the bookshelf and passes a bundle with "tabs" = [1] to its fragment,
     * while [3] passes an empty bundle. Values outside 0 to 3 change nothing. The list must not be
     * empty, because its first element is read without a check.
     */
    private void openTabs(ArrayList<Integer> tabs) {
        int cur = tabs.get(0);
        ArrayList<Integer> rest = new ArrayList<>();
        if (tabs.size() > 1) rest.addAll(tabs.subList(1, tabs.size()));
        Bundle args = new Bundle();
        if (!rest.isEmpty()) args.putIntegerArrayList("tabs", rest);
        switch (cur) {
            case 0:
                selectTab(homeTab);
                switchTab(homeTab, args);
                break;
            case 1:
                selectTab(categoryTab);
                switchTab(categoryTab, args);
                break;
            case 2:
                selectTab(bookshelfTab);
                switchTab(bookshelfTab, args);
                break;
            case 3:
                selectTab(mineTab);
                switchTab(mineTab, args);
                break;
            default:
                break;
        }
    }

    /**
     * Rebuilds the shared CategoryUtils.categoryNames map from the theme labels. The map is
     * cleared, key 0 gets a fixed label, and every label except id 25 is stored by id. A null or
     * empty response, or an error, leaves the existing map untouched.
     */
    private void loadComicLabels() {
        RetrofitApiClient.getInstance(this)
                .getThemeLabels()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<ComicLabel>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<ComicLabel> categories) {
                        handleLabels(categories);
                    }

                    private void handleLabels(List<ComicLabel> categories) {
                        if (!ListUtils.isNullOrEmpty(categories)) {
                            SparseArray<String> category = CategoryUtils.categoryNames;
                            category.clear();
                            category.put(0, "全部");
                            for (ComicLabel next : categories) {
                                if (next.getId()!=25){
                                    category.put(next.getId(), next.getTitle());
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Two independent checks can make the mine badge visible, and neither hides it. Both run only
     * when a uid is stored.
     */
    private void checkBadges() {
        UserAccountManager accountManager = UserAccountManager.getInstance();
        if (accountManager.isUidEmpty())
            return;

        RetrofitApiClient.getInstance(this)
                .getUnreadMessageCount(accountManager.getUid(), accountManager.getSign(), CacheConfig.NO_CACHE)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessageUnreadCount>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(MessageUnreadCount unreadCount) {
                        // Only a positive unread count shows the badge; zero leaves the badge as
                        // it is.
                        if (unreadCount.getCount() > 0)
                            mineBadge.setVisibility(View.VISIBLE);
                    }
                });
        UserDailyTasks.checkUndoTask(this, new UserDailyTasks.CheckTaskCallBack() {
            @Override
            public void Success(UserDailyTasks data) {
                // The badge shows if any task has status 0. For statuses [1, 0, 1], the loop stops
                // at the second task and shows the badge. An empty task list leaves the badge
                // unchanged.
                boolean b=true;
                for (int i = 0; i <data.getData().size() ; i++) {
                    if (((UserDailyTask) data.getData().get(i)).getStatus()==0){
                        b=false;
                        break;
                    }
                }
                if (!b){
                    mineBadge.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void error() {

            }
        });
    }

    private void checkAppUpdate() {
        final int versionCode = AppInitializer.versionCode;
        try {
            // The catch block covers this parse of the literal app id.
            int appid = Integer.valueOf("104", 10);
            RetrofitApiClient.getInstance(this)
                    .getAppVersionInfo(appid,versionCode)
                    .compose(bindToLifecycle())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<AppUpdateInfo>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(AppUpdateInfo appUpdate) {
                            handleUpdateInfo(appUpdate);

                        }

                        // A successful response may open the update dialog. The Wi-Fi cache
                        // service starts only when no newer version exists; a failed response
                        // starts neither.
                        private void handleUpdateInfo(AppUpdateInfo appUpdate) {
                            if (appUpdate.isSuccess()) {
                                boolean showUpdateDialog = showUpdateDialogIfNeeded(versionCode, appUpdate);
                                if (!showUpdateDialog) startCacheService();
                            }
                        }
                    });
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns whether a newer version with a non-empty download URL exists, not whether the dialog
     * was shown; callers use this to skip the cache service. Example: installed 30, latest 32, URL
     * present gives true and shows the badge. A forced update always opens the dialog. Otherwise,
     * when showUpdate is true, the dialog opens once per latest version, tracked by the preference
     * key "pref_update_dialog_32".
     */
    private boolean showUpdateDialogIfNeeded(int versionCode, AppUpdateInfo appUpdate) {
        boolean updated = versionCode < appUpdate.getLatestVersionCode() && !TextUtils.isEmpty(appUpdate.getDownloadUrl());
        if (updated) {
            mineBadge.setVisibility(View.VISIBLE);

            boolean show = false;
            if (appUpdate.isForceUdpate()) {
                show = true;
            } else if (appUpdate.showUpdate()) {
                SharedPreferences updatePrefs = PrefsUtils.getDefaultPrefs(this);
                String dialogKey = String.format("pref_update_dialog_%d", appUpdate.getLatestVersionCode());
                show = !updatePrefs.getBoolean(dialogKey, false);
                if (show) {
                    SharedPreferences.Editor editor = updatePrefs.edit();
                    editor.putBoolean(dialogKey, true);
                    // Removes the key stored for the installed version code so that older keys do
                    // not accumulate; the key for the new latest version stays.
                    String previousKey = String.format("pref_update_dialog_%d", versionCode);
                    editor.remove(previousKey);
                    editor.apply();
                }
            }
            if (show) {
                updateDialog = new UpdateDialog(this);
                updateDialog.setUpdateListener(updateDialogListener);
                updateDialog.setUpdateInfo(appUpdate);
                updateDialog.show();
                updateDialogShown = true;
            }
        }

        return updated;
    }

    UpdateDialog.UpdateListener updateDialogListener = new UpdateDialog.UpdateListener() {
        @Override
        public void onUpdateClick() {
            checkInstallPermission();
        }
    };

    /**
     * On API 26 and above, the download starts only if the app may request package installs.
     * Otherwise a dialog sends the user to the unknown-sources settings with request code 19, and
     * onActivityResult runs this check again when the result is RESULT_OK. Below API 26, the
     * download starts directly.
     */
    private void checkInstallPermission() {
        if (Build.VERSION.SDK_INT >= 26) {
            boolean b = MkzApplication.getInstance().getPackageManager().canRequestPackageInstalls();
            if (b) {
                updateDialog.startDownload();
            } else {
                DialogToastUtils.showDefaultDialog(MainActivity.this, "", "安装应用需要打开未知来源权限，请去设置中开启权限", new DialogInterface.OnClickListener() {
                    @TargetApi(Build.VERSION_CODES.O)
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        Uri packageURI = Uri.parse("package:" + getPackageName());
                        Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                        startActivityForResult(intent, 19);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
            }
        } else {
            updateDialog.startDownload();
        }
    }

    /**
     * Auto-caching starts only when the user setting allows it and the active network is Wi-Fi.
     */
    private void startCacheService() {
        if (CacheSettings.isWifiAutoCacheEnabled(this) && NetworkUtils.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            startService(CacheService.newIntent(this));
        }
    }

    private void loadCities() {
        // Assigned here, before any location call, so that the location methods and onDestroy can
        // use it.
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        RetrofitApiClient.getInstance(this)
                .getAreaCities()
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<City>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<City> cities) {
                        handleCities(cities);
                    }

                    // The location permission is requested only after the city list arrives. If
                    // this request fails, neither the location lookup nor the advert fetch runs.
                    private void handleCities(List<City> cities) {
                        cityList = cities;
                       requestLocationPermission();
                    }
                });
    }

    /**
     * zip waits for both the collection updates and the version info, then handles them together.
     * An error in either request goes only to the error action, so then neither dialog opens and
     * the cache service does not start.
     */
    private void loadCollectUpdates() {
        final UserAccountManager accountManager = UserAccountManager.getInstance();
        Observable<CollectUpdateList> collectionUpgradesObservable = RetrofitApiClient.getInstance(this)
                .getCollectionUpgrades(accountManager.getUid(), accountManager.getSign())
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        final int versionCode = AppInitializer.versionCode;
        int appid = Integer.valueOf("104", 10);
        Observable<AppUpdateInfo> versionInfoObservable = RetrofitApiClient.getInstance(this)
                .getAppVersionInfo(appid,versionCode)
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread());
        Observable.zip(collectionUpgradesObservable, versionInfoObservable, new Func2<CollectUpdateList, AppUpdateInfo, Pair<CollectUpdateList, AppUpdateInfo>>() {
            @Override
            public Pair<CollectUpdateList, AppUpdateInfo> call(CollectUpdateList collectUpdateList, AppUpdateInfo appUpdateInfo) {
                return new Pair<>(collectUpdateList, appUpdateInfo);
            }
        }).subscribe(new Action1<Pair<CollectUpdateList, AppUpdateInfo>>() {
            @Override
            public void call(Pair<CollectUpdateList, AppUpdateInfo> objectBaseResultPair) {
                updateDialogShown = false;
                AppUpdateInfo appUpdate = objectBaseResultPair.second;
                if (appUpdate.isSuccess()) {
                    boolean showUpdateDialog = showUpdateDialogIfNeeded(versionCode, appUpdate);
                    if (!showUpdateDialog) startCacheService();
                }

                // The collection dialog needs no update dialog open, a positive count and a
                // non-empty list; showCollectUpdateDialog applies its own further checks.
                if (!updateDialogShown) {
                    CollectUpdateList updates = objectBaseResultPair.first;
                    if (updates.getCount() > 0 && !updates.getList().isEmpty())
                        showCollectUpdateDialog(updates);
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                throwable.printStackTrace();
            }
        });
    }

    /**
     * Shown only while the activity is resumed, the home fragment is current, and its inner tab
     * index is 0. The day is marked only when the dialog is actually shown, so shouldShowToday
     * stays true otherwise.
     */
    private void showCollectUpdateDialog(CollectUpdateList updates) {
        boolean show = getLifecycle().getCurrentState() == Lifecycle.State.RESUMED;
        if (show && currentFragment instanceof MainPageFragment) {
            show = ((MainPageFragment) currentFragment).getCurrentTabIndex() == 0;
        } else {
            show = false;
        }
        if (show) {
            CollectUpdateDialog dialog = CollectUpdateDialog.newInstance(updates);
            dialog.show(getSupportFragmentManager(), "collect_update");
            CollectUpdateDialog.markShownToday(this);
        }
    }

    /**
     * Called from the collection-update dialog. Unless the bookshelf is already current, opens the
     * bookshelf and passes inner tab 1 down to it through openTabs.
     */
    @Override
    public void onGoClicked() {
        if (!(currentFragment instanceof BookshelfFragment)) {
            openTabs(new ArrayList<Integer>(Arrays.asList(2, 1)));
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves the bookshelf's manage mode; only a back press outside manage mode
        // counts toward exiting.
        if (currentFragment instanceof BookshelfFragment) {
            BookshelfFragment bookshelfFragment = (BookshelfFragment) currentFragment;
            if (bookshelfFragment.isManaging()) {
                bookshelfFragment.toggleManage();
                return;
            }
        }

        // Two presses within 3.5 s exit. Example: a press at 10000 ms stores that time and shows
        // the toast; a press at 12000 ms (2000 ms later) cancels the toast and exits. A press at
        // 14000 ms (4000 ms later) would instead show the toast again and restart the window.
        if (lastBackPressTime == 0 || TimeUtils.now() - lastBackPressTime > 3.5 * DateUtils.SECOND_IN_MILLIS) {
            lastBackPressTime = TimeUtils.now();
            exitToast = DialogToastUtils.createToast(this, R.string.mkz_exit_app_tip, true);
            exitToast.show();
        } else {
            if (exitToast != null) exitToast.cancel();
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the four tab ids set an event id, so an analytics event is sent only for tab
        // clicks.
        String eventId = null;
        switch (v.getId()) {
            case R.id.tab_home:
                eventId = "home";
                break;
            case R.id.tab_category:
                eventId = "category";
                break;
            case R.id.tab_bookshelf:
                eventId = "bookshelf";
                break;
            case R.id.tab_mine:
                eventId = "my";
                SharedPreferences.Editor edit = PrefsUtils.getDefaultPrefs(this).edit();
                edit.putBoolean("has_show_task_tips",true);
                edit.apply();
                taskTips.setVisibility(View.GONE);
                break;
        }

        // Called with null arguments; a fragment that is shown again receives
        // onArgumentsChanged(null).
        switchTab(v, null);
        selectTab(v);

        if (!TextUtils.isEmpty(eventId)) {
            com.umeng.analytics.MobclickAgent.onEvent(this, eventId);
        }
    }

    /**
     * The old tab is deselected only when it differs from the new one, so tapping the current tab
     * keeps it selected.
     */
    private void selectTab(View v) {
        if (currentTab != null && currentTab.getId() != v.getId())
            currentTab.setSelected(false);
        v.setSelected(true);
        currentTab = v;
    }

    /**
     * Reuses an existing category fragment by giving it new "tab_info" arguments and calling
     * reloadTabsFromArguments. If no category fragment exists yet, one is built with newInstance.
     * In both cases the current fragment is hidden, and the transaction is committed while
     * allowing state loss.
     */
    public void switchToCategoryTab(CategoryTabBean vip) {

        LogUtils.debug("switchToCategoryTab");

        selectTab(categoryTab);
        String tag = tabTag(categoryTab);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment == null) {
            LogUtils.debug("CategoryFragment creat1");
            fragment = CategoryTabsFragment.newInstance(vip);
        } else {
            LogUtils.debug("CategoryFragment creat2");
            Bundle args = new Bundle();
            args.putSerializable("tab_info", vip);
            fragment.setArguments(args);

        }
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (currentFragment != null) ft.hide(currentFragment);
        currentFragment = fragment;

        if (fragment.isAdded()) {
            ft.show(fragment);
            ft.commitAllowingStateLoss();

            if (fragment instanceof CategoryTabsFragment) {
                LogUtils.debug("refreshCategory");
                ((CategoryTabsFragment) fragment).reloadTabsFromArguments();
            }
        } else {
            ft.add(R.id.content, fragment, tag);
            ft.commitAllowingStateLoss();
        }

    }

    /**
     * The same view always gives the same tag, which ties each fragment to its tab across switches
     * and to the fragment added in onCreate.
     */
    private String tabTag(View v) {
        return "tab" + v.getId();
    }

    private void switchTab(View v, Bundle args) {
        String tag = tabTag(v);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // A new fragment takes args as its arguments; a fragment that already exists receives them
        // through onArgumentsChanged further down.
        if (fragment == null) {
            fragment = createFragment(v);
            fragment.setArguments(args);
        }

        if (fragment != null) {
            switch (v.getId()) {
                case R.id.tab_home:
                    if (fragment instanceof MainPageFragment) {
                        // On the home tab, only inner tab 0 can have a transparent status bar
                        // (colour 0), and only while the title's transparent layout is visible.
                        // Re-entering home on inner tab 0 also scrolls its recommend tab back to
                        // the top.
                        if (((MainPageFragment) fragment).getCurrentTabIndex() == 0) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                if (((MainPageFragment) fragment).titleTransparentLayout.getVisibility() == View.VISIBLE) {
                                    StatusBarUtils.setStatusBarColor(0, MainActivity.this);
                                } else {
                                    StatusBarUtils.setStatusBarColor(getResources().getColor(R.color.mkz_choice_bg), MainActivity.this);
                                }
                            }
                            Fragment recommendTab = ((MainPageFragment) fragment).getFragment(0);
                            if (recommendTab instanceof RecommendTabFragment) ((RecommendTabFragment) recommendTab).resetScrollToTop();
                        } else {
                            StatusBarUtils.setStatusBarColor(getResources().getColor(R.color.mkz_choice_bg), MainActivity.this);
                        }
                    }
                    break;
                case R.id.tab_category:
                case R.id.tab_mine:
                    StatusBarUtils.setStatusBarColor(getResources().getColor(R.color.mkz_choice_bg), MainActivity.this);
                    break;
                case R.id.tab_bookshelf:
                    StatusBarUtils.setStatusBarColor(getResources().getColor(R.color.mkz_choice_bg), MainActivity.this);
                    // The bookshelf's current page is refreshed each time the bookshelf tab is
                    // switched to.
                    if (fragment instanceof BookshelfFragment) {
                        ((BookshelfFragment) fragment).refreshCurrentPage();
                    }
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            if (currentFragment != null) ft.hide(currentFragment);
            currentFragment = fragment;

            if (fragment.isAdded()) {
                ft.show(fragment);
                ft.commitAllowingStateLoss();

                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).onArgumentsChanged(args);
                }
            } else {
                ft.add(R.id.content, fragment, tag);
                ft.commitAllowingStateLoss();
            }
        }
    }

    /**
     * Returns null for any view that is not one of the four tabs; switchTab checks for this null.
     */
    private Fragment createFragment(View v) {
        Fragment fragment = null;
        switch (v.getId()) {
            case R.id.tab_home:
                fragment = new MainPageFragment();
                break;
            case R.id.tab_category:
                fragment = new CategoryTabsFragment();
                break;
            case R.id.tab_bookshelf:
                fragment = new BookshelfFragment();
                break;
            case R.id.tab_mine:
                fragment = new MineFragment();
                break;
        }
        return fragment;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The result goes to the fragment of the currently selected tab, looked up by its tag.
        String tag = tabTag(currentTab);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }

        //安装应用的逻辑
        if (requestCode == 19 && resultCode == RESULT_OK) {
            checkInstallPermission();

        }

    }

    @Override
    public void onFailure(Fragment fragment) {
        mineBadge.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSuccess(Fragment fragment) {
        // INVISIBLE hides the badge but keeps its space in the layout.
        mineBadge.setVisibility(View.INVISIBLE);
    }


    private void requestLocationPermission() {
        // Asks for coarse and fine location together. If granted, a Geocoder is created and the
        // location is requested. If denied, the advert is loaded with an empty city, which
        // loadStartAdvert maps to city id "0".
        PermissionUtils.requestPermissions(this,
                new PermissionUtils.PermissionCallback() {
                    @Override
                    @SuppressLint("MissingPermission")
                    public void onResult(Boolean granted) {
                        if (granted){
                            geocoder = new Geocoder(MainActivity.this);
                            requestLocation(MainActivity.this);
                        }else {
                            loadStartAdvert("");
                        }
                    }
                },
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION);
    }
    /**
     * With GPS enabled, the last known GPS fix is used and the network path is the fallback when
     * it is null. With GPS disabled, network updates are registered (1000 ms, 0 m) and the last
     * known network location, possibly null, is handled at once.
     */
    private void requestLocation(Context context) {
        @SuppressLint("MissingPermission") boolean isGPSEnabled = locationManager
                .isProviderEnabled(LocationManager.GPS_PROVIDER);
        Location location;
        if (isGPSEnabled){
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            if (location != null) {
                handleLocation(location);
            } else {
                requestLocationFallback();
            }
        }else {
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            handleLocation(location);
        }

    }

    public void requestLocationFallback() {
        locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, this);
        @SuppressLint("MissingPermission") Location
                location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        handleLocation(location);
    }
    /**
     * A null location, a geocoder IOException or an empty address list all pass an empty city. A
     * null locality becomes the text "null" through the string concatenation.
     */
    private void handleLocation(Location location) {
        double latitude = 0.0;
        double longitude = 0.0;
        String loc = "";

        if (location != null) {
            if (location != null) {
                latitude = location.getLatitude();
                longitude = location.getLongitude();
            } else {
                System.out.println("无法获取地理信息");
            }
            List<Address> addList = null;
            try {
                addList = geocoder.getFromLocation(latitude, longitude, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }

            if (addList != null && addList.size() > 0) {
                loc = "" + addList.get(0).getLocality();
            }
        }

        loadStartAdvert(loc);

    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }


    /**
     * Registered updates arrive here and are ignored; the advert city comes only from the last
     * known location read when the location is requested.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the listener; loadStartAdvert does this earlier only when a city name was
        // found.
        locationManager.removeUpdates(this);
    }

    /**
     * A non-empty city stops location updates. The advert response may be up to 5 * 60 = 300 s
     * stale.
     */
    private void loadStartAdvert(String city) {
        LogUtils.debug("当前城市：" + city);
        if (StringUtils2.isNotEmpty(city)){
            locationManager.removeUpdates(this);
        }
        final String maxStale = CacheConfig.buildMaxStale(5 * 60);
        final Context context = getApplicationContext();
        Observable.just(city).flatMap(new Func1<String, Observable<StartAdvert>>() {
            @Override
            public Observable<StartAdvert> call(String s) {
                // 按城市名查找所属城市id，找不到时为 "0"
                String cityId = "";
                // Maps the name to a city id. A top-level city with no children matches on its own
                // name; a child match returns its parent's id. For example, a parent with id 11
                // and children A and B gives "11" for "B". No match gives "0".
                for (City c : cityList) {
                    if (ListUtils.isNullOrEmpty(c.getChildList())) {
                        if (s.equals(c.getName())) cityId = c.getId() + "";
                    } else {
                        for (City child : c.getChildList()) {
                            if (s.equals(child.getName())) {
                                cityId = c.getId() + "";
                                break;
                            }
                        }
                    }
                    if (!TextUtils.isEmpty(cityId)) break;
                }
                if (TextUtils.isEmpty(cityId)) cityId = "0";
                return RetrofitApiClient.getInstance(context)
                        .getStartAdvert(maxStale, cityId, "104");
            }
        })
                .compose(bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(new Action1<StartAdvert>() {
                    @Override
                    public void call(StartAdvert startAdvert) {
                        AdvertCache.saveStartAdvert(context, startAdvert);
                        AdvertCache.clearStaleShowCounts(context);
                    }
                }, new Action1<Throwable>() {
                    @Override
                    public void call(Throwable throwable) {
                    }
                });
    }


}
