/*
 * Drives a multi-step survey screen held in a ViewAnimator. Child 0 is shown while a job request
 * is made, one button advances a single child, and a second button jumps to the first chosen
 * survey form at child index survey + 2, tagging each chosen form so back navigation can find it.
 * Form adapters report camera taps through cameraListener, which records the form index, question
 * position and Survey, then gets storage permission before openCamera. The camera writes to a temp
 * file; onActivityResult downsamples it, saveImage writes a JPEG named from the file id and
 * question id, and galleryAddPic records it on the question and rebinds the visible form.
 */
package torbelor.scangrid.activities

import android.app.Activity
import android.app.AlertDialog
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.provider.MediaStore
import android.util.DisplayMetrics
import android.view.WindowManager
import android.widget.Button
import android.widget.Toast
import android.widget.ViewAnimator

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.io.File
import java.io.FileOutputStream
import java.io.IOException

import torbelor.scangrid.R
import torbelor.scangrid.adapters.SurveyFormAdapter
import torbelor.scangrid.objects.Survey
import torbelor.scangrid.threads.NetworkUtils
import torbelor.scangrid.utils.AnimationUtils
import torbelor.scangrid.utils.Constants
import torbelor.scangrid.utils.fixRotation

class SurveyActivity : AppCompatActivity() {
    companion object {
        /**
         * Request codes only need to differ from the other codes this activity handles. The
         * authority must match the app's declared FileProvider so getUriForFile can resolve the
         * temp photo.
         */
        private const val REQUEST_IMAGE_CAPTURE = 111
        private const val REQUEST_STORAGE_PERMISSION = 1
        private const val FILE_PROVIDER_AUTHORITY = "torbelor.scangrid.fileprovider"
    }

    /**
     * Holds the last resampled camera picture; null if decoding returned nothing.
     */
    private var mResultsBitmap: Bitmap? = null
    private var surveyFormAdapter: SurveyFormAdapter? = null
    /**
     * ind and pos hold the survey form index and question position from the latest camera tap.
     * They outlive the permission dialog and the camera activity, so the result can be tied back
     * to that question.
     */
    private var ind: Int? = null
    private var pos: Int? = null
    var rlItems: RecyclerView? = null
    var surveyData: Survey? = null
    /**
     * Exposed as a plain field for Java callers. The start button sorts it and treats each entry
     * as an offset from child 2.
     */
    @JvmField
    var surveys: ArrayList<Int> = arrayListOf()
    var viewAnimatorMain: ViewAnimator? = null
    var surveyLock: Boolean = false
    /**
     * Absolute path of the temp file the camera writes into; set by openCamera before launch and
     * read back in onActivityResult.
     */
    private var mTempPhotoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)
        surveyLock = false
        // Resets the shared job response to null before this screen issues its own request.
        NetworkUtils.setJobIdQueryResponseObject(null)
        val toolbar: Toolbar = findViewById(R.id.toolbar)
        setSupportActionBar(toolbar)
        viewAnimatorMain = findViewById(R.id.viewanimator_main)
        rlItems = findViewById(R.id.rl_items)
        val action = intent.action
        // Only an intent with the GET_JOB_DATA action starts loading a job. A missing JOB_ID extra
        // gives an empty string, and a missing bundle leaves jobId null.
        if (action != null && action == Constants.GET_JOB_DATA) {
            val bundle: Bundle? = intent.extras
            var jobId: String? = null
            if (bundle != null) {
                jobId = bundle.getString(Constants.JOB_ID, "")
            }
            val sfh = SurveyFormHandler()
            // Hands the animator and cameraListener to SurveyFormHandler together with the job id;
            // child 0 is then displayed.
            sfh.createRequest(this, viewAnimatorMain, jobId, cameraListener)
            viewAnimatorMain!!.displayedChild = 0
        }
        // Advances exactly one child, e.g. from 0 to 1. The forward animations are set first so
        // the switch is animated.
        findViewById<Button>(R.id.btn_start_bos_survey).setOnClickListener {
            viewAnimatorMain!!.outAnimation = AnimationUtils.outAnim
            viewAnimatorMain!!.inAnimation = AnimationUtils.inAnim
            viewAnimatorMain!!.displayedChild = viewAnimatorMain!!.displayedChild + 1
        }
        findViewById<Button>(R.id.start_survey).setOnClickListener {
            // Stores the file id through NetworkUtils before any form opens, since image file
            // names later read it back with getFileId.
            NetworkUtils.setFileId(NetworkUtils.getFILE_ID(), this)
            // Sorting makes surveys[0] the lowest chosen index. For example, choices [3, 1] become
            // [1, 3], so child 3 is displayed first.
            surveys.sort()
            if (surveys.size == 0) {
                Toast.makeText(this, "Choose atleast one survey", Toast.LENGTH_LONG).show()
            } else {
                for (survey in surveys) {
                    // Tags each chosen form child true; onBackPressed stops only on children that
                    // are tagged true or untagged.
                    viewAnimatorMain!!.getChildAt(survey + 2).setTag(R.id.showSurveyForm, true)
                }
                viewAnimatorMain!!.outAnimation = AnimationUtils.outAnim
                viewAnimatorMain!!.inAnimation = AnimationUtils.inAnim
                viewAnimatorMain!!.displayedChild = surveys[0] + 2
            }
        }


    }

    override fun onStop() {
        super.onStop()
    }

    var cameraListener: SurveyFormAdapter.SurveyFormClickListener = object : SurveyFormAdapter.SurveyFormClickListener {
        override fun onCameraClick(surveyFormPosition: Int, position: Int, survey: Survey) {
            ind = surveyFormPosition
            pos = position
            surveyData = survey
            // Permission is checked on every tap. If it is missing, ind and pos keep the tap so
            // onRequestPermissionsResult can open the camera once access is granted.
            if (ContextCompat.checkSelfPermission(applicationContext, android.Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
                ActivityCompat.requestPermissions(this@SurveyActivity, arrayOf(android.Manifest.permission.WRITE_EXTERNAL_STORAGE), REQUEST_STORAGE_PERMISSION)
            else
                ind?.let { pos?.let { it1 -> openCamera(it, it1) } }
        }
    }

    /**
     * Child 0 exits normally, and children at index 5 or above ask for confirmation before
     * finishing. Any middle child steps back to the nearest earlier child that is untagged or
     * tagged true.
     */
    override fun onBackPressed() {
        if (viewAnimatorMain!!.displayedChild == 0) {
            super.onBackPressed()
            finish()
        } else if (viewAnimatorMain!!.displayedChild <= 0 || viewAnimatorMain!!.displayedChild >= 5) {
            val alert: AlertDialog.Builder = AlertDialog.Builder(this)
            alert.setMessage("Do you want to go back ? ")
            alert.setPositiveButton(android.R.string.yes) { _, _ ->
                finish()
            }
            alert.setNegativeButton(android.R.string.no) { dialog, _ -> dialog.dismiss() }
            alert.show()
        } else {
            viewAnimatorMain!!.inAnimation = AnimationUtils.inAnim_back
            viewAnimatorMain!!.outAnimation = AnimationUtils.outAnim_back
            // E.g. from child 4, with child 3 tagged false and child 2 tagged true, i goes to 3
            // and then 2, so child 2 is shown. If no child qualifies, the display stays unchanged.
            var i = viewAnimatorMain!!.displayedChild - 1
            while (i >= 0) {
                if (viewAnimatorMain!!.getChildAt(i).getTag(R.id.showSurveyForm) == null) {
                    viewAnimatorMain!!.displayedChild = i
                    break
                }
                // Reached only when the tag is non-null; the cast expects a Boolean there.
                if (viewAnimatorMain!!.getChildAt(i).getTag(R.id.showSurveyForm) as Boolean) {
                    viewAnimatorMain!!.displayedChild = i
                    break
                }
                i--
            }
        }
    }

    /**
     * Only a successful REQUEST_IMAGE_CAPTURE result is handled. A cancelled capture leaves the
     * temp file and the question as they were.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                REQUEST_IMAGE_CAPTURE -> {
                    // The picture is read from mTempPhotoPath rather than from data, because the
                    // camera was told to write to that file through EXTRA_OUTPUT.
                    val imageBitmap = resamplePic(this, mTempPhotoPath)
                    mResultsBitmap = imageBitmap
                    if (imageBitmap != null) {
                        saveImage(imageBitmap)
                    }
                }
            }
        }

    }


    /**
     * Launches the camera only when some app resolves ACTION_IMAGE_CAPTURE and the temp file can
     * be created; otherwise the tap ends silently. The bundle goes to startActivityForResult as
     * launch options, carrying the form index and position as strings.
     */
    private fun openCamera(surveyFormPosition:Int,position:Int){
        val takePictureIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        if (takePictureIntent.resolveActivity(packageManager) != null) {
            // Create the File where the photo should go
            var photoFile: File? = null
            try {
                photoFile = createTempImageFile(this)
            } catch (ex: IOException) {
                // Error occurred while creating the File
                ex.printStackTrace()
            }
            // Continue only if the File was successfully created
            if (photoFile != null) {
                mTempPhotoPath = photoFile.absolutePath
                // The camera app gets a content URI from FileProvider, not a raw path, so it can
                // write into the app's external cache.
                val photoUri = FileProvider.getUriForFile(this, FILE_PROVIDER_AUTHORITY, photoFile)
                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri)
                try {
                    val extras = Bundle()
                    extras.putString("surveyFormPosition", surveyFormPosition.toString())
                    extras.putString("position", position.toString())
                    startActivityForResult(takePictureIntent, REQUEST_IMAGE_CAPTURE, extras)
                } catch (anfe: ActivityNotFoundException) {
                }
            }
        }
    }

    /**
     * Create a temporary image file. Don't forget to delete the image when you are done with it.
     *
     * @param context The context.
     * @return The temp image file
     * @throws IOException If error occurred.
     */
    @Throws(IOException::class)
    fun createTempImageFile(context: Context): File {
        // The prefix is the stored file id, then the tapped question's question_id, then an
        // underscore. If pos is null, concatenation inserts the text "null". createTempFile adds a
        // unique part, so repeated taps give distinct files.
        val imageFileName = NetworkUtils.getFileId(NetworkUtils.KEY_FILE_ID, this) + pos?.let { surveyData?.surveyQuestions?.get(it)?.question_id } + "_"
        // Location where this temp image is saved.
        val storageDir = context.externalCacheDir
        // Create temp image file.
        return File.createTempFile(imageFileName, ".jpg", storageDir)
    }

    /**
     * Writes the bitmap as a JPEG into NetworkUtils.getFilePath(), named file id + question_id +
     * .jpg, so a second photo for the same question overwrites the first. Returns the absolute
     * path. Returns null if writing throws or if the directory cannot be created.
     */
    private fun saveImage(image: Bitmap): String? {
        var savedImagePath: String? = null
        val imageFileName = NetworkUtils.getFileId(NetworkUtils.KEY_FILE_ID, this) + pos?.let { surveyData?.surveyQuestions?.get(it)?.question_id } + ".jpg"
        val storageDir = NetworkUtils.getFilePath()
        var success = true
        if (!storageDir.exists()) {
            // mkdir creates only the last directory level; missing parents make it return false.
            success = storageDir.mkdir()
        }
        if (success) {
            val imageFile = File(storageDir, imageFileName)
            savedImagePath = imageFile.absolutePath
            try {
                val fOut = FileOutputStream(imageFile)
                image.compress(Bitmap.CompressFormat.JPEG, Constants.IMAGE_COMPRESSION, fOut)
                fOut.close()
            } catch (e: Exception) {
                e.printStackTrace()
                return null
            }

            // Runs only after the stream is closed, so the scanner and the question record see a
            // finished file.
            galleryAddPic(this, savedImagePath, imageFileName)
        }
        return savedImagePath
    }


    /**
     * Asks the media scanner to index the file. Then, when child 2 or 3 is showing, stores path,
     * status and file name on the question at pos, and attaches a fresh adapter for form ind to
     * the current view's recycler view.
     */
    private fun galleryAddPic(context: Context, imagePath: String, imageFileName: String) {
        val mediaScanIntent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        val f = File(imagePath)
        val contentUri = Uri.fromFile(f)
        mediaScanIntent.data = contentUri
        context.sendBroadcast(mediaScanIntent)
        if (viewAnimatorMain != null && viewAnimatorMain?.displayedChild == 2 || viewAnimatorMain?.displayedChild == 3) {
            if (viewAnimatorMain != null && viewAnimatorMain?.currentView != null && pos != null) {
                val pos1 = pos
                if (surveyData?.surveyQuestions?.get(pos1!!) != null)
                    surveyData?.surveyQuestions?.get(pos1)!!.imgLocalPath = imagePath
                if (surveyData?.surveyQuestions?.get(pos1!!) != null)
                    surveyData?.surveyQuestions?.get(pos1)!!.imgStatus = true
                if (surveyData?.surveyQuestions?.get(pos1!!) != null)
                    surveyData?.surveyQuestions?.get(pos1)!!.imgId = imageFileName
                // The new adapter is built from the updated Survey, so the row at pos redraws with
                // the new image state. If ind is null, the list is left without an adapter.
                surveyFormAdapter = if (ind != null)
                    surveyData?.let { SurveyFormAdapter(this, ind!!, it, cameraListener) }
                else
                    null
                val rv: RecyclerView = viewAnimatorMain!!.currentView.findViewById(R.id.survey_recycler_view)
                rv.layoutManager = LinearLayoutManager(this)
                rv.adapter = surveyFormAdapter
                if (pos != null) surveyFormAdapter?.notifyItemChanged(pos!!)
            }
        }


    }

    /**
     * Reads only the photo bounds first, without decoding pixels. It then uses the smaller
     * whole-number ratio of photo to screen size as inSampleSize. E.g. a 4000x3000 photo on a
     * 1080x1920 screen gives min(3, 1) = 1, so it decodes at full size; BitmapFactory treats
     * values below 1 as 1.
     */
    private fun resamplePic(context: Context, imagePath: String?): Bitmap? {

        // Get device screen size information
        val metrics = DisplayMetrics()
        val manager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        manager.defaultDisplay.getMetrics(metrics)

        val targetH = metrics.heightPixels
        val targetW = metrics.widthPixels


        // Get the dimensions of the original bitmap
        val bmOptions = BitmapFactory.Options()
        bmOptions.inJustDecodeBounds = true
        BitmapFactory.decodeFile(imagePath, bmOptions)
        val photoW = bmOptions.outWidth
        val photoH = bmOptions.outHeight

        // Determine how much to scale down the image
        val scaleFactor = Math.min(
                photoW / targetW,
                photoH / targetH
        )

        // Decode the image file into a Bitmap sized to fill the view
        bmOptions.inJustDecodeBounds = false
        bmOptions.inSampleSize = scaleFactor

        var bitmap = BitmapFactory.decodeFile(imagePath, bmOptions)
        if (imagePath != null) {
            bitmap = fixRotation(bitmap, imagePath)
        }

        return bitmap
    }




    /**
     * Handles only the storage request. When granted, it resumes the pending tap from ind and pos;
     * otherwise a short toast is shown and the camera stays closed.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == REQUEST_STORAGE_PERMISSION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                ind?.let { pos?.let { it1 -> openCamera(it, it1) } }

            } else
                Toast.makeText(this, R.string.permission_denied, Toast.LENGTH_SHORT).show()
        }
    }

}
