/*
 * A vertical strip of text rows that shows talks (TalkInfo) line by line. It builds the TextViews
 * in batches of four per frame by re-posting itself as a Runnable, then starts every row's marquee
 * and a shared Timer. The timer calls scroll() on each row every 50 / scrollSpeed ms. The timer is
 * cancelled on detach and rebuilt on re-attach.
 */
package com.solmetec.mkz.common.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.business.user.UserAccountManager;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyMarqueeView2 extends LinearLayout implements Runnable {
    public boolean idle = true;
    /**
     * Rows keyed by row index; a row is created the first time a talk is assigned to it.
     */
    private SparseArray<MarqueeView> marquees = new SparseArray<>();
    private List<TalkInfo> talks;
    private Timer scrollTimer;

    private int scrollSpeed = 8;
    private int maxLines = 6;
    /**
     * Talks per row; when 0, a talk's row is its position inside the current batch instead.
     */
    private int lineSpace;
    /**
     * Index of the first talk not yet turned into a view; run() advances it by step after each
     * batch.
     */
    private int offset = 0;

    private final int step = 4;
    private int talkCount;


    public MyMarqueeView2(Context context) {
        this(context, null);
    }


    public MyMarqueeView2(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyMarqueeView2(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 设置滚动速度
     */
    public void setScrollSpeed(int scrollSpeed) {
        this.scrollSpeed = scrollSpeed;
    }

    /**
     * 设置弹幕最大行数
     */
    public void setMaxLines(int maxLines) {
        this.maxLines = maxLines;
    }

    /**
     * 开始滚动(分行)
     */
    public void startScrolling() {
        if (talkCount == 0) return;
        if (scrollTimer != null) scrollTimer.cancel();
        scrollTimer = new Timer();
        scrollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                for (int i = 0; i < marquees.size(); i++) {
                    marquees.get(i).scroll();
                }
            }
        }, 0, 50 / scrollSpeed);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Only restarts if scrolling was started before; a cancelled Timer cannot be reused, so
        // startScrolling builds a new one.
        if (scrollTimer != null) startScrolling();
    }

    @Override
    protected void onDetachedFromWindow() {
        // The field is kept non-null after cancel so that re-attaching knows to restart.
        if (scrollTimer != null) scrollTimer.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * 逐渐添加talkview
     */
    private void addTalkViews(int step) {
        for (int i = 0; i < step; i++) {
            int index = offset + i;
            // Example: lineSpace 3 and index 7 give row 2; with maxLines 6, index 20 gives row 6,
            // which the next line folds back into row 0.
            int line = lineSpace == 0 ? i : index / lineSpace;
            if (line == 0 || line > maxLines - 1) line = 0;
            TalkInfo talk = talks.get(index);
            TextView talkScroll = new TextView(getContext());
            talkScroll.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            talkScroll.setTextColor(getContext().getResources().getColor(R.color.white));
            if (talk.isVip()) {
                talkScroll.setTextColor(getContext().getResources().getColor(R.color.mkz_danmaku_vip));
            }
            // Talks written by the signed-in user get a highlight background; a null uid skips the
            // check.
            if (UserAccountManager.getInstance().getUid() != null && UserAccountManager.getInstance().getUid().equals(talk.getUid())) {
                talkScroll.setBackgroundResource(R.color.mkz_danmaku_self);
            }
            // The trailing spaces leave a gap between consecutive talks in the same row.
            talkScroll.setText(talk.getContent() + "     ");
            if (marquees.get(line) == null) {
                marquees.put(line, new MarqueeView(getContext()));
                addView(marquees.get(line));
            }
            marquees.get(line).addTextView(talkScroll);
        }
    }

    @Override
    public void run() {
        // Without talks nothing is added and run() is not posted again. Rows are made as talks need them.
        if (talks == null) return;
        // Example with talkCount 10: the first pass adds 0-3 (offset becomes 4), the second adds
        // 4-7 (offset 8), and the third adds the last 2 and starts scrolling.
        if (offset + step < talkCount) {
            addTalkViews(step);
            post(this);
        } else {
            addTalkViews(talkCount - offset);
            for (int i = 0; i < marquees.size(); i++) {
                marquees.get(i).startMarquee();
            }
            startScrolling();
            setVisibility(VISIBLE);
            removeCallbacks(this);
        }
        offset += step;
    }
}
