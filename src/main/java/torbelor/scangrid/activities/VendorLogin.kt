/*
 * Shows a vendor login form with its progress bar hidden at first. Tapping the login button makes
 * the bar visible and passes the typed email and password to NetworkUtils.vendorLogin, with this
 * activity as context.
 */
package torbelor.scangrid.activities

import android.os.Bundle
import android.util.Patterns
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import torbelor.scangrid.R
import torbelor.scangrid.threads.NetworkUtils

class VendorLogin : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_vendor_login)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        findViewById<View>(R.id.progressBar).visibility = View.INVISIBLE
        setSupportActionBar(toolbar)
        findViewById<Button>(R.id.mVendorLoginButton).setOnClickListener {
            findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            // Both values are read at tap time and sent as typed, empty strings included.
            val email = findViewById<EditText>(R.id.emailEt).text.toString()
            val password = findViewById<EditText>(R.id.passwordEt).text.toString()

            NetworkUtils.vendorLogin(this, email, password)
        }
    }

    /**
     * Returns false for null; otherwise returns whether the whole text matches Android's
     * EMAIL_ADDRESS pattern.
     */
    fun isValidEmail(target: CharSequence?): Boolean {
        return if (target == null)
            false
        else
            Patterns.EMAIL_ADDRESS.matcher(target).matches()
    }
}
