/*
 * Submission outcome data: whether BOS and QOS checks were attempted, and their unsafe-compliance
 * scores as nullable doubles.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JobSubmitResponseData {
    @SerializedName("bosAttempted")
    @Expose
    var bosAttempted: Boolean? = null
        /**
         * Setter is private, so these attempt flags come only from the parsed JSON and are
         * read-only elsewhere.
         */
        private set

    @SerializedName("qosAttempted")
    @Expose
    var qosAttempted: Boolean? = null
        private set
    @SerializedName("bosUnsafeCompliance")
    @Expose
    var bosUnsafeCompliance: Double? = null
    @SerializedName("qosUnsafeCompliance")
    @Expose
    var qosUnsafeCompliance: Double? = null

}
