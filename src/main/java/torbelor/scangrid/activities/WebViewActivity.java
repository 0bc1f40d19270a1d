/*
 * Runs a browser-based OAuth sign-in in a WebView by posting the authorization request parameters
 * to the login endpoint. Each navigation is checked for a "code" or "error_description" query
 * parameter. A code goes to NetworkUtils for employee authentication, and an error shows an
 * access-denied dialog that returns to IntroActivity. On destroy, the WebView is torn down and all
 * cookies are cleared, so the next sign-in starts without a stored session.
 */
package torbelor.scangrid.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import torbelor.scangrid.R;
import torbelor.scangrid.threads.NetworkUtils;
import torbelor.scangrid.utils.Constants;

public class WebViewActivity extends AppCompatActivity{

    WebView mWebView;
    ConstraintLayout mWebContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        mWebView = findViewById(R.id.mWebview);
        mWebContainer = findViewById(R.id.mWebContainer);
        WebSettings webSettings = mWebView.getSettings();
        mWebView.setWebChromeClient(new WebChromeClient() );

        mWebView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // The page is hidden as soon as any navigation is intercepted, before its query
                // parameters are read.
                view.setVisibility(View.INVISIBLE);
                UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);

                final String code = sanitizer.getValue("code");
                final String errorDescription = sanitizer.getValue("error_description");

                // When both parameters are present, the code wins and the error branch is skipped.
                if(code != null){
                    NetworkUtils.getEmployeeAuthentication(code, WebViewActivity.this);
                } else if(errorDescription != null){
                    showAlertToRedirect(WebViewActivity.this, mWebContainer, mWebView);
                }
                // Returning false lets the WebView go on loading the URL itself, whichever branch
                // ran.
                return  false;
            }
        });

        webSettings.setJavaScriptEnabled(true);

        String clientId = "client_id=YOUR_CLIENT_ID&";
        String responseType = "response_type=code&";
        String redirectUrl = "redirect_uri=https://localhost:3000/callback&";
        String scope = "prod";
        // With scope "prod", the check matches, so the scope value becomes
        // "openid+profile+pingid". Any scope without "prod" drops the "+pingid" part.
        String isPingRequired = scope.toLowerCase().contains("prod") ? "openid+profile+pingid" : "openid+profile";

        String scopes = "scope="+isPingRequired+"&";
        String state = "state=bos&";
        String adapterId = "pfidpadapterid=Oauth";

        // Each piece but the last ends in "&", so joining them gives one form body such as
        // "client_id=…&response_type=code&…&state=bos&pfidpadapterid=Oauth".
        String postparams = clientId+ responseType+redirectUrl+ scopes + state + adapterId;
        String baseUrl = "https://fedauth.example/as/authorization.oauth2";

        Log.d(Constants.TAG, "\n\n\n\n\n=====PING LOGIN=====\n\n\n\n\n");
        Log.d(Constants.TAG, baseUrl);
        Log.d(Constants.TAG, postparams);

        // postUrl sends the joined parameters as the POST body rather than as a query string.
        mWebView.postUrl(baseUrl, postparams.getBytes());
    }


    @Override
    protected void onDestroy() {
        // The container is emptied and the WebView's cache, history and timers are cleared before
        // the reference is dropped.
        mWebContainer.removeAllViews();
        mWebView.clearCache(true);
        mWebView.clearHistory();
        mWebView.onPause();
        mWebView.removeAllViews();
        mWebView.destroyDrawingCache();
        mWebView.pauseTimers();
        mWebView = null;

        clearCookies(WebViewActivity.this);
        this.finish();
        super.onDestroy();

    }

    /**
     * On API 22 and up, cookies are removed without a completion callback and then flushed to
     * storage. Older releases use CookieSyncManager around the removal so that the change is
     * synced.
     */
    public static void clearCookies(Context context)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            Log.d("TAG", "Using clearCookies code for API >=" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        } else
        {
            Log.d("TAG", "Using clearCookies code for API <" + Build.VERSION_CODES.LOLLIPOP_MR1);
            CookieSyncManager cookieSyncMngr=CookieSyncManager.createInstance(context);
            cookieSyncMngr.startSync();
            CookieManager cookieManager=CookieManager.getInstance();
            cookieManager.removeAllCookie();
            cookieManager.removeSessionCookie();
            cookieSyncMngr.stopSync();
            cookieSyncMngr.sync();
        }
    }

    /**
     * The dialog is cancelable, so dismissing it with back leaves this activity open. Only OK
     * moves to IntroActivity and finishes it.
     */
    private void showAlertToRedirect(Context context, ConstraintLayout constraintLayout, WebView webView){
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("401 : Access Denied");
        alertDialogBuilder.setMessage("Not part of authorized group.");
        alertDialogBuilder.setCancelable(true);

        alertDialogBuilder.setPositiveButton("OK", (dialog, which) ->  {

            dialog.cancel();
            startActivity(new Intent(context, IntroActivity.class));
            finish();
        });
        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();
    }
}
