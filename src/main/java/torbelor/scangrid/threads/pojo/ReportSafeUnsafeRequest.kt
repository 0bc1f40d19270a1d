/*
 * Holds one date and a user id for a safe/unsafe report.
 */
package torbelor.scangrid.threads.pojo

data class ReportSafeUnsafeRequest(
    val date: String,
    val userId: String
)
