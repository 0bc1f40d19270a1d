/*
 * Leave request: user, leave type and date range, all as strings.
 */
package torbelor.scangrid.threads.pojo

data class LeavesRequest(
    val userId: String,
    val leaveType: String,
    val fromDate: String,
    val toDate: String)
