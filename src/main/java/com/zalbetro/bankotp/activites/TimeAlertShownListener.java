package com.zalbetro.bankotp.activites;

import android.content.DialogInterface;

import com.zalbetro.bankotp.viewHelper.StyledAlertDialogBuilder;

// Positive button of the auto-time alert: the alert is not shown again for this screen.
final class TimeAlertShownListener implements DialogInterface.OnClickListener {
    final StyledAlertDialogBuilder builder;

    final AddCardActivity activity;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AddCardActivity.setTimeAlertShown(this.activity, true);
        dialog.dismiss();
    }

    TimeAlertShownListener(StyledAlertDialogBuilder builder, AddCardActivity activity) {
        this.builder = builder;
        this.activity = activity;
    }
}
