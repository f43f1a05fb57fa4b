/*
 * Performs a navigation menu choice once the drawer has closed, with the clicked item value
 * choosing the action. Values 1 to 3 start AddCardActivity, PasswordActivity or LoginActivity for
 * a result, with request codes 3, 6 and 5. Value 4 asks for confirmation of a language change.
 * Value 5 empties the main activity's tokens, refreshes the list and finishes the activity. Any
 * other value does nothing.
 */
package com.zalbetro.bankotp.activites;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.helper.Utility;
import com.zalbetro.bankotp.viewHelper.StyledAlertDialogBuilder;

import app.text.StringDecoder;
import core.ui.common.adapters.TokenAdapter;
import app.listener.DelayedAction;
import kotlin.jvm.internal.Intrinsics;

final class MenuActionRunnable implements DelayedAction {
    final MainActivity activity;

    final NavigationItemListener listener;

    final Object value;

    // Runs the action for the selected navigation item id
    @Override
    public final void run() {
        // areEqual uses equals, so only a boxed Integer matches these branches; the same number
        // boxed as a Long matches none.
        if (Intrinsics.areEqual(this.value, 1)) {
            // The context comes from the listener's activity, but the result is delivered to
            // this.activity.
            Intent intent = new Intent(this.listener.activity, AddCardActivity.class);
            this.activity.startActivityForResult(intent, 3);
        } else {
            if (Intrinsics.areEqual(this.value, 2)) {
                Intent intent = new Intent(this.listener.activity, PasswordActivity.class);
                intent.putExtra(StringDecoder.decodeString(354), true);
                this.activity.startActivityForResult(intent, 6);
            } else if (Intrinsics.areEqual(this.value, 3)) {
                CharSequence storedValue = Utility.getAppPref(this.activity, StringDecoder.decodeString(355));
                Intrinsics.checkExpressionValueIsNotNull(storedValue, StringDecoder.decodeString(356));
                // A null preference throws on the previous line; an empty string gives false,
                // which sets the extras 358 and 360 to true and 359 to false.
                boolean hasStoredValue = !(storedValue.length() == 0);
                Intent intent = new Intent(this.activity, LoginActivity.class);
                // This flag is false on every launch from the menu.
                intent.putExtra(StringDecoder.decodeString(357), false);
                intent.putExtra(StringDecoder.decodeString(358), !hasStoredValue);
                intent.putExtra(StringDecoder.decodeString(359), hasStoredValue);
                intent.putExtra(StringDecoder.decodeString(360), !hasStoredValue);

                this.activity.startActivityForResult(intent, 5);
            } else if (Intrinsics.areEqual(this.value, 4)) {
                // Confirming hands control to LanguageChangeListener, while cancelling only
                // dismisses the dialog.
                StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(this.activity);
                builder.setTitle(this.activity.getString(R.string.main_activity_change_language_alert_title));
                builder.setMessage(this.activity.getString(R.string.main_activity_change_language_alert_message));
                builder.setPositiveButton(this.activity.getString(R.string.main_activity_change_language_alert_done_btn_text),
                        new LanguageChangeListener(builder, this));
                builder.setNegativeButton(this.activity.getString(R.string.main_activity_change_language_alert_cancel_btn_text),
                        new DismissClickListener(builder));
                builder.create().show();
            } else if (Intrinsics.areEqual(this.value, 5)) {
                // The backing list is cleared before the adapter is reset and notified, so the
                // redraw shows no tokens.
                MainActivity.getTokens(this.activity).clear();
                TokenAdapter tokenAdapter = MainActivity.getTokenAdapter(this.activity);
                if (tokenAdapter != null) {
                    tokenAdapter.reset();
                } else {
                    // A null adapter raises NullPointerException after the tokens were already
                    // cleared.
                    Intrinsics.throwNpe();
                    throw null;
                }

                RecyclerView.Adapter adapter = MainActivity.getTokenAdapter(this.activity);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    Intrinsics.throwNpe();
                    throw null;
                }
                // The activity finishes even though the list was just refreshed.
                activity.finish();
            }
        }
    }

    MenuActionRunnable(MainActivity activity, NavigationItemListener listener, Object value) {
        this.activity = activity;
        this.listener = listener;
        this.value = value;
    }
}
