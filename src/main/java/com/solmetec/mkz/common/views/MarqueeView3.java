package com.solmetec.mkz.common.views;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.douluo.mkz.R;
import com.solmetec.mkz.bean.TalkInfo;

import java.util.List;

/**
 * Danmaku row of talks. Direction 2 scrolls leftwards, any other rightwards; viewMargin is the
 * gap before each talk. The row stands still while delayTicks is positive (MyMarqueeView3 counts
 * it down).
 */
public class MarqueeView3 extends MarqueeView {

    public long delayTicks;
    private int scrollDirection = 2;
    private int viewMargin;

    public MarqueeView3(Context context) {
        super(context);
    }

    public void setScrollDirection(int scrollDirection) {
        this.scrollDirection = scrollDirection;
    }

    public void setViewMargin(int viewMargin) {
        this.viewMargin = viewMargin;
    }

    /**
     * Replaces the row's talks and puts it at its start.
     */
    public void setMarquee(List<TalkInfo> talks) {
        content.removeAllViews();
        for (TalkInfo talk : talks) {
            appendTalk(talk);
        }
        startMarquee();
    }

    /**
     * Adds a talk at the end of the row.
     */
    public void appendTalk(TalkInfo talk) {
        content.addView(createTalkView(talk));
    }

    /**
     * Adds a new talk (e.g. one just sent) as the next to come in: it goes at the end of the row
     * that enters first, and the row starts over so that it shows at once.
     */
    public void addTalk(TalkInfo talk) {
        content.addView(createTalkView(talk), scrollDirection == 2 ? 0 : content.getChildCount());
        startMarquee();
    }

    private TextView createTalkView(TalkInfo talk) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        textView.setTextColor(getResources().getColor(talk.isVip() ? R.color.mkz_danmaku_vip : R.color.white));
        textView.setText(talk.getContent());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.leftMargin = viewMargin;
        textView.setLayoutParams(params);
        return textView;
    }

    @Override
    public void startMarquee() {
        content.setTranslationX(scrollDirection == 2 ? getWidth() : -content.getWidth());
    }

    @Override
    public void scroll() {
        if (scrollDirection == 2) {
            super.scroll();
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                float x = content.getTranslationX() + 1;
                if (x > getWidth()) {
                    x = -content.getWidth();
                }
                content.setTranslationX(x);
            }
        });
    }

    /**
     * Stops the row and drops its talks.
     */
    public void release() {
        content.removeAllViews();
    }
}
