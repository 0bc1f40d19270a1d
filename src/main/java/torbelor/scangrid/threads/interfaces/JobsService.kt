/*
 * Retrofit declarations for the job calls: querying a scanned job, submitting it, and three report
 * requests. Each call posts a JSON body and sends the token in the header named by
 * Constants.X_AUTH_TOKEN. Each returns a Call, and nothing is sent until the caller executes or
 * enqueues it.
 */
package torbelor.scangrid.threads.interfaces

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.POST

import torbelor.scangrid.threads.pojo.JobIdQueryRequest
import torbelor.scangrid.threads.pojo.JobIdQueryResponse
import torbelor.scangrid.threads.pojo.JobIdQueryResponseObject
import torbelor.scangrid.threads.pojo.JobSubmitResponse
import torbelor.scangrid.threads.pojo.ReportCriticalObservationRequest
import torbelor.scangrid.threads.pojo.ReportCriticalObservationResponse
import torbelor.scangrid.threads.pojo.ReportPlanVsDoneRequest
import torbelor.scangrid.threads.pojo.ReportPlanVsDoneResponse
import torbelor.scangrid.threads.pojo.ReportSafeUnsafeRequest
import torbelor.scangrid.threads.pojo.ReportSafeUnsafeResponse
import torbelor.scangrid.utils.Constants

interface JobsService {

    /**
     * Paths have no leading slash, so Retrofit resolves them relative to the path of the base URL
     * given to its builder.
     */
    @Headers("Content-Type: application/json")
    @POST("api/public/qrscan")
    fun query(@Header(Constants.X_AUTH_TOKEN) token: String, @Body jobIdQueryRequest: JobIdQueryRequest): Call<JobIdQueryResponse>

    @Headers("Content-Type: application/json")
    @POST("api/public/submit")
    fun submit(@Header(Constants.X_AUTH_TOKEN) token: String, @Body request: HashMap<String, JobIdQueryResponseObject>): Call<JobSubmitResponse>

    @Headers("Content-Type: application/json")
    @POST("api/public/criticalObservation")
    fun criticalObservation(@Header(Constants.X_AUTH_TOKEN) token: String, @Body reportCriticalObservationRequest: ReportCriticalObservationRequest): Call<ReportCriticalObservationResponse>

    @Headers("Content-Type: application/json")
    @POST("api/public/reportSafeUnsafe")
    fun reportSafeUnsafe(@Header(Constants.X_AUTH_TOKEN) token: String, @Body reportSafeUnsafeRequest: ReportSafeUnsafeRequest): Call<ReportSafeUnsafeResponse>

    @Headers("Content-Type: application/json")
    @POST("api/public/reportPlanVsDone")
    fun reportPlanVsDone(@Header(Constants.X_AUTH_TOKEN) token: String, @Body reportPlanVsDoneRequest: ReportPlanVsDoneRequest): Call<ReportPlanVsDoneResponse>
}
