package com.zalbetro.bankotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.zalbetro.bankotp.activites.LoginActivity;
import com.zalbetro.bankotp.activites.PasswordActivity;
import com.zalbetro.bankotp.activites.SplashActivity;
import com.zalbetro.bankotp.helper.Utility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.FileInputStream;
import java.time.Duration;

import app.network.ApiClient;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    /** Starts the manifest's launcher activity as Android does and waits out the splash delay. */
    private Activity launch() {
        Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertEquals(SplashActivity.class.getName(), intent.getComponent().getClassName());
        Activity splash = Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return splash;
    }

    private static void assertClosingDialog(Activity splash, int title) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(splash.getString(title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());
        assertEquals(null, shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void freshInstallOpensPasswordCreation() {
        Activity splash = launch();
        assertEquals(PasswordActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void createdPasswordOpensLogin() {
        Utility.saveAppPref(RuntimeEnvironment.getApplication(), "passwordCreated", "true");
        Activity splash = launch();
        assertEquals(LoginActivity.class.getName(), shadowOf(splash).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }

    @Test
    public void rootedDeviceGetsRootDialogClosingTheApp() {
        ReflectionHelpers.setStaticField(Build.class, "TAGS", "test-keys");
        assertClosingDialog(launch(), R.string.root_dialog_title);
    }

    @Test
    public void expiredCertificateGetsExpiryDialogClosingTheApp() throws Exception {
        try (FileInputStream expired = new FileInputStream("stubs/host/bankserver/expired.pem")) {
            ApiClient.trustManager = Utility.createTrustManager(expired);
        }
        assertClosingDialog(launch(), R.string.expire_ssl_dialog_title);
    }
}
