/*
 * Holds a user id and a start-to-end date range for a critical-observation report.
 */
package torbelor.scangrid.threads.pojo

data class ReportCriticalObservationRequest(
    val startDate: String,
    val endDate: String,
    val userId: String
)
