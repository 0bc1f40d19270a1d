/*
 * Result of submitting a job. Note that "success" is read as a string, whereas "processed" is a
 * boolean.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JobSubmitResponse {
    @SerializedName("success")
    @Expose
    var success: String? = null
    @SerializedName("processed")
    @Expose
    var processed: Boolean? = null
    @SerializedName("data")
    @Expose
    var data: JobSubmitResponseData? = null
}
