/*
 * Edit text that uses the regular IRANYekan face. Through its setInputType override, it aligns
 * text to the view's end and reapplies the face whenever the input type changes.
 */
package com.zalbetro.bankotp.viewHelper;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatEditText;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;

import com.zalbetro.bankotp.helper.TypefaceLoader;

public class PersianEditText extends AppCompatEditText {

	public PersianEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyFont();
	}

	private void applyFont() {
		// A "password" tag switches on masked text once. The tag is changed to "true" first
		// because setInputType calls applyFont again, and an unchanged tag would repeat that call
		// forever.
		if (getTag() != null && getTag().toString().equals("password")) {
			setTag("true");
			setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		final Typeface localTypeface = TypefaceLoader.getTypeface(TypefaceLoader.FontFace.IRANYekanRegular0FaNum1, getContext());
		setTypeface(localTypeface);
	}

	@Override
	public void setInputType(int pInputType) {
		super.setInputType(pInputType);
		applyFont();
		setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
		setTextAlignment(TEXT_ALIGNMENT_VIEW_END);
	}
}
