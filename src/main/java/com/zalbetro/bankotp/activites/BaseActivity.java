package com.zalbetro.bankotp.activites;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.zalbetro.bankotp.application.AppSettings;
import com.zalbetro.bankotp.helper.Utility;

/**
 * Base of every screen: its layout, its language, and the app lock.
 * When the app comes back from the background after a login, the password is asked again;
 * a login left with Back closes the app's screens.
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static boolean lockPending;
    public static boolean loginCancelled;
    public static boolean authenticated;
    private static int startedCount;

    protected abstract int getLayoutId();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(Utility.updateLocale(newBase, AppSettings.language));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (loginCancelled) {
            finish();
        } else if (lockPending) {
            lockPending = false;
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        startedCount--;
        if (startedCount == 0 && !isChangingConfigurations()) {
            // the app went to the background (or its last screen closed)
            lockPending = authenticated;
            loginCancelled = false;
        }
    }
}
