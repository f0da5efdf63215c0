/*
 * Keeps the unsplit text in mText and always rebuilds the displayed text from it. Splitting
 * therefore works on the original text, never on text that already holds inserted breaks. setMText
 * and onSizeChanged only schedule the split. applySplit then finds the content width and passes it
 * to split, which walks the characters using the view's own paint.
 */
package com.belritra.okmusi.custom.text;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.util.AttributeSet;

/**
 * Text view that fills each line to the edge: text given to setMText is broken by character
 * instead of by word, with line breaks put in where the width runs out. Spans are kept. The text
 * is split once the width is known, and again when the size changes.
 */
public class AutoSpliteTextSkinView extends CustomTextSkinView {
    private CharSequence mText;

    private final Runnable mSplit = new Runnable() {
        @Override
        public void run() {
            applySplit();
        }
    };

    public AutoSpliteTextSkinView(Context context) {
        super(context);
    }

    public AutoSpliteTextSkinView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AutoSpliteTextSkinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Shows the text at once and the split version right after, on the next frame, so a setText
     * made in the same pass is replaced too.
     */
    public void setMText(CharSequence text) {
        mText = text;
        setText(text);
        // Removing before posting keeps at most one split pending, so rapid calls split only the
        // latest text, once.
        removeCallbacks(mSplit);
        post(mSplit);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // A change in height alone does not move any line breaks, so it does not trigger a split.
        if (w != oldw && mText != null) {
            removeCallbacks(mSplit);
            post(mSplit);
        }
    }

    private void applySplit() {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Before the first layout the width is 0, so the plain text stays until onSizeChanged
        // posts the split again.
        if (mText == null || width <= 0) {
            return;
        }
        setText(split(mText, getPaint(), width));
    }

    private static CharSequence split(CharSequence text, TextPaint paint, int width) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text);
        float lineWidth = 0;
        int i = 0;
        while (i < sb.length()) {
            char c = sb.charAt(i);
            // Existing line breaks are kept and reset the running line width.
            if (c == '\n') {
                lineWidth = 0;
                i++;
                continue;
            }
            // Example: with a width of 100 and characters 30 px wide, three fit (90). The fourth
            // would reach 120, so a break is inserted before it and it begins the next line at 30.
            float w = paint.measureText(sb, i, i + 1);
            // The char that would overflow starts a new line; a line never starts empty.
            if (lineWidth + w > width && lineWidth > 0) {
                sb.insert(i, "\n");
                lineWidth = 0;
                // Stepping past the inserted break lands on the same character again, which is
                // then measured at the start of the new line.
                i++;
                continue;
            }
            lineWidth += w;
            i++;
        }
        return sb;
    }
}
