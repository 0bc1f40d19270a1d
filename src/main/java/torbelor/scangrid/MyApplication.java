package torbelor.scangrid;

import android.app.Application;
import android.content.Context;

/**
 * Holds the application context for code without one, and the session token of the signed-in
 * user.
 */
public class MyApplication extends Application {

    private static MyApplication instance;
    private String token;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public static Context getMyApplicationContext() {
        return instance.getApplicationContext();
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
