/*
 * Drives the screen where a user either sets a password for the first time or changes an existing
 * one; the mode comes from a boolean Intent extra read in setupViews. onCreate sets the toolbar,
 * then setupViews lays out the chosen mode, then setupClickListeners wires the submit and back
 * buttons, so changingPassword is set before any click can read it. A submit that passes
 * validateInputs stores the new password through Utility; in change mode it also reloads the saved
 * Card list and writes it back. Every path can offer fingerprint enrollment and ends in
 * showAddFirstTokenDialogOrFinish, which either returns a result to the caller or opens
 * MainActivity.
 */
package com.zalbetro.bankotp.activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.ui.ids.ViewIds;
import app.fingerprint.FingerprintDialogFragment;
import app.otp.core.model.Card;
import app.biometric.DialogHelper;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.helper.FingerprintUtils;
import com.zalbetro.bankotp.helper.Utility;
import com.zalbetro.bankotp.viewHelper.PersianButton;
import com.zalbetro.bankotp.viewHelper.PersianEditText;
import com.zalbetro.bankotp.viewHelper.PersianTextInputLayout;
import com.zalbetro.bankotp.viewHelper.PersianTextView;
import com.zalbetro.bankotp.viewHelper.StyledAlertDialogBuilder;

import java.util.HashMap;
import java.util.List;

import static app.text.StringDecoder.decodeString;

public final class PasswordActivity extends BaseActivity {
    /**
     * Mode flag shared by the validator, the submit handler and the final step. It stays false,
     * meaning first-time setup, until setupViews reads the launching Intent.
     */
    private boolean changingPassword;
    /**
     * Raw map from boxed view id to View, created lazily on first lookup so it costs nothing until
     * a view is needed.
     */
    private HashMap viewCache;

    /**
     * find a view by id and keep it in a cache so each id is looked up once
     */
    public View findCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        // A null from findViewById is also stored, but get then returns null again, so an id
        // missing from the layout is searched anew on every call rather than cached.
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }

    /**
     * handle dialog for create first token and navigate to {@link MainActivity}
     */
    private final void showAddFirstTokenDialogOrFinish() {
        // In change mode the caller started this screen for a result. All extras of this
        // activity's own Intent are copied back, including the flag that showFingerprintDialog
        // adds after a failed fingerprint attempt.
        if (changingPassword) {
            Intent data = new Intent();
            data.putExtras(getIntent());
            setResult(RESULT_OK, data);
            finish();
        } else {

            StyledAlertDialogBuilder tokenDialog = new StyledAlertDialogBuilder(this);
            tokenDialog.setTitle(getString(R.string.password_activity_add_first_token_dialog_title));
            tokenDialog.setMessage(getString(R.string.password_activity_add_first_token_dialog_message));
            tokenDialog.setPositiveButton(getString(R.string.password_activity_add_first_token_dialog_done_btn_text),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            // Navigation hangs on dismissal, not on the button. The button only dismisses, so
            // every way of closing the dialog still opens MainActivity and ends this screen.
            tokenDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    Intent intent = new Intent(PasswordActivity.this, MainActivity.class);
                    // MainActivity gets a true boolean under the key from decodeString(410).
                    // finish removes this screen so Back does not return to it.
                    intent.putExtra(decodeString(410), true);
                    startActivity(intent);
                    finish();
                }
            });
            tokenDialog.create().show();

        }
    }

    /**
     * set click listeners for views
     */
    private final void setupClickListeners() {
        ((PersianButton) findCachedView(ViewIds.submit_button)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                PersianEditText persianEditText;
                // In change mode the typed current password goes to saveDataSecondaryAndReset
                // before validation runs. If validateInputs then finds it wrong, it replaces that
                // value with an empty string.
                if (changingPassword) {
                    persianEditText = (PersianEditText) findCachedView(ViewIds.pass_current);
                    Utility.saveDataSecondaryAndReset(persianEditText.getText().toString());
                }
                if (validateInputs()) {
                    if (changingPassword) {
                        // The order matters here. Items are loaded into memory before
                        // clearSavedItems and written back only after saveDataAndReset stores the
                        // new password. Clearing first would leave nothing to write back.
                        Utility.saveDataSecondaryAndReset(decodeString(412));
                        List<Card> savedItems = Utility.loadSavedItems(PasswordActivity.this, decodeString(413));
                        Utility.clearSavedItems(PasswordActivity.this);
                        persianEditText = (PersianEditText) findCachedView(ViewIds.pass_one);
                        Utility.saveDataAndReset(persianEditText.getText().toString());
                        Utility.savePref(PasswordActivity.this,
                                decodeString(415),
                                ((PersianEditText) findCachedView(ViewIds.pass_one)).getText().toString());
                        Utility.saveItems(PasswordActivity.this, decodeString(417), savedItems, false);
                        // Fingerprint is offered only when the device reports it ready and the app
                        // pref under decodeString(418) is non-empty. In change mode the dialog
                        // opens at once, with no yes/no screen.
                        boolean fingerprintEnabled = FingerprintUtils.isFingerprintReady(PasswordActivity.this) &&
                                Utility.getAppPref(PasswordActivity.this, decodeString(418)).length() != 0;
                        if (!fingerprintEnabled) {
                            showAddFirstTokenDialogOrFinish();
                        } else {
                            Utility.saveAppPref(PasswordActivity.this,
                                    decodeString(420),
                                    decodeString(421));
                            showFingerprintDialog();
                        }
                    } else {
                        // First-time path: the password is stored and a pref written before the
                        // confirmation dialog. Its dismissal decides whether to ask about
                        // fingerprint.
                        persianEditText = (PersianEditText) findCachedView(ViewIds.pass_one);
                        Utility.saveDataAndReset(persianEditText.getText().toString());
                        Utility.savePref(PasswordActivity.this,
                                decodeString(423),
                                ((PersianEditText) findCachedView(ViewIds.pass_one)).getText().toString());
                        Utility.saveAppPref(PasswordActivity.this,
                                decodeString(425),
                                decodeString(426));
                        StyledAlertDialogBuilder builder = new StyledAlertDialogBuilder(PasswordActivity.this);
                        builder.setTitle(getString(R.string.password_activity_change_password_done_title));
                        builder.setMessage(getString(R.string.password_activity_change_password_done_message));
                        builder.setPositiveButton(
                                getString(R.string.password_activity_change_password_done_btn_text),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public final void onDismiss(DialogInterface dialog) {
                                // A ready fingerprint device swaps in the yes/no fingerprint
                                // layout. Otherwise the flow goes straight to the next step.
                                if (FingerprintUtils.isFingerprintReady(PasswordActivity.this)) {
                                    showFingerprintLayout();
                                } else {
                                    showAddFirstTokenDialogOrFinish();
                                }
                            }
                        });
                        builder.create().show();
                    }
                }
            }
        });
        ((FrameLayout) findCachedView(ViewIds.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                Intent data = new Intent();
                data.putExtras(PasswordActivity.this.getIntent());
                PasswordActivity.this.setResult(RESULT_CANCELED, data);
                PasswordActivity.this.finish();
            }
        });
    }


    /**
     * setup views and some config and show items based on changingPassword
     */
    private final void setupViews() {
        new DialogHelper.ActivityHelper(this).build();

        // A missing extra yields false, so a plain launch gives first-time setup.
        changingPassword = getIntent().getBooleanExtra(decodeString(433), false);
        TextView textView;
        // Change mode shows the description and the current-password field, hides the header
        // image, and relabels the title and both new-password hints. The early return skips the
        // first-time settings below, so the back button keeps its layout visibility.
        if (changingPassword) {
            textView = (PersianTextView) findCachedView(ViewIds.dec);
            textView.setText(getString(R.string.password_activity_changing_password_dec_text));
            textView = (PersianTextView) findCachedView(ViewIds.dec);
            textView.setVisibility(View.VISIBLE);
            ImageView imageView = (ImageView) findCachedView(ViewIds.header_image);
            imageView.setVisibility(View.GONE);
            textView = (PersianTextView) findCachedView(ViewIds.toolbar_title);
            textView.setText(getString(R.string.password_activity_title_changing_password));
            LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.pass_current_container);
            linearLayout.setVisibility(View.VISIBLE);
            PersianTextInputLayout layout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
            layout.setHint(getString(R.string.password_activity_changing_password_edit_text_one_hint));
            layout = (PersianTextInputLayout) findCachedView(ViewIds.pass_two_layout);
            layout.setHint(getString(R.string.password_activity_changing_password_edit_text_two_hint));
            return;
        }
        // First-time mode hides the description, the current-password container and the back
        // button, and shows the header image.
        textView = (PersianTextView) findCachedView(ViewIds.dec);
        textView.setVisibility(View.GONE);
        ImageView imageView = (ImageView) findCachedView(ViewIds.header_image);
        imageView.setVisibility(View.VISIBLE);
        LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.pass_current_container);
        linearLayout.setVisibility(View.GONE);
        FrameLayout frameLayout = (FrameLayout) findCachedView(ViewIds.back_btn);
        frameLayout.setVisibility(View.GONE);
    }

    /**
     * show fingerprint layout instead of password
     */
    private final void showFingerprintLayout() {
        PersianTextInputLayout persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_two_layout);
        // The keyboard is hidden while the password fields are still shown; pass_two_layout is
        // only the view used to reach the window.
        Utility.hideKeyboard(this, persianTextInputLayout);
        ScrollView scrollView = (ScrollView) findCachedView(ViewIds.password_container);
        scrollView.setVisibility(View.GONE);
        LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.fingerprint_container);
        linearLayout.setVisibility(View.VISIBLE);
        ((PersianButton) findCachedView(ViewIds.fingerprint_yes)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                // Yes stores a pref and then opens the fingerprint dialog. No skips enrollment and
                // goes straight to the final step.
                Utility.saveAppPref(PasswordActivity.this,
                        decodeString(427),
                        decodeString(428));
                showFingerprintDialog();
            }
        });
        ((PersianButton) findCachedView(ViewIds.fingerprint_no)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {

                showAddFirstTokenDialogOrFinish();
            }
        });
    }


    /**
     * show {@link FingerprintDialogFragment}
     */
    private final void showFingerprintDialog() {
        FingerprintDialogFragment fingerDialog = new FingerprintDialogFragment();
        // The dialog receives the string saved under decodeString(447) as its stored value.
        fingerDialog.setStoredValue(Utility.getSavedString(this, decodeString(447)));
        fingerDialog.setCallback(new FingerprintDialogFragment.Callback() {
            @Override
            public void onFinished(boolean success) {
                // Success proceeds directly. Failure first stores a pref and then puts a true
                // boolean into this activity's own Intent. In change mode
                // showAddFirstTokenDialogOrFinish copies those extras into the result, so the
                // caller sees the flag. In first-time mode MainActivity gets a fresh Intent, so
                // the flag is not passed on.
                if (success) {
                    showAddFirstTokenDialogOrFinish();
                    return;
                }
                Utility.saveAppPref(PasswordActivity.this,
                        decodeString(429),
                        decodeString(430));
                PasswordActivity.this.getIntent().putExtra(decodeString(431), true);
                showAddFirstTokenDialogOrFinish();
            }
        });
        fingerDialog.setPasswordButtonText(getString(R.string.password_activity_fingerprint_close_dialog_btn));
        fingerDialog.show(getSupportFragmentManager(), decodeString(448));
    }

    /**
     * check inputs and show an error on the invalid input
     */
    private final boolean validateInputs() {
        PersianEditText persianEditText;
        Editable text;
        // All three error messages are cleared first so a message from an earlier attempt does not
        // linger, even on the hidden current-password field in first-time mode.
        TextInputLayout persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_current_layout);
        persianTextInputLayout.setError(null);
        persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
        persianTextInputLayout.setError(null);
        persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_two_layout);
        persianTextInputLayout.setError(null);
        persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_current_layout);
        persianTextInputLayout.setErrorEnabled(false);
        persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
        persianTextInputLayout.setErrorEnabled(false);
        persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_two_layout);
        persianTextInputLayout.setErrorEnabled(false);
        // Checks run in a fixed order and stop at the first failure, so only one field shows an
        // error. The order is: current password empty, current password wrong, new password empty,
        // new password too short, new password rejected by isSequentialDigits, repeat does not
        // match, new equals current.
        if (changingPassword) {
            persianEditText = (PersianEditText) findCachedView(ViewIds.pass_current);
            if (persianEditText.getText().length() == 0) {
                persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_current_layout);
                persianTextInputLayout
                        .setError(getString(R.string.password_activity_validate_no_password));
                return false;
            }
        }
        if (changingPassword) {
            persianEditText = (PersianEditText) findCachedView(ViewIds.pass_current);
            text = persianEditText.getText();
            // The typed current password must equal the string saved under decodeString(459). On a
            // mismatch the value passed to saveDataSecondaryAndReset in the submit handler is
            // reset to an empty string.
            if (!text.toString().equals(Utility.getSavedString(this, decodeString(459)))) {
                Utility.saveDataSecondaryAndReset("");
                persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_current_layout);
                persianTextInputLayout
                        .setError(getString(R.string.password_activity_validate_wrong_current_password));
                return false;
            }
        }
        persianEditText = (PersianEditText) findCachedView(ViewIds.pass_one);
        text = persianEditText.getText();
        if (text.length() == 0) {
            if (changingPassword) {
                persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
                persianTextInputLayout
                        .setError(getString(R.string.password_activity_validate_no_new_password));
            } else {
                persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
                persianTextInputLayout
                        .setError(getString(R.string.password_activity_validate_no_password));
            }
            return false;
        }
        persianEditText = (PersianEditText) findCachedView(ViewIds.pass_one);
        // The new password needs at least 8 characters. For example, a 7-character entry fails
        // here, while an 8-character one moves on to the digit check.
        if (persianEditText.getText().length() < 8) {
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
            persianTextInputLayout
                    .setError(getString(R.string.password_activity_validate_password_lower_then_6_lenght));
            return false;
        }
        text = persianEditText.getText();
        // The text is rejected whenever Utility.isSequentialDigits returns true for it.
        if (Utility.isSequentialDigits(text.toString())) {
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
            persianTextInputLayout
                    .setError(getString(R.string.password_activity_validate_sample_password));
            return false;
        }
        PersianEditText repeatField = (PersianEditText) findCachedView(ViewIds.pass_two);
        String repeatedPassword = repeatField.getText().toString();
        persianEditText = (PersianEditText) findCachedView(ViewIds.pass_one);
        text = persianEditText.getText();
        // On a mismatch the error goes on the repeat field's layout and control falls through to
        // the final return false.
        if (!repeatedPassword.equals(text.toString())) {
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_two_layout);
            persianTextInputLayout
                    .setError(getString(R.string.password_activity_validate_password_not_matched));
        } else {
            if (changingPassword) {
                persianEditText = (PersianEditText) findCachedView(ViewIds.pass_current);
                String currentPassword = persianEditText.getText().toString();
                // The repeat field already equals pass_one here, so this in effect compares the
                // new password with the current one. The error is shown on pass_one_layout.
                if (currentPassword.equals(repeatField.getText().toString())) {
                    persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
                    persianTextInputLayout
                            .setError(getString(R.string.password_activity_validate_new_password_same_with_old_password));
                    return false;
                }
            }
            // Every error is cleared again before returning true, so a valid submit leaves no
            // stale message.
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_current_layout);
            persianTextInputLayout.setError(null);
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
            persianTextInputLayout.setError(null);
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_two_layout);
            persianTextInputLayout.setError(null);
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_current_layout);
            persianTextInputLayout.setErrorEnabled(false);
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_one_layout);
            persianTextInputLayout.setErrorEnabled(false);
            persianTextInputLayout = (PersianTextInputLayout) findCachedView(ViewIds.pass_two_layout);
            persianTextInputLayout.setErrorEnabled(false);
            return true;
        }
        return false;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // findCachedView is first called only after super.onCreate. The default title set here is
        // replaced by setupViews in change mode, so these calls must keep this order.
        Toolbar toolbar = (Toolbar) findCachedView(ViewIds.toolbar);
        setSupportActionBar(toolbar);
        TextView textView = (PersianTextView) findCachedView(ViewIds.toolbar_title);
        textView.setText(getString(R.string.password_activity_title));
        setupViews();
        setupClickListeners();
    }

    @Override
    protected int getLayoutId() {
        // The returned layout must contain every ViewIds id used in this class. A missing id makes
        // findCachedView return null, and the call on that view then throws a
        // NullPointerException.
        return R.layout.activity_password;
    }
}
