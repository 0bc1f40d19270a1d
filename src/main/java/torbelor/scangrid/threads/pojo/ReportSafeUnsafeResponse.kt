/*
 * Pairs a success flag with separate Qos and Bos safe/unsafe data.
 */
package torbelor.scangrid.threads.pojo

data class ReportSafeUnsafeResponse(
    var success: Boolean,
    var dataQos: DataQosSafeUnsafe,
    var dataBos: DataBosSafeUnsafe
)
