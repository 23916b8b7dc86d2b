/*
 * A vertical index bar that draws the strings from setAlphas as evenly spaced, centred labels.
 * While touched, it draws a rounded translucent background and maps the touch height to a label
 * index for the listener. Label height and text size come from the set text size under
 * wrap_content, or from the height divided by letterCount otherwise.
 */
package com.solmetec.mkz.common.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.solmetec.mkz.common.utils.DeviceUtils;

public class QuickAlphabeticBar extends View {
    private TouchingLetterListener touchListener;
    private Paint textPaint;
    private Paint backgroundPaint;
    private String[] letters;
    private boolean touching = false;
    private boolean touchable = true;
    /**
     * Pixels; setTextSize converts from dp. Under wrap_content, measuring later replaces it with
     * 80% of itself.
     */
    private float textSize = 0;
    /**
     * Computed once while still 0 or below, then kept across later measures.
     */
    private float letterHeight = 0;
    private int contentHeight;
    private Path backgroundPath = null;
    private PathEffect cornerEffect = null;

    /**
     * Number of slots a match_parent height is split into, independent of how many labels are set.
     */
    private int letterCount = 26;

    public QuickAlphabeticBar(Context context) {
        super(context);
        initPaints();
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    public QuickAlphabeticBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    private void initPaints() {
        textPaint = new Paint();
        textPaint.setColor(Color.rgb(119, 119, 119));
        textPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(Color.parseColor("#40000000"));
        cornerEffect = new CornerPathEffect(10);
    }

    /**
     * The rectangle covers the whole view, and cornerEffect rounds its corners with radius 10.
     */
    private Path createBackgroundPath() {
        int width = getWidth();
        int height = getHeight();

        Path backgroundPath = new Path();

        backgroundPath.moveTo(0, 0);
        backgroundPath.lineTo(width, 0);
        backgroundPath.lineTo(width, height);
        backgroundPath.lineTo(0, height);
        backgroundPath.lineTo(0, 0);
        backgroundPath.lineTo(width, 0);

        return backgroundPath;
    }

    public void setTextSize(float textSize) {
        this.textSize = DeviceUtils.dp2px(getContext(), textSize);
        invalidate();
        requestLayout();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (letters == null) return;

        int width = getWidth();

        if (touching) {
            if (backgroundPath == null) {
                // Built on the first touch from the view size at that moment, then reused for
                // later touches.
                backgroundPath = createBackgroundPath();
            }
            this.backgroundPaint.setPathEffect(cornerEffect);
            canvas.drawPath(backgroundPath, backgroundPaint);
        }

        float padding = 0;
        if (letters.length > 0)
            padding = (contentHeight - letterHeight * letters.length) / letters.length;
        for (int i = 0; i < letters.length; i++) {
            float x = width / 2 - textPaint.measureText(letters[i]) / 2;
            float y = letterHeight * (i + 1) + i * padding;
            // The baseline is lifted by 10% of letterHeight so labels sit inside their slot.
            canvas.drawText(letters[i], x, y - letterHeight * 0.1f, textPaint);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (letters == null) return;

        int width = getMeasuredWidth();
        int lettersLength = letters.length;

        //wrap_content
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            if (letters != null) {
                // Example: textSize 20 px with 26 labels gives height 780, a letterHeight of 20
                // and drawn text of 16 px.
                contentHeight = (int) (1.5f * (textSize * lettersLength));
                if (letterHeight <= 0) {
                    letterHeight = (textSize);
                    textSize = letterHeight * 0.8f;
                }
                setMeasuredDimension(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
            }
        }
        //match_parent
        else {
            contentHeight = getMeasuredHeight();
            // Example: a height of 1040 with letterCount 26 gives slots of 40 and text of 32
            // unless a size was set.
            if (letterHeight <= 0) letterHeight = contentHeight / (float) letterCount;
            if (textSize <= 0) textSize = letterHeight * 0.8f;
        }

        textPaint.setTextSize(textSize);

        for (int i = 0; i < lettersLength; i++) {
            // Widens the view to the first label found wider than the measured width, so it is not
            // clipped.
            if (width < textPaint.measureText(letters[i])) {
                setMeasuredDimension(MeasureSpec.makeMeasureSpec((int) textPaint.measureText(letters[i]), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(contentHeight, MeasureSpec.EXACTLY));
                break;
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (letters == null) return true;
        int action = event.getAction();
        float y = event.getY();
        TouchingLetterListener listener = this.touchListener;
        // Example: y = 300 on a height of 780 with 26 labels gives index 10; touches dragged above
        // or below the bar give indexes that the checks below drop.
        int c = (int) (y / getHeight() * letters.length);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                // When untouchable, the background still shows but the listener is not called.
                if (listener != null && touchable) {
                    if ((c >= 0) && (c < letters.length))
                        listener.onLetterSelected(c);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (listener != null && touchable) {
                    if ((c >= 0) && (c < letters.length))
                        listener.onLetterSelected(c);
                }
                break;
            case MotionEvent.ACTION_UP:
                touching = false;
                if (listener != null && touchable) {
                    listener.onTouchEnd();
                }
                break;
        }
        invalidate();
        // Always consumed so the bar keeps receiving the rest of the gesture.
        return true;
    }

    public void setAlphas(String[] letters) {
        this.letters = letters;
        invalidate();
        requestLayout();
    }

    /**
     * Sets only the label color and the slot count. The count takes effect only at a measure where
     * letterHeight is still 0 or below.
     */
    public void setTextSizeAndColor(int color, int count) {
        textPaint.setColor(color);
        letterCount = count;
    }

    public void setTouchable(boolean touchable) {
        this.touchable = touchable;
    }

    public void setOnTouchingLetterChangedListener(TouchingLetterListener touchListener) {
        this.touchListener = touchListener;
    }

    public interface TouchingLetterListener {
        void onLetterSelected(int position);

        void onTouchEnd();
    }
}
