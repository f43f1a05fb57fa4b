/*
 * Click callback used by StyledAlertDialogBuilder; it receives the clicked view together with the
 * dialog it sits in.
 */
package com.zalbetro.bankotp.viewHelper;

import android.support.v7.app.AlertDialog;
import android.view.View;

public interface DialogButtonListener {
    void onClick(View pView, AlertDialog pDialog);
}
