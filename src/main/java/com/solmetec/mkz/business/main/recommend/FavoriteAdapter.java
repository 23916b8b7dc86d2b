/*
 * Adapts a list of ComicBeanNoCountResult groups, one row per group, and picks the row layout from
 * the group's style. Style 1 shows the group's first comic in a large RecommendTopView. Any other
 * style shows up to three comic cards side by side. The card cover size is computed once in the
 * constructor from the screen width, so that three covers and two gaps fill the row. getView
 * builds or recycles a holder for each type, binds the comics, and sends every tap to the
 * OnItemClickListener with the row position and the card's index inside the group.
 */
package com.solmetec.mkz.business.main.recommend;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.bean.ComicBean;
import com.solmetec.mkz.bean.ComicBeanNoCountResult;
import com.solmetec.library.util.ImageLoader2;
import com.solmetec.library.util.ListUtils;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.util.List;

/**
 * 首页推荐 分组漫画列表
 */
public class FavoriteAdapter extends BaseAdapter {
    /**
     * View type ids returned by getItemViewType. getViewTypeCount reports 3, and view types must
     * be below that count, so both values fit.
     */
    private final int viewTypeOne = 1;
    private final int viewTypeTwo = 2;
    private Context context;
    private Fragment fragment;
    private LayoutInflater inflater;
    private List<ComicBeanNoCountResult> items;
    private int cardWidth;
    private int cardHeight;
    /**
     * Optional. Every click handler checks it first, so while it is null, taps on rows and cards
     * do nothing.
     */
    private OnItemClickListener onItemClickListener;

    public FavoriteAdapter(Context context, Fragment fragment, List<ComicBeanNoCountResult> list) {
        this.context = context;
        this.fragment = fragment;
        items = list;
        inflater = LayoutInflater.from(context);
        //计算封面图宽高
        int[] data = computeCardSize(3, 3, 4);
        cardWidth = data[0];
        cardHeight = data[1];
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public int getCount() {
        // Reports zero rows whenever ListUtils does not find the list non-empty, so no position is
        // ever bound for such a list.
        return ListUtils.isNotEmpty(items)?items.size():0;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.d("mkz_log","Favorite Adapter getView position = "+position);
        // The type decides both which holder class sits in the tag and which binding branch runs
        // below. Because the adapter reports its view types, the ListView hands back a convertView
        // of the same type.
        int viewType = getItemViewType(position);
        Style2ViewHolder holder2 = null;

        Style1ViewHolder holder1 = null;
        if (convertView == null) {
            switch (viewType){
                case viewTypeOne:
                    // The tag holds a Style1ViewHolder, and the recycle branch below casts it back
                    // according to the view type.
                    convertView = inflater.inflate(R.layout.mkz_layout_favorite_style1, null, false);
                    holder1 = new Style1ViewHolder();
                    holder1.topView = (RecommendTopView) convertView.findViewById(R.id.favorite_style1_layout);
                    convertView.setTag(holder1);
                    break;

                case viewTypeTwo:
                    convertView = inflater.inflate(R.layout.mkz_layout_favorite_style2, null, false);
                    holder2 = new Style2ViewHolder();
                    holder2.card1Layout = (LinearLayout) convertView.findViewById(R.id.ll_card1);
                    holder2.cover1 = (ImageView) convertView.findViewById(R.id.image1);
                    holder2.name1 = (TextView) convertView.findViewById(R.id.name1);
                    holder2.intro1 = (TextView) convertView.findViewById(R.id.introduction1);
                    // One LayoutParams object, sized to the card, is set on all three covers, so
                    // they share the same width and height.
                    ViewGroup.LayoutParams params = holder2.cover1.getLayoutParams();
                    params.width = cardWidth;
                    params.height = cardHeight;
                    holder2.cover1.setLayoutParams(params);

                    holder2.card2Layout = (LinearLayout) convertView.findViewById(R.id.ll_card2);
                    holder2.cover2 = (ImageView) convertView.findViewById(R.id.image2);
                    holder2.name2 = (TextView) convertView.findViewById(R.id.name2);
                    holder2.intro2 = (TextView) convertView.findViewById(R.id.introduction2);
                    holder2.cover2.setLayoutParams(params);

                    holder2.card3Layout = (LinearLayout) convertView.findViewById(R.id.ll_card3);
                    holder2.cover3 = (ImageView) convertView.findViewById(R.id.image3);
                    holder2.name3 = (TextView) convertView.findViewById(R.id.name3);
                    holder2.intro3 = (TextView) convertView.findViewById(R.id.introduction3);
                    holder2.cover3.setLayoutParams(params);

                    convertView.setTag(holder2);
                    break;
            }
        } else {
            switch (viewType){
                case viewTypeOne:
                    holder1 = (Style1ViewHolder) convertView.getTag();
                    break;
                case viewTypeTwo:
                    holder2 = (Style2ViewHolder) convertView.getTag();
                    break;
            }
        }

        ComicBeanNoCountResult data = items.get(position);
        switch (viewType){
            case viewTypeOne:
                // Only the first comic of a style-1 group is shown, as a wide cover under the
                // exclusive section title.
                final  ComicBean comic = (ComicBean) data.getDataList().get(0);
                holder1.topView.bind(comic, fragment, context.getString(R.string.mkz_exclusive), true);
                // Setting this listener replaces the one RecommendTopView installs on itself. Taps
                // on the top view therefore go to onItemClickListener with card index 0, and the
                // view's own handler, which opens the detail screen, does not run.
                holder1.topView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(v, viewTypeOne, position, 0, comic);
                        }
                    }
                });
                break;

            case viewTypeTwo:
                //第一项
                if(ListUtils.isNotEmpty(data.getDataList()) && data.getDataList().size()>=1){
                    final ComicBean comic1 = (ComicBean) data.getDataList().get(0);
                    ImageLoader2.loadRecommendImage(context,comic1.getCover(),0,holder2.cover1,cardWidth,cardHeight, false, "!cover-200-x");
                    holder2.name1.setText(comic1.getComicName());
                    holder2.intro1.setText(comic1.getFeature());
                    holder2.card1Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(v, viewTypeTwo, position, 0, comic1);
                            }
                        }
                    });
                }

                //第二项
                if(ListUtils.isNotEmpty(data.getDataList()) && data.getDataList().size()>=2){
                    // Visibility is set again because a recycled row may have hidden this card for
                    // a smaller group.
                    holder2.card2Layout.setVisibility(View.VISIBLE);
                    final ComicBean comic2 = (ComicBean) data.getDataList().get(1);
                    ImageLoader2.loadRecommendImage(context,comic2.getCover(),0,holder2.cover2,cardWidth,cardHeight, false, "!cover-200-x");
                    holder2.name2.setText(comic2.getComicName());
                    holder2.intro2.setText(comic2.getFeature());
                    holder2.card2Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(v, viewTypeTwo, position, 1, comic2);
                            }
                        }
                    });
                } else {
                    // INVISIBLE rather than GONE keeps the empty card's space in the row, so the
                    // cards that are shown keep the place they have in a full row.
                    holder2.card2Layout.setVisibility(View.INVISIBLE);
                }

                //第三项
                if(ListUtils.isNotEmpty(data.getDataList()) && data.getDataList().size()>=3){
                    holder2.card3Layout.setVisibility(View.VISIBLE);
                    final ComicBean comic3 = (ComicBean) data.getDataList().get(2);
                    ImageLoader2.loadRecommendImage(context,comic3.getCover(),0,holder2.cover3,cardWidth,cardHeight, false, "!cover-200-x");
                    holder2.name3.setText(comic3.getComicName());
                    holder2.intro3.setText(comic3.getFeature());
                    holder2.card3Layout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (onItemClickListener != null) {
                                onItemClickListener.onItemClick(v, viewTypeTwo, position, 2, comic3);
                            }
                        }
                    });
                } else {
                    // Likewise, a group of one or two comics leaves the third slot empty but still
                    // laid out.
                    holder2.card3Layout.setVisibility(View.INVISIBLE);
                }
                break;
        }
        return convertView;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        // Any style other than 1, unknown values included, falls back to the three-card layout.
        int style = items.get(position).getStyle();
        if(style == 1){
            return viewTypeOne;
        }
        return viewTypeTwo;
    }

    /**
     * 计算封面尺寸
     *
     * @param number 一行显示几列
     * @param width  漫画宽
     * @param height 漫画高
     */
    private int[] computeCardSize(int number, int width, int height) {
        //排布间距
        int dividerSize = DeviceUtils.dp2px(context, 5.0F);
        // The screen width, minus the gaps between columns, is split evenly. For example, on a
        // 1080 px screen where 5 dp is 15 px, (1080 - 2 * 15) / 3 = 350 px wide, and the height is
        // 350 * 4 / 3 = 466 px. Integer division drops the remainder in both steps.
        int cardWidth = (AppInitializer.screenWidth - dividerSize * (number - 1)) / number;
        int cardHeight = cardWidth * height / width;
        return new int[]{cardWidth, cardHeight};
    }

    /**
     * 样式1
     */
    public class Style1ViewHolder {
        RecommendTopView topView;
    }

    /**
     * 样式2
     */
    public class Style2ViewHolder {
        LinearLayout card1Layout;
        ImageView cover1;
        TextView name1;
        TextView intro1;

        LinearLayout card2Layout;
        ImageView cover2;
        TextView name2;
        TextView intro2;

        LinearLayout card3Layout;
        ImageView cover3;
        TextView name3;
        TextView intro3;
    }

    /**
     * Receives the tapped view, the row's view type (1 or 2), the row position, the card index
     * within the group and the comic bound to that card.
     */
    public interface OnItemClickListener{
        void onItemClick(View view, int type, int position, int index, ComicBean data);
    }
}
