package com.zalbetro.bankotp.activites;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import app.ui.ids.ViewIds;
import app.listener.DelayedAction;
import app.otp.core.model.Card;
import app.network.ApiClient;

import com.zalbetro.bankotp.R;
import com.zalbetro.bankotp.application.AppSettings;
import com.zalbetro.bankotp.helper.TimeOtpGenerator;
import com.zalbetro.bankotp.helper.Utility;
import com.zalbetro.bankotp.viewHelper.StyledAlertDialogBuilder;

import app.text.StringDecoder;

import java.security.cert.X509Certificate;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public final class SplashActivity extends BaseActivity {

    // Returns the OTP for the given account, or an error code string.
    private final String computeAccountToken(String accountNumber) {
        String otp;
        List<Card> savedItems = Utility.loadSavedItems(this, StringDecoder.decodeString(501));
        if (savedItems == null) {
            otp = StringDecoder.decodeString(502);
        } else if (savedItems.isEmpty()) {
            otp = StringDecoder.decodeString(503);
        } else {
            try {
                Card accountInfo = null;
                Iterator it = savedItems.iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    Object element = it.next();
                    if (((Card) element).getLoginId().equals(accountNumber)) {
                        accountInfo = (Card) element;
                        break;
                    }
                }
                Card savedAccount = accountInfo;
                if (savedAccount == null) {
                    otp = StringDecoder.decodeString(504);
                } else {
                    String savedAccountNumber = savedAccount.getLoginId();
                    if (!savedAccountNumber.equals(accountNumber)) {
                        otp = StringDecoder.decodeString(505);
                    } else {
                        return TimeOtpGenerator.generateTimeOtp(savedAccount.getSerialNo(), savedAccount.getActivationCode().toUpperCase(), savedAccount.getOtpTimeStep(), savedAccount.getOtpDigitCount());
                    }
                }
            } catch (Exception e) {
                return StringDecoder.decodeString(509);
            }
        }
        return otp;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                Intent intent = getIntent();
                String action = intent.getAction();
                if (!TextUtils.equals(StringDecoder.decodeString(496), action)) {
                    startActivity(new Intent(this, MainActivity.class));
                    finish();
                    return;
                }
                String callerPackage = intent.getStringExtra(StringDecoder.decodeString(497));
                String accountNumber = intent.getStringExtra(StringDecoder.decodeString(498));
                if (callerPackage == null || accountNumber == null) {
                    finish();
                    return;
                }
                String accountToken = computeAccountToken(accountNumber);
                Intent launchIntent = getPackageManager().getLaunchIntentForPackage(callerPackage);
                if (launchIntent == null) {
                    finish();
                    return;
                }
                launchIntent.setFlags(0);
                launchIntent.setAction(StringDecoder.decodeString(499));
                launchIntent.putExtra(StringDecoder.decodeString(500), accountToken);
                setResult(RESULT_OK, launchIntent);
                finish();
                return;
            }
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Utility.isAppProcessRunning(this)) {
            finish();
        } else if (Utility.isDeviceRooted(this) || Utility.isEmulator()) {
            StyledAlertDialogBuilder dialogBuilder = new StyledAlertDialogBuilder(this);
            dialogBuilder.setTitle(getString(R.string.root_dialog_title));
            dialogBuilder.setMessage(getString(R.string.root_dialog_message));
            dialogBuilder.setPositiveButton(getString(R.string.root_dialog_exit_btn_text), new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public final void onDismiss(DialogInterface dialog) {
                    SplashActivity.this.finish();
                }
            });
            dialogBuilder.create().show();
        } else {
            if (!TextUtils.equals(AppSettings.language, StringDecoder.decodeString(489))) {
                ((ImageView) getCachedView(ViewIds.splash_image)).setImageResource(R.drawable.splash_image_without_text);
            }
            // Blocks startup when the trusted server certificate has expired.
            X509TrustManager x509TrustManager = ApiClient.trustManager;
            if (x509TrustManager != null) {
                X509Certificate x509Certificate = x509TrustManager.getAcceptedIssuers()[0];
                Date notAfter = x509Certificate.getNotAfter();
                long time = notAfter.getTime();
                Calendar instance = Calendar.getInstance();
                Date now = instance.getTime();
                if (time < now.getTime()) {
                    StyledAlertDialogBuilder dialogBuilder = new StyledAlertDialogBuilder(this);
                    dialogBuilder.setTitle(getString(R.string.expire_ssl_dialog_title));
                    dialogBuilder.setMessage(getString(R.string.expire_ssl_dialog_message));
                    dialogBuilder.setPositiveButton(getString(R.string.expire_ssl_dialog_exit_btn_text), new DialogInterface.OnClickListener() {
                        @Override
                        public final void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    dialogBuilder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public final void onDismiss(DialogInterface dialog) {
                            SplashActivity.this.finish();
                        }
                    });
                    dialogBuilder.create().show();
                    return;
                }
            }
            Utility.runDelayed(500, new DelayedAction() {
                @Override
                public final void run() {
                    CharSequence appPassword = Utility.getAppPref(SplashActivity.this, StringDecoder.decodeString(487));
                    if (appPassword.length() != 0) {
                        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
                        SplashActivity.this.startActivityForResult(intent, 1);
                        return;
                    }
                    Intent intent = new Intent(SplashActivity.this, PasswordActivity.class);
                    SplashActivity.this.startActivity(intent);
                    SplashActivity.this.finish();
                }
            });
        }
    }

    @Override
    protected void onResume() {
        BaseActivity.lockPending = false;
        super.onResume();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_splash;
    }

    private HashMap viewCache;

    // Looks a view up once by id and caches it for later calls.
    public View getCachedView(int id) {
        if (viewCache == null) {
            viewCache = new HashMap();
        }
        View view = (View) viewCache.get(id);
        if (view == null) {
            view = findViewById(id);
            viewCache.put(id, view);
        }
        return view;
    }
}
