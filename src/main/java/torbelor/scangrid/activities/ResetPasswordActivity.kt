/*
 * Collects the current, new and retyped passwords and submits a password reset request. The button
 * handler reads the three fields and passes them to validatePassword. Only a passing check reaches
 * resetPassword, which reads the stored user id and the application token and hands the request to
 * NetworkUtils while a progress bar shows. The soft keyboard is hidden after every tap, whatever
 * the outcome.
 */
package torbelor.scangrid.activities

import android.app.Activity
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.ProgressBar
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import com.google.android.material.textfield.TextInputLayout
import torbelor.scangrid.MyApplication
import torbelor.scangrid.R
import torbelor.scangrid.threads.NetworkUtils
import torbelor.scangrid.threads.pojo.PasswordResetRequest
import torbelor.scangrid.utils.Constants

class ResetPasswordActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_reset_password)

        if (supportActionBar != null) {
            supportActionBar!!.setDisplayHomeAsUpEnabled(true)//Setting view as Home button
            supportActionBar!!.setDisplayShowHomeEnabled(true)//Showing Home button
        }

        updateUi()
    }

    private fun updateUi() {

        val currentPassword = findViewById<TextInputLayout>(R.id.edtCurrentPassword)
        val newPassword = findViewById<TextInputLayout>(R.id.edtNewPassword)
        val reEntPassword = findViewById<TextInputLayout>(R.id.edtRetypePassword)

        findViewById<AppCompatButton>(R.id.btnResetPassword).setOnClickListener(object : View.OnClickListener{

            override fun onClick(view: View?) {
                // The text is read when the button is clicked, not when the listener is attached,
                // so the latest edits are the ones submitted.
                validatePassword(currentPassword.editText?.text.toString(),
                        newPassword.editText?.text.toString(),
                        reEntPassword.editText?.text.toString())

                // Runs after validation whether or not a request was sent.
                hideSoftKeyboard(this@ResetPasswordActivity)
            }
        })
    }

    //Validating password and retype password
    private fun validatePassword(cpwd:String, npwd:String, repwd:String)
    {
        // If either the current or the new password is empty, nothing happens and no message
        // appears. The retype field is checked only by the equality test below.
        if (cpwd.length > 0 && npwd.length > 0) {
            // This is a case-sensitive exact match. "Abc" against "abc" shows the mismatch toast,
            // and an empty retype with a non-empty new password does too.
            if (npwd.equals(repwd, ignoreCase = false)) {
                resetPassword(cpwd, npwd)
            } else {
                Toast.makeText(this, "New not matched with Retype", Toast.LENGTH_LONG).show()
            }
        }
    }

    private fun resetPassword(cpwd:String, npwd:String) {

        val settings = applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
        // Reads the id stored under key_id, or an empty string if none was saved. The request is
        // built only when the result is non-null.
        val userId = settings.getString("key_id", "")

        // Made visible before the id check, and never hidden in this class.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        if (userId != null) {
            val passwordResetRequest = PasswordResetRequest(userId, cpwd, npwd)
            val token = (application as MyApplication).getToken()
            NetworkUtils.resetPassword(this, token, passwordResetRequest)
        }
    }

    override fun onSupportNavigateUp(): Boolean {
        onBackPressed()
        return true
    }

    /**
     * Does nothing when no view has focus, because dismissing the input method needs that view's
     * window token.
     */
    fun hideSoftKeyboard(mActivity: Activity) {
        val view = mActivity.currentFocus
        if (view != null) {
            val imm = mActivity.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.hideSoftInputFromWindow(view.windowToken, 0)
        }
    }

}
