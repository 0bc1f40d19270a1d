package torbelor.scangrid.threads

import android.app.ProgressDialog
import android.util.Log

import com.google.gson.Gson

import torbelor.scangrid.threads.pojo.ImageUploadResponse
import torbelor.scangrid.utils.FileUploader

class UploadImageFileCallback(private val pDialog: ProgressDialog) : FileUploader.FileUploaderCallback {

    override fun onError() {
        NetworkUtils.hideProgress(pDialog)
    }

    /**
     * Gson throws on a malformed response string, and then no uploaded files are deleted.
     */
    override fun onFinish(responses: Array<out String>) {
        NetworkUtils.hideProgress(pDialog)

        var imageUploadResponse:ImageUploadResponse
        val parsedImageUploadResponse = arrayListOf<ImageUploadResponse>()
        val gson = Gson()

        for (index in 0 until responses.size) {
            Log.e("RESPONSE $index", responses[index])
            imageUploadResponse = gson.fromJson(responses[index], ImageUploadResponse::class.java)
            parsedImageUploadResponse.add(imageUploadResponse)
        }
        // Runs only once every response has parsed; the list keeps the order of responses.
        NetworkUtils.deleteUploadedFiles(parsedImageUploadResponse)
    }

    override fun onProgressUpdate(currentpercent: Int, totalpercent: Int, filenumber: Int) {
        // Only the overall percentage drives the dialog; currentpercent is just logged.
        NetworkUtils.updateProgress(totalpercent, "BOS / QOS snap uploading file $filenumber", "", pDialog)
        Log.e("Progress Status", "$currentpercent $totalpercent $filenumber");
    }
}
