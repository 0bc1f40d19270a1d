/*
 * One critical QOS observation as read from JSON, covering vendor, comments, responsible
 * contractor, action plan, target date, status and creation time; every field is nullable and
 * stays null when its key is missing.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QosCriticalObservations {
    @SerializedName("vendorName")
    @Expose
    var vendorName: String? = null
    @SerializedName("project_id")
    @Expose
    var projectID: HashMap<String, String>? = null
    @SerializedName("area_id")
    @Expose
    var areaId: HashMap<String, String>? = null
    @SerializedName("comments")
    @Expose
    var comments: String? = null
    @SerializedName("responsible_contractor")
    @Expose
    var responsibleContractor: String? = null
    @SerializedName("action_plan")
    @Expose
    var actionPlan: String? = null
    @SerializedName("target_date")
    @Expose
    var targetDate: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("createdAt")
    @Expose
    var createdAt: String? = null
    /**
     * Maps the JSON "_id" key to this id.
     */
    @SerializedName("_id")
    @Expose
    var id: String? = null
}
