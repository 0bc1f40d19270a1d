/*
 * Uploads files one at a time as multipart POSTs on a new background thread. It uses
 * NetworkUtils.ApiClient's OkHttp client and base URL, and sends the given token in the
 * X_AUTH_TOKEN header. Each response body is kept in file order. A progress callback follows each
 * successful file, and after the last one onFinish gets all the bodies. The first failure,
 * including a non-2xx status, ends the loop and reports onError only. Every callback is posted to
 * the main looper.
 */
package torbelor.scangrid.utils;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import torbelor.scangrid.threads.NetworkUtils;
import torbelor.scangrid.threads.pojo.ImageUploadResponse;

/**
 * Posts files one by one as multipart to the app's server, on a background thread, with the
 * shared OkHttp client. Every callback runs on the main thread.
 */
public class FileUploader {

    /**
     * Bound to the main looper, so callbacks can touch views even though the uploads run on a
     * plain Thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public interface FileUploaderCallback {
        void onError();

        /**
         * Gets the server's raw answers, one per file. By default those that parse as JSON are
         * passed on.
         */
        default void onFinish(String[] responses) {
            // A body that Gson turns into null, such as an empty string, is skipped. A body that
            // is not valid JSON is logged and skipped. The list can therefore be shorter than the
            // number of files.
            ArrayList<ImageUploadResponse> parsed = new ArrayList<>();
            for (String response : responses) {
                try {
                    ImageUploadResponse answer = new Gson().fromJson(response, ImageUploadResponse.class);
                    if (answer != null) parsed.add(answer);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                }
            }
            // Hands the parsed list to the list overload, which does nothing by default. A caller
            // can override either overload.
            onFinish(parsed);
        }

        default void onFinish(ArrayList<ImageUploadResponse> responses) {
        }

        void onProgressUpdate(int currentpercent, int totalpercent, int filenumber);
    }

    /**
     * path is taken relative to the base URL of NetworkUtils.ApiClient, e.g. "api/public/upload".
     */
    public void uploadFiles(String path, String field, File[] files, FileUploaderCallback callback, String token) {
        new Thread(() -> {
            try {
                OkHttpClient client = NetworkUtils.ApiClient.INSTANCE.getOkHttpClient();
                // The path is simply appended. Retrofit requires its base URL to end in a slash,
                // so the path should not start with one.
                String url = NetworkUtils.ApiClient.INSTANCE.getClient().baseUrl() + path;
                // Holds one slot per file. With an empty array the loop never runs, and onFinish
                // is called at once with no progress calls.
                String[] responses = new String[files.length];
                for (int i = 0; i < files.length; i++) {
                    // Every file goes under the same field name with its own file name, and each
                    // is labelled image/jpeg.
                    RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                            .addFormDataPart(field, files[i].getName(),
                                    RequestBody.create(files[i], MediaType.parse("image/jpeg")))
                            .build();
                    Request request = new Request.Builder().url(url)
                            .header(Constants.X_AUTH_TOKEN, token).post(body).build();
                    // try-with-resources closes each response, which returns its connection to the
                    // shared client.
                    try (Response response = client.newCall(request).execute()) {
                        // Turns a rejected status into an exception, so it reaches the single
                        // catch below, and the remaining files are not sent.
                        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code());
                        responses[i] = response.body().string();
                    }
                    int fileNumber = i + 1;
                    // Per-file progress is always 100. The total is integer percent, so 3 files
                    // give 33, 66, 100. fileNumber is a separate final copy because the lambda
                    // runs later, on the main thread.
                    mainHandler.post(() -> callback.onProgressUpdate(100, fileNumber * 100 / files.length, fileNumber));
                }
                mainHandler.post(() -> callback.onFinish(responses));
            } catch (Exception e) {
                mainHandler.post(callback::onError);
            }
        }).start();
    }
}
