/*
 * Receives upload events from FileUploader and uses them to drive a progress dialog. Progress
 * updates rewrite the dialog with the current file number, and an error or the finish hides the
 * dialog. On finish, each server response is parsed into an ImageUploadResponse, and the list that
 * parsed is passed to NetworkUtils.deleteUploadedFiles.
 */
package torbelor.scangrid.threads

import android.app.ProgressDialog
import android.util.Log

import com.google.gson.Gson
import com.google.gson.JsonSyntaxException

import torbelor.scangrid.threads.pojo.ImageUploadResponse
import torbelor.scangrid.utils.FileUploader

class UploadImageFileCallback(private val pDialog: ProgressDialog) : FileUploader.FileUploaderCallback {

    override fun onError() {
        // An error only hides the dialog; no files are deleted on this path.
        NetworkUtils.hideProgress(pDialog)
    }

    /**
     * A response that is empty or not JSON is skipped; the files named by the others are deleted.
     */
    override fun onFinish(responses: Array<out String>) {
        NetworkUtils.hideProgress(pDialog)

        var imageUploadResponse:ImageUploadResponse?
        val parsedImageUploadResponse = arrayListOf<ImageUploadResponse>()
        val gson = Gson()

        for (index in 0 until responses.size) {
            Log.e("RESPONSE $index", responses[index])
            // Catching the syntax error lets the loop go on to the next response, so one bad reply
            // does not lose the others.
            imageUploadResponse = try {
                gson.fromJson(responses[index], ImageUploadResponse::class.java)
            } catch (e: JsonSyntaxException) {
                null
            }
            if (imageUploadResponse != null) parsedImageUploadResponse.add(imageUploadResponse)
        }
        // The list keeps the order of the responses that parsed.
        NetworkUtils.deleteUploadedFiles(parsedImageUploadResponse)
    }

    override fun onProgressUpdate(currentpercent: Int, totalpercent: Int, filenumber: Int) {
        // Only totalpercent goes to the dialog; currentpercent is just logged.
        NetworkUtils.updateProgress(totalpercent, "BOS / QOS snap uploading file $filenumber", "", pDialog)
        Log.e("Progress Status", "$currentpercent $totalpercent $filenumber");
    }
}
