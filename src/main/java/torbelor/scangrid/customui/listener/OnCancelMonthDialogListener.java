/*
 * Single-method callback that is handed the AlertDialog a cancel applies to.
 */
package torbelor.scangrid.customui.listener;

import androidx.appcompat.app.AlertDialog;

public interface OnCancelMonthDialogListener {
    void onCancel(AlertDialog dialog);
}
