/*
 * Handles a dialog button press. It either opens the given intent and closes the current activity,
 * or only dismisses the dialog.
 */
package torbelor.scangrid.threads

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent

internal class ShowAlertClickListener(private val redirectStatus: Boolean, private val context: Activity, private val redirectTo: Intent) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface, which: Int) {
        if (redirectStatus) {
            context.startActivity(redirectTo)
            // Finishing after the start drops this activity from the back stack.
            context.finish()
        } else {
            dialog.dismiss()
        }
    }
}
