/*
 * Password expiry check result: expiry date, plus whether and what to notify.
 */
package torbelor.scangrid.threads.pojo

data class PasswordValidityResponse(val success: Boolean, val notification_required: Boolean,
                                    val expiryDate: String,
                                    val notification:String)
