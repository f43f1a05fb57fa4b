package app.fingerprint;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.AppCompatImageView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import app.biometric.DialogHelper;
import app.biometric.FingerprintStatus;
import app.listener.DelayedAction;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.helper.ToastHelper;
import com.zalbetro.bankotp.helper.Utility;

import java.util.HashMap;

public final class FingerprintDialogFragment
        extends DialogFragment {

    private final String keyName;
    private boolean fallbackEnabled;
    private boolean authenticated;
    private String storedValue;
    private Button cancelButton;
    private AppCompatImageView fingerprintIcon;
    private TextView fingerprintState;
    private String passwordButtonText;
    private DialogHelper fingerprintManager;
    private Callback callback;
    private Handler handler;
    private HashMap cache;

    public FingerprintDialogFragment() {

        super();
        this.fallbackEnabled = true;
        this.keyName = "fingerPrintAuth";
    }

    private final void
    resetErrorTimer() {

        if (this.handler != null) {

            this.handler.removeCallbacksAndMessages(null);
        }

        // restores the idle look of the dialog two seconds after an error
        this.handler = Utility.runDelayed(2000, new DelayedAction() {
            @Override
            public final void
            run() {

                Activity activity = FingerprintDialogFragment.this.getActivity();

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public final void
                    run() {

                        FingerprintDialogFragment.getFingerprintIcon(FingerprintDialogFragment.this).setImageResource(R.drawable.ic_fp_40px);
                        FingerprintDialogFragment.getFingerprintState(FingerprintDialogFragment.this).setTextColor(Utility.getColor(FingerprintDialogFragment.this.getContext(), R.color.colorGray500));
                        FingerprintDialogFragment.getFingerprintState(FingerprintDialogFragment.this).setText(FingerprintDialogFragment.this.getString(R.string.fingerprint_dialog_touch_sensor_message));
                    }
                });
            }
        });
    }

    public static final Callback
    getCallback(FingerprintDialogFragment fragment) {
        return fragment.callback;
    }

    public static final String
    errorMessageOf(FingerprintDialogFragment fragment, FingerprintStatus error) {
        return fragment.getErrorMessage(error);
    }

    public static final AppCompatImageView
    getFingerprintIcon(FingerprintDialogFragment fragment) {
        return fragment.fingerprintIcon;
    }

    public static final TextView
    getFingerprintState(FingerprintDialogFragment fragment) {
        return fragment.fingerprintState;
    }

    public static final Handler
    getHandler(FingerprintDialogFragment fragment) {
        return fragment.handler;
    }

    public static final void
    showFingerprintError(FingerprintDialogFragment fragment) {
        fragment.onFingerprintError();
    }

    public static final void
    showFingerprintSuccess(FingerprintDialogFragment fragment) {
        fragment.onFingerprintSuccess();
    }

    public static final void
    setAuthenticated(FingerprintDialogFragment fragment, boolean authenticated) {
        fragment.authenticated = authenticated;
    }

    public final void
    setStoredValue(String value) {

        this.storedValue = value;
    }

    public final boolean
    isFallbackEnabled() {
        return this.fallbackEnabled;
    }

    public final void
    setFallbackEnabled(boolean fallbackEnabled) {

        this.fallbackEnabled = fallbackEnabled;
    }

    public final boolean
    isAuthenticated() {
        return this.authenticated;
    }

    private final void
    onFingerprintSuccess() {

        this.fingerprintIcon.setImageResource(R.drawable.svg_fingerprint_success);
        this.fingerprintState.setTextColor(Utility.getColor(this.getContext(), R.color.colorGreen));
        if (this.handler != null) {

            this.handler.removeCallbacksAndMessages(null);
        }

    }

    private final void
    onFingerprintError() {

        this.fingerprintIcon.setImageResource(R.drawable.svg_fingerprint_error);
        this.fingerprintState.setTextColor(Utility.getColor(this.getContext(), R.color.fingerprint_error));
        this.resetErrorTimer();
    }

    public final void
    setCallback(Callback callback) {

        this.callback = callback;
    }

    private final String
    getErrorMessage(FingerprintStatus error) {

        // statuses from the eighth on, apart from the seventeenth, are help messages
        if (error.ordinal() < 7 || error.ordinal() == 16) {

            return Utility.getErrorString(this.getContext(), Utility.errorCodeFromFingerprintError(error));
        }

        return Utility.getAcquiredString(this.getContext(), Utility.acquiredCodeFromFingerprintHelp(error));
    }

    public final void
    setPasswordButtonText(String passwordButtonText) {

        this.passwordButtonText = passwordButtonText;
    }

    public final void
    startAuthentication() {

        if (this.storedValue == null) {

            String key = Utility.getAppPref(this.getContext(), "ZdF35veS68F1SX");

            if (key.length() == 0) {
                this.dismiss();
                return;
            }

            this.fingerprintManager.decrypt(this.keyName, key, new DialogHelper.AuthListener() {
                @Override
                public void
                onSuccess(String scanResult) {

                    FingerprintDialogFragment.showFingerprintSuccess(FingerprintDialogFragment.this);
                    FingerprintDialogFragment.setAuthenticated(FingerprintDialogFragment.this, true);
                    getFingerprintState(FingerprintDialogFragment.this).setText(FingerprintDialogFragment.this.getString(R.string.fingerprint_dialog_done_text));
                    if (FingerprintDialogFragment.this.isFallbackEnabled()) {
                        Utility.usePassword(scanResult);
                    }
                    else {
                        Utility.usePasswordWithoutFallback(scanResult);
                    }

                    Callback callback = FingerprintDialogFragment.getCallback(FingerprintDialogFragment.this);

                    callback.onFinished(FingerprintDialogFragment.this.isAuthenticated());
                    FingerprintDialogFragment.this.handler = Utility.runDelayed(100, new DelayedAction() {
                        @Override
                        public final void
                        run() {

                            FingerprintDialogFragment.this.dismiss();
                        }
                    });
                }

                @Override
                public void
                onError(FingerprintStatus error) {

                    FingerprintDialogFragment.showFingerprintError(FingerprintDialogFragment.this);
                    if (error == FingerprintStatus.UNKNOWN || error == FingerprintStatus.LOCKOUT) {
                        if (FingerprintDialogFragment.getHandler(FingerprintDialogFragment.this) != null) {

                            FingerprintDialogFragment.getHandler(FingerprintDialogFragment.this).removeCallbacksAndMessages(null);
                        }

                        ToastHelper.INSTANCE.showToast(FingerprintDialogFragment.this.getContext(), FingerprintDialogFragment.this.getString(R.string.fingerprint_dialog_too_much_try_message), Toast.LENGTH_LONG).show();
                        FingerprintDialogFragment.this.handler = Utility.runDelayed(1600, new DelayedAction() {
                            @Override
                            public final void run() {

                                FingerprintDialogFragment.this.dismiss();
                            }
                        });
                    }

                    getFingerprintState(FingerprintDialogFragment.this).setText(errorMessageOf(FingerprintDialogFragment.this, error));
                }
            });
        }
        else {

            this.fingerprintManager.encrypt(this.keyName, this.storedValue, new DialogHelper.AuthListener() {
                @Override
                public void
                onSuccess(String scanResult) {

                    FingerprintDialogFragment.showFingerprintSuccess(FingerprintDialogFragment.this);
                    getFingerprintState(FingerprintDialogFragment.this).setText(FingerprintDialogFragment.this.getString(R.string.fingerprint_dialog_done_text));
                    FingerprintDialogFragment.setAuthenticated(FingerprintDialogFragment.this, true);
                    Utility.saveAppPref(FingerprintDialogFragment.this.getContext(), "ZdF35veS68F1SX", scanResult);
                    Callback callback = FingerprintDialogFragment.getCallback(FingerprintDialogFragment.this);

                    callback.onFinished(FingerprintDialogFragment.this.isAuthenticated());
                    FingerprintDialogFragment.this.handler = Utility.runDelayed(100, new DelayedAction() {
                        @Override
                        public final void
                        run() {

                            FingerprintDialogFragment.this.dismiss();
                        }
                    });
                }

                @Override
                public void
                onError(FingerprintStatus error) {

                    FingerprintDialogFragment.showFingerprintError(FingerprintDialogFragment.this);
                    if (error == FingerprintStatus.UNKNOWN || error == FingerprintStatus.LOCKOUT) {
                        if (FingerprintDialogFragment.getHandler(FingerprintDialogFragment.this) != null) {
                            FingerprintDialogFragment.getHandler(FingerprintDialogFragment.this).removeCallbacksAndMessages(null);
                        }

                        ToastHelper.INSTANCE.showToast(FingerprintDialogFragment.this.getContext(), FingerprintDialogFragment.this.getString(R.string.fingerprint_dialog_too_much_try_message), Toast.LENGTH_LONG).show();
                        FingerprintDialogFragment.this.handler = Utility.runDelayed(1600, new DelayedAction() {

                            @Override
                            public final void
                            run() {
                                FingerprintDialogFragment.this.dismiss();
                            }
                        });
                    }

                    getFingerprintState(FingerprintDialogFragment.this).setText(errorMessageOf(FingerprintDialogFragment.this, error));
                }
            });
        }
    }

    @Override
    public void
    onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        if (this.passwordButtonText == null) {
            this.passwordButtonText = this.getString(R.string.fingerprint_dialog_login_with_password);
        }

        this.setCancelable(false);
        this.setRetainInstance(true);
    }

    @Override
    public View
    onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        this.getDialog().setTitle("");
        View rootView = inflater.inflate(R.layout.dialog_fingerprint, container, false);
        Utility.applyDefaultLayoutDirection(rootView);
        return rootView;
    }

    @Override
    public void
    onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        this.fingerprintManager = (new DialogHelper.ActivityHelper(this.getContext())).build();
        this.cancelButton = view.findViewById(R.id.cancel_button);
        view.findViewById(R.id.fingerprint_container);
        this.fingerprintState = view.findViewById(R.id.fingerprint_status);
        this.fingerprintIcon = view.findViewById(R.id.fingerprint_icon);

        this.cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void
            onClick(View it) {

                FingerprintDialogFragment.this.dismiss();
            }
        });

        this.cancelButton.setText(this.passwordButtonText);
    }

    @Override
    public void
    onResume() {

        super.onResume();
        // a dismiss that a pause cancelled after success
        if (this.authenticated) {
            this.dismiss();
            return;
        }
        this.startAuthentication();
    }

    @Override
    public void
    onPause() {

        super.onPause();
        if (this.handler != null) {

            this.handler.removeCallbacksAndMessages(null);
        }

        this.fingerprintManager.cancel();
        if (!this.authenticated && this.isRemoving()) {

            this.callback.onFinished(this.authenticated);
        }

    }

    @Override
    public void
    onDestroyView() {

        super.onDestroyView();
        this.clearCache();

    }

    public void
    clearCache() {

        if (this.cache != null) {
            this.cache.clear();
        }
    }

    public interface Callback {

        void
        onFinished(boolean authenticated);
    }
}
