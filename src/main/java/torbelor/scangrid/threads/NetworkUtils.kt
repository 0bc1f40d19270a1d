/*
 * Runs the app's server calls for login, password expiry notices, job surveys, leaves, password
 * reset and BOS/QOS reports, and writes each result straight into the calling activity's views.
 * Every call gets its service from the one Retrofit instance cached in ApiClient and is enqueued,
 * so results arrive later in callbacks, after the calling method has returned. The survey flow
 * shares one held JobIdQueryResponseObject. jobIdQuery stores it and builds one form page per
 * survey in a ViewAnimator, and its survey objects are the ones handed to SurveyFormAdapter,
 * checked by each page's Next button and sent by submitSurvey, which then uploads photos and
 * clears the holder. Photo upload drives a ProgressDialog through UploadProgressListener and
 * deletes the local files the server names in its responses.
 */
package torbelor.scangrid.threads

import android.app.Activity
import android.app.AlertDialog
import android.app.ProgressDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import android.widget.ViewAnimator

import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.airbnb.lottie.LottieAnimationView
import com.github.mikephil.charting.charts.BarChart
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.BarData
import com.github.mikephil.charting.data.BarDataSet
import com.github.mikephil.charting.data.BarEntry
import com.github.mikephil.charting.formatter.IndexAxisValueFormatter
import com.github.mikephil.charting.formatter.ValueFormatter
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.gson.Gson

import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import kotlin.jvm.JvmStatic
import kotlin.math.roundToInt

import okhttp3.OkHttpClient

import org.json.JSONException
import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

import torbelor.scangrid.MyApplication
import torbelor.scangrid.R
import torbelor.scangrid.activities.CriticalObservationActivity
import torbelor.scangrid.activities.LeavesActivity
import torbelor.scangrid.activities.MainActivity
import torbelor.scangrid.activities.ResetPasswordActivity
import torbelor.scangrid.activities.SurveyActivity
import torbelor.scangrid.activities.VendorLogin
import torbelor.scangrid.activities.WebViewActivity
import torbelor.scangrid.adapters.CriticalObservationAdapter
import torbelor.scangrid.adapters.SurveyFormAdapter
import torbelor.scangrid.adapters.SurveyOptionAdapter
import torbelor.scangrid.objects.SurveyOption
import torbelor.scangrid.threads.interceptors.ResponseHeaderInterceptor
import torbelor.scangrid.threads.interfaces.JobsService
import torbelor.scangrid.threads.interfaces.UserService
import torbelor.scangrid.threads.pojo.CriticalObservationData
import torbelor.scangrid.threads.pojo.EmpAuthRequest
import torbelor.scangrid.threads.pojo.EmpAuthResponse
import torbelor.scangrid.threads.pojo.ImageResponseBody
import torbelor.scangrid.threads.pojo.ImageUploadResponse
import torbelor.scangrid.threads.pojo.JobIdQueryRequest
import torbelor.scangrid.threads.pojo.JobIdQueryResponse
import torbelor.scangrid.threads.pojo.JobIdQueryResponseObject
import torbelor.scangrid.threads.pojo.JobSubmitResponse
import torbelor.scangrid.threads.pojo.LeaveResponseObject
import torbelor.scangrid.threads.pojo.LeavesRequest
import torbelor.scangrid.threads.pojo.PasswordResetRequest
import torbelor.scangrid.threads.pojo.PasswordResetResponse
import torbelor.scangrid.threads.pojo.PasswordValidityResponse
import torbelor.scangrid.threads.pojo.ReportCriticalObservationRequest
import torbelor.scangrid.threads.pojo.ReportCriticalObservationResponse
import torbelor.scangrid.threads.pojo.ReportPlanVsDoneRequest
import torbelor.scangrid.threads.pojo.ReportPlanVsDoneResponse
import torbelor.scangrid.threads.pojo.ReportSafeUnsafeRequest
import torbelor.scangrid.threads.pojo.ReportSafeUnsafeResponse
import torbelor.scangrid.threads.pojo.VendorLoginRequest
import torbelor.scangrid.threads.pojo.VendorLoginResponse
import torbelor.scangrid.utils.AnimationUtils
import torbelor.scangrid.utils.Constants
import torbelor.scangrid.utils.FileUploader

public object NetworkUtils {

    /**
     * Shared-preferences key under which setFileId stores the file id; getFileId takes its key as
     * a parameter and may be given this constant.
     */
    const val KEY_FILE_ID = "file_id"

    /**
     * Survey job currently being filled in. Null means none is loaded, and jobIdQuery only stores
     * a new response while it is null. submitSurvey sets it back to null only after a 200 reply,
     * so after a failed submit the same object, with its metaData attached, stays here.
     */
    private var jobIdQueryResponseObject: JobIdQueryResponseObject? = null


    fun getJobIdQueryResponseObject(): JobIdQueryResponseObject? {
        return jobIdQueryResponseObject
    }

    fun setJobIdQueryResponseObject(jobIdQueryResponseObject: JobIdQueryResponseObject?) {
        this.jobIdQueryResponseObject = jobIdQueryResponseObject
    }

    /**
     * Lazily built HTTP client shared by every call in this file. The first getClient() fixes
     * which OkHttpClient all later requests use.
     */
    object ApiClient {
        /**
         * Built on the first getClient() and reused afterwards; nothing here resets it.
         */
        private var retrofit: Retrofit? = null

        /**
         * Built when ApiClient is first touched, so MyApplication must already hold its context by
         * then. Every request passes through ResponseHeaderInterceptor.
         */
        private var okHttpClient: OkHttpClient = OkHttpClient().newBuilder()
            .addInterceptor(
                ResponseHeaderInterceptor(
                    MyApplication.getMyApplicationContext()
                )
            )
            .build()

        fun getOkHttpClient(): OkHttpClient {
            return okHttpClient
        }

        /**
         * Takes effect only if called before the first getClient(), because the cached Retrofit
         * captures the client when it is built and is never rebuilt.
         */
        fun setOkHttpClient(okHttpClient: OkHttpClient) {
            this.okHttpClient = okHttpClient
        }

        /**
         * Builds the Retrofit instance once, with Gson converting request and response bodies,
         * then returns the cached one. The return type is nullable although the value is set
         * before it is returned, which is why every caller uses ?. on it.
         */
        fun getClient(): Retrofit? {
            if (retrofit == null) {
                retrofit = Retrofit.Builder()
                    .client(getOkHttpClient())
                    .baseUrl("https://scangrid-api.example/")
                    .addConverterFactory(GsonConverterFactory.create())
                    .build()
            }
            return retrofit
        }

    }

    //*********For Employee Login**************************
    @JvmStatic
    fun getEmployeeAuthentication(
        code: String,
        webViewActivity: WebViewActivity
    ) {
        // A service proxy is created on each call; only the Retrofit instance behind it is shared.
        val apiService = ApiClient.getClient()?.create(UserService::class.java)
        val call = apiService?.getEmployeeAuthenticationApi(EmpAuthRequest(code))
        // Retrofit on Android runs these callbacks on the main thread, which is why they can touch
        // the activity's views and dialogs directly.
        call?.enqueue(object : Callback<EmpAuthResponse> {
            override fun onResponse(call: Call<EmpAuthResponse>, response: Response<EmpAuthResponse>) {
                System.out.print("here .... ")
                // Only a 200 with a non-empty token completes login. Any other status, or an empty
                // token, shows the same dialog as a transport failure.
                if (response.code() != 200 || response.body()?.token.isNullOrEmpty()) {
                    // Calling this object's own onFailure reuses the unauthorised dialog; the
                    // Throwable carries only the HTTP status message.
                    onFailure(call, Throwable(response.message()))
                    return
                }
                if (response.code() == 200) {
                    if(!response.body()?.token.isNullOrEmpty()){
                        try {
                            // The user details go back to the caller as a JSON string in the
                            // "MESSAGE" extra, with the result code Constants.LoginRequestCode.
                            // The token is also stored on MyApplication so later report calls can
                            // read it with getToken().
                            val myAppIntent = Intent()
                            val userDetails = JSONObject()
                            // Keys are the ones the caller parses. key_username takes the body's
                            // t_no and key_user_type is the employee constant; the vendor login
                            // below writes the same keys.
                            userDetails.put("key_user_email", response.body()?.email)
                            userDetails.put("key_username", response.body()?.t_no)
                            userDetails.put("key_user_type", Constants.PG_EMPLOYEE)
                            userDetails.put("key_user_role", response.body()?.role)
                            userDetails.put("key_id", response.body()?._id)
                            userDetails.put("key_user_token", response.body()?.token)

                            (webViewActivity.application as MyApplication).setToken(response.body()?.token)

                            // Set the JSON object in the intent.
                            myAppIntent.putExtra("MESSAGE", userDetails.toString())

                            // Set the result of this activity.
                            webViewActivity.setResult(Constants.LoginRequestCode, myAppIntent)

                            // Close this activity.
                            webViewActivity.finish()

                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // Handles both real transport errors and the refused responses sent here from
            // onResponse, so the dialog text is the same for every failure.
            override fun onFailure(call: Call<EmpAuthResponse>, t: Throwable) {
                t.printStackTrace()
                Log.d(Constants.TAG, t.message.toString())
                // A transport failure or a refused code shows the unauthorised dialog. Pressing OK
                // closes this activity as well.
                val dialog = AlertDialog.Builder(webViewActivity)
                dialog.setTitle("Unauthorised")
                dialog.setMessage(webViewActivity.resources.getString(R.string.unauthorised_access))
                dialog.setPositiveButton(android.R.string.ok,
                    DialogInterface.OnClickListener { dialogInterface, _ ->
                        dialogInterface.dismiss()
                        // Finishes the login activity without setting a result; the caller can
                        // only tell this apart by the missing "MESSAGE" extra.
                        webViewActivity.finish()
                    })
                dialog.show()
            }
        })
    }

    //************For Vendor Login APi******************
    @JvmStatic
    fun vendorLogin(vendorLoginActivity: VendorLogin, username: String, password: String) {
        // Vendor login: on success it returns the same JSON shape as the employee login, marked as
        // a vendor user.
        val apiService = ApiClient.getClient()?.create(UserService::class.java)
        val reqData = VendorLoginRequest(username, password)
        val call = apiService?.vendorLogin(reqData)
        call?.enqueue(object : Callback<VendorLoginResponse?> {
            override fun onResponse(
                call: Call<VendorLoginResponse?>,
                response: Response<VendorLoginResponse?>
            ) {
                // The spinner is hidden before the status code is checked, so every outcome below
                // leaves it hidden.
                vendorLoginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.INVISIBLE
                Log.d("TAG", response.code().toString() + "")
                // The status checks run in order. A 200 with success finishes the activity. A 200
                // with success false toasts the HTTP message. A 200 with no body or no inner
                // response shows nothing. 500 and above toasts the server message, 400 to 499
                // shows the credentials message, and anything else is unknown. Testing >= 500
                // before >= 400 keeps a 503 from being reported as bad credentials; a 401 falls
                // through to "Invalid username password".
                if (response.code() == 200) {
                    if (response.body() != null) {
                        val responseObj = response.body()!!.response
                        if (responseObj != null) {
                            if (responseObj.success) {
                                val userDetails = JSONObject()
                                userDetails.put("key_user_email", responseObj.email)
                                userDetails.put("key_username", responseObj.username)
                                userDetails.put("key_user_token", responseObj.token)
                                userDetails.put("key_id", responseObj._id)
                                userDetails.put("key_user_role", responseObj.role)
                                userDetails.put("key_user_type", Constants.PG_VENDOR)

                                (vendorLoginActivity.application as MyApplication).setToken(responseObj.token)
                                val myAppIntent = Intent()
                                myAppIntent.putExtra("MESSAGE", userDetails.toString())

                                // Set the result of this activity.
                                vendorLoginActivity.setResult(Constants.LoginRequestCode, myAppIntent)

                                // Close this activity.
                                vendorLoginActivity.finish()
                            } else {
                                // A failed login inside a 200 reply shows response.message(), the
                                // HTTP reason phrase, not a field of the body.
                                Toast.makeText(
                                    MyApplication.getMyApplicationContext(),
                                    response.message(),
                                    Toast.LENGTH_SHORT
                                ).show()
                            }
                        }
                    }
                } else if (response.code() >= 500) {
                    Toast.makeText(
                        MyApplication.getMyApplicationContext(),
                        response.message(),
                        Toast.LENGTH_SHORT
                    ).show()
                } else if (response.code() >= 400) {
                    Toast.makeText(
                        MyApplication.getMyApplicationContext(),
                        "Invalid username password",
                        Toast.LENGTH_SHORT
                    ).show()
                } else {
                    Toast.makeText(
                        MyApplication.getMyApplicationContext(),
                        "Unknown error occurred",
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }

            override fun onFailure(call: Call<VendorLoginResponse?>, t: Throwable) {
                // Cancels the failed call before hiding the spinner and toasting the throwable's
                // message.
                call.cancel()
                vendorLoginActivity.findViewById<ProgressBar>(R.id.progressBar).visibility =
                    View.INVISIBLE
                Toast.makeText(
                    MyApplication.getMyApplicationContext(),
                    "Request failed " + t.message,
                    Toast.LENGTH_SHORT
                ).show()
            }
        })
    }

    @JvmStatic
    fun checkPasswordValidity(mActivity: MainActivity, _id : String, token : String) : Boolean{

        var isPasswordChangeRequired = false

        val preferences = mActivity.applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
        val txtPasswordValidity = mActivity.findViewById<AppCompatTextView>(R.id.txtPasswordValidity)
        // A selected TextView is the state that lets a marquee ellipsize scroll its text, if the
        // layout sets one.
        txtPasswordValidity.isSelected = true
        // One editor is shared by the immediate apply below and by whichever callback runs later.
        // Each callback commits its own changes with its own apply.
        val editor = preferences!!.edit()

        val apiService = ApiClient.getClient()?.create(UserService::class.java)
        val call = apiService?.passwordValidity( token, _id )
        call?.enqueue(object : Callback<PasswordValidityResponse?> {
            override fun onResponse(call: Call<PasswordValidityResponse?>, response: Response<PasswordValidityResponse?>
            ) {

                // A 2xx reply with success true stores the three values and shows the notification
                // text. A 2xx reply with success false changes neither the preferences nor the
                // banner. Any non-2xx reply clears the flag and hides the banner.
                if(response.isSuccessful){

                    // A 2xx reply is assumed to carry a body here.
                    val responseBody = response.body()!!

                    if(responseBody.success)
                    {
                        System.out.print("Here ................ 1")
                        isPasswordChangeRequired = true
                        editor.putBoolean("key_notification_required", responseBody.notification_required)
                        editor.putString("key_expiryDate", responseBody.expiryDate)
                        editor.putString("key_notification", responseBody.notification)

                        txtPasswordValidity.visibility = View.VISIBLE
                        txtPasswordValidity.text =  responseBody.notification
                    }

                }
                else
                {
                    System.out.print("Here ................ 2")
                    isPasswordChangeRequired = false
                    editor.putBoolean("key_notification_required", false)
                    txtPasswordValidity.visibility = View.GONE
                }
                // The response arrives after the outer apply(), so persist the values here.
                editor.apply()
            }

            // A transport failure is treated like a non-2xx reply: the flag is cleared and the
            // banner hidden.
            override fun onFailure(call: Call<PasswordValidityResponse?>, t: Throwable) {
                System.out.print("Here ................ 3" + t.stackTrace)
                isPasswordChangeRequired = false
                editor.putBoolean("key_notification_required", false)
                txtPasswordValidity.visibility = View.GONE
                editor.apply()
            }
        })

        editor.apply()

        return isPasswordChangeRequired
    }

    @JvmStatic
    fun jobIdQuery(
        mActivity: SurveyActivity,
        viewAnimatorMain: ViewAnimator,
        jobId: String,
        token: String,
        itemClickListener: SurveyFormAdapter.SurveyFormClickListener
    ) {

        val apiService = ApiClient.getClient()?.create(JobsService::class.java)
        val reqData = JobIdQueryRequest(jobId)
        val call = apiService?.query(token,reqData)
        call?.enqueue(object : Callback<JobIdQueryResponse?> {
            override fun onResponse(
                call: Call<JobIdQueryResponse?>,
                response: Response<JobIdQueryResponse?>
            ) {
                // Any status other than 200 is treated as a bad code, and the activity closes at
                // once.
                if (response.code() != 200) {
                    Toast.makeText(mActivity,"Invalid QR Code or Server Error", Toast.LENGTH_LONG).show()
                    mActivity.finish()
                }
                else {
                    //lock the form populate process
                    if (!mActivity.surveyLock && getJobIdQueryResponseObject() == null) {
                        // surveyLock is set right after storing, so any later response to this
                        // activity takes the locked branch.
                        setJobIdQueryResponseObject(response.body()?.response)
                        mActivity.surveyLock = true
                        // success false means the server refused the code; the activity is closed
                        // after a toast.
                        if(getJobIdQueryResponseObject()?.success!!) {
                            // *************************POPULATING FORM STEP 1*********************************************************
                            Toast.makeText(mActivity,"Processing survey from QR Code", Toast.LENGTH_LONG).show()
                            // Fills the survey-option list from the same object, in surveyList
                            // order, before the form pages are built.
                            populateSurveyOptions(mActivity, getJobIdQueryResponseObject()!!)
                            // 1.get list from main response
                            // 2.Loop through each survey question
                            // 3.Inside loop assign -> question.answerOptionSelected = new ArrayList<>();
                            // 4.Inside loop create another loop to add false to all the answers
                            for (survey in getJobIdQueryResponseObject()!!.surveyList!!) {
                                for (surveyQuestion in survey.surveyQuestions) {

                                    // Gives each answer option a false flag, so the selection list
                                    // has the same length as answerOptions. For example, 4 options
                                    // give [false, false, false, false]. The Next-button check
                                    // below indexes answerOptions with a position found in this
                                    // list, so the two must stay in step.
                                    surveyQuestion.answerOptionSelected = ArrayList()

                                    for (i in surveyQuestion.answerOptions.indices) {
                                        surveyQuestion.answerOptionSelected.add(false)
                                    }
                                }
                            }


                            // *************************POPULATING FORM STEP 2*********************************************************
                            var count = 2 // we already have two views - step1, step2 = 2 views added already, now we add new views
                            // The application context is enough for inflating the form pages,
                            // because the pages get their parent only when added to
                            // viewAnimatorMain.
                            val inflater = LayoutInflater.from(MyApplication.getMyApplicationContext())
                            val it = getJobIdQueryResponseObject()!!.surveyList!!.iterator()
                            while (it.hasNext()) {
                                val survey = it.next()
                                // Position of this survey in surveyList, handed to
                                // SurveyFormAdapter as the step index. indexOf compares with
                                // equals, so it is the first equal survey's position.
                                val survey_step_index = getJobIdQueryResponseObject()!!.surveyList!!.indexOf(survey)
                                val newForm: View = inflater.inflate(R.layout.survey_form, null)
                                val rv = newForm.findViewById<RecyclerView>(R.id.survey_recycler_view)
                                rv.setHasFixedSize(false)
                                // Each page's Next button checks only its own survey, captured by
                                // the closure. It then moves to the next page that is marked to be
                                // shown.
                                newForm.findViewById<Button>(R.id.btnNext)
                                    .setOnClickListener(object : View.OnClickListener {
                                        override fun onClick(view: View) {
                                            // ************** FORM VALIDATION FOR EVERY STEP ***************************
                                            var isFormInvalid = false
                                            var isAnswerNotSelected = false
                                            var formError = "Form validation failed"
                                            var formErrorAnswer = "Please answer all the questions"
                                            // Stops at the first question that breaks a rule, so
                                            // only one of the two flags can end up true. For
                                            // example, if question 2 has no answer, the toast
                                            // reads "Please answer question no. 2" and later
                                            // questions are not checked.
                                            for (surveyQuestion in survey.surveyQuestions) {
                                                var answerFound = false
                                                var selectedAnswerIndex = -1
                                                // Takes the first option flagged true. For [false,
                                                // true, false], indexOf(true) gives 1, the same
                                                // position the loop stopped at.
                                                for (answer in surveyQuestion.answerOptionSelected) {
                                                    if (answer) {
                                                        answerFound = true
                                                        selectedAnswerIndex =
                                                            surveyQuestion.answerOptionSelected.indexOf(answer)
                                                        break
                                                    }
                                                }
                                                if (!answerFound) {
                                                    isAnswerNotSelected = true
                                                    val noAnsQuestionNo: Int =
                                                        survey.surveyQuestions.indexOf(
                                                            surveyQuestion
                                                        ) + 1
                                                    formErrorAnswer = "Please answer question no. $noAnsQuestionNo"
                                                    break
                                                } else {
                                                    // An answer whose option text equals Constants.UC,
                                                    // ignoring case, must come with a remark.
                                                    if (surveyQuestion.answerOptions[selectedAnswerIndex]
                                                            .equals(Constants.UC, ignoreCase = true)
                                                    ) {
                                                        // An empty remark counts as missing, just like a
                                                        // null one.
                                                        if (surveyQuestion.remarkGiven
                                                                .equals("", ignoreCase = true) ||
                                                            surveyQuestion.remarkGiven == null
                                                        ) {
                                                            formError =
                                                                ("You have selected U/C for question no. "
                                                                        + (survey.surveyQuestions.indexOf(
                                                                    surveyQuestion
                                                                ) + 1) + " but haven't provided remark")
                                                            isFormInvalid = true
                                                            break
                                                        }
                                                    }
                                                }
                                            }
                                            // A missing U/C remark and a missing answer each have
                                            // their own message. The page only changes when
                                            // neither flag is set.
                                            if (isFormInvalid) {
                                                Toast.makeText(MyApplication.getMyApplicationContext(), formError, Toast.LENGTH_LONG).show()
                                            } else if (isAnswerNotSelected) {
                                                Toast.makeText(MyApplication.getMyApplicationContext(), formErrorAnswer, Toast.LENGTH_LONG).show()
                                            } else {
                                                // The animations must be set before displayedChild
                                                // changes, otherwise the switch does not use them.
                                                viewAnimatorMain.setOutAnimation(AnimationUtils.outAnim)
                                                viewAnimatorMain.setInAnimation(AnimationUtils.inAnim)
                                                // Show the next form that is marked to be shown
                                                var showNextIndex = viewAnimatorMain.displayedChild + 1
                                                val finalCount = viewAnimatorMain.childCount - 1
                                                // On the last child there is no next index, so the
                                                // button does nothing.
                                                if (showNextIndex <= finalCount) {
                                                    while (viewAnimatorMain.getChildAt(showNextIndex)
                                                            .getTag(R.id.showSurveyForm) != null
                                                    ) {
                                                        val showThisSurvey = viewAnimatorMain.getChildAt(
                                                            showNextIndex
                                                        ).getTag(R.id.showSurveyForm) as Boolean
                                                        if (showThisSurvey) {
                                                            viewAnimatorMain.displayedChild = showNextIndex
                                                            return
                                                        }
                                                        if (showNextIndex == finalCount) return
                                                        showNextIndex += 1
                                                    }
                                                    viewAnimatorMain.displayedChild = showNextIndex
                                                }
                                            }
                                        }
                                    })
                                // The page header shows the survey's title.
                                val rv_form_header = newForm.findViewById<TextView>(R.id.survey_form_header)
                                rv_form_header.text = survey.title
                                val surveyFormAdapter = SurveyFormAdapter(
                                    mActivity,
                                    survey_step_index,
                                    survey,
                                    itemClickListener
                                )
                                rv.adapter = surveyFormAdapter
                                rv.layoutManager = LinearLayoutManager(MyApplication.getMyApplicationContext())
                                // Pages start tagged false, so the Next walk above skips them
                                // until their tag is set to true.
                                newForm.setTag(R.id.showSurveyForm, false)
                                // Inserting at count keeps the survey pages in surveyList order
                                // right after the two step views, and pushes any later children,
                                // such as the page submitSurvey moves to with showNext, behind
                                // them. With surveys A and B, A goes to index 2 and B to index 3.
                                viewAnimatorMain.addView(newForm, count)
                                count++
                            }
                            // The job details appear only after every page is built; the spinner
                            // is hidden at the same moment.
                            val jobDetailsView = mActivity.findViewById<View>(R.id.jobDetailsView)
                            mActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
                            jobDetailsView.visibility = View.VISIBLE

                            val jobDetailsArray: MutableList<String> = mutableListOf()
                            // Each jobDetail entry becomes one "key: value" row, in the map's
                            // iteration order.
                            for((key, value) in getJobIdQueryResponseObject()!!.jobDetail!!){
                                jobDetailsArray.add("$key: $value")
                            }

                            val myAdapter = ArrayAdapter<String>(mActivity, R.layout.job_detail_list_item, jobDetailsArray)
                            val jobDetailsList = mActivity.findViewById<ListView>(R.id.jobDetailsList)
                            jobDetailsList.adapter = myAdapter

                        } else {

                            Toast.makeText(MyApplication.getMyApplicationContext(),
                                "Something went wrong",
                                Toast.LENGTH_LONG
                            ).show()
                            mActivity.finish()
                        }
                    } else {

                        // Raised when a job is already held or the activity is locked; the
                        // existing pages and answers stay as they are.
                        Toast.makeText(mActivity,"Got new response when survey is locked", Toast.LENGTH_LONG).show()
                        Log.d(Constants.TAG,"Got new response when survey is locked")
                    }
                }
            }

            // A transport failure only hides the spinner; the activity stays open with no pages
            // added.
            override fun onFailure(call: Call<JobIdQueryResponse?>, t: Throwable) {
                Log.e(Constants.TAG, t.message.toString())
                mActivity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            }
        })
    }

    @JvmStatic
    fun submitSurvey(mActivity: SurveyActivity,
                     viewAnimatorMain: ViewAnimator,
                     jobId: String,
                     email : String,
                     token: String, role : String, _id : String, responsiblePerson : String) {

        // user_id is filled with the email, not with the _id, which has its own key.
        val metaDataHashMap: HashMap<String, Any> = HashMap<String, Any>()
        metaDataHashMap["user_id"] = email
        metaDataHashMap["job_id"] = jobId
        metaDataHashMap["responsible_person"] = responsiblePerson
        metaDataHashMap["role"] = role
        metaDataHashMap["_id"] = _id

        // The metadata is attached to the held object itself, so it is still present if the submit
        // has to be sent again. The request body is a map with the single key "response".
        getJobIdQueryResponseObject()?.metaData = metaDataHashMap
        val requestHashMap = HashMap<String, JobIdQueryResponseObject>()
        requestHashMap["response"] = getJobIdQueryResponseObject()!!

        val apiService = ApiClient.getClient()?.create(JobsService::class.java)
        val call = apiService?.submit(token,requestHashMap)

        // Logs the whole request JSON, answers and metadata included.
        Log.d(Constants.TAG, Gson().toJson(requestHashMap))

        call?.enqueue(object : Callback<JobSubmitResponse?> {
            override fun onResponse(
                call: Call<JobSubmitResponse?>,
                response: Response<JobSubmitResponse?>
            ) {
                // The submit spinner is hidden before the status is checked, on every reply.
                mActivity.findViewById<ProgressBar>(R.id.progressBarSubmit).visibility = View.GONE

                if (response.code() == 200) {
                    // Collects one file per question that has a local image path, and only from
                    // surveys marked attempted.
                    val selectedImages: ArrayList<File> = ArrayList()
                    for (survey in getJobIdQueryResponseObject()!!.surveyList!!) {
                        if (survey.attempted) {
                            for (surveyQuestion in survey.surveyQuestions) {
                                if (surveyQuestion.imgLocalPath != null) {
                                    val imgFile = File(surveyQuestion.imgLocalPath!!)
                                    selectedImages.add(imgFile)
                                }
                            }
                        }
                    }

                    //******************Uploading Image******************************
                    NetworkUtils.uploadImageFile(mActivity, selectedImages)


                    // ****** SHOW GOOD / EXCELLENT SMILEY *************************
                    val responseBody = response.body()!!
                    val preferences = mActivity.applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
                    // The saved username is used in the result messages; the value "N/A", in any
                    // case, is replaced by the email.
                    var userName: String? = preferences!!.getString("key_username", "")
                    // processed false means the server took the request but did not score it; only
                    // a retry toast is shown and no page changes.
                    if (responseBody.processed!!) {
                        if (userName.equals("N/A", ignoreCase = true)) {
                            userName = email
                        }

                        // Picks the BOS smiley by unsafe compliance. A value above 0 and up to 20
                        // is Good, above 20 is Excellent, and 0 or below is the sad face with the
                        // low message. For example, 15.6 gives Good with "15%", 35 gives Excellent
                        // with "35%", and 0 gives the sad face with "0%".
                        if (responseBody.data?.bosAttempted!!) {
                            if (responseBody.data!!.bosUnsafeCompliance!! <= 20 && responseBody.data!!.bosUnsafeCompliance!! > 0) {
                                mActivity.findViewById<LottieAnimationView>(R.id.bos_compliance_animation)
                                    .setAnimation(R.raw.good_smiley_emoji)
                                mActivity.findViewById<TextView>(R.id.bos_compliance_animation_message)
                                    .setText(
                                        mActivity.getString(R.string.compliance_high_message, userName,
                                            "Good",
                                            addPercent(responseBody.data!!.bosUnsafeCompliance!!)
                                        )
                                    )
                            } else if (responseBody.data!!.bosUnsafeCompliance!! > 20) {
                                mActivity.findViewById<LottieAnimationView>(R.id.bos_compliance_animation)
                                    .setAnimation(R.raw.excellent_smiley_emoji)
                                mActivity.findViewById<TextView>(R.id.bos_compliance_animation_message)
                                    .setText(
                                        mActivity.getString(R.string.compliance_high_message, userName,
                                            "Excellent",
                                            addPercent(responseBody.data!!.bosUnsafeCompliance!!)
                                        )
                                    )
                            } else {
                                mActivity.findViewById<LottieAnimationView>(R.id.bos_compliance_animation)
                                    .setAnimation(R.raw.sad_smiley_emoji)
                                mActivity.findViewById<TextView>(R.id.bos_compliance_animation_message)
                                    .setText(
                                        mActivity.getString(R.string.bos_compliance_low_message, userName,
                                            addPercent(responseBody.data!!.bosUnsafeCompliance!!)
                                        )
                                    )
                            }
                        }

                        // Same thresholds and messages as BOS, applied to the QOS value and its
                        // own views.
                        if (responseBody.data!!.qosAttempted!!) {
                            //*****   QOS ****************
                            if (responseBody.data!!.qosUnsafeCompliance!! <= 20 && responseBody.data!!.qosUnsafeCompliance!! > 0) {
                                mActivity.findViewById<LottieAnimationView>(R.id.qos_compliance_animation)
                                    .setAnimation(R.raw.good_smiley_emoji)
                                mActivity.findViewById<TextView>(R.id.qos_compliance_animation_message)
                                    .setText(
                                        mActivity.getString(R.string.compliance_high_message, userName,
                                            "Good",
                                            addPercent(responseBody.data!!.qosUnsafeCompliance!!)
                                        )
                                    )
                            } else if (responseBody.data!!.qosUnsafeCompliance!! > 20) {
                                mActivity.findViewById<LottieAnimationView>(R.id.qos_compliance_animation)
                                    .setAnimation(R.raw.excellent_smiley_emoji)
                                mActivity.findViewById<TextView>(R.id.qos_compliance_animation_message)
                                    .setText(
                                        mActivity.getString(R.string.compliance_high_message, userName,
                                            "Excellent",
                                            addPercent(responseBody.data!!.qosUnsafeCompliance!!)
                                        )
                                    )
                            } else {
                                mActivity.findViewById<LottieAnimationView>(R.id.qos_compliance_animation)
                                    .setAnimation(R.raw.sad_smiley_emoji)
                                mActivity.findViewById<TextView>(R.id.qos_compliance_animation_message)
                                    .setText(
                                        mActivity.getString(R.string.qos_compliance_low_message, userName,
                                            addPercent(responseBody.data!!.qosUnsafeCompliance!!)
                                        )
                                    )
                            }
                        }

                        // Moves to the child after the current page before the result sections are
                        // shown or hidden.
                        viewAnimatorMain.showNext()
                        // SHOW BOS / QOS RESULT SECTIONS BASED ON WHAT WAS ATTEMPTED
                        if (responseBody.data!!.bosAttempted == true && responseBody.data!!.qosAttempted == true) {
                            mActivity.findViewById<ConstraintLayout>(R.id.llBosSurvey).visibility = View.VISIBLE
                            mActivity.findViewById<ConstraintLayout>(R.id.llQosSurvey).visibility = View.VISIBLE
                        } else if (responseBody.data!!.bosAttempted == true && responseBody.data!!.qosAttempted == false) {
                            mActivity.findViewById<ConstraintLayout>(R.id.llBosSurvey).visibility = View.VISIBLE
                            mActivity.findViewById<ConstraintLayout>(R.id.llQosSurvey).visibility = View.GONE
                        } else if (responseBody.data!!.bosAttempted == false && responseBody.data!!.qosAttempted == true) {
                            mActivity.findViewById<ConstraintLayout>(R.id.llBosSurvey).visibility = View.GONE
                            mActivity.findViewById<ConstraintLayout>(R.id.llQosSurvey).visibility = View.VISIBLE
                        } else {
                            mActivity.findViewById<ConstraintLayout>(R.id.llBosSurvey).visibility = View.GONE
                            mActivity.findViewById<ConstraintLayout>(R.id.llQosSurvey).visibility = View.GONE
                            Toast.makeText(MyApplication.getMyApplicationContext(),
                                "Unable to process the survey. Please retry.",
                                Toast.LENGTH_LONG)
                                .show()
                        }
                        // The done button only closes the activity; the holder has already been
                        // cleared below by then.
                        mActivity.findViewById<Button>(R.id.btn_survey_done)
                            .setOnClickListener(object : View.OnClickListener {
                                override fun onClick(view: View) {
                                    mActivity.finish()
                                }
                            })
                    } else {
                        Toast.makeText(MyApplication.getMyApplicationContext(),
                            "Unable to process the survey. Please retry.",
                            Toast.LENGTH_LONG
                        ).show()
                    }

                    // Cleared after every 200 reply, scored or not, so the next jobIdQuery can
                    // store a new job. Other statuses and failures leave it set.
                    setJobIdQueryResponseObject(null)

                } else {

                    //make a firebase log
                    val firebaseAnalytics = FirebaseAnalytics.getInstance(mActivity)
                    val bundle = Bundle()
                    bundle.putString("req", getJobIdQueryResponseObject().toString())
                    bundle.putString("res", response.raw().toString())
                    firebaseAnalytics.logEvent(Constants.SUBMIT_FAIL_EVENT, bundle)

                    Toast.makeText(MyApplication.getMyApplicationContext(),
                        "Unable to submit the survey. Please retry.",
                        Toast.LENGTH_LONG)
                        .show()
                }
            }

            // A transport failure leaves the held object and the current page unchanged, so the
            // user can press submit again.
            override fun onFailure(call: Call<JobSubmitResponse?>, t: Throwable) {
                Log.e("Scangrid", t.message.toString())
                mActivity.findViewById<ProgressBar>(R.id.progressBarSubmit).visibility = View.GONE
                Toast.makeText(MyApplication.getMyApplicationContext(),
                    "Unable to submit the form data. Please retry.",
                    Toast.LENGTH_LONG)
                    .show()
            }
        })
    }

    @JvmStatic
    fun submitLeaves(
        activity: LeavesActivity,
        token: String,
        reqData: LeavesRequest
    ) {
        val apiService = ApiClient.getClient()?.create(UserService::class.java)
        val call = apiService?.submitLeaves(token,reqData)
        call?.enqueue(object : Callback<LeaveResponseObject?> {
            override fun onFailure(call: Call<LeaveResponseObject?>, t: Throwable) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                // Even on failure, OK opens MainActivity, because showAlert is given
                // redirectStatus true.
                val myAppIntent = Intent(activity, MainActivity::class.java)
                showAlert(activity,"Error","Failed! Please try after sometime.", true, myAppIntent )
            }
            override fun onResponse(
                call: Call<LeaveResponseObject?>,
                response: Response<LeaveResponseObject?>
            ) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                if(response.isSuccessful){
                    val myAppIntent = Intent(activity, MainActivity::class.java)
                    showAlert(activity,"Success","Leave applied successfully.", true, myAppIntent )
                }
            }
        })
    }

    @JvmStatic
    fun resetPassword(
        activity: ResetPasswordActivity,
        token: String,
        reqst: PasswordResetRequest
    ) {
        val apiService = ApiClient.getClient()?.create(UserService::class.java)
        val call = apiService?.resetPassword(token,reqst)
        call?.enqueue(object : Callback<PasswordResetResponse?> {
            override fun onResponse(
                call: Call<PasswordResetResponse?>,
                response: Response<PasswordResetResponse?>
            ) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                if(response.isSuccessful){
                    val myAppIntent = Intent(activity, MainActivity::class.java)
                    showAlert(activity,"Success","Password changed successfully.", true, myAppIntent )
                }
            }
            override fun onFailure(call: Call<PasswordResetResponse?>, t: Throwable) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                val myAppIntent = Intent(activity, MainActivity::class.java)
                showAlert(activity,"Error","Failed! Please try after sometime.", true, myAppIntent )
            }
        })

    }

    @JvmStatic
    fun fetchReportPlanVsDone(
        activity: Activity,
        reqData : ReportPlanVsDoneRequest
    ) {
        val apiService = ApiClient.getClient()?.create(JobsService::class.java)
        val call = apiService?.reportPlanVsDone((activity.application as MyApplication).getToken()!!,reqData)
        call?.enqueue(object : Callback<ReportPlanVsDoneResponse?> {
            override fun onResponse(
                call: Call<ReportPlanVsDoneResponse?>,
                response: Response<ReportPlanVsDoneResponse?>
            ) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                if (response.code() == 200) {

                    println("Response ReportPlanVsDone ::::: " + response.body()?.dataBos?.plan)
                    activity.findViewById<CardView>(R.id.carView).visibility = View.VISIBLE

                    // The group position saved in preferences decides whether the BOS or the QOS
                    // half of the reply is shown.
                    if(checkIfChildBos(activity)) {
                        activity.findViewById<TextView>(R.id.text_title).text = "BOS Data"
                        // toInt() drops the fraction, so 72.9 shows as 72; plan is shown as
                        // delivered, without conversion.
                        activity.findViewById<TextView>(R.id.text_actual).text = response.body()?.dataBos?.actual?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_target).text = response.body()?.dataBos?.target?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_plan).text = response.body()?.dataBos?.plan.toString()
                        // The participation percentage is truncated the same way and given a %
                        // sign, so 88.7 shows as "88%".
                        activity.findViewById<TextView>(R.id.text_pcp).text = response.body()?.dataBos?.participationCompliancePercentage?.toInt().toString()+"%"
                    }else{
                        activity.findViewById<TextView>(R.id.text_title).text = "QOS Data"
                        activity.findViewById<TextView>(R.id.text_actual).text = response.body()?.dataQos?.actual?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_target).text = response.body()?.dataQos?.target?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_plan).text = response.body()?.dataQos?.plan.toString()
                        activity.findViewById<TextView>(R.id.text_pcp).text = response.body()?.dataQos?.participationCompliancePercentage?.toInt().toString()+"%"
                    }
                }else if(response.code() == 400){
                    activity.findViewById<CardView>(R.id.carView).visibility = View.GONE
                    Toast.makeText(activity, "No data found.", Toast.LENGTH_SHORT).show()
                }else{
                    activity.findViewById<CardView>(R.id.carView).visibility = View.GONE
                }
            }
            // A failure hides both the spinner and the card, so no stale figures stay on screen.
            override fun onFailure(call: Call<ReportPlanVsDoneResponse?>, t: Throwable) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                activity.findViewById<CardView>(R.id.carView).visibility = View.GONE
                println("Error ReportPlanVsDone ::::: " + t.stackTrace)
            }
        })

    }

    @JvmStatic
    fun fetchReportSafeUnsafe(
        activity: Activity,
        reqData : ReportSafeUnsafeRequest,
        barChart : BarChart
    ) {
        val apiService = ApiClient.getClient()?.create(JobsService::class.java)
        val call = apiService?.reportSafeUnsafe((activity.application as MyApplication).getToken()!!,reqData)
        call?.enqueue(object : Callback<ReportSafeUnsafeResponse?> {
            override fun onResponse(
                call: Call<ReportSafeUnsafeResponse?>,
                response: Response<ReportSafeUnsafeResponse?>
            ) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                if (response.code() == 200) {

                    println("Response ReportSafeUnsafe ::::: " + response.body()?.dataBos?.bosUnsafeCompliancePercentage.toString())
                    activity.findViewById<CardView>(R.id.carView).visibility = View.VISIBLE

                    if(checkIfChildBos(activity)) {

                        activity.findViewById<TextView>(R.id.text_title).text = "BOS Data"
                        activity.findViewById<TextView>(R.id.text_excellent).text = response.body()?.dataBos?.bosQuality?.excellent?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_good).text = response.body()?.dataBos?.bosQuality?.good?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_worst).text = response.body()?.dataBos?.bosQuality?.worst?.toInt().toString()
                        // The unsafe compliance percentage is truncated and shown with a % sign,
                        // so 12.8 shows as "12%".
                        activity.findViewById<TextView>(R.id.text_ucp).text = response.body()?.dataBos?.bosUnsafeCompliancePercentage?.toInt().toString()+"%"

                        //Bar Chart
                        val barEntries: MutableList<BarEntry> = ArrayList()
                        // The bars sit at x = 0, 1, 2 for worst, good and excellent, and those
                        // positions select the labels and colours below. Each bar is added only
                        // when the quality object is present; without it, the chart gets an empty
                        // data set.
                        response.body()?.dataBos?.bosQuality?.let { barEntries.add(
                            BarEntry(0f, it.worst.toFloat())
                        ) }
                        response.body()?.dataBos?.bosQuality?.let { barEntries.add(
                            BarEntry(1f, it.good.toFloat())
                        ) }
                        response.body()?.dataBos?.bosQuality?.let { barEntries.add(
                            BarEntry(2f, it.excellent.toFloat())
                        ) }

                        val xAxisLabels: MutableList<String> = ArrayList()
                        xAxisLabels.add("Worst")
                        xAxisLabels.add("Good")
                        xAxisLabels.add("Excellent")

                        // Starting the axis at 0 keeps small counts from being drawn against a
                        // raised baseline.
                        val yAxis: YAxis = barChart.axisLeft
                        yAxis.axisMinimum = 0f

                        barChart.axisRight.isEnabled = false //hide

                        // to draw label on xAxis
                        barChart.setPinchZoom(false)
                        // Three labels match the three fixed bar positions, so each bar gets
                        // exactly one label.
                        barChart.xAxis.setLabelCount(3)
                        barChart.description.isEnabled = false
                        val xAxis = barChart.xAxis
                        // IndexAxisValueFormatter maps x value 0 to "Worst", 1 to "Good" and 2 to
                        // "Excellent".
                        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabels)
                        xAxis.position = XAxis.XAxisPosition.BOTTOM
                        val l = barChart.legend
                        l.isEnabled = false

                        // creating dataset for Bar Group
                        val barDataSet1 = BarDataSet(barEntries, "")
                        // Colours are used in entry order: red for worst, yellow for good, green
                        // for excellent.
                        barDataSet1.setColors(
                            ContextCompat.getColor(barChart.context, R.color.red),
                            ContextCompat.getColor(barChart.context, R.color.yellow),
                            ContextCompat.getColor(barChart.context, R.color.green)
                        )
                        barDataSet1.valueTextSize = Constants.CHART_VALUE_TEXT_SIZE
                        barDataSet1.valueTextColor = Color.GRAY
                        barDataSet1.setDrawValues(true)

                        val barDataSets: MutableList<IBarDataSet> = java.util.ArrayList()
                        barDataSets.add(barDataSet1)
                        val data = BarData(barDataSets)
                        barChart.data = data
                        // setValueFormatter on the chart's data applies to the data sets it
                        // already holds, so it has to follow the assignment above.
                        barChart.data.setValueFormatter(BosValueFormatter())
                        barChart.setDrawValueAboveBar(true)
                        barChart.setDrawBarShadow(false)

                        // animateY plays the bars rising over 2000 ms and redraws the chart with
                        // the new data.
                        barChart.animateY(2000)

                    }else{
                        // Mirrors the BOS branch with the QOS fields and QosValueFormatter; a
                        // change to one branch needs the same change in the other.
                        activity.findViewById<TextView>(R.id.text_title).text = "QOS Data"
                        activity.findViewById<TextView>(R.id.text_excellent).text = response.body()?.dataQos?.qosQuality?.excellent?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_good).text = response.body()?.dataQos?.qosQuality?.good?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_worst).text = response.body()?.dataQos?.qosQuality?.worst?.toInt().toString()
                        activity.findViewById<TextView>(R.id.text_ucp).text = response.body()?.dataQos?.qosUnsafeCompliancePercentage?.toInt().toString()+"%"

                        //Bar Chart
                        val barEntries: MutableList<BarEntry> = ArrayList()
                        response.body()?.dataQos?.qosQuality?.let { barEntries.add(
                            BarEntry(0f, it.worst.toFloat())
                        ) }
                        response.body()?.dataQos?.qosQuality?.let { barEntries.add(
                            BarEntry(1f, it.good.toFloat())
                        ) }
                        response.body()?.dataQos?.qosQuality?.let { barEntries.add(
                            BarEntry(2f, it.excellent.toFloat())
                        ) }

                        val xAxisLabels: MutableList<String> = ArrayList()
                        xAxisLabels.add("Worst")
                        xAxisLabels.add("Good")
                        xAxisLabels.add("Excellent")

                        val yAxis: YAxis = barChart.axisLeft
                        yAxis.axisMinimum = 0f

                        barChart.axisRight.isEnabled = false //hide

                        // to draw label on xAxis
                        barChart.setPinchZoom(false)
                        barChart.xAxis.setLabelCount(3)

                        barChart.description.isEnabled = false

                        val xAxis = barChart.xAxis
                        xAxis.valueFormatter = IndexAxisValueFormatter(xAxisLabels)
                        xAxis.position = XAxis.XAxisPosition.BOTTOM
                        val l = barChart.legend
                        l.isEnabled = false

                        // creating dataset for Bar Group
                        val barDataSet1 = BarDataSet(barEntries, "")
                        barDataSet1.setColors(
                            ContextCompat.getColor(barChart.context, R.color.red),
                            ContextCompat.getColor(barChart.context, R.color.yellow),
                            ContextCompat.getColor(barChart.context, R.color.green)
                        )

                        barDataSet1.valueTextSize = Constants.CHART_VALUE_TEXT_SIZE
                        barDataSet1.valueTextColor = Color.GRAY
                        barDataSet1.setDrawValues(true)

                        val barDataSets: MutableList<IBarDataSet> = java.util.ArrayList()
                        barDataSets.add(barDataSet1)
                        val data = BarData(barDataSets)
                        barChart.data = data
                        barChart.data.setValueFormatter(QosValueFormatter())
                        barChart.setDrawValueAboveBar(true)
                        barChart.setDrawBarShadow(false)

                        barChart.animateY(2000)
                    }

                }else if(response.code() == 400){
                    activity.findViewById<CardView>(R.id.carView).visibility = View.GONE
                    Toast.makeText(activity, "No data found.", Toast.LENGTH_SHORT).show()
                }else{
                    activity.findViewById<CardView>(R.id.carView).visibility = View.GONE
                }
            }
            override fun onFailure(call: Call<ReportSafeUnsafeResponse?>, t: Throwable) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                activity.findViewById<CardView>(R.id.carView).visibility = View.GONE
                println("Error ReportSafeUnsafe ::::: " + t.stackTrace)
            }
        })

    }

    @JvmStatic
    fun fetchCriticalObservation(
        activity: CriticalObservationActivity,
        reqData : ReportCriticalObservationRequest
    ) {
        val apiService = ApiClient.getClient()?.create(JobsService::class.java)
        val call = apiService?.criticalObservation((activity.application as MyApplication).getToken()!!,reqData)
        call?.enqueue(object : Callback<ReportCriticalObservationResponse?> {
            override fun onResponse(
                call: Call<ReportCriticalObservationResponse?>,
                response: Response<ReportCriticalObservationResponse?>
            ) {

                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE

                if(response.code() == 200){
                    if(checkIfChildBos(activity)) {
                        val list = response.body()?.data?.bosCriticalObservations
                        if (list == null || list.isEmpty()) {
                            Toast.makeText(
                                activity, "No BOS data found.", Toast.LENGTH_LONG).show()
                        } else {
                            // The whole data object is passed along with the BOS flag; the adapter
                            // is expected to pick the list that matches the flag.
                            populateCriticalObservation(activity, response.body()?.data!!, true)
                        }
                    }else{
                        val list = response.body()?.data?.qosCriticalObservations
                        if (list == null || list.isEmpty()) {
                            Toast.makeText(
                                activity, "No QOS data found.", Toast.LENGTH_LONG).show()
                        } else {
                            populateCriticalObservation(activity, response.body()?.data!!, false)
                        }
                    }
                }
            }
            override fun onFailure(call: Call<ReportCriticalObservationResponse?>, t: Throwable) {
                activity.findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                println("Error ReportCriticalObservation ::::: " + t.stackTrace)
            }
        })

    }

    /**
     * Builds a fresh adapter on each call, with NetworkUtils itself passed as the adapter's helper
     * object.
     */
    private fun populateCriticalObservation(
        activity: CriticalObservationActivity,
        data: CriticalObservationData,
        bosStatus: Boolean
    ) {
        val rv = activity.findViewById<RecyclerView>(R.id.recycler_view_for_critical_obs)
        rv.layoutManager = LinearLayoutManager(activity)
        val adapter = CriticalObservationAdapter(activity, data, this, bosStatus)
        rv.adapter = adapter
    }

    /**
     * True only when the saved key_groupPosition is 1. A missing value reads as 0, so it selects
     * QOS.
     */
    fun checkIfChildBos(
        activity: Activity
    ): Boolean{
        val preferences = activity.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
        val position = preferences!!.getInt("key_groupPosition", 0)
        return position == 1
    }

    /**
     * Returns "N/A" for null or empty text and the text otherwise; for example, "" gives "N/A" and
     * "T12" stays "T12". The declared return type is Any, so callers must convert it back to a
     * string.
     */
    fun checkDataIfNull(
        data : String?
    ) : Any{
        return if(data!= null && data!="") data else "N/A";
    }

    /**
     * Lists the survey titles, each starting unselected, in surveyList order, the same order in
     * which jobIdQuery inserts the form pages from index 2. NetworkUtils is passed to the adapter
     * as its helper object.
     */
    private fun populateSurveyOptions(mActivity: SurveyActivity, mSurveyResponse: JobIdQueryResponseObject) {
        val surveyOptions= ArrayList<SurveyOption>()
        val rv = mActivity.findViewById<RecyclerView>(R.id.recycler_view_survey_options)
        rv.layoutManager = LinearLayoutManager(mActivity)
        val it = mSurveyResponse.surveyList!!.iterator()
        while (it.hasNext()) {
            val survey = it.next()
            surveyOptions.add(SurveyOption(survey.title, false))
        }
        val adapter = SurveyOptionAdapter(mActivity, surveyOptions, this)
        rv.adapter = adapter
    }

    /**
     * Labels each bar value as a whole percentage: 7.4 gives "7%", 12.5 gives "13%" through
     * roundToInt, and 0 gives "0%".
     */
    private class BosValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value == 0f) "0%" else "" + value.roundToInt() + "%"
        }
    }

    /**
     * Same rounding and labels as BosValueFormatter; it is kept as a separate class for the QOS
     * chart.
     */
    private class QosValueFormatter : ValueFormatter() {
        override fun getFormattedValue(value: Float): String {
            return if (value == 0f) "0%" else "" + value.roundToInt() + "%"
        }
    }

    /**
     * Truncates toward zero before adding the sign, so 19.9 gives "19%" and 20.0 gives "20%".
     */
    fun addPercent(value : Double) : String{
        return "${value.toInt()}%"
    }

    /**
     * Uploads all files through FileUploader to the "api/public/upload" path as the "file" field,
     * using the token from MyApplication. An empty list returns before any dialog is created.
     */
    fun uploadImageFile(context: Activity, filesToUpload: ArrayList<File>) {
        if (filesToUpload.size == 0) return
        // Each upload gets its own dialog, which is shown here and closed by
        // UploadProgressListener when the upload ends or fails.
        val pDialog = ProgressDialog(context)
        val fileUploader = FileUploader()
        showProgress("BOS / QOS snap uploading ...", pDialog)
        fileUploader.uploadFiles("api/public/upload",
            "file",
            filesToUpload.toTypedArray(),
            UploadProgressListener(pDialog, filesToUpload.size),
            (context.application as MyApplication).getToken()
        )
    }

    /**
     * Bridges FileUploader events to the dialog. fileCount is the total used in the "n of m"
     * message.
     */
    internal class UploadProgressListener(private val pDialog: ProgressDialog, private val fileCount: Int) :
        FileUploader.FileUploaderCallback {
        override fun onError() {
            hideProgress(pDialog)
        }

        /**
         * The dialog is hidden before the files are deleted; only files named in the server
         * responses are removed.
         */
        override fun onFinish(responses: ArrayList<ImageUploadResponse>) {
            hideProgress(pDialog)
            //get uploaded files and delete them;
            deleteUploadedFiles(responses)
            Log.d("TAG", "Upload finished.")
            Log.d("TAG", responses.size.toString() + " files uploaded.")
        }

        /**
         * currentpercent drives the bar; with 3 files, the second one shows "Uploading 2 of 3
         * files ...".
         */
        override fun onProgressUpdate(currentpercent: Int, totalpercent: Int, filenumber: Int) {
            //Update the progress bar
            updateProgress(
                currentpercent,
                "BOS / QOS snap uploading ...",
                "Uploading $filenumber of $fileCount files ...",
                pDialog
            )
        }

    }

    /**
     * value is set straight as progress against the maximum of 100 that showProgress sets.
     */
    fun updateProgress(value: Int, title: String?, msg: String?, pDialog: ProgressDialog) {
        pDialog.setTitle(title)
        pDialog.setMessage(msg)
        pDialog.progress = value
    }



    /**
     * Prepares a non-cancelable horizontal dialog with a 0 to 100 range and re-shows it if it is
     * already visible. Any exception while showing is ignored, so the upload goes on without a
     * dialog.
     */
    fun showProgress(str : String?, pDialog: ProgressDialog) {
        try {
            pDialog.setCancelable(false)
            pDialog.setTitle("Please wait")
            pDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL)
            pDialog.max = 100
            pDialog.setMessage(str)
            if (pDialog.isShowing) pDialog.dismiss()
            pDialog.show()
        } catch (e: Exception) {
        }
    }

    /**
     * Dismisses only a visible dialog and ignores any exception, so it can run after the activity
     * is gone.
     */
    fun hideProgress(pDialog: ProgressDialog) {
        try {
            if (pDialog.isShowing) pDialog.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Walks parentDir recursively and keeps every file whose name contains fileIdStartsWith
     * anywhere, not only at the start. For example, "abc" matches "x_abc_1.jpg". Subfolders are
     * searched depth-first and their matches are added in place.
     */
    fun getListFiles(parentDir: File, fileIdStartsWith: String): List<File> {
        val inFiles: ArrayList<File> = ArrayList<File>()
        val files: Array<File> = parentDir.listFiles()
        for (file in files) {
            if (file.isDirectory) {
                inFiles.addAll(getListFiles(file, fileIdStartsWith))
            } else {
                if (file.getName().contains(fileIdStartsWith)) {
                    Log.d(
                        "File starts with",
                        " : $fileIdStartsWith : URI :" + file.toURI()
                            .toString() + " Added to the list >>>>>>>>> " + file.getName()
                    )
                    inFiles.add(file)
                }
            }
        }
        return inFiles
    }

    /**
     * For each upload response, builds the path getFilePath()/name and deletes that file if it
     * exists. Names with no matching file are skipped.
     */
    fun deleteUploadedFiles(listRespo: ArrayList<ImageUploadResponse>) {
        for (i in listRespo.indices) {
            val response: ImageResponseBody? = listRespo[i].response
            val filename: String? = response?.name
            // Delete File -> get paths from
            val endpath: String = "/" + filename
            // getFilePath() also creates the folder, so each iteration may call mkdirs again.
            val finalpath: String = getFilePath().absolutePath + endpath
            val file = File(finalpath)
            if (file.exists()) {
                file.delete()
            }
        }
    }

    /**
     * The dialog cannot be cancelled, so the only way out is OK, which runs ShowAlertOkListener.
     */
    fun showAlert(
        context: Activity,
        title: String,
        msg: String,
        redirectStatus: Boolean,
        redirectTo: Intent
    ) {
        val builder = AlertDialog.Builder(context)
        builder.setTitle(title)
        builder.setMessage(msg)
        builder.setCancelable(false)
        builder.setPositiveButton(android.R.string.ok, ShowAlertOkListener(redirectStatus,context,redirectTo))
        builder.show()
    }

    /**
     * On OK, starts redirectTo when redirectStatus is true, then dismisses the dialog. It does not
     * finish the current activity.
     */
    internal class ShowAlertOkListener(val redirectStatus: Boolean, val context: Activity, val redirectTo: Intent) : DialogInterface.OnClickListener {

        override fun onClick(dialogInterface: DialogInterface, i: Int) {
            if(redirectStatus){
                context.startActivity(redirectTo)
            }
            dialogInterface.dismiss()
        }
    }

    /**
     * Set once when NetworkUtils is first initialised, to the timestamped name from getFileName,
     * and kept until setFILE_ID replaces it.
     */
    private var FILE_ID: String = getFileName()
    fun getFILE_ID(): String {
        return FILE_ID
    }

    fun setFILE_ID(FILE_ID: String) {
        this.FILE_ID = FILE_ID
    }

    /**
     * Builds "PG_SURVEY_", then the current local time as yyyyMMdd_HHmmss, then a trailing "_", so
     * a suffix can be appended. Two calls within the same second return the same name.
     */
    fun getFileName(): String {
        return "PG_SURVEY_" + SimpleDateFormat(
            "yyyyMMdd_HHmmss",
            Locale.getDefault()
        ).format(Date()) + "_"
    }

    /**
     * Stores the id under KEY_FILE_ID with apply(), so the write reaches disk in the background.
     */
    fun setFileId(fileId: String, context: Activity) {
        val preferences = context.applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
        val editor = preferences!!.edit()
        editor.putString(KEY_FILE_ID, fileId)
        editor.apply()
    }

    /**
     * Returns "" when the key has never been stored.
     */
    fun getFileId(key: String, context: Activity): String? {
        val preferences = context.applicationContext.getSharedPreferences(Constants.PREFERENCES, Context.MODE_PRIVATE)
        return preferences!!.getString(key, "")
    }

    /**
     * mkdirs creates any missing parent folders; its result is not checked, and the path is
     * returned whether or not the folder exists.
     */
    fun getFilePath() : File {
        val pathToCreate = File("sdcard/Pictures/" + Constants.PICTURE_DIR)
        // Creating the folder in the path
        pathToCreate.mkdirs()
        return pathToCreate
    }

}
