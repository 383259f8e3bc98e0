// Stand-in for com.valtetor.library.views.EditText_Soodex (an outside widget library), which cannot be had here:
// a plain EditText drawn with the game's font (assets "fonts/Texto.ttf", loaded through app.util.FontCache).
package com.valtetor.library.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EditText_Soodex extends EditText {

    public EditText_Soodex(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextView_Soodex.applyFont(this, context, TextView_Soodex.DEFAULT_FONT);
    }
}
