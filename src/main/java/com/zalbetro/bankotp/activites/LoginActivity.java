package com.zalbetro.bankotp.activites;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.text.method.KeyListener;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import app.ui.ids.ViewIds;
import app.listener.DelayedAction;
import app.biometric.DialogHelper;
import app.fingerprint.FingerprintDialogFragment;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.application.AppSettings;
import com.zalbetro.bankotp.helper.FingerprintUtils;
import com.zalbetro.bankotp.helper.ToastHelper;
import com.zalbetro.bankotp.helper.Utility;
import com.zalbetro.bankotp.viewHelper.PersianButton;
import com.zalbetro.bankotp.viewHelper.PersianEditText;
import com.zalbetro.bankotp.viewHelper.PersianTextInputLayout;
import com.zalbetro.bankotp.viewHelper.PersianTextView;

import app.text.StringDecoder;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
 * Login screen that offers the fingerprint dialog first and falls back to a password field. Every
 * third wrong password locks input for a growing time, and the lock is saved in app preferences so
 * it survives leaving the screen.
 */
public final class LoginActivity extends BaseActivity {
    private HashMap viewCache;
    private boolean allowCloseFingerprint;
    private boolean retryingFingerprint;
    private boolean loginMode = true;
    private boolean fingerprintDisabled;
    private int failedAttempts;
    private long remainingLockSeconds;
    /**
     * Wall-clock end of the current lock in epoch milliseconds, saved next to the failure count.
     */
    private long lockEndTime;
    private boolean locked;
    /**
     * The password field's original listener, captured in configureViews so a lock can be undone.
     */
    private KeyListener savedKeyListener;
    private Handler countdownHandler;

    public final boolean getRetryingFingerprint() {
        return this.retryingFingerprint;
    }

    public final boolean getAllowCloseFingerprint() {
        return this.allowCloseFingerprint;
    }

    public final long getRemainingLockSeconds() {
        return this.remainingLockSeconds;
    }

    public final void setRemainingLockSeconds(long seconds) {
        this.remainingLockSeconds = seconds;
    }

    public final boolean getLocked() {
        return this.locked;
    }

    public final boolean getLoginMode() {
        return this.loginMode;
    }

    public final void setRetryingFingerprint(boolean retrying) {
        this.retryingFingerprint = retrying;
    }

    private final void registerFailedAttempt() {
        this.failedAttempts = this.failedAttempts + 1;
        // Every third failed attempt locks the input, one minute longer each time
        if (this.failedAttempts % 3 == 0) {
            // Integer division happens before widening, so attempts 3, 6 and 9 give 60, 120 and
            // 180 seconds. Attempts 4 and 5 never reach this line.
            this.remainingLockSeconds = this.failedAttempts / 3 * 60L;
            Calendar instance = Calendar.getInstance();
            Date time = instance.getTime();
            this.lockEndTime = time.getTime() + (this.remainingLockSeconds * 1000);
            String decodeString = StringDecoder.decodeString(326);
            // The saved value is the count, a separator and the end time. restoreLockState splits
            // it on its own separator and parses both fields, so the formats written here, in
            // onStop and there must agree.
            Utility.saveAppPref(this, decodeString, this.failedAttempts + StringDecoder.decodeString(327) + this.lockEndTime);
            startLockout();
            return;
        }
        String decodeString = StringDecoder.decodeString(328);
        // restoreLockState parses a second field whenever the saved count is nonzero, so this
        // suffix must leave a parseable second part.
        Utility.saveAppPref(this, decodeString, this.failedAttempts + StringDecoder.decodeString(329));
    }

    private final void startLockout() {
        this.locked = true;
        LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.alert_container);
        linearLayout.setVisibility(View.VISIBLE);
        PersianEditText persianEditText = (PersianEditText) findViewCached(ViewIds.password);
        // A null key listener makes the field read-only. resetLockState puts back the listener
        // captured in configureViews, so configureViews must run before any lockout.
        persianEditText.setKeyListener(null);
        updateLockMessage();
    }

    private final void resetLockState() {
        LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.alert_container);
        linearLayout.setVisibility(View.GONE);
        PersianEditText persianEditText = (PersianEditText) findViewCached(ViewIds.password);
        persianEditText.setKeyListener(this.savedKeyListener);
        Handler handler = this.countdownHandler;
        if (handler != null) {
            // Drops any pending countdown tick so it cannot re-render or unlock after this reset.
            handler.removeCallbacksAndMessages(null);
        }
        this.remainingLockSeconds = 0L;
        this.locked = false;
    }

    private final void updateLockMessage() {
        PersianTextView persianTextView = (PersianTextView) findViewCached(ViewIds.alert_text);
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(getString(R.string.login_activity_lock_text_part_one));
        stringBuilder.append(StringDecoder.decodeString(333));
        String formatDuration = TextUtils.equals(AppSettings.language, StringDecoder.decodeString(334)) ? Utility.toEnglishDigits(Utility.formatDuration(this.remainingLockSeconds)) : Utility.formatDuration(this.remainingLockSeconds);
        stringBuilder.append(formatDuration);
        stringBuilder.append(StringDecoder.decodeString(335));
        stringBuilder.append(getString(R.string.login_activity_lock_text_part_two));
        persianTextView.setText(stringBuilder.toString());
        // Together with scheduleLockTick this forms a loop. Each tick takes one second off,
        // redraws the message and schedules the next tick until zero is reached.
        scheduleLockTick();
    }

    private final void resetLockAndLog() {
        resetLockState();
        // A successful login also clears the saved lock record.
        Utility.saveAppPref(this, StringDecoder.decodeString(338), StringDecoder.decodeString(339));
    }

    private final void markSessionExit() {
        if (!this.fingerprintDisabled) {
            // The exit is flagged only when fingerprint was not disabled for this launch. onResume
            // clears the flag again.
            loginCancelled = true;
        }
    }

    private final void finishWithResult(boolean success) {
        Intent intent;
        if (success) {
            resetLockAndLog();
            intent = new Intent();
            // The caller's own extras are echoed back in the result for both outcomes.
            intent.putExtras(getIntent());
            setResult(RESULT_OK, intent);
            authenticated = true;
            finish();
            return;
        }
        intent = new Intent();
        intent.putExtras(getIntent());
        setResult(RESULT_CANCELED, intent);
        markSessionExit();
        finish();
    }

    private final void showFingerprintPrompt() {
        CharSequence appPassword = Utility.getAppPref(this, StringDecoder.decodeString(314));
        // With no stored app password, the fingerprint is skipped unless the caller allowed
        // closing it.
        if (appPassword.length() == 0 && !this.allowCloseFingerprint) {
            showPasswordInput();
        } else if (this.fingerprintDisabled || !FingerprintUtils.isFingerprintReady(this)) {
            showPasswordInput();
        } else {
            LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.password_container);
            linearLayout.setVisibility(View.GONE);
            linearLayout = (LinearLayout) findViewCached(ViewIds.fingerprint_container);
            linearLayout.setVisibility(View.VISIBLE);
            final FingerprintDialogFragment fingerprintDialogFragment = new FingerprintDialogFragment();
            fingerprintDialogFragment.setCallback(new FingerprintDialogFragment.Callback() {
                @Override
                public void onFinished(boolean success) {
                    if (success) {
                        CharSequence savedPassword = Utility.getSavedString(LoginActivity.this, StringDecoder.decodeString(289));
                        // Nothing stored yet and not retried: ask for the fingerprint once more
                        if (savedPassword.length() == 0 && !getRetryingFingerprint()) {
                            ToastHelper.INSTANCE.showToast(LoginActivity.this, fingerprintDialogFragment.getString(R.string.login_activity_fingerprint_try_again_text), Toast.LENGTH_LONG).show();
                            setRetryingFingerprint(true);
                            showFingerprintPrompt();
                        } else {
                            PersianTextView persianTextView = (PersianTextView) findViewCached(ViewIds.fingerprint_dec);
                            persianTextView.setText(fingerprintDialogFragment.getString(R.string.login_activity_done_fingerprint_text));
                            finishWithResult(true);
                        }
                    } else if (getAllowCloseFingerprint()) {
                        // In close-allowed mode a failed or dismissed dialog ends the screen
                        // instead of showing the password.
                        finish();
                    } else {
                        showPasswordInput();
                    }
                }
            });
            // Only a retry hands the stored value to the dialog.
            if (this.retryingFingerprint) {
                fingerprintDialogFragment.setStoredValue(Utility.getSavedString(this, StringDecoder.decodeString(318)));
            }
            // The password fallback inside the dialog is offered only in login mode.
            fingerprintDialogFragment.setFallbackEnabled(this.loginMode);
            if (this.allowCloseFingerprint) {
                fingerprintDialogFragment.setPasswordButtonText(getString(R.string.password_activity_fingerprint_close_dialog_btn));
            }
            fingerprintDialogFragment.show(getSupportFragmentManager(), StringDecoder.decodeString(319));
        }
    }

    private final void showPasswordInput() {
        LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.fingerprint_container);
        linearLayout.setVisibility(View.GONE);
        linearLayout = (LinearLayout) findViewCached(ViewIds.password_container);
        linearLayout.setVisibility(View.VISIBLE);
        ((LinearLayout) findViewCached(ViewIds.password_field)).requestFocus();
        Object systemService = getSystemService(StringDecoder.decodeString(322));
        ((InputMethodManager) systemService).showSoftInput((LinearLayout) findViewCached(ViewIds.password_field), 0);
    }

    private final void scheduleLockTick() {
        Handler handler = this.countdownHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
        // Reaching zero lifts the lock, so the loop ends here.
        if (this.remainingLockSeconds <= 0L) {
            resetLockState();
        } else {
            // Counts the lock down one second at a time
            this.countdownHandler = Utility.runDelayed(1000, new DelayedAction() {
                @Override
                public void run() {
                    setRemainingLockSeconds(getRemainingLockSeconds() - 1L);
                    updateLockMessage();
                }
            });
        }
    }

    private final void restoreLockState() {
        String savedString = Utility.getAppPref(this, StringDecoder.decodeString(298));
        // A missing record, or one equal to this fixed value, is replaced by a default that is
        // also written back before parsing.
        if (savedString == null || TextUtils.equals(savedString, StringDecoder.decodeString(299))) {
            savedString = StringDecoder.decodeString(300);
            Utility.saveAppPref(this, StringDecoder.decodeString(301), savedString);
        }
        String[] parts = savedString.split(Pattern.quote(StringDecoder.decodeString(302)), -1);
        this.failedAttempts = Integer.parseInt(parts[0]);
        if (this.failedAttempts != 0) {
            this.lockEndTime = new Date(Long.parseLong(parts[1])).getTime();
            Calendar instance = Calendar.getInstance();
            Date time = instance.getTime();
            long remainingMillis = this.lockEndTime - time.getTime();
            // A lock that is still running resumes with whole seconds, truncated: 59,500 ms left
            // gives 59 seconds. An expired lock keeps the count, so the next third failure still
            // lengthens the lock.
            if (remainingMillis > 0L) {
                this.remainingLockSeconds = remainingMillis / 1000;
                startLockout();
            } else {
                this.remainingLockSeconds = 0L;
            }
        } else {
            this.remainingLockSeconds = 0L;
        }
    }

    private final void configureViews() {
        if (this.loginMode) {
            Utility.storeInput(StringDecoder.decodeString(305));
            FrameLayout frameLayout = (FrameLayout) findViewCached(ViewIds.back_btn);
            frameLayout.setVisibility(View.GONE);
            PersianButton persianButton = (PersianButton) findViewCached(ViewIds.submit_btn);
            persianButton.setText(getString(R.string.login_activity_done_btn_text));
            PersianTextView persianTextView = (PersianTextView) findViewCached(ViewIds.dec);
            persianTextView.setText(getString(R.string.login_activity_dec_text));
            persianTextView = (PersianTextView) findViewCached(ViewIds.toolbar_title);
            persianTextView.setText(getString(R.string.login_activity_title_main_login));
        } else if (this.fingerprintDisabled) {
            PersianButton persianButton = (PersianButton) findViewCached(ViewIds.submit_btn);
            persianButton.setText(getString(R.string.login_activity_done_btn_text_disable_fingerprint));
        }
        PersianEditText persianEditText = (PersianEditText) findViewCached(ViewIds.password);
        // Captured before any lockout nulls it, since restoreLockState may lock right after this.
        this.savedKeyListener = persianEditText.getKeyListener();
        LinearLayout linearLayout = (LinearLayout) findViewCached(ViewIds.alert_container);
        linearLayout.setVisibility(View.GONE);
        linearLayout = (LinearLayout) findViewCached(ViewIds.password_container);
        linearLayout.setVisibility(View.GONE);
    }

    private final void setupButtons() {
        ((PersianButton) findViewCached(ViewIds.submit_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((PersianTextInputLayout) findViewCached(ViewIds.password_layout)).setError(null);
                ((PersianTextInputLayout) findViewCached(ViewIds.password_layout)).setErrorEnabled(false);
                // While locked, submits only show a toast and do not add failed attempts.
                if (getLocked()) {
                    ToastHelper.INSTANCE.showToast(LoginActivity.this, getString(R.string.login_activity_lock_toast_message), Toast.LENGTH_LONG).show();
                } else {
                    if (getLoginMode()) {
                        // In login mode the input goes to storeLoginInput, otherwise to
                        // storeInput. Both run before the check, so wrong entries are stored too.
                        Utility.storeLoginInput(((PersianEditText) findViewCached(ViewIds.password)).getText().toString());
                    } else {
                        Utility.storeInput(((PersianEditText) findViewCached(ViewIds.password)).getText().toString());
                    }
                    String enteredText = ((PersianEditText) findViewCached(ViewIds.password)).getText().toString();
                    // Input equal to this fixed value is never accepted, even if it matches the
                    // saved password.
                    if (!TextUtils.equals(enteredText, StringDecoder.decodeString(284))) {
                        String currentText = ((PersianEditText) findViewCached(ViewIds.password)).getText().toString();
                        if (TextUtils.equals(currentText, Utility.getSavedString(LoginActivity.this, StringDecoder.decodeString(286)))) {
                            finishWithResult(true);
                            return;
                        }
                    }
                    ((PersianTextInputLayout) findViewCached(ViewIds.password_layout)).setError(getString(R.string.login_activity_wrong_password_text));
                    ((PersianTextInputLayout) findViewCached(ViewIds.password_layout)).setErrorEnabled(true);
                    // Only here does a wrong entry count toward the lockout.
                    registerFailedAttempt();
                }
            }
        });
        ((FrameLayout) findViewCached(ViewIds.back_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finishWithResult(false);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (!this.loginMode) {
            Utility.storeInput(StringDecoder.decodeString(340));
        }
        // An active lock is saved with its original end time, so time spent away still counts
        // down. With no lock but more than one failure, the record is overwritten with a fixed
        // value.
        if (this.remainingLockSeconds != 0L) {
            String decodeString = StringDecoder.decodeString(341);
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(this.failedAttempts);
            stringBuilder.append(StringDecoder.decodeString(342));
            stringBuilder.append(this.lockEndTime);
            Utility.saveAppPref(this, decodeString, stringBuilder.toString());
        } else if (this.failedAttempts > 1) {
            String decodeString = StringDecoder.decodeString(343);
            Utility.saveAppPref(this, decodeString, StringDecoder.decodeString(344));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so no tick touches views after destruction.
        Handler handler = this.countdownHandler;
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        markSessionExit();
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        String decodeString = StringDecoder.decodeString(293);
        this.loginMode = getIntent().getBooleanExtra(decodeString, true);
        decodeString = StringDecoder.decodeString(294);
        this.allowCloseFingerprint = getIntent().getBooleanExtra(decodeString, false);
        decodeString = StringDecoder.decodeString(295);
        this.retryingFingerprint = getIntent().getBooleanExtra(decodeString, false);
        decodeString = StringDecoder.decodeString(296);
        this.fingerprintDisabled = getIntent().getBooleanExtra(decodeString, false);
        setSupportActionBar((Toolbar) findViewCached(ViewIds.toolbar));
        PersianTextView persianTextView = (PersianTextView) findViewCached(ViewIds.toolbar_title);
        persianTextView.setText(getString(R.string.login_activity_title));
        new DialogHelper.ActivityHelper(this).build();
        // The result defaults to cancelled with the caller's extras, so any exit other than
        // finishWithResult(true) reports cancellation.
        authenticated = false;
        Intent intent = new Intent();
        intent.putExtras(getIntent());
        setResult(RESULT_CANCELED, intent);
        // Must come before restoreLockState, which may call startLockout and null the key
        // listener.
        configureViews();
        // A retry launch skips restoring the lock, so any lock saved earlier is not reapplied.
        if (!this.retryingFingerprint) {
            restoreLockState();
        }
        setupButtons();
        showFingerprintPrompt();
    }

    @Override
    protected void onResume() {
        // Cleared on every return to the screen, so only an exit during this visit leaves it set.
        loginCancelled = false;
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Looks views up once per id and reuses them afterwards. A null lookup is stored but looked up
     * again on the next call, because a null entry reads as missing.
     */
    public View findViewCached(int id) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }
        View view = (View) this.viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            this.viewCache.put(id, view);
        }
        return view;
    }
}
