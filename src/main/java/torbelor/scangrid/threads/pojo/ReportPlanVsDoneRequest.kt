/*
 * Holds one date and a user id for a plan-vs-done report.
 */
package torbelor.scangrid.threads.pojo

data class ReportPlanVsDoneRequest(
    val date: String,
    val userId: String
)
