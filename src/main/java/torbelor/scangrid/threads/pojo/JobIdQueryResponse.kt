/*
 * Outer wrapper whose "response" key holds the job lookup result.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class JobIdQueryResponse {

    @SerializedName("response")
    @Expose
    var response: JobIdQueryResponseObject? = null
}
