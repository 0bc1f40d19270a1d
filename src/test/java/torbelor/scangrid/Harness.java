package torbelor.scangrid;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import androidx.core.content.FileProvider;

import java.lang.reflect.Field;
import java.util.Map;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;

import torbelor.scangrid.server.StubServer;
import torbelor.scangrid.threads.NetworkUtils;
import torbelor.scangrid.threads.interceptors.ResponseHeaderInterceptor;
import torbelor.scangrid.utils.Constants;

/** Starts the server stand-in and routes the app's fixed base URL to it, as the host's network would. */
public final class Harness {
    public static StubServer server;

    public static StubServer startServer() throws Exception {
        server = StubServer.start();
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> chain.proceed(chain.request().newBuilder().url(chain.request().url().newBuilder()
                        .scheme("http").host("127.0.0.1").port(server.port()).build()).build()))
                .addInterceptor(new ResponseHeaderInterceptor(RuntimeEnvironment.getApplication()))
                .build();
        // A new Application each test: the Retrofit that ApiClient cached for the last one is dropped.
        Field retrofit = NetworkUtils.ApiClient.class.getDeclaredField("retrofit");
        retrofit.setAccessible(true);
        retrofit.set(null, null);
        NetworkUtils.ApiClient.INSTANCE.setOkHttpClient(client);
        // Retrofit answers on the main looper on a device (Dalvik); on this JVM it would use OkHttp's threads.
        retrofit.set(null, NetworkUtils.ApiClient.INSTANCE.getClient().newBuilder()
                .callbackExecutor(new Handler(Looper.getMainLooper())::post).build());
        // FileProvider keeps the storage roots of the first test's Application.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        return server;
    }

    /** Saves a signed-in session as IntroActivity.saveSession does, with a token that the stand-in issued. */
    public static SharedPreferences session(String type, String username, String email, String id, String role) {
        String token = server.issueToken(email);
        SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences(Constants.PREFERENCES, 0);
        pref.edit().putString("key_username", username).putString("key_user_email", email).putString("key_user_type", type)
                .putString("key_user_token", token).putString("key_id", id).putString("key_user_role", role)
                .putBoolean("key_logged_in_success", true).commit();
        ((MyApplication) RuntimeEnvironment.getApplication()).setToken(token);
        return pref;
    }

    public static SharedPreferences vendor() {
        return session(Constants.PG_VENDOR, "acme.vendor", "vendor@acme.example", "v-1001", "vendor");
    }

    public static SharedPreferences employee() {
        return session(Constants.PG_EMPLOYEE, "T2001", "ravi.kumar@scangrid.example", "e-2001", "employee");
    }

    /** Runs the main looper until the condition holds: the network answers on other threads. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        if (!condition.getAsBoolean()) throw new AssertionError("condition not reached");
    }
}
