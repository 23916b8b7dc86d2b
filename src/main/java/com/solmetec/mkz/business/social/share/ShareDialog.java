/*
 * Shows a bottom sheet with a horizontal row of share targets and a cancel button. The targets
 * come from ShareHelper.getSharePlatforms. Each row item stores its adapter position as its tag
 * and sends clicks to the dialog. The dialog looks up that item, passes its platform to the
 * listener set by setShareListener, then dismisses. The adapter sizes the items so the row spans
 * the screen width with even gaps.
 */
package com.solmetec.mkz.business.social.share;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.solmetec.mkz.AppInitializer;
import com.solmetec.mkz.base.BaseDialogFragment;
import com.solmetec.mkz.common.utils.DeviceUtils;

import java.util.List;

public class ShareDialog extends BaseDialogFragment implements View.OnClickListener {

    interface OnShareListener {
        void onShareSelected(SHARE_MEDIA platform);
    }

    private RecyclerView recyclerView;
    private ShareAdapter adapter;
    private OnShareListener listener;

    /**
     * The arguments request bottom gravity, full width and content height for the dialog window.
     */
    public static ShareDialog newInstance() {
        ShareDialog dlg = new ShareDialog();
        Bundle args = new Bundle();
        args.putInt("gravity", Gravity.BOTTOM);
        args.putInt("height", ViewGroup.LayoutParams.WRAP_CONTENT);
        args.putInt("width", ViewGroup.LayoutParams.MATCH_PARENT);
        dlg.setArguments(args);
        return dlg;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_share, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        recyclerView = (RecyclerView) view.findViewById(R.id.recycler);
        // The cancel button shares this click handler with the share items; onClick tells them
        // apart by view id first.
        view.findViewById(R.id.btn_cancel).setOnClickListener(this);

        setupRecycler();
    }

    public void setShareListener(OnShareListener listener) {
        this.listener = listener;
    }

    private void setupRecycler() {
        Context context = getContext();
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);

        adapter = new ShareAdapter(context, ShareHelper.getSharePlatforms(context));
        recyclerView.setAdapter(adapter);
    }

    /**
     * A non-cancel click is acted on only when the view carries an Integer tag, which
     * onBindViewHolder sets to the adapter position. The dialog dismisses after notifying the
     * listener, and also when no listener is set.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_cancel) {
            dismissAllowingStateLoss();
            return;
        }
        Object tag = v.getTag();
        if (tag != null && tag instanceof Integer) {
            Integer pos = (Integer) tag;
            ShareHelper.SharePlatformItem item = adapter.getItem(pos);
            if (listener != null) {
                listener.onShareSelected(item.platform);
            }
            dismissAllowingStateLoss();
        }
    }

    private class ShareAdapter extends RecyclerView.Adapter<ShareViewHolder> {

        private Context context;
        private List<ShareHelper.SharePlatformItem> items;
        private final int itemWidth;
        private final int itemSpacing;

        public ShareAdapter(Context context, List<ShareHelper.SharePlatformItem> items) {
            this.items = items;
            this.context = context;
            itemWidth = DeviceUtils.dp2px(context, 75f);
            // The screen width minus all item widths is split into count + 1 equal gaps. On a 1080
            // px screen with four items 225 px wide, for example, (1080 - 900) / 5 = 36 px.
            // getSharePlatforms always returns at least one item, so the divisor is at least 2.
            itemSpacing = (AppInitializer.screenWidth - itemWidth * items.size()) / (items.size() + 1);
        }

        public ShareHelper.SharePlatformItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public ShareViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context)
                    .inflate(R.layout.mkz_share_item, parent, false);
            return new ShareViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ShareViewHolder holder, int position) {
            ShareHelper.SharePlatformItem item = items.get(position);
            holder.label.setText(item.titleRes);
            holder.icon.setImageResource(item.iconRes);
            holder.itemView.setTag(position);
            holder.itemView.setOnClickListener(ShareDialog.this);

            // Each cell's width includes its share of the gaps, so the row adds up to the screen
            // width. With one item, the single cell spans the item plus both gaps.
            int count = getItemCount();
            if (count == 1) {
                // centered
                ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                lp.width = itemWidth + 2 * itemSpacing;
                holder.itemView.setLayoutParams(lp);
            }
            else {
                // With several items, inner cells get the item width plus one gap. The first and
                // last cells get an extra half gap as padding on their outer side. Using the
                // numbers above, the end cells are 225 + 36 + 18 = 279 px with 18 px padding, and
                // the inner cells are 261 px. This gives 2 × 279 + 2 × 261 = 1080.
                int newSpacing = itemSpacing / 2;
                if (position == 0) {
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    lp.width = itemWidth + itemSpacing + newSpacing;
                    holder.itemView.setPadding(newSpacing, 0, 0, 0);
                    holder.itemView.setLayoutParams(lp);
                }
                else if (position == count - 1) {
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    lp.width = itemWidth + itemSpacing + newSpacing;
                    holder.itemView.setPadding(0, 0, newSpacing, 0);
                    holder.itemView.setLayoutParams(lp);
                }
                else {
                    ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
                    lp.width = itemWidth + itemSpacing;
                    holder.itemView.setLayoutParams(lp);
                }
            }
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }

    private static class ShareViewHolder extends RecyclerView.ViewHolder {

        ImageView icon;
        TextView label;

        public ShareViewHolder(View itemView) {
            super(itemView);
            icon = (ImageView) itemView.findViewById(R.id.image);
            label = (TextView) itemView.findViewById(R.id.name);
        }
    }
}
