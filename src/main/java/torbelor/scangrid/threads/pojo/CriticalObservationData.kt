/*
 * Pairs the QOS and BOS critical observation lists; either stays null when its key is absent.
 */
package torbelor.scangrid.threads.pojo

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

@Suppress("unused")
class CriticalObservationData {

    @SerializedName("qosCriticalObservation")
    @Expose
    var qosCriticalObservations: List<QosCriticalObservations>? = null
    @SerializedName("bosCriticalObservation")
    @Expose
    var bosCriticalObservations: List<BosCriticalObservations>? = null
}
