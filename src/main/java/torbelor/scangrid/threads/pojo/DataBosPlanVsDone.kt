package torbelor.scangrid.threads.pojo

class DataBosPlanVsDone {
    /**
     * Has no SerializedName, so the JSON keys must match these names exactly.
     */
    var plan: Int = 0
    var actual: Double = 0.0
    var target: Double = 0.0
    var participationCompliancePercentage: Double = 0.0
}
