/*
 * Text view that reads two custom attributes at inflation, a font index and a default-color flag.
 * It then picks a face from TypefaceLoader by that index and, unless told not to, sets the shared
 * text-view color.
 */
package com.zalbetro.bankotp.viewHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.helper.TypefaceLoader;
import com.zalbetro.bankotp.helper.Utility;

public class PersianTextView extends AppCompatTextView {
    private boolean useDefaultColor = true;
    private int fontIndex = 0;

    public PersianTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // The attributes come from the PersianTextView styleable; textFont defaults to index 0 and
        // textUseDefaultColor to true.
        final TypedArray styleAttrs = context.getTheme().obtainStyledAttributes(attrs, R.styleable.PersianTextView, 0, 0);

        try {
            useDefaultColor = styleAttrs.getBoolean(R.styleable.PersianTextView_textUseDefaultColor, true);
            fontIndex = styleAttrs.getInteger(R.styleable.PersianTextView_textFont, 0);
        } finally {
            // The TypedArray is recycled even if reading throws, and the fields keep their initial
            // values in that case.
            styleAttrs.recycle();
        }
        applyFontFromIndex();
        applyTextColor();
    }

    private void applyTextColor() {
        if (useDefaultColor) setTextColor(Utility.getColor(getContext(), R.color.colorTextView));
    }

    private void applyFontFromIndex() {
        // Index 4 bypasses TypefaceLoader and asks for bold on a null face, that is the platform
        // default bold. Other values index FontFace's constants in declaration order, so an index
        // past the last constant throws ArrayIndexOutOfBoundsException.
        if (fontIndex == 4)
            setTypeface(null, Typeface.BOLD);
        else
            setTypeface(TypefaceLoader.getTypeface(TypefaceLoader.FontFace.values()[fontIndex], getContext()));
    }
}
