package com.zalbetro.bankotp.activites;

import android.content.DialogInterface;
import android.content.Intent;

import com.zalbetro.bankotp.application.AppSettings;
import com.zalbetro.bankotp.helper.Utility;
import com.zalbetro.bankotp.viewHelper.StyledAlertDialogBuilder;

/**
 * Positive button of the language dialog: switches FA and EN, keeps the choice for the next start
 * and shows the app again in that language
 */
final class LanguageChangeListener implements DialogInterface.OnClickListener {
    final StyledAlertDialogBuilder builder;

    final MenuActionRunnable runnable;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        MainActivity activity = this.runnable.activity;
        String language = AppSettings.language.equals(MainActivity.LANGUAGE_FA) ? MainActivity.LANGUAGE_EN : MainActivity.LANGUAGE_FA;
        AppSettings.language = language;
        Utility.saveAppPref(activity, MainActivity.KEY_LANGUAGE, language);
        Utility.updateLocale(activity.getApplicationContext(), language);
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }

    LanguageChangeListener(StyledAlertDialogBuilder builder, MenuActionRunnable runnable) {
        this.builder = builder;
        this.runnable = runnable;
    }
}
