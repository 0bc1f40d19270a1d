/*
 * Pairs a success flag with critical-observation data for Gson mapping.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

data class ReportCriticalObservationResponse(
    @field:Expose
    @field:SerializedName("success")
    var success: Boolean,
    @field:Expose
    @field:SerializedName("data")
    var data: CriticalObservationData
)
