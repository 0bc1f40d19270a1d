/*
 * Carries user id plus current and new passwords for reset.
 */
package torbelor.scangrid.threads.pojo

data class PasswordResetRequest(val _id: String, val currentPassword: String, val newPassword: String)
