/*
 * Gson model for one critical observation record, read from the JSON keys given in each
 * @SerializedName. Every field is nullable and starts as null, so a key missing from the JSON
 * leaves its field null.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class BosCriticalObservations {

    /**
     * A JSON object read into a string-to-string map; a nested object or array value would not
     * parse into String.
     */
    @SerializedName("area_id")
    @Expose
    var areaId: HashMap<String, String>? = null
    /**
     * Read the same way as areaId, as a map from string keys to string values.
     */
    @SerializedName("project_id")
    @Expose
    var projectID: HashMap<String, String>? = null
    @SerializedName("comments")
    @Expose
    var comments: String? = null
    @SerializedName("_id")
    @Expose
    var id: String? = null
    @SerializedName("action_plan")
    @Expose
    var actionPlan: String? = null
    @SerializedName("createdAt")
    @Expose
    var createdAt: String? = null
    @SerializedName("status")
    @Expose
    var status: String? = null
    @SerializedName("target_date")
    @Expose
    var targetDate: String? = null
    @SerializedName("responsible_contractor")
    @Expose
    var responsibleContractor: String? = null
    @SerializedName("vendorName")
    @Expose
    var vendorName: String? = null
}
