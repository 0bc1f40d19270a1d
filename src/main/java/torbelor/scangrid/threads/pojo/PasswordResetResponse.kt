/*
 * Single success flag returned by a password reset.
 */
package torbelor.scangrid.threads.pojo

data class PasswordResetResponse(val success: Boolean)
