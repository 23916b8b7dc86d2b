/*
 * Hosts a RecommendFragment for one recommendation section, chosen by an int extra, and titles the
 * screen after that section. The base toolbar is hidden. Instead, a white title bar with its own
 * back button sits below the status bar, and it is shown or hidden whenever the fragment reports a
 * change through its TopBarListener. createIntent puts one of the TYPE constants into the extra
 * that onCreate reads.
 */
package com.solmetec.mkz.business.main.recommend;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.library.util.StatusBarUtils;

/**
 * 漫画推荐界面
 * 1.精选
 * 2.独家
 * 3.最新
 * 4.VIP作品
 */
public class RecommendSystemActivity extends BaseToolBarActivity implements View.OnClickListener {
    /**
     * Intent extra key holding one of the TYPE values. A missing extra reads as 0.
     */
    public final static String EXTRA_RECOMMEND_TYPE = "extra_recommend_type";
    public static final int TYPE_FINE = 1;
    public static final int TYPE_EXCLUSIVE = 2;
    public static final int TYPE_LATEST = 3;
    public static final int TYPE_VIP_WORKS = 4;
    private View whiteTitleBar;
    private TextView titleView;
    private ImageView backButton;
    public static Intent createIntent(Context context, int type){
        Intent intent = new Intent(context, RecommendSystemActivity.class);
        intent.putExtra(EXTRA_RECOMMEND_TYPE, type);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_recommend_system);
        int type = getIntent().getIntExtra(EXTRA_RECOMMEND_TYPE,0);

        whiteTitleBar = findViewById(R.id.white_title_bar);
        titleView = (TextView) findViewById(R.id.tv_title);
        backButton = (ImageView) findViewById(R.id.iv_back);
        whiteTitleBar.setVisibility(View.GONE);

        // A type outside 1..4, including the default 0, leaves the title empty, while the fragment
        // is still created with that type.
        String title = "";
        if(type == TYPE_FINE){
            title = getString(R.string.mkz_fine);
        }else if(type == TYPE_EXCLUSIVE){
            title = getString(R.string.mkz_exclusive);
        }else if(type == TYPE_LATEST){
            title = getString(R.string.mkz_latest);
        }else if(type == TYPE_VIP_WORKS){
            title = getString(R.string.mkz_vip_works);
        }

        //增加状态栏高度
        int statusBarHeight = StatusBarUtils.getStatusBarHeight(this);
        // On Lollipop and later, the status bar height becomes the title bar's top padding so its
        // content sits below the status bar. On older versions the fetched height is not used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            whiteTitleBar.setPadding(whiteTitleBar.getPaddingLeft(), statusBarHeight, whiteTitleBar.getPaddingRight(), whiteTitleBar.getPaddingBottom());
        }

        titleView.setText(title);
        backButton.setOnClickListener(this);
        setTitle(title);
        setBackIcon(R.drawable.mkz_ic_nav_back_red1);
        setToolBarDividerVisible(false);

        // The fragment drives the white title bar's visibility. The bar stays GONE, as set above,
        // until the first callback.
        RecommendFragment fragment = RecommendFragment.newInstance(type);
        fragment.setListener(new RecommendFragment.TopBarListener() {
            @Override
            public void onTopBarStateChanged(boolean visible) {
                whiteTitleBar.setVisibility(visible?View.VISIBLE:View.GONE);
                if(visible){
                    Log.d("mkz_log", "show wihte title");
                }else{
                    Log.d("mkz_log", "hide wihte title");
                }
            }
        });
        getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        // The base toolbar gets the title and back icon above but is then hidden, leaving the
        // white title bar as the only visible header.
        getToolbar().setVisibility(View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                finish();
                break;
        }
    }
}
