package com.zalbetro.bankotp;

import static com.zalbetro.bankotp.PasswordTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.zalbetro.bankotp.activites.LoginActivity;
import com.zalbetro.bankotp.activites.MainActivity;
import com.zalbetro.bankotp.helper.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

@RunWith(RobolectricTestRunner.class)
public class FingerprintTest {
    private ShadowFingerprintManager fp;
    private MainActivity main;

    @Before
    public void setUp() {
        new PasswordTest().fresh();
        loggedIn();
        fp = fingerprintReady();
        main = start(MainActivity.class, null);
        idle(0);
    }

    private void switchFingerprint(boolean on) {
        Intent in = menu(main, R.string.main_activity_menu_fingerprint);
        assertEquals(!on, in.getBooleanExtra("disableFingerprint", on));
        LoginActivity a = start(LoginActivity.class, in);
        if (on) {
            fp.authenticationSucceeds();
            idle(0);
        } else {
            login(a, PW);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(main).receiveResult(in, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals(on ? "true" : "", Utility.getAppPref(main, "fingerprintEnabled"));
    }

    private static LoginActivity appLogin() {
        Utility.saveDataAndReset("");
        return start(LoginActivity.class, null);
    }

    @Test
    public void switchOnLoginByFingerprintSwitchOff() {
        switchFingerprint(true);
        LoginActivity a = appLogin();
        fp.authenticationSucceeds();
        idle(0);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        assertEquals(PW, Utility.getSavedString(a, "appPassword"));
        switchFingerprint(false);
        assertEquals(View.VISIBLE, appLogin().findViewById(R.id.password_container).getVisibility());
    }

    @Test
    public void failedThenCancelledTouchFallsBackToPassword() {
        switchFingerprint(true);
        LoginActivity a = appLogin();
        assertEquals(View.GONE, a.findViewById(R.id.password_container).getVisibility());
        fp.authenticationFails();
        idle(0);
        Dialog d = ShadowDialog.getLatestDialog();
        String[] help = a.getResources().getStringArray(R.array.fingerprint_acquired_messages);
        assertEquals(help[help.length - 1], ((TextView) d.findViewById(R.id.fingerprint_status)).getText().toString());
        click(d.findViewById(R.id.cancel_button));
        assertEquals(View.VISIBLE, a.findViewById(R.id.password_container).getVisibility());
        login(a, PW);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
    }
}
