package com.zalbetro.bankotp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.os.Looper;
import android.support.design.widget.TextInputLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbetro.bankotp.activites.BaseActivity;
import com.zalbetro.bankotp.activites.MainActivity;
import com.zalbetro.bankotp.activites.PasswordActivity;
import com.zalbetro.bankotp.activites.SplashActivity;
import com.zalbetro.bankotp.helper.Utility;
import com.zalbetro.bankotp.viewHelper.PersianEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Collections;

import app.otp.core.model.Card;

@RunWith(RobolectricTestRunner.class)
public class PasswordTest {
    static final String PW = "secret123";

    @Before
    public void fresh() {
        Utility.saveDataAndReset("");
        Utility.saveDataSecondaryAndReset("");
        BaseActivity.lockPending = BaseActivity.loginCancelled = BaseActivity.authenticated = false;
        ReflectionHelpers.setStaticField(BaseActivity.class, "startedCount", 0);
    }

    static void idle(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    static <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    static void fill(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(View v) {
        v.performClick();
        idle(0);
    }

    static void login(Activity a, String pw) {
        fill(a, R.id.password, pw);
        click(a.findViewById(R.id.submit_btn));
    }

    static CharSequence error(Activity a, int layout) {
        return ((TextInputLayout) a.findViewById(layout)).getError();
    }

    static void loggedIn() {
        Utility.saveDataAndReset(PW);
        Utility.savePref(RuntimeEnvironment.getApplication(), "appPassword", PW);
        Utility.saveAppPref(RuntimeEnvironment.getApplication(), "passwordCreated", "true");
    }

    static ShadowFingerprintManager fingerprintReady() {
        ShadowFingerprintManager fp = Shadow.extract(RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        device.AndroidKeyStoreProvider.install();
        return fp;
    }

    /** taps the drawer item titled title and returns what it starts */
    static Intent menu(MainActivity main, int title) {
        RecyclerView list = main.findViewById(R.id.menu_list);
        for (int i = 0; i < list.getChildCount(); i++) {
            View item = list.getChildAt(i);
            if (((TextView) item.findViewById(R.id.title)).getText().equals(main.getString(title))) item.performClick();
        }
        idle(1);
        return shadowOf(main).getNextStartedActivityForResult().intent;
    }

    private static void closeDialog(Activity a, int title) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(a.getString(title), ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        click(d.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    private static PasswordActivity firstRun() {
        return firstRunController().get();
    }

    private static ActivityController<PasswordActivity> firstRunController() {
        SplashActivity splash = start(SplashActivity.class, null);
        idle(1);
        return Robolectric.buildActivity(PasswordActivity.class, shadowOf(splash).getNextStartedActivity()).setup();
    }

    private static CharSequence submit(PasswordActivity a, String one, String two, int layout) {
        fill(a, R.id.pass_one, one);
        fill(a, R.id.pass_two, two);
        click(a.findViewById(R.id.submit_button));
        return error(a, layout);
    }

    @Test
    public void createValidatesOnTheRightField() {
        PasswordActivity a = firstRun();
        assertEquals(a.getString(R.string.password_activity_validate_no_password), submit(a, "", "", R.id.pass_one_layout));
        assertEquals(a.getString(R.string.password_activity_validate_password_lower_then_6_lenght), submit(a, "abc1234", "abc1234", R.id.pass_one_layout));
        assertEquals(a.getString(R.string.password_activity_validate_sample_password), submit(a, "87654321", "87654321", R.id.pass_one_layout));
        assertEquals(a.getString(R.string.password_activity_validate_password_not_matched), submit(a, PW, "secret124", R.id.pass_two_layout));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("", Utility.getAppPref(a, "passwordCreated"));
    }

    @Test
    public void createSavesThenOffersFingerprintThenFirstToken() {
        ShadowFingerprintManager fp = fingerprintReady();
        PasswordActivity a = firstRun();
        assertNull(submit(a, PW, PW, R.id.pass_two_layout));
        assertEquals("true", Utility.getAppPref(a, "passwordCreated"));
        closeDialog(a, R.string.password_activity_change_password_done_title);
        assertEquals(View.VISIBLE, a.findViewById(R.id.fingerprint_container).getVisibility());
        click(a.findViewById(R.id.fingerprint_yes));
        fp.authenticationSucceeds();
        idle(0);
        assertEquals("true", Utility.getAppPref(a, "fingerprintEnabled"));
        closeDialog(a, R.string.password_activity_add_first_token_dialog_title);
        Intent main = shadowOf(a).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertTrue(main.getBooleanExtra("addFirstToken", false));
        assertTrue(a.isFinishing());
        Utility.saveDataAndReset(PW);
        assertEquals(PW, Utility.getSavedString(a, "appPassword"));
    }

    @Test
    public void backgroundedRightAfterTheTouchClosesTheFingerprintDialogOnReturn() {
        ShadowFingerprintManager fp = fingerprintReady();
        ActivityController<PasswordActivity> c = firstRunController();
        PasswordActivity a = c.get();
        submit(a, PW, PW, R.id.pass_two_layout);
        closeDialog(a, R.string.password_activity_change_password_done_title);
        click(a.findViewById(R.id.fingerprint_yes));
        fp.authenticationSucceeds();
        idle(0);
        c.pause().stop().saveInstanceState(new Bundle());
        idle(1);
        c.start().resume();
        idle(1);
        assertTrue(a.getSupportFragmentManager().getFragments().isEmpty());
        assertEquals("true", Utility.getAppPref(a, "fingerprintEnabled"));
    }

    @Test
    public void passwordTagHidesTheText() {
        EditText field = new PersianEditText(RuntimeEnvironment.getApplication(), Robolectric.buildAttributeSet().addAttribute(android.R.attr.tag, "password").build());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field.getInputType());
    }

    @Test
    public void changeKeepsTokensUnderTheNewPasswordOnly() {
        loggedIn();
        Utility.saveItems(RuntimeEnvironment.getApplication(), "tokenList", Collections.singletonList(
                new Card("1100000001", "ZNUYJHVW9G2W9AI7DS4Z", "6037991234567890", "", true, 6, 60, "b", "b")), false);
        MainActivity main = start(MainActivity.class, null);
        Intent change = menu(main, R.string.main_activity_menu_change_password);
        assertTrue(change.getBooleanExtra("changePassword", false));
        PasswordActivity a = start(PasswordActivity.class, change);
        fill(a, R.id.pass_current, "wrong1234");
        assertEquals(a.getString(R.string.password_activity_validate_wrong_current_password), submit(a, "newpass99", "newpass99", R.id.pass_current_layout));
        assertEquals(1, Utility.loadSavedItems(a, "tokenList").size());
        fill(a, R.id.pass_current, PW);
        assertEquals(a.getString(R.string.password_activity_validate_new_password_same_with_old_password), submit(a, PW, PW, R.id.pass_one_layout));
        assertNull(submit(a, "newpass99", "newpass99", R.id.pass_one_layout));
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(main).receiveResult(change, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.token_list)).getAdapter().getItemCount());
        assertEquals("newpass99", Utility.getSavedString(a, "appPassword"));
        Utility.saveDataAndReset(PW);
        assertNull(Utility.loadSavedItems(a, "tokenList"));
        assertEquals("", Utility.getSavedString(a, "appPassword"));
    }
}
