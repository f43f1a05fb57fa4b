/*
 * Material text input field that shows the regular IRANYekan face and turns on masked text input
 * when tagged "password".
 */
package com.zalbetro.bankotp.viewHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.text.InputType;
import android.util.AttributeSet;

import com.zalbetro.bankotp.helper.TypefaceLoader;

public class PersianTextInputEditText extends TextInputEditText {
    public PersianTextInputEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        // Unlike PersianEditText, the tag keeps its value, because this class does not call
        // applyFont from setInputType.
        if (getTag() != null && getTag().toString().equals("password")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        setTypeface(Typeface.DEFAULT);

        final Typeface localTypeface = TypefaceLoader.getTypeface(TypefaceLoader.FontFace.IRANYekanRegular0FaNum1, getContext());
        setTypeface(localTypeface);
    }

}
