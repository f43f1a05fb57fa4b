/*
 * Alert dialog builder that restyles its dialog when it is shown. create() keeps the built dialog
 * and registers this builder as its show listener. onShow then finds the title, message and
 * buttons, sets IRANYekan faces, sizes and end alignment, and keeps the button bar left to right.
 * Button listeners supplied through the private fields replace the buttons' click handlers and
 * receive the dialog itself.
 */
package com.zalbetro.bankotp.viewHelper;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.helper.TypefaceLoader;
import com.zalbetro.bankotp.helper.Utility;

public final class StyledAlertDialogBuilder extends AlertDialog.Builder implements DialogInterface.OnShowListener {

	private DialogButtonListener positiveListener, negativeListener, neutralListener;
	/**
	 * Set by create() and read in onShow and in the click handlers; it holds the most recently
	 * created dialog.
	 */
	private AlertDialog dialog;

	private int titleSize, messageSize;

	/**
	 * Default text sizes are 16 sp for the title and 14 sp for the message.
	 */
	public StyledAlertDialogBuilder(Context context) {
		super(context);
		setTitleSize(16);
		setMessageSize(14);
	}

	@Override
	public AlertDialog create() {
		dialog = super.create();
		dialog.setOnShowListener(this);
		// The layout direction is applied to the decor view before the dialog is shown.
		Utility.applyDefaultLayoutDirection(dialog.getWindow().getDecorView());
		return dialog;
	}

	@Override
	public void onShow(final DialogInterface dialog) {
		Typeface iran_yekan = TypefaceLoader.getTypeface(TypefaceLoader.FontFace.IRANYekanRegular0FaNum1, getContext());
		Typeface iran_yekan_bold = TypefaceLoader.getTypeface(TypefaceLoader.FontFace.IRANYekanBold0FaNum1, getContext());
		// The button face is loaded from the bold constant as well.
		Typeface iran_yekan_medium = TypefaceLoader.getTypeface(TypefaceLoader.FontFace.IRANYekanBold0FaNum1, getContext());

		TextView message = (TextView) this.dialog.findViewById(android.R.id.message);
		TextView title = (TextView) this.dialog.findViewById(R.id.alertTitle);
		Button positive = (Button) this.dialog.findViewById(android.R.id.button1);
		Button negative = (Button) this.dialog.findViewById(android.R.id.button2);
		Button neutral = (Button) this.dialog.findViewById(android.R.id.button3);

		// The button bar is laid out left to right even when the rest of the dialog follows the
		// default direction.
		if (positive != null) {
			((View) positive.getParent()).setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
		}

		if (title != null) {
			TextView newDialogTitle = new TextView(getContext());

			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			// setMargins takes left, top, right, bottom, so this gives 5 dp on the left and 10 dp
			// on the other three sides.
			lp.setMargins(Utility.dpToPx(5, getContext()), Utility.dpToPx(10, getContext()), Utility.dpToPx(10, getContext()), Utility.dpToPx(10, getContext()));
			lp.gravity = Gravity.END;

			title.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);

			title.setLayoutParams(lp);
			title.setGravity(Gravity.END);

			title.setText(title.getText().toString());
			title.setTypeface(iran_yekan_bold);
			// Sizes are in scaled pixels, so they follow the user's font-size setting.
			title.setTextSize(TypedValue.COMPLEX_UNIT_SP, titleSize);
		}

		if (message != null) {
			message.setTypeface(iran_yekan);
			message.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
			message.setGravity(Gravity.END);
			message.setTextSize(TypedValue.COMPLEX_UNIT_SP, messageSize);
		}

		if (positive != null) {
			positive.setTextColor(Utility.getColor(getContext(), R.color.colorTextView));
			positive.setTypeface(iran_yekan_medium);

			// A listener replaces the click handler AlertDialog installed, so the button no longer
			// dismisses the dialog on its own; the listener must close it through the dialog it
			// receives.
			if (positiveListener != null)
				positive.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						positiveListener.onClick(v, StyledAlertDialogBuilder.this.dialog);
					}
				});
		}

		if (negative != null) {
			negative.setTextColor(Utility.getColor(getContext(), R.color.colorTextView));

			negative.setTypeface(iran_yekan_medium);

			if (negativeListener != null)
				negative.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						negativeListener.onClick(v, StyledAlertDialogBuilder.this.dialog);
					}
				});

		}

		if (neutral != null) {
			neutral.setTextColor(Utility.getColor(getContext(), R.color.colorTextView));

			neutral.setTypeface(iran_yekan_medium);

			if (neutralListener != null)
				neutral.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						neutralListener.onClick(v, StyledAlertDialogBuilder.this.dialog);
					}
				});
		}
	}

	/**
	 * The size is read in onShow, so it must be set before the dialog is shown to take effect.
	 */
	public void setMessageSize(int pMessageSize) {
		messageSize = pMessageSize;
	}

	public void setTitleSize(int pTitleSize) {
		titleSize = pTitleSize;
	}
}
