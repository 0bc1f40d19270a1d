/*
 * Downloads the first DownloadModel's URL into the app cache directory under its file name, then
 * opens the system package installer on the saved file. Work runs in doInBackground, which reports
 * a whole-number percentage as a string to onProgressUpdate for a horizontal ProgressDialog.
 * onPostExecute receives the saved path, or null after any exception, in which case it does
 * nothing. On Android N and later the file is exposed through a FileProvider content URI instead
 * of a file URI.
 */
package torbelor.scangrid.utils;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.Date;

import torbelor.scangrid.MyApplication;
import torbelor.scangrid.objects.DownloadModel;

public class DownloadTask extends AsyncTask<DownloadModel, String, String> {
    private static final String TAG = "Download Task";
    private ProgressDialog progressDialog;
    private String fileName, folder;

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Built on the application context, horizontal style, and not dismissible by the user.
        progressDialog = new ProgressDialog(MyApplication.getMyApplicationContext());
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(false);
    }

    @Override
    protected String doInBackground(DownloadModel... urls) {
        String mFilePath = null;
        try {
            // Only the first model is read; an empty argument list throws here and ends in the
            // catch block with a null result.
            URL url = urls[0].getLink();
            URLConnection connection = url.openConnection();
            // getContentLength is -1 when the server sends no length, which makes the percentages
            // below negative; a length of 0 with any data makes the division throw
            // ArithmeticException, which the catch below turns into a null result.
            connection.connect();
            // getting file length
            int lengthOfFile = connection.getContentLength();


            // input stream to read file - with 8k buffer
            InputStream input = new BufferedInputStream(url.openStream(), 8192);
            String format = new SimpleDateFormat("yyyy.MM.dd.HH.mm.ss").format(new Date());

            fileName = urls[0].getFileName();

            // Files land in the app's private cache directory, which is created if it is missing.
            folder = MyApplication.getMyApplicationContext().getCacheDir().getAbsolutePath();
            File myDir = new File(folder);
            if (!myDir.exists())
                myDir.mkdirs();


            // FileOutputStream truncates any existing file with this name, so a repeat download
            // replaces it.
            mFilePath = folder + "/" + fileName;
            OutputStream output = new FileOutputStream(mFilePath);

            byte data[] = new byte[1024];

            long total = 0;

            int count;
            while ((count = input.read(data)) != -1) {
                // Percentage is total*100/length in long arithmetic; e.g. for a 2048-byte file,
                // reads of 1024 bytes give 1024*100/2048 = 50, then 2048*100/2048 = 100.
                total += count;
                // publishing the progress....
                // After this onProgressUpdate will be called
                publishProgress("" + (int) ((total * 100) / lengthOfFile));

                // writing data to file
                Log.d(TAG, "Progress: " + (int) ((total * 100) / lengthOfFile));
                output.write(data, 0, count);
            }

            // flushing output
            output.flush();

            // closing streams
            output.close();
            input.close();

            // The path is returned only after all bytes were written and both streams closed.
            return mFilePath;

        } catch (Exception e) {
            Log.e("Error: ", String.valueOf(e.getMessage()));
            // A partial file is not handed to the installer.
            mFilePath = null;
        }

        return mFilePath;
    }

    /**
     * The string is parsed back to an int; ProgressDialog's default maximum is 100, so the
     * percentage maps straight onto the bar.
     */
    @Override
    protected void onProgressUpdate(String... progress) {
        // setting progress percentage
        progressDialog.setProgress(Integer.parseInt(progress[0]));
    }


    @Override
    protected void onPostExecute(String filePath) {
        // A null path means the download failed; no installer is launched and no toast is shown.
        if (filePath == null) return;
        File file = new File(filePath);

        try {
            Uri path = Uri.fromFile(file);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                path = FileProvider.getUriForFile(MyApplication.getMyApplicationContext(),
                        MyApplication.getMyApplicationContext().getPackageName() + ".fileprovider", file);
            }

            Intent installIntent = new Intent(Intent.ACTION_INSTALL_PACKAGE, path);
            installIntent.putExtra(Intent.EXTRA_NOT_UNKNOWN_SOURCE, true);
            // Replaces the data set in the constructor and adds the APK MIME type the installer
            // matches on.
            installIntent.setDataAndType(path, "application/vnd.android.package-archive");
            // Needed because the activity is started from the application context rather than from
            // an activity.
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the installer read the content URI.
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            MyApplication.getMyApplicationContext().startActivity(installIntent);
        } catch (Exception e) {

            e.printStackTrace();
        }

        // Shows the saved path even when launching the installer threw above.
        Toast.makeText(MyApplication.getMyApplicationContext(), filePath, Toast.LENGTH_LONG).show();

    }

}
