/*
 * Holds one job's details as read from JSON whose keys contain spaces and mixed case; each field
 * stays null when its key is absent.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JobDetails {
    @SerializedName("Company Name")
    @Expose
    var companyName: String? = null
    @SerializedName("JOB Area")
    @Expose
    var jobArea: String? = null
    @SerializedName("Job ID")
    @Expose
    var jobID: String? = null
    @SerializedName("Job Status")
    @Expose
    var jobStatus: String? = null
    @SerializedName("Project Name")
    @Expose
    var projectName: String? = null
}
