package com.solmetec.mkz.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.douluo.mkz.R;

/**
 * Ring showing a percentage: the arc is drawn while the task is starting (running), and a full
 * grey ring once it has ended (stopped).
 */
public class MkzCircleProgressBar extends View {

    public enum ProgressStatus {
        Starting, End
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private ProgressStatus status = ProgressStatus.End;
    private int progress;

    public MkzCircleProgressBar(Context context) {
        this(context, null);
    }

    public MkzCircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    /**
     * Progress in percent, 0 to 100.
     */
    public void setProgress(int progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setStatus(ProgressStatus status) {
        this.status = status;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = paint.getStrokeWidth() / 2;
        oval.set(inset, inset, getWidth() - inset, getHeight() - inset);
        paint.setColor(getResources().getColor(R.color.mkz_progress_track));
        canvas.drawOval(oval, paint);
        if (status == ProgressStatus.Starting) {
            paint.setColor(getResources().getColor(R.color.mkz_accent));
            canvas.drawArc(oval, -90, 360f * progress / 100, false, paint);
        }
    }
}
