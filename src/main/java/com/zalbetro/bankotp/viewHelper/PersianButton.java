/*
 * Button that, when inflated from layout attributes, replaces its typeface with the bold IRANYekan
 * face supplied by TypefaceLoader.
 */
package com.zalbetro.bankotp.viewHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.zalbetro.bankotp.helper.TypefaceLoader;

public class PersianButton extends AppCompatButton {

    public PersianButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        // The default face is set first and overwritten at once, so the face TypefaceLoader
        // returns decides what is drawn.
        setTypeface(Typeface.DEFAULT);
        final Typeface localTypeface = TypefaceLoader.getTypeface(TypefaceLoader.FontFace.IRANYekanBold0FaNum1, getContext());
        setTypeface(localTypeface);
    }
}
