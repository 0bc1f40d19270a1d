/*
 * Gson-mapped result of a job lookup: metadata, job details as plain string pairs, a success flag
 * and the job's surveys.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import torbelor.scangrid.objects.Survey

class JobIdQueryResponseObject {

    @SerializedName("metadata")
    @Expose
    lateinit var metaData: HashMap<String, Any>

    @SerializedName("job_details")
    @Expose
    var jobDetail: HashMap<String, String>? = null

    @SerializedName("success")
    @Expose
    var success: Boolean? = null
        /**
         * Other Kotlin code can only read this, while Gson's reflection still writes the field.
         */
        private set

    @SerializedName("surveys")
    @Expose
    var surveyList: List<Survey>? = null

    // Filled only by Gson; no accessors
    @SerializedName("survey_uid")
    @Expose
    private var surveyUid: String? = null

}
