// Stand-in for com.valtetor.library.views.EditText_Soodex (an outside widget library), which cannot be had here:
// a plain EditText drawn with the game's font (assets "fonts/Texto.ttf", loaded through app.util.FontCache).
package com.valtetor.library.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import app.util.FontCache;

public class EditText_Soodex extends EditText {

    public EditText_Soodex(Context context) {
        super(context);
        applyFont(context);
    }

    public EditText_Soodex(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public EditText_Soodex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (isInEditMode()) return;
        Typeface typeface = FontCache.loadTypeface(context, TextView_Soodex.DEFAULT_FONT);
        if (typeface != null) setTypeface(typeface);
    }
}
