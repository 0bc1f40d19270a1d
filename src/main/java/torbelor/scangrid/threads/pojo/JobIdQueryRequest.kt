/*
 * Request body carrying the single job identifier to look up.
 */
package torbelor.scangrid.threads.pojo

data class JobIdQueryRequest(val jobId: String)
