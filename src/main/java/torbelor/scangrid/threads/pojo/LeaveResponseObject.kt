/*
 * Result flag returned after a leave request.
 */
package torbelor.scangrid.threads.pojo

data class LeaveResponseObject(val success: Boolean)
