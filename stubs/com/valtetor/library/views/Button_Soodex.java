// Stand-in for com.valtetor.library.views.Button_Soodex (an outside widget library), which cannot be had here:
// a plain Button drawn with the game's font (assets "fonts/Texto.ttf", loaded through app.util.FontCache).
package com.valtetor.library.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import app.util.FontCache;

public class Button_Soodex extends Button {

    public Button_Soodex(Context context) {
        super(context);
        applyFont(context);
    }

    public Button_Soodex(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context);
    }

    public Button_Soodex(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont(context);
    }

    private void applyFont(Context context) {
        if (isInEditMode()) return;
        Typeface typeface = FontCache.loadTypeface(context, TextView_Soodex.DEFAULT_FONT);
        if (typeface != null) setTypeface(typeface);
    }
}
