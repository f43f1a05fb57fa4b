package com.zalbetro.bankotp;

import static com.zalbetro.bankotp.PasswordTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zalbetro.bankotp.activites.LoginActivity;
import com.zalbetro.bankotp.activites.MainActivity;
import com.zalbetro.bankotp.activites.SplashActivity;
import com.zalbetro.bankotp.helper.Utility;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private SplashActivity splash;

    @Before
    public void setUp() {
        new PasswordTest().fresh();
        loggedIn();
        Utility.saveDataAndReset("");
    }

    private Intent fromSplash() {
        splash = start(SplashActivity.class, null);
        idle(1);
        return shadowOf(splash).getNextStartedActivityForResult().intent;
    }

    private static String lockText(LoginActivity a) {
        assertEquals(View.VISIBLE, a.findViewById(R.id.alert_container).getVisibility());
        assertNull(((EditText) a.findViewById(R.id.password)).getKeyListener());
        return ((TextView) a.findViewById(R.id.alert_text)).getText().toString();
    }

    @Test
    public void rightPasswordReturnsOkAndSplashOpensMain() {
        Intent in = fromSplash();
        LoginActivity a = start(LoginActivity.class, in);
        login(a, PW);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        shadowOf(splash).receiveResult(in, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void everyThirdFailureLocksOneMinuteLonger() {
        Intent in = fromSplash();
        ActivityController<LoginActivity> c = Robolectric.buildActivity(LoginActivity.class, in).setup();
        LoginActivity a = c.get();
        login(a, "wrong1");
        assertEquals(a.getString(R.string.login_activity_wrong_password_text), error(a, R.id.password_layout));
        login(a, "wrong2");
        login(a, "wrong3");
        assertTrue(lockText(a).contains(Utility.formatDuration(60)));
        idle(1);
        assertTrue(lockText(a).contains(Utility.formatDuration(59)));
        c.pause().stop().destroy();
        assertTrue(Utility.getAppPref(a, "loginLockState").startsWith("3#"));
        a = start(LoginActivity.class, in);
        lockText(a);
        login(a, PW);
        assertEquals(a.getString(R.string.login_activity_lock_toast_message), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        idle(60);
        assertEquals(View.GONE, a.findViewById(R.id.alert_container).getVisibility());
        login(a, "wrong4");
        login(a, "wrong5");
        login(a, "wrong6");
        assertTrue(lockText(a).contains(Utility.formatDuration(120)));
    }

    private static ActivityController<LoginActivity> toBackgroundAndBack(ActivityController<MainActivity> main) {
        main.pause().stop().restart().resume();
        idle(0);
        Intent in = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), in.getComponent().getClassName());
        return Robolectric.buildActivity(LoginActivity.class, in).setup();
    }

    @Test
    public void backgroundAsksPasswordAgainAndBackClosesApp() {
        ActivityController<LoginActivity> lc = Robolectric.buildActivity(LoginActivity.class).setup();
        login(lc.get(), PW);
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        lc.pause().stop();
        lc = toBackgroundAndBack(mc);
        login(lc.get(), PW);
        lc.pause();
        mc.resume();
        lc.stop();
        assertFalse(mc.get().isFinishing());
        lc = toBackgroundAndBack(mc);
        lc.get().onBackPressed();
        lc.pause();
        mc.resume();
        assertTrue(mc.get().isFinishing());
    }
}
