/*
 * Text input layout that sets the regular IRANYekan face from TypefaceLoader on itself, whichever
 * constructor is used.
 */
package com.zalbetro.bankotp.viewHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.zalbetro.bankotp.helper.TypefaceLoader;

public class PersianTextInputLayout extends TextInputLayout {

    public PersianTextInputLayout(final Context context, final AttributeSet attrs) {
        // The three-argument constructor already runs applyFont, so inflation through this
        // constructor applies the same face twice.
        this(context, attrs, 0);
        applyFont();
    }

    private void applyFont() {
        final Typeface localTypeface = TypefaceLoader.getTypeface(TypefaceLoader.FontFace.IRANYekanRegular0FaNum1, getContext());
        setTypeface(localTypeface);
    }

    public PersianTextInputLayout(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        applyFont();
    }
}
