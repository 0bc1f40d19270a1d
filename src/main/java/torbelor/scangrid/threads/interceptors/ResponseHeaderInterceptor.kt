/*
 * OkHttp interceptor that checks each response for HTTP 401. On a 401 it clears the preferences
 * stored under Constants.PREFERENCES and logs an analytics event with the stored user email. It
 * then starts IntroActivity in a new task. In every case the original response is returned
 * unchanged, so the caller still sees the 401.
 */
package torbelor.scangrid.threads.interceptors

import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.google.firebase.analytics.FirebaseAnalytics

import java.io.IOException

import okhttp3.Interceptor
import okhttp3.Response

import torbelor.scangrid.activities.IntroActivity
import torbelor.scangrid.utils.Constants

class ResponseHeaderInterceptor(private val context: Context) : Interceptor {

    @Throws(IOException::class, CloneNotSupportedException::class)
    override fun intercept(chain: Interceptor.Chain): Response {

        val response = chain.proceed(chain.request())

        if (response.code == 401) {

            val sharedPreferences = context.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
            // The email is read before the clear on the next line; afterwards it would already be
            // gone.
            val userEmail = sharedPreferences.getString("key_user_email", "")

            sharedPreferences.edit().clear().apply()
            val bundle = Bundle()
            bundle.putString("user", userEmail)
            FirebaseAnalytics.getInstance(context).logEvent(Constants.USER_UNAUTHORIZED_EVENT, bundle)

            val launchIntent = Intent(context, IntroActivity::class.java)
            // The stored context may not be an activity, and starting an activity from a
            // non-activity context needs this flag.
            launchIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(launchIntent)
        }

        return response
    }
}
