/*
 * Holds the QOS unsafe compliance percentage and a quality breakdown that may be null.
 */
package torbelor.scangrid.threads.pojo

class DataQosSafeUnsafe {
    var qosUnsafeCompliancePercentage:Double = 0.0
    var qosQuality: QosQuality? = null
}
