package torbelor.scangrid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;

import org.robolectric.RuntimeEnvironment;

import torbelor.scangrid.server.StubServer;
import torbelor.scangrid.threads.NetworkUtils;
import torbelor.scangrid.threads.interceptors.ResponseHeaderInterceptor;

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
        retrofit.set(NetworkUtils.ApiClient.INSTANCE, null);
        NetworkUtils.ApiClient.INSTANCE.setOkHttpClient(client);
        return server;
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
