/*
 * Closes the dialog whose button was clicked, whichever button it was; the builder given at
 * construction is only stored, never read here.
 */
package com.zalbetro.bankotp.activites;

import android.content.DialogInterface;

import com.zalbetro.bankotp.viewHelper.StyledAlertDialogBuilder;

final class DismissClickListener implements DialogInterface.OnClickListener {
    final StyledAlertDialogBuilder builder;

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    DismissClickListener(StyledAlertDialogBuilder builder) {
        this.builder = builder;
    }
}
