/*
 * Carries only the user id for a password-expiry check.
 */
package torbelor.scangrid.threads.pojo

data class PasswordValidityRequest(val _id: String)
