/*
 * Masked-input edit text that shows the regular IRANYekan face, turns on masked text when tagged
 * "password", and always lays itself out left to right.
 */
package com.zalbetro.bankotp.viewHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;

import br.com.sapereaude.maskedEditText.MaskedEditText;

import com.zalbetro.bankotp.helper.TypefaceLoader;

public class PersianMaskedEditText extends MaskedEditText {

    public PersianMaskedEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        applyFont();
    }

    private void applyFont() {
        if (getTag() != null && getTag().toString().equals("password")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        final Typeface localTypeface = TypefaceLoader.getTypeface(TypefaceLoader.FontFace.IRANYekanRegular0FaNum1, getContext());
        setTypeface(localTypeface);
        // Forces left-to-right layout whatever the app's default direction is.
        setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

    }
}
