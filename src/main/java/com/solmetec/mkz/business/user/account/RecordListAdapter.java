/*
 * Base list adapter for the account record pages: each row shows an item's type label and its
 * amount, plus its creation time joined with its content text. Rows reuse inflated views through a
 * view holder kept in the view's tag, and one date formatter serves every row.
 */
package com.solmetec.mkz.business.user.account;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.library.base.adapter.BaseListAdapter;
import com.solmetec.library.util.TimeUtils;
import com.solmetec.mkz.bean.record.RecordItem;

import java.text.SimpleDateFormat;

/**
 * 记录列表适配器
 */
public abstract class RecordListAdapter<T extends RecordItem> extends BaseListAdapter<T> {

    /**
     * One formatter per adapter, created in the constructor and reused for each row.
     */
    private SimpleDateFormat dateFormat;

    public RecordListAdapter(Context context) {
        super(context);
        dateFormat = TimeUtils.dateFormat("yyyy.MM.dd HH:mm");
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        RecordViewHolder holder;
        // A recycled view already carries its holder in the tag, so findViewById runs only once
        // for each inflated row.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mkz_layout_account_record_item, parent, false);
            holder = new RecordViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (RecordViewHolder) convertView.getTag();
        }
        RecordItem item = (RecordItem) getItem(position);
        holder.contentView.setText(item.getShowType());
        holder.valueView.setText(item.getShowAmount());
        // createTime is taken as seconds. Multiplying by 1000L gives milliseconds in long
        // arithmetic, e.g. 1,500,000,000 becomes 1,500,000,000,000 without int overflow. The line
        // shows the time as yyyy.MM.dd HH:mm, then a space and the content.
        holder.timeView.setText(dateFormat.format(item.getCreateTime() * 1000L) + " " + item.getContent());
        return convertView;
    }

    private static class RecordViewHolder {

        final TextView valueView;
        final ImageView valueTagView;
        final TextView contentView;
        final TextView timeView;

        RecordViewHolder(View rootView) {
            valueView = (TextView) rootView.findViewById(R.id.value);
            valueTagView = (ImageView) rootView.findViewById(R.id.value_tag);
            contentView = (TextView) rootView.findViewById(R.id.content);
            timeView = (TextView) rootView.findViewById(R.id.time);
        }
    }
}
