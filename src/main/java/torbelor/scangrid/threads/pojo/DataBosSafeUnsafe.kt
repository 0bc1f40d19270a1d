/*
 * Holds the BOS unsafe compliance percentage and a quality breakdown that may be null.
 */
package torbelor.scangrid.threads.pojo

class DataBosSafeUnsafe {
    var bosUnsafeCompliancePercentage:Double = 0.0
    var bosQuality: BosQuality? = null
}
