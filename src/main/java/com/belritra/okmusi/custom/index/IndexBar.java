/*
 * Splits its height inside the padding into equal slots, one per letter. The same slot height is
 * used to centre each letter when drawing and to map a touch's y to a slot. mSelected is the
 * shared state: touches, setLetterStr and setIndexsList change it, and onDraw colours that one
 * letter. Touches feed two listeners. The public IndexChangeListener hears only a new slot, or
 * every down. The package TouchListener hears every down and move, plus a null on lift or cancel.
 */
package com.belritra.okmusi.custom.index;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Column of index letters. Touching or sliding along it selects the letter under the finger and
 * tells the IndexChangeListener each time the letter changes; setLetterStr highlights a letter
 * from code (case ignored) without telling it.
 */
public class IndexBar extends View {
    private final List<String> mIndexs = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextColor = 0xFF949494;
    private int mSelectedColor = 0xFF0096FF;
    /**
     * -1 means no letter is highlighted. It is reset whenever the list is replaced, because an old
     * index could point past the end of the new list.
     */
    private int mSelected = -1;
    private IndexChangeListener mListener;
    private TouchListener mTouchListener;

    public interface IndexChangeListener {
        void indexChanged(String indexStr);
    }

    /**
     * For IndexLayout: the letter being touched, or null when the finger lifts.
     */
    interface TouchListener {
        void onTouchLetter(String letter);
    }

    public IndexBar(Context context) {
        this(context, null);
    }

    public IndexBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // The default is 12 sp converted with scaledDensity, so it follows the user's font-size
        // setting.
        mPaint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setIndexsList(List<String> indexs) {
        mIndexs.clear();
        // The letters are copied, so later changes to the caller's list do not show until
        // setIndexsList is called again.
        mIndexs.addAll(indexs);
        mSelected = -1;
        invalidate();
    }

    /**
     * Text size in pixels.
     */
    public void setIndexTextSize(float size) {
        mPaint.setTextSize(size);
        invalidate();
    }

    public void setIndexChangeListener(IndexChangeListener listener) {
        mListener = listener;
    }

    void setTouchListener(TouchListener listener) {
        mTouchListener = listener;
    }

    void setTextColor(int color, int selectedColor) {
        mTextColor = color;
        mSelectedColor = selectedColor;
        invalidate();
    }

    /**
     * Only the first case-insensitive match is used. An unknown letter leaves the current
     * highlight unchanged.
     */
    public void setLetterStr(String letter) {
        for (int i = 0; i < mIndexs.size(); i++) {
            if (mIndexs.get(i).equalsIgnoreCase(letter)) {
                if (mSelected != i) {
                    mSelected = i;
                    invalidate();
                }
                return;
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mIndexs.isEmpty()) {
            return;
        }
        // Example: a height of 260 with no padding and 26 letters gives 10 px slots.
        float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mIndexs.size();
        float x = getWidth() / 2f;
        Paint.FontMetrics fm = mPaint.getFontMetrics();
        // Ascent is negative, so subtracting the mean of ascent and descent moves the baseline to
        // where the glyphs sit centred in the slot.
        float baseline = itemHeight / 2 - (fm.ascent + fm.descent) / 2;
        for (int i = 0; i < mIndexs.size(); i++) {
            mPaint.setColor(i == mSelected ? mSelectedColor : mTextColor);
            canvas.drawText(mIndexs.get(i), x, getPaddingTop() + itemHeight * i + baseline, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIndexs.isEmpty()) {
            // With no letters, touches are not consumed and go to other handlers.
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                float itemHeight = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) mIndexs.size();
                // Example: with 10 px slots, y = 37 maps to slot 3. The clamp on the next line
                // keeps touches above or below the bar on the first or last letter.
                int index = (int) ((event.getY() - getPaddingTop()) / itemHeight);
                index = Math.max(0, Math.min(mIndexs.size() - 1, index));
                // ACTION_DOWN always reports, even on the letter already selected, so a tap on the
                // current letter still reaches the listener. Moves report only when they enter a
                // new slot.
                if (index != mSelected || event.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    mSelected = index;
                    invalidate();
                    if (mListener != null) {
                        mListener.indexChanged(mIndexs.get(index));
                    }
                }
                if (mTouchListener != null) {
                    mTouchListener.onTouchLetter(mIndexs.get(index));
                }
                // Returning true for DOWN claims the gesture, so the MOVE, UP and CANCEL events
                // keep arriving here.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mTouchListener != null) {
                    mTouchListener.onTouchLetter(null);
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
