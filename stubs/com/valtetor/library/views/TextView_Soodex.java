// Stand-in for com.valtetor.library.views.TextView_Soodex (an outside widget library), which cannot be had here:
// a plain TextView drawn with the game's font (assets "fonts/Texto.ttf" unless another font asset is given, loaded
// through app.util.FontCache). With setForceTextFit(true) the text size shrinks until one line of text fits the width.
package com.valtetor.library.views;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

import app.util.FontCache;

public class TextView_Soodex extends TextView {
    static final String DEFAULT_FONT = "fonts/Texto.ttf";
    /** Smallest size, in pixels, that fitting shrinks the text to. */
    private static final float MIN_FIT_SIZE = 8f;

    private boolean forceTextFit = false;

    public TextView_Soodex(Context context, String font) {
        super(context);
        applyFont(this, context, font);
    }

    public TextView_Soodex(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(this, context, DEFAULT_FONT);
    }

    public void setForceTextFit(boolean forceTextFit) {
        this.forceTextFit = forceTextFit;
        requestLayout();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (forceTextFit) fitText();
    }

    private void fitText() {
        int available = getWidth() - getPaddingLeft() - getPaddingRight();
        CharSequence text = getText();
        if (available <= 0 || text == null || text.length() == 0) return;
        Paint paint = new Paint(getPaint());
        float size = getTextSize();
        while (size > MIN_FIT_SIZE && paint.measureText(text, 0, text.length()) > available) {
            size -= 1f;
            paint.setTextSize(size);
        }
        if (size != getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /** Sets the font asset on any of the library's text widgets (buttons and edit texts too). */
    static void applyFont(TextView view, Context context, String font) {
        Typeface typeface = FontCache.loadTypeface(context, font);
        if (typeface != null) view.setTypeface(typeface);
    }
}
