/*
 * Shows a dialog listing every ImageQuality constant and saves the one the user taps as either the
 * read or the cache quality. A factory method puts the mode into the arguments bundle, onCreate
 * reads it, and onViewCreated loads the saved quality from ReadPreferences to mark its row. Each
 * row's click comes back to the dialog's onClick with the row position in its tag. The dialog then
 * dismisses and, only if the choice differs from the saved one, writes it and notifies the
 * listener found in onAttach.
 */
package com.solmetec.mkz.business.read;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.HeaderFooterRecyclerAdapter;
import com.solmetec.library.util.ImageLoader2.ImageQuality;
import com.solmetec.mkz.base.BaseDialogFragment;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

public class ReadQualityDialog extends BaseDialogFragment implements View.OnClickListener {

    private QualityAdapter adapter;
    // 1: read quality, 2: cache quality
    private int type;

    /**
     * Quality read from ReadPreferences when the view was created; onClick compares the tapped
     * quality against it to decide whether anything changed.
     */
    private ImageQuality savedQuality;
    /**
     * Set only in onClick, from the tapped row.
     */
    private ImageQuality selectedQuality;

    /**
     * Stays null when no host implements the interface; a changed quality is then still saved but
     * nobody is told.
     */
    private QualityChangeListener listener;

    public static ReadQualityDialog newReadDialog() {
        ReadQualityDialog dialog = new ReadQualityDialog();
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", WindowManager.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setArguments(bundle);
        return dialog;
    }

    public static ReadQualityDialog newCacheDialog() {
        ReadQualityDialog dialog = new ReadQualityDialog();
        Bundle bundle = new Bundle();
        // Only the type value differs from the bundle built by newReadDialog.
        bundle.putInt("type", 2);
        bundle.putInt("gravity", Gravity.BOTTOM);
        bundle.putInt("height", WindowManager.LayoutParams.WRAP_CONTENT);
        bundle.putInt("width", WindowManager.LayoutParams.MATCH_PARENT);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (args != null) {
            // Falls back to 1, the read-quality mode, when the arguments or the type entry are
            // missing.
            type = args.getInt("type", 1);
        } else {
            type = 1;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Looks for a listener on the host context first, then the parent fragment, then the
        // target fragment; the first match wins.
        if (context instanceof QualityChangeListener) {
            listener = (QualityChangeListener) context;
        } else if (getParentFragment() instanceof QualityChangeListener) {
            listener = (QualityChangeListener) getParentFragment();
        } else if (getTargetFragment() instanceof QualityChangeListener) {
            listener = (QualityChangeListener) getTargetFragment();
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the reference keeps a detached dialog from calling into its former host.
        listener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mkz_dialog_read_quality, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView textView = (TextView) view.findViewById(R.id.tv_title);
        if (type == 1) {
            textView.setText(R.string.mkz_select_read_quality);
        } else {
            textView.setText(R.string.mkz_select_cache_quality);
        }
        view.findViewById(R.id.btn_close).setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.quality_recycler);
        Context context = getContext();
        LinearLayoutManager manager = new LinearLayoutManager(context);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);

        // Rows follow the declaration order of ImageQuality, so a row's position equals the
        // constant's ordinal, the same number ReadPreferences stores.
        List<ImageQuality> list = Arrays.asList(ImageQuality.values());
        int index = 0;
        if (type == 1) {
            savedQuality = ReadPreferences.getReadQuality(context);
        } else {
            savedQuality = ReadPreferences.getCacheQuality(context);
        }
        // Counts the constants before the one equal to savedQuality, e.g. if it is the second
        // constant, index is 1 and that row starts highlighted.
        for (ImageQuality quality : list) {
            if (quality.equals(savedQuality)) {
                break;
            }
            index++;
        }
        adapter = new QualityAdapter(list, index);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_close) {
            dismiss();
        } else if (v.getId() == R.id.quality_layout) {
            // The tag set in bindItem is the row position, used here as the index into the
            // adapter's list.
            int position = (int) v.getTag();
            // Moves the highlight before dismissing; getSelectedQuality then returns the item at
            // that index.
            adapter.setSelectedIndex(position);
            selectedQuality = adapter.getSelectedQuality();
            dismiss();
            // Picking the quality that is already saved only closes the dialog, without writing or
            // notifying.
            if (!selectedQuality.equals(savedQuality)) {
                if (type == 1) {
                    ReadPreferences.setReadQuality(getContext(), selectedQuality);
                } else {
                    ReadPreferences.setCacheQuality(getContext(), selectedQuality);
                }
                if (listener != null) {
                    listener.onQualityChanged();
                }
            }
        }
    }

    public interface QualityChangeListener {
        void onQualityChanged();
    }


    private static class QualityViewHolder extends RecyclerView.ViewHolder {
        View layout;
        TextView nameView;
        TextView descView;
        ImageView selectIcon;


        public QualityViewHolder(View itemView) {
            super(itemView);
            layout = itemView.findViewById(R.id.quality_layout);
            nameView = (TextView) itemView.findViewById(R.id.tv_name);
            descView = (TextView) itemView.findViewById(R.id.tv_desc);
            selectIcon = (ImageView) itemView.findViewById(R.id.image_select);
        }
    }


    private class QualityAdapter extends HeaderFooterRecyclerAdapter<ImageQuality, RecyclerView.ViewHolder> {

        private int selectedIndex = 0;

        public QualityAdapter(List<ImageQuality> list, int selectedIndex) {
            super(list);
            this.selectedIndex = selectedIndex;
        }

        public ImageQuality getSelectedQuality() {
            return getItem(selectedIndex);
        }

        public void setSelectedIndex(int index) {
            // Rebinds both the old and the new row so the old one loses the checked background and
            // icon and the new one gains them; passing the current index does nothing.
            if (selectedIndex != index) {
                int result = selectedIndex;
                selectedIndex = index;
                notifyItemChanged(result);
                notifyItemChanged(selectedIndex);
            }
        }

        @Override
        protected void bindViewHolder(RecyclerView.ViewHolder holder, ImageQuality item, int position, int viewType) {
            QualityViewHolder viewHolder = (QualityViewHolder) holder;
            bindItem(viewHolder, item, position, viewType);
        }

        protected void bindItem(QualityViewHolder holder, ImageQuality quality, int position, int viewType) {
            holder.nameView.setText(quality.getLabel());
            // Only SD, HD and FLUENT set a description text here.
            switch (quality) {
                case SD:
                    holder.descView.setText(R.string.mkz_quality_sd_tip);
                    break;
                case HD:
                    holder.descView.setText(R.string.mkz_quality_hd_tip);
                    break;
                case FLUENT:
                    holder.descView.setText(R.string.mkz_quality_fluent_tip);
                    break;
            }
            if (selectedIndex == position) {
                holder.layout.setBackgroundResource(R.drawable.mkz_read_quality_bg_checked);
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.layout.setBackgroundResource(R.drawable.mkz_read_quality_bg);
                holder.selectIcon.setVisibility(View.GONE);
            }
            // Every row shares the dialog as its click listener; the tag is how onClick tells the
            // rows apart.
            holder.layout.setTag(position);
            holder.layout.setOnClickListener(ReadQualityDialog.this);
        }

        @Override
        protected RecyclerView.ViewHolder onCreateItemViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        protected QualityViewHolder createItemHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent for layout params but does not attach, since
            // RecyclerView attaches the row itself.
            View view = ReadQualityDialog.this.getLayoutInflater().inflate(R.layout.mkz_read_quality_item, parent, false);
            return new QualityViewHolder(view);
        }
    }
}
