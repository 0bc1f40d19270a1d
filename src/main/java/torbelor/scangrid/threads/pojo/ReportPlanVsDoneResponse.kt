/*
 * Pairs a success flag with separate Qos and Bos plan-vs-done data.
 */
package torbelor.scangrid.threads.pojo

data class ReportPlanVsDoneResponse(
    var success: Boolean,
    var dataQos: DataQosPlanVsDone,
    var dataBos: DataBosPlanVsDone
)
