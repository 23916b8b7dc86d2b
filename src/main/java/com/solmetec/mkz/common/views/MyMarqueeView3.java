/*
 * A vertical stack of MarqueeView3 rows for talks. setMarquees splits a talk list across up to
 * maxLines rows and gives each row a staggered start delay. It then starts an Rx interval that, on
 * the main thread, scrolls each row once its delay has passed. addTalk spreads later talks across
 * the existing rows in turn, and past five talks it also copies each one into an extra overflow
 * row. reset tears everything down so setMarquees can build afresh.
 */
package com.solmetec.mkz.common.views;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.widget.LinearLayout;

import com.solmetec.library.util.LogUtils;
import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkz.bean.TalkInfo;
import com.solmetec.mkz.common.utils.DeviceUtils;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class MyMarqueeView3 extends LinearLayout {
    public boolean idle = true;
    /**
     * Rows keyed 0 upward; the overflow row, once created, takes the next key after the regular
     * rows.
     */
    private SparseArray<MarqueeView3> marquees = new SparseArray<>();
    private List<TalkInfo> talks = new ArrayList<>();
    private Subscription timer;

    private LayoutParams layoutParams;
    /**
     * Extra row created once more than five talks exist; it receives every later talk in addition
     * to its regular row.
     */
    private MarqueeView3 overflowMarquee;

    private int scrollSpeed = 8;
    private int maxLines = 5;
    private int lineSpace;
    private int talkCount;


    public MyMarqueeView3(Context context) {
        this(context, null);
    }


    public MyMarqueeView3(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyMarqueeView3(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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
     * 暂停定时器
     */

    public void stopTimer() {
        // Unsubscribing stops ticks, but rows keep their delayTicks, so a later startTimer counts
        // any remaining delay again from tick 0.
        if (talkCount == 0) return;
        if (timer != null) timer.unsubscribe();
    }

    /**
     * 开始滚动(分行)
     */
    public void startTimer() {
        if (talkCount == 0) return;
        if (timer != null) timer.unsubscribe();
        // The interval emits tick numbers 0, 1, 2… every 50 / scrollSpeed ms; scrollSpeed must be
        // 1 to 50. The context must be a BaseRxActivity for the lifecycle binding, and ticks the
        // main thread cannot keep up with are dropped.
        timer = Observable.interval(0, 50 / scrollSpeed, TimeUnit.MILLISECONDS)
                .onBackpressureDrop()
                .compose(((BaseRxActivity) getContext()).bindToLifecycle())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onNext(Object o) {
                        for (int i = 0; i < marquees.size(); i++) {
                            MarqueeView3 marquee = marquees.get(i);
                            // A row waits until the tick number equals its delay, then scrolls on
                            // every tick after that. Example: row 1 has delay 60, so it starts at
                            // tick 60.
                            if (marquee.delayTicks == (long) o) {
                                marquee.delayTicks = 0;
                            }
                            if (marquee.delayTicks <= 0) {
                                marquees.get(i).scroll();
                            }
                        }
                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if (e != null) e.printStackTrace();
                        // After an error the interval stops, so rows stay still until startTimer
                        // is called again.
                        LogUtils.debugWithTag("DataOpt", "弹幕定时器异常" + e.getMessage());
                    }
                });
    }

    /**
     * 添加单条弹幕
     */
    public void addTalk(TalkInfo talk) {
        int talksSize = talks.size();
        if (marquees.size() > 0) {

            // Talks go to rows in turn; once the overflow row exists it is left out of the
            // modulus. Example: 5 regular rows plus overflow and 7 talks gives 7 % 5 = row 2.
            int index = overflowMarquee == null ? talksSize % marquees.size() : talksSize % (marquees.size() - 1);
            talks.add(talk);
            marquees.get(index).addTalk(talk);

            if (talks.size() > 5) {
                if (overflowMarquee == null) {
                    overflowMarquee = new MarqueeView3(getContext());
                    overflowMarquee.setScrollDirection(2);
                    overflowMarquee.setViewMargin(DeviceUtils.dp2px(getContext(), 50));
                    overflowMarquee.setLayoutParams(layoutParams);
                    marquees.put(marquees.size(), overflowMarquee);
                    addView(overflowMarquee);
                }
                overflowMarquee.appendTalk(talk);
            }
        } else {
            // With no rows yet, a single talk goes through setMarquees, which builds the rows and
            // starts the timer.
            ArrayList<TalkInfo> talkInfos = new ArrayList<>();
            talkInfos.add(talk);
            setMarquees(talkInfos);
        }
    }


    /**
     * The list must be non-empty. Talks are appended to this.talks, but rows slice only the given
     * list.
     */
    public synchronized void setMarquees(List<TalkInfo> talks) {
        idle = false;
        talkCount = talks.size();
        this.talks.addAll(talks);
        // Example: 12 talks with maxLines 5 give 2 per row: rows 0-3 take 0-1, 2-3, 4-5 and 6-7,
        // and row 4 takes 8 through 11.
        lineSpace = this.talks.size() / maxLines;
        LogUtils.debug("totalTalk=" + this.talks.size() + "     lineSpace=" + lineSpace + "     当前章节id" + talks.get(0).pageId);
        // Kept in a field so the overflow row later gets the same full width and 15 dp top margin.
        layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, DeviceUtils.dp2px(getContext(), 15), 0, 0);
        int loopCount = maxLines;
        // Fewer talks than maxLines: one talk per row, one row per talk.
        if (lineSpace == 0) {
            lineSpace = 1;
            loopCount = this.talks.size();
        }

        for (int i = 0; i < loopCount; i++) {
            int start = i * lineSpace;
            int end = start + lineSpace;
            if (i == loopCount - 1)
                end = talks.size();
            MarqueeView3 talkView = new MarqueeView3(getContext());
            talkView.setScrollDirection(2);
            talkView.setViewMargin(DeviceUtils.dp2px(getContext(), 50));
            talkView.setLayoutParams(layoutParams);
            talkView.setMarquee(talks.subList(start, end));
            // Staggered start ticks: rows 0 to 4 get 0, 60, 40, 100 and 80, so neighbouring rows
            // do not start together.
            talkView.delayTicks = i % 2 * 40 + i * 20;
            marquees.put(i, talkView);
            addView(marquees.get(i));
        }
        startTimer();
    }


    public synchronized void reset() {
        // The timer is stopped first so no tick reaches rows while they are being released.
        if (timer != null) timer.unsubscribe();
        idle = true;
        overflowMarquee = null;
        for (int i = 0; i < marquees.size(); i++) {
            marquees.get(i).release();
        }
        removeAllViews();
        marquees.clear();
        talks.clear();
    }

}
