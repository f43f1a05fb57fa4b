package com.zalbetro.bankotp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.TextView;

import com.zalbetro.bankotp.activites.AddCardActivity;
import com.zalbetro.bankotp.activites.BaseActivity;
import com.zalbetro.bankotp.activites.LoginActivity;
import com.zalbetro.bankotp.activites.MainActivity;
import com.zalbetro.bankotp.activites.PasswordActivity;
import com.zalbetro.bankotp.activites.SplashActivity;
import com.zalbetro.bankotp.helper.TimeOtpGenerator;
import com.zalbetro.bankotp.helper.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Locale;

import app.otp.core.model.Card;
import bankserver.BankServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final Card CARD = new Card("1100000001", "ZNUYJHVW9G2W9AI7DS4Z", "6037991234567890", "", true, 6, 60, "کارت بانکی", "Bank card");
    static final Card USER = new Card("1200000001", "51XU4RIZ7IF9XNOXZJF6", "", "alirezaei", false, 8, 30, "اینترنت بانک", "Internet bank");
    final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void login() {
        BaseActivity.lockPending = BaseActivity.loginCancelled = false;
        Utility.saveDataAndReset("Pass1234");
        Utility.savePref(app, "appPassword", "Pass1234");
        Utility.saveAppPref(app, "passwordCreated", "true");
    }

    static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    MainActivity open(Intent intent, Card... saved) {
        Utility.saveItems(app, "tokenList", Arrays.asList(saved), false);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle(100);
        return main;
    }

    static View row(Activity a, int list, int i) {
        RecyclerView rv = a.findViewById(list);
        rv.measure(0, 0);
        rv.layout(0, 0, 480, 2000);
        return rv.getChildAt(i);
    }

    static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    static String otp(Card c) throws Exception {
        return TimeOtpGenerator.generateTimeOtp(c.getSerialNo(), c.getActivationCode(), c.getOtpTimeStep(), c.getOtpDigitCount());
    }

    static String en(int id) {
        Configuration c = new Configuration(RuntimeEnvironment.getApplication().getResources().getConfiguration());
        c.setLocale(Locale.ENGLISH);
        return RuntimeEnvironment.getApplication().createConfigurationContext(c).getString(id);
    }

    @Test
    public void listShowsSavedTokensOrEmptyAlertAndAddsFirstToken() {
        MainActivity main = open(new Intent(app, MainActivity.class).putExtra("addFirstToken", true));
        assertEquals(View.VISIBLE, main.findViewById(R.id.emptyAlert).getVisibility());
        assertEquals(main.getString(R.string.main_activity_empty_list_text), text(main.findViewById(R.id.emptyAlert), R.id.emptyAlertText));
        assertEquals(4, ((RecyclerView) main.findViewById(R.id.menu_list)).getAdapter().getItemCount());
        Intent add = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(AddCardActivity.class.getName(), add.getComponent().getClassName());
        Utility.saveItems(app, "tokenList", Arrays.asList(CARD, USER), false);
        shadowOf(main).receiveResult(add, Activity.RESULT_OK, null);
        idle(100);
        assertEquals(View.GONE, main.findViewById(R.id.emptyAlert).getVisibility());
        assertEquals("کارت بانکی", text(row(main, R.id.token_list, 0), R.id.title));
        assertEquals("6037 - 9912 - 3456 - 7890", text(row(main, R.id.token_list, 0), R.id.channel_val));
        assertEquals("اینترنت بانک", text(row(main, R.id.token_list, 1), R.id.title));
        assertEquals("alirezaei", text(row(main, R.id.token_list, 1), R.id.channel_val));
    }

    @Test
    public void passwordButtonShowsCodeCopiesItAndClosesAfterTwoMinutes() throws Exception {
        MainActivity main = open(new Intent(app, MainActivity.class), CARD);
        String before = otp(CARD);
        row(main, R.id.token_list, 0).findViewById(R.id.password_btn).performClick();
        idle(10);
        String after = otp(CARD);
        DialogFragment f = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("showKey");
        View v = f.getView();
        String shown = text(v, R.id.password_value).replace(" ", "");
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        assertEquals(6, shown.length());
        assertEquals("6037 - 9912 - 3456 - 7890", text(v, R.id.channel_val));
        v.findViewById(R.id.copy_button).performClick();
        ClipboardManager cm = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(shown, cm.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(main.getString(R.string.show_key_dialog_copy_done_message), ShadowToast.getTextOfLatestToast());
        idle(119_000);
        assertTrue(f.getDialog().isShowing());
        idle(2_000);
        assertNull(main.getSupportFragmentManager().findFragmentByTag("showKey"));
    }

    @Test
    public void removeReleasesTokenOrShowsServerMessage() throws Exception {
        BankServer.start();
        BankServer.reset();
        Card wrong = new Card("1100000002", "AAAAAAAAAAAAAAAAAAAA", "6219861000000002", "", false, 6, 60, "کارت بانکی", "Bank card");
        MainActivity main = open(new Intent(app, MainActivity.class), CARD, wrong);
        row(main, R.id.token_list, 1).findViewById(R.id.remove_btn).performClick();
        waitFor(main);
        assertEquals("شماره سریال یا کد فعال‌سازی نادرست است", ShadowToast.getTextOfLatestToast());
        assertEquals(2, Utility.loadSavedItems(app, "tokenList").size());
        row(main, R.id.token_list, 0).findViewById(R.id.remove_btn).performClick();
        waitFor(main);
        BankServer.Request r = BankServer.current().lastRequest(BankServer.PATH_REMOVE_PHONE);
        assertEquals(Utility.getExtraParam(), r.body.get("appPassword").getAsString());
        assertEquals(CARD.getSerialNo(), r.body.get("tokenSerialNo").getAsString());
        assertEquals(CARD.getActivationCode(), r.body.get("activationCode").getAsString());
        assertEquals("1100000002", Utility.loadSavedItems(app, "tokenList").get(0).getSerialNo());
        assertEquals(1, Utility.loadSavedItems(app, "tokenList").size());
        assertEquals(1, ((RecyclerView) main.findViewById(R.id.token_list)).getAdapter().getItemCount());
    }

    static void waitFor(Activity a) throws InterruptedException {
        for (int i = 0; i < 100 && a.findViewById(R.id.loading_layout_container).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.GONE, a.findViewById(R.id.loading_layout_container).getVisibility());
    }

    MainActivity menu(MainActivity main, int index) {
        main.findViewById(R.id.menu_btn).performClick();
        idle(100);
        row(main, R.id.menu_list, index).performClick();
        idle(320);
        return main;
    }

    @Test
    public void menuRunsItsActions() {
        ShadowFingerprintManager fp = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fp.setIsHardwareDetected(true);
        fp.setDefaultFingerprints(1);
        Utility.saveAppPref(app, "fingerprintEnabled", "true");
        MainActivity main = open(new Intent(app, MainActivity.class), CARD);
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.getWindow().getDecorView().getLayoutDirection());
        assertEquals(5, ((RecyclerView) main.findViewById(R.id.menu_list)).getAdapter().getItemCount());
        assertTrue(((SwitchCompat) row(main, R.id.menu_list, 2).findViewById(R.id.switchView)).isChecked());
        String[] started = {AddCardActivity.class.getName(), PasswordActivity.class.getName(), LoginActivity.class.getName()};
        int[] codes = {3, 6, 5};
        for (int i = 0; i < 3; i++) {
            ShadowActivity.IntentForResult r = shadowOf(menu(main, i)).getNextStartedActivityForResult();
            assertEquals(started[i], r.intent.getComponent().getClassName());
            assertEquals(codes[i], r.requestCode);
            if (i == 2) {
                shadowOf(main).receiveResult(r.intent, Activity.RESULT_OK, new Intent().putExtras(r.intent));
                assertEquals("", Utility.getAppPref(app, "fingerprintEnabled"));
                assertFalse(((SwitchCompat) row(main, R.id.menu_list, 2).findViewById(R.id.switchView)).isChecked());
            }
        }
        menu(main, 3);
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.main_activity_change_language_alert_title), ((TextView) d.findViewById(R.id.alertTitle)).getText().toString());
        d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(10);
        assertTrue(main.isFinishing());
        assertEquals("EN", Utility.getAppPref(app, "appLanguage"));
        MainActivity enMain = Robolectric.buildActivity(MainActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(100);
        assertEquals(en(R.string.main_activity_menu_add_token), text(row(enMain, R.id.menu_list, 0), R.id.title));
        assertEquals(en(R.string.app_name), text(enMain.findViewById(R.id.toolbar), R.id.toolbar_title));
        assertEquals(View.LAYOUT_DIRECTION_LTR, enMain.getWindow().getDecorView().getLayoutDirection());
        menu(enMain, 4);
        assertTrue(enMain.isFinishing());
        assertEquals(0, ((RecyclerView) enMain.findViewById(R.id.token_list)).getAdapter().getItemCount());
    }

    Activity askOtp(String account) throws Exception {
        ComponentName caller = new ComponentName("com.example.shop", "com.example.shop.Home");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(caller);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(caller, filter);
        Intent ask = new Intent("com.zalbetro.bankotp.action.GET_OTP").putExtra("callerPackage", "com.example.shop").putExtra("accountNumber", account);
        assertEquals(SplashActivity.class.getName(), app.getPackageManager().resolveActivity(ask, 0).activityInfo.name);
        Activity splash = Robolectric.buildActivity(SplashActivity.class, ask).setup().get();
        idle(600);
        Intent login = shadowOf(splash).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        shadowOf(splash).receiveResult(login, Activity.RESULT_OK, new Intent());
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(splash).getResultCode());
        assertEquals("com.example.shop", shadowOf(splash).getResultIntent().getComponent().getPackageName());
        return splash;
    }

    @Test
    public void otherAppGetsOtpOfItsAccountOrErrorCode() throws Exception {
        assertEquals("ERR_NO_TOKENS", shadowOf(askOtp("alirezaei")).getResultIntent().getStringExtra("otp"));
        Utility.saveItems(app, "tokenList", Arrays.asList(CARD, USER), false);
        String before = otp(USER);
        String got = shadowOf(askOtp("alirezaei")).getResultIntent().getStringExtra("otp");
        assertTrue(got, got.equals(before) || got.equals(otp(USER)));
        assertEquals(8, got.length());
        assertEquals("ERR_ACCOUNT_NOT_FOUND", shadowOf(askOtp("someone")).getResultIntent().getStringExtra("otp"));
        Intent ask = new Intent("com.zalbetro.bankotp.action.GET_OTP").putExtra("callerPackage", "com.example.gone").putExtra("accountNumber", "alirezaei");
        Activity splash = Robolectric.buildActivity(SplashActivity.class, ask).setup().get();
        idle(600);
        shadowOf(splash).receiveResult(shadowOf(splash).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(splash.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(splash).getResultCode());
    }
}
